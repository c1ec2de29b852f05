/*
 * Builds a share request with a fluent Builder, shows it as a bottom sheet of platform icons, and
 * hands the chosen platform to ShareSDK. build() stores the Builder in a static field. The dialog
 * fragment and every static helper read that field, so only the most recently built request is
 * active, and a ShareKit comes only from build() before show(). Tapping an icon first checks that
 * the target client is installed. It then either shares at once (invite style) or loads the
 * network image with Glide, writes it to the cache directory and shares with that local path.
 * share() fills ShareParams by platform and style, and its callback shows a toast, sends a click
 * event and forwards to the caller's listener.
 */
package com.jd.yocial.baselib.widget.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.rv.adapter.OnItemClickListener;
import com.jd.yocial.baselib.rv.adapter.ViewHolder;
import com.jd.yocial.baselib.support.UserHelper;
import com.jd.yocial.baselib.util.AppUtils;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.util.ToastUtil;
import com.jd.yocial.baselib.util.upload.ImageUploadClient;
import com.jd.yocial.baselib.widget.view.Toasts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no per-instance state; every member that does work is static and reads the shared builder
 * field.
 */
public class ShareKit {

    //渠道,微信
    public static final String FLAVOR_WECHAT = Wechat.NAME;
    //微信朋友圈
    public static final String FLAVOR_WECHAT_MOMENTS = WechatMoments.NAME;
    //QQ
    public static final String FLAVOR_QQ = QQ.NAME;
    //QQ空间
    public static final String FLAVOR_QZONE = QZone.NAME;
    //新浪微博
    public static final String FLAVOR_SINA = SinaWeibo.NAME;
    /**
     * Sentinel flavor: if the list contains it, the sheet ignores the other entries and shows all
     * five platforms in a fixed order.
     */
    public static final String FLAVOR_ALL = "all";
    /**
     * Single request state shared by the sheet and all static share helpers; null until the first
     * build(), and overwritten by each later build().
     */
    private static Builder builder;

    /**
     * The assignment goes to the static field, so creating another ShareKit changes what an open
     * sheet and any pending share callback read.
     */
    private ShareKit(Builder builder) {
        this.builder = builder;
    }

    /**
     * The fragment gets no arguments and reads the static builder when its view is created, so a
     * build() between show() and onCreateView changes what this sheet displays.
     */
    public void show(FragmentManager manager) {
        ShareFragment dialog = new ShareFragment();
        dialog.show(manager, "share");
    }

    /**
     * Only chooses the label of the blacklist row (add or remove text); the same listener is
     * called in both cases.
     */
    public static enum BlackListType {
        showAddBlackList, showRemoveBlackList
    }

    /**
     * Picks the sheet background and title color, and is also passed to the adapter for the icon
     * rows.
     */
    public static enum ShareDialogStyle {
        LIGHT, DARK
    }

    /**
     * Setters store values as given, except flavors() and imageNetUrl(); build() validates
     * nothing.
     */
    public static class Builder {
        private PlatformActionListener listener;
        //标题
        private String title;
        //分享要展示的文案
        private String description;
        //分享到qq上，分享文案
        private String QQComment;
        //分享URL
        private String shareUrl;
        //网络图片URL
        private String httpImageUrl;
        //本地图片路径
        private String imageLocalPath;

        private String titleUrl;

        private String qqSitUrl;
        //渠道
        //微信：FLAVOR_WECHAT
        //微信朋友圈:FLAVOR_WECHAT_MOMENTS
        //QQ：FLAVOR_QQ
        //QQ空间:FLAVOR_QZONE
        //新浪微博:FLAVOR_SINA
        private List<String> flavorList;
        //Dialog的背景风格
        private ShareDialogStyle dialogStyle = ShareDialogStyle.LIGHT;
        /**
         * Non-null makes the blacklist row visible; it is set together with its listener by
         * showBlackList().
         */
        private BlackListType blackListType;
        //分享类型
        private ShareStyle shareStyle;
        /**
         * Each non-null listener makes its row visible; onClick calls it and then closes the
         * sheet.
         */
        private OnDeleteListener deleteListener;
        private OnReportListener reportListener;
        private OnBlackListListener blackListListener;

        /**
         * No copy is made: the same Builder becomes the static state, so setter calls made on it
         * afterwards still affect an open sheet and its shares.
         */
        public ShareKit build() {
            return new ShareKit(this);
        }

        /**
         * A null style is allowed: it takes the non-INVITE path everywhere, gets the bare app name
         * as title and the activity wording on Weibo.
         */
        public Builder shareStyle(ShareStyle style) {
            this.shareStyle = style;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Null or empty input throws NullPointerException; the stored list is a fixed-size view
         * backed by the caller's array, so later writes to that array show through.
         */
        public Builder flavors(String... flavors) {
            if (flavors == null || flavors.length == 0) {
                throw new NullPointerException("分享渠道为null！");
            }
            flavorList = Arrays.asList(flavors);
            return this;
        }

        public Builder desc(String desc) {
            this.description = desc;
            return this;
        }

        public Builder linkUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder titleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
            return this;
        }

        public Builder imageLocalPath(String imageLocalPath) {
            this.imageLocalPath = imageLocalPath;
            return this;
        }

        /**
         * Null or empty input keeps any earlier value. A value not starting with "http" is treated
         * as a path and prefixed with ImageUploadClient.IMAGE_HOST, e.g. "a/b.jpg" becomes
         * IMAGE_HOST + "a/b.jpg"; "https" URLs pass the prefix check unchanged.
         */
        public Builder imageNetUrl(String imagePath) {
            if (!TextUtils.isEmpty(imagePath)) {
                if (!imagePath.startsWith("http")) {
                    this.httpImageUrl = ImageUploadClient.IMAGE_HOST + imagePath;
                } else {
                    this.httpImageUrl = imagePath;
                }
            }
            return this;
        }

        public Builder qqComment(String comment) {
            this.QQComment = comment;
            return this;
        }

        /**
         * Called after the kit's own toast and click event in share(); may stay null, which each
         * callback checks.
         */
        public Builder callback(PlatformActionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder uiStyle(ShareDialogStyle style) {
            this.dialogStyle = style;
            return this;
        }

        /**
         * The type alone decides visibility and label: a non-null type with a null listener still
         * shows the row, and tapping it only closes the sheet.
         */
        public Builder showBlackList(BlackListType type, OnBlackListListener listener) {
            this.blackListListener = listener;
            this.blackListType = type;
            return this;
        }

        public Builder showReport(OnReportListener listener) {
            this.reportListener = listener;
            return this;
        }

        public Builder showDelete(OnDeleteListener listener) {
            this.deleteListener = listener;
            return this;
        }
    }

    public interface OnDeleteListener {
        void delete();
    }

    public interface OnReportListener {
        void onReport();
    }

    public interface OnBlackListListener {
        void onBlackList();
    }

    /**
     * Static nested class with no ShareKit reference. It reads ShareKit.builder, so a sheet that
     * the system restores in a process where no ShareKit was built closes itself.
     */
    public static class ShareFragment extends BottomSheetDialogFragment implements View.OnClickListener {

        private RecyclerView recyclerView;
        private View mRootView;
        /**
         * Platforms in display order; the tapped position indexes it, and it is cleared and
         * rebuilt on each onCreateView.
         */
        private List<String> flavorList = new ArrayList<>();
        /**
         * On a tap, stops with a toast if the platform's app is missing. INVITE shares at once
         * with whatever image fields the builder already holds; other styles start the async image
         * load. The sheet is dismissed right away while loading and sharing continue.
         */
        private OnItemClickListener itemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(ViewHolder holder, Object item, final int position) {
                if (!isAppInstalled(position)) {
                    return;
                }
                if (builder.shareStyle == ShareStyle.INVITE) {
                    share(flavorList.get(position), AppConfigLib.getAppContext());
                } else {
                    prepareNetImageShare(position);
                }
                // Dismissing before the Glide callback is harmless to it, since it uses the
                // application context and this fragment's list rather than the dialog.
                dismiss();
            }
        };
        /**
         * Keeps the fallback icon between shares; it is a different directory from
         * cacheDir/liwowo, where saveImageToCache writes.
         */
        private String SHARE_PIC_DIR = AppConfigLib.getAppContext().getCacheDir() + File.separator + "liwowo_share";
        private String DEFAULT_PIC_NAME = "share_default_icon.jpg";

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Restored by the system after the process was killed: no share was built here, so
            // the sheet closes.
            if (builder == null) {
                dismissAllowingStateLoss();
                return null;
            }
            mRootView = LayoutInflater.from(getActivity()).inflate(R.layout.lib_share_dialog_layout, container, false);
            TextView title = mRootView.findViewById(R.id.share_tv_title);
            recyclerView = mRootView.findViewById(R.id.share_recyclerview);
            View negativeActionLayout = mRootView.findViewById(R.id.share_negative_action_layout);
            View itemBlacklist = mRootView.findViewById(R.id.share_item_blacklist);
            View itemReport = mRootView.findViewById(R.id.share_item_report);
            View itemDelete = mRootView.findViewById(R.id.share_item_delete);
            TextView tvBlacklist = mRootView.findViewById(R.id.share_negative_tv_blacklist);
            if (builder.dialogStyle == ShareDialogStyle.DARK) {
                mRootView.setBackgroundResource(R.drawable.shape_share_bg_dark);
                title.setTextColor(Color.WHITE);
            } else {
                mRootView.setBackgroundResource(R.drawable.lib_shape_share_dialog_bg);
                title.setTextColor(Color.parseColor("#05071D"));
            }
            // Cleared first because onCreateView can run again on the same fragment; a null, empty
            // or "all"-containing builder list yields all five platforms.
            flavorList.clear();
            if (builder.flavorList == null || builder.flavorList.size() == 0 || builder.flavorList.contains(FLAVOR_ALL)) {
                flavorList.add(FLAVOR_WECHAT);
                flavorList.add(FLAVOR_WECHAT_MOMENTS);
                flavorList.add(FLAVOR_QQ);
                flavorList.add(FLAVOR_QZONE);
                flavorList.add(FLAVOR_SINA);
            } else {
                flavorList.addAll(builder.flavorList);
            }
            // The span count equals the number of platforms, so all icons sit in one row; the list
            // is never empty here, since flavors() rejects empty input and the default adds five.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), flavorList.size()));
            ShareAdapter adapter = new ShareAdapter(getActivity(), flavorList, builder.dialogStyle);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(itemClickListener);
            // The negative-action area is hidden only when none of the three options was
            // configured; otherwise each row is shown or hidden on its own.
            if (builder.blackListType == null && builder.reportListener == null && builder.deleteListener == null) {
                negativeActionLayout.setVisibility(View.GONE);
            } else {
                negativeActionLayout.setVisibility(View.VISIBLE);
                if (builder.blackListType != null) {
                    if (builder.blackListType == BlackListType.showAddBlackList) {
                        tvBlacklist.setText(R.string.lib_add_blacklist);
                    } else {
                        tvBlacklist.setText(R.string.lib_remove_blacklist);
                    }
                    itemBlacklist.setVisibility(View.VISIBLE);
                    itemBlacklist.setOnClickListener(this);
                } else {
                    itemBlacklist.setVisibility(View.GONE);
                }
                if (builder.reportListener != null) {
                    itemReport.setVisibility(View.VISIBLE);
                    itemReport.setOnClickListener(this);
                } else {
                    itemReport.setVisibility(View.GONE);
                }

                if (builder.deleteListener != null) {
                    itemDelete.setVisibility(View.VISIBLE);
                    itemDelete.setOnClickListener(this);
                } else {
                    itemDelete.setVisibility(View.GONE);
                }
            }
            return mRootView;
        }

        /**
         * Loads builder.httpImageUrl as a 128×128 bitmap through Glide with the application
         * context, so the request is not bound to this dismissed fragment's lifecycle. Success
         * writes the bitmap to the cache and shares with that path; failure falls back to a stored
         * or freshly saved app icon. Both branches call share() for the tapped position.
         */
        private void prepareNetImageShare(final int position) {
            ToastUtil.showToast("图片加载中，请稍等...");
            Glide.with(AppConfigLib.getAppContext())
                    .asBitmap()
                    .load(builder.httpImageUrl)
                    .apply(new RequestOptions().placeholder(com.jd.android.sdk.partnerlib.R.mipmap.baselib_app_icon).error(com.jd.android.sdk.partnerlib.R.drawable.baselib_image_default_avatar).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(new SimpleTarget<Bitmap>(128, 128) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // Replaces any path set through imageLocalPath(), so on this path the
                            // caller's local image gives way to the downloaded one.
                            builder.imageLocalPath = saveImageToCache(resource);
                            share(flavorList.get(position), AppConfigLib.getAppContext());
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Bitmap defaultBitmap;
                            File file = new File(SHARE_PIC_DIR, DEFAULT_PIC_NAME);
                            // On a failed load a previously stored default icon is reused if
                            // present. Otherwise the app icon is decoded, saved and moved to that
                            // place, so the share still carries an image.
                            if (file.exists()) {
                                builder.imageLocalPath = file.getAbsolutePath();
                            } else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.outWidth = 64;
                                options.outHeight = 64;
                                defaultBitmap = BitmapFactory.decodeResource(AppConfigLib.getAppContext().getResources(),
                                        com.jd.android.sdk.partnerlib.R.mipmap.baselib_app_icon, options);
                                String saved = saveImageToCache(defaultBitmap);
                                // Creates the fallback directory before the rename, since renameTo
                                // cannot move a file into a missing directory.
                                file.getParentFile().mkdirs();
                                // If the rename fails, the freshly saved timestamped file is used,
                                // so a path is set either way; once the rename succeeds, later
                                // failures find the file and skip decoding.
                                builder.imageLocalPath = new File(saved).renameTo(file) ? file.getAbsolutePath() : saved;
                            }
                            share(flavorList.get(position), AppConfigLib.getAppContext());
                        }
                    });
        }

        /**
         * 渠道判断，判断应用是否安装
         */
        private boolean isAppInstalled(int position) {
            // An out-of-range position, or a platform outside the three families, counts as
            // installed and is let through.
            if (position < flavorList.size()) {
                String flavor = flavorList.get(position);
                // Both WeChat targets need the WeChat client and both QQ targets need the QQ
                // client; a missing client shows a failure toast and returns false, which blocks
                // the share.
                if (TextUtils.equals(Wechat.NAME, flavor) || TextUtils.equals(WechatMoments.NAME, flavor)) {
                    boolean isWeixinInstalled = AppUtils.isWeixinInstalled(AppConfigLib.getAppContext());
                    if (!isWeixinInstalled) {
                        Toasts.fail("还没有安装微信");
                    }
                    return isWeixinInstalled;
                }
                if (TextUtils.equals(QQ.NAME, flavor) || TextUtils.equals(QZone.NAME, flavor)) {
                    boolean isQQInstalled = AppUtils.isQQClientInstalled(AppConfigLib.getAppContext());
                    if (!isQQInstalled) {
                        Toasts.fail("还没有安装QQ");
                    }
                    return isQQInstalled;
                }
                if (TextUtils.equals(SinaWeibo.NAME, flavor)) {
                    boolean isWeiboInstalled = AppUtils.isWeiboInstalled(AppConfigLib.getAppContext());
                    if (!isWeiboInstalled) {
                        Toasts.fail("还没有安装微博");
                    }
                    return isWeiboInstalled;
                }
            }
            return true;
        }

        /**
         * Renders the drawable stretched to a fixed 128×128 bitmap; a non-opaque drawable gets
         * ARGB_8888 to keep alpha, an opaque one the smaller RGB_565.
         */
        public static Bitmap drawableToBitmap(Drawable drawable) {
            int mWidth = 128;
            int mHeight = 128;
            Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, mWidth, mHeight);
            drawable.draw(canvas);
            return bitmap;
        }

        /**
         * Writes a quality-100 JPEG under cacheDir/liwowo and returns its path even when writing
         * failed, since IO errors are only printed. The name is the current time to the second
         * plus ".jpg", so two saves in the same second write to the same file.
         */
        public String saveImageToCache(Bitmap bmp) {
            // 生成路径
            String root = AppConfigLib.getAppContext().getCacheDir().getAbsolutePath();
            String dirName = "liwowo";
            File appDir = new File(root, dirName);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            // 保存文件
            long timeStamp = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sd = sdf.format(new Date(timeStamp));
            String fileName = sd + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file.getAbsolutePath();
        }

        /**
         * Makes the bottom-sheet container transparent so the background set on the root view in
         * onCreateView is what shows.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // onCreateView gave no view to a sheet restored without a builder.
            if (builder == null) {
                return;
            }
            View bottomSheet = getDialog().getWindow().findViewById(android.support.design.R.id.design_bottom_sheet);
            bottomSheet.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }

        /**
         * Dispatches by view id to the matching listener, then always dismisses, even when that
         * listener is null.
         */
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.share_item_blacklist) {
                if (null != builder.blackListListener) {
                    builder.blackListListener.onBlackList();
                }
            } else if (viewId == R.id.share_item_report) {
                if (null != builder.reportListener) {
                    builder.reportListener.onReport();
                }
            } else if (viewId == R.id.share_item_delete) {
                if (null != builder.deleteListener) {
                    builder.deleteListener.delete();
                }
            }
            dismiss();
        }
    }

    /**
     * Every field is read from the static builder at call time, so it reflects the latest build.
     * INVITE sets no title, URL or text, only the image fields, and WeChat targets get an image
     * share. Other styles set title, link and text by platform, and WeChat targets get a webpage
     * share.
     */
    private static void share(String flavor, Context context) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        if (builder.shareStyle != ShareStyle.INVITE) {
            // Moments and QZone take the description as their title; WeChat, QQ and Weibo get the
            // composed title from getTitle.
            if (WechatMoments.NAME.equals(flavor) || QZone.NAME.equals(flavor)) {
                shareParams.setTitle(builder.description);
            } else {
                shareParams.setTitle(getTitle(context, flavor));
            }
            // Weibo gets no title URL or URL; its link is placed inside the text by
            // getSinaWeiboText.
            if (!SinaWeibo.NAME.equals(flavor)) {
                shareParams.setTitleUrl(builder.shareUrl);
                shareParams.setUrl(builder.shareUrl);
            }
            if (SinaWeibo.NAME.equals(flavor)) {
                shareParams.setText(getSinaWeiboText());
            } else if (builder.shareStyle != ShareStyle.USER) {
                shareParams.setText(builder.description);
            }
        }
        // Both the network URL and the local path are passed, and either may be null.
        shareParams.setImageUrl(builder.httpImageUrl);
        shareParams.setImagePath(builder.imageLocalPath);
        Platform platform = ShareSDK.getPlatform(flavor);
        //分享的类型，仅微信时启用
        if (flavor.equals(FLAVOR_WECHAT) || flavor.equals(FLAVOR_WECHAT_MOMENTS)) {
            if (builder.shareStyle == ShareStyle.INVITE) {
                shareParams.setShareType(Platform.SHARE_IMAGE);
            } else {
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
            }
        }
        // A new listener is installed for each share. It reads builder.listener when a callback
        // fires, not when the share starts.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toasts.success("分享成功");
                // Only a successful share reports this points task; error and cancel do not.
                UserHelper.completeUserPointsTask(3, 14, 14);
                // Result flag "1" marks success; error and cancel both send "2".
                sendClickEvent("1", flavor);
                if (builder.listener != null) builder.listener.onComplete(platform, i, hashMap);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // Errors show no toast, unlike success and cancel.
                sendClickEvent("2", flavor);
                if (builder.listener != null) builder.listener.onError(platform, i, throwable);
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toasts.text("分享取消");
                sendClickEvent("2", flavor);
                if (builder.listener != null) builder.listener.onCancel(platform, i);
            }
        });
        platform.share(shareParams);
    }

    /**
     * Sends nothing when shareUrl is empty. Any exception inside, such as a missing current
     * activity or user info, is swallowed so analytics cannot break the share callback.
     */
    private static void sendClickEvent(String flag, String flavor) {
        try {
            if (!TextUtils.isEmpty(builder.shareUrl)) {
                String pageId = null;
                String paramId = getParamsIdKey();
                String paramValue = getParamsIdValue();
                // The page id comes from the simple class name of the foreground activity; an
                // unlisted activity leaves pageId null, which String.format writes as "null".
                String currentPage = AppManager.getInstance().currentActivity().getClass().getSimpleName();
                Uri uri = Uri.parse(builder.shareUrl);
                switch (currentPage) {
                    case "MainActivity":
                        pageId = "plaza";
                        break;
                    case "GeneralListActivity":
                        pageId = "activity_listing";
                        break;
                    case "EventsDetailActivity":
                        pageId = "activity_detail";
                        break;
                    case "DynamicDetailActivity":
                        pageId = "moment";
                        break;
                    case "UserPageActivity":
                        // On a user page the key becomes user_id, and the page is split into own
                        // or other profile by comparing the URL's userId query parameter with the
                        // logged-in user's id.
                        String userId = uri.getQueryParameter("userId");
                        if (TextUtils.equals(UserInfoBean.getInstance().getInfo().getUserId(), userId)) {
                            pageId = "person_me";
                        } else {
                            pageId = "person";
                        }
                        paramId = "user_id";
                        break;
                }
                // Example: MainActivity, ACTIVITY style, shareUrl "detail?activityId=42", Moments,
                // success gives
                // {"page_id":"plaza","activity_id":"42","channel":"pyq","result":"1"}.
                String params = String.format("{\"page_id\":\"%s\",\"%s\":\"%s\",\"channel\":\"%s\",\"result\":\"%s\"}", pageId, paramId, paramValue, getChannel(flavor), flag);
                JDMaUtils.sendClickData(AppConfigLib.getAppContext(), "plaza_1564972528989|1", pageId, "互动", params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * ACTIVITY maps to activity_id; every other style, null included, maps to moment_id.
     */
    private static String getParamsIdKey() {
        return (builder.shareStyle == ShareStyle.ACTIVITY) ? "activity_id" : "moment_id";
    }

    private static String getParamsIdValue() {
        Uri uri = Uri.parse(builder.shareUrl);
        String[] results = null;
        if (builder.shareStyle == ShareStyle.ACTIVITY) {
            results = builder.shareUrl.split("activityId=");
        } else if (builder.shareStyle == ShareStyle.MOMENTS) {
            results = builder.shareUrl.split("momentId=");
        } else if (builder.shareStyle == ShareStyle.USER) {
            results = builder.shareUrl.split("userId=");
        }

        // Returns the value after the first key occurrence, up to the next parameter. For
        // example, "detail?activityId=42&src=1" gives "42". The result is empty when the key
        // is absent or the style has no key.
        return (null != results && results.length > 1) ? results[1].split("&")[0] : "";
    }

    /**
     * Starts at "wechat", so WeChat and any unknown flavor map there; QQ and QZone share "qq".
     */
    private static String getChannel(String flavor) {
        String channel = "wechat";
        if (TextUtils.equals(flavor, QQ.NAME) || TextUtils.equals(flavor, QZone.NAME)) {
            channel = "qq";
        } else if (TextUtils.equals(flavor, WechatMoments.NAME)) {
            channel = "pyq";
        } else if (TextUtils.equals(flavor, SinaWeibo.NAME)) {
            channel = "weibo";
        }
        return channel;
    }

    /**
     * Starts from the host application name. USER appends the description as the user's name on
     * every platform. Otherwise QQ/QZone and WeChat/Moments wrap the name in style-specific
     * templates, and Weibo or other styles keep the bare name. share() calls it only for WeChat,
     * QQ and Weibo. Example: app name "X", ACTIVITY on QQ gives "我在X发现一个有趣的活动，要一起参加嘛？".
     */
    private static String getTitle(Context context, String flavor) {
        String title = context.getString(R.string.host_application_name);
        if (builder.shareStyle == ShareStyle.USER) {
            title += String.format(" - @%s 的个人主页，快来关注TA", builder.description);
        } else {
            if (QQ.NAME.equals(flavor) || QZone.NAME.equals(flavor)) {
                if (builder.shareStyle == ShareStyle.ACTIVITY) {
                    title = String.format("我在%s发现一个有趣的活动，要一起参加嘛？", title);
                } else if (builder.shareStyle == ShareStyle.MOMENTS) {
                    title = String.format("我在%s发现一条有趣的动态，转给你看", title);
                }
            }
            if (WechatMoments.NAME.equals(flavor) || Wechat.NAME.equals(flavor)) {
                if (builder.shareStyle == ShareStyle.MOMENTS) {
                    title = String.format("%sAPP - 发现一条有趣的动态，转给你看", title);
                } else if (builder.shareStyle == ShareStyle.ACTIVITY) {
                    title = String.format("%s APP - 我发现一个有趣的活动，要一起吗？", title);
                }
            }
        }
        return title;
    }

    /**
     * MOMENTS uses the moment wording; every other style, including ACTIVITY, USER and null, uses
     * the activity wording. The share URL appears twice: after the teaser and as the download
     * link.
     */
    private static String getSinaWeiboText() {
        String title;
        if (builder.shareStyle == ShareStyle.MOMENTS) {
            title =
                    String.format("%s...戳我看完整动态 >>\n%s\n（更多TA的动态内容都在@产品官方微博 立刻下载：%s）",
                            builder.description, builder.shareUrl, builder.shareUrl);
        } else {
            title =
                    String.format("%s...戳我看活动详情 >>\n%s\n（超多有趣的活动都在@产品官方微博，一起加入吧！ 立刻下载：%s）",
                            builder.description, builder.shareUrl, builder.shareUrl);
        }
        return title;
    }

}
