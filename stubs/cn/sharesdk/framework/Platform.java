/*
 * Stand-in for the share SDK's platform (the SDK isn't served and talks to other apps): share()
 * hands the text and image to the platform's app with a send intent and reports the outcome to
 * the listener on the main thread: an error when the app isn't installed, a cancel when there is
 * nothing to send, otherwise complete.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jd.yocial.baselib.config.AppConfigLib;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 1;
    public static final int SHARE_WEBPAGE = 2;
    private static final int ACTION_SHARE = 1;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        Context context = AppConfigLib.getAppContext();
        final Runnable report;
        // titleUrl is stored but never sent by this stub, whereas ShareSDK uses it as the link of
        // the title, for example when sharing to QQ.
        String text = join(params.title, params.text, params.url);
        boolean hasImage = !TextUtils.isEmpty(params.imagePath) && new File(params.imagePath).isFile();
        if (!isInstalled(context)) {
            final Throwable error = new IllegalStateException(name + ": app not installed");
            report = () -> listener.onError(this, ACTION_SHARE, error);
        } else if (text.isEmpty() && !hasImage && TextUtils.isEmpty(params.imageUrl)) {
            report = () -> listener.onCancel(this, ACTION_SHARE);
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, join(text, params.imageUrl));
            if (hasImage) {
                intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
            } else {
                intent.setType("text/plain");
            }
            context.startActivity(intent);
            final HashMap<String, Object> result = new HashMap<>();
            result.put("shareType", params.shareType);
            report = () -> listener.onComplete(this, ACTION_SHARE, result);
        }
        if (listener != null) {
            // The stub posts each listener call to the main thread, whereas ShareSDK calls the
            // listener on a background thread, where callers must switch threads themselves.
            new Handler(Looper.getMainLooper()).post(report);
        }
    }

    private boolean isInstalled(Context context) {
        try {
            return packageName != null && context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String join(String... parts) {
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                out.append(out.length() > 0 ? "\n" : "").append(part);
            }
        }
        return out.toString();
    }

    /** What one share sends. */
    public static class ShareParams {
        private String title;
        private String titleUrl;
        private String url;
        private String text;
        private String imageUrl;
        private String imagePath;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
