/*
 * Performs each step of an upgrade for BaseUpgradeTask and the prompts. request builds and signs
 * the check URL and returns the raw body, and answer turns that body into an UpgradeInfo or an
 * exception. download fetches the package into a temporary file, which replaces the final file
 * only after its MD5 matches. isNotReminded and remind decide on and show the upgrade or install
 * prompt, and install hands the saved file to the system installer, going through the
 * unknown-sources setting when needed. The skipped version, kept in preferences, is the only state
 * it stores; everything else is read from AppContext.
 */
package com.weltetia.sdk.jdupgrade.inner.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.weltetia.sdk.jdupgrade.R;
import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.UpgradeConfig;
import com.weltetia.sdk.jdupgrade.inner.AppContext;
import com.weltetia.sdk.jdupgrade.inner.model.RemindData;
import com.weltetia.sdk.jdupgrade.inner.model.UpgradeInfo;
import com.weltetia.sdk.jdupgrade.inner.ui.RemindCallback;
import com.weltetia.sdk.jdupgrade.inner.ui.RemindDialog;
import com.weltetia.sdk.jdupgrade.inner.util.AppInfo;
import com.weltetia.sdk.jdupgrade.inner.util.FileUtils;
import com.weltetia.sdk.jdupgrade.inner.util.HashUtils;
import com.weltetia.sdk.jdupgrade.inner.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * The steps of an upgrade: the request to the upgrade server (setting upgrade_check_url), its
 * answer, the package download, its MD5 check, the prompts and the install.
 */
public class UpgradeStrategy {
    /**
     * Request code for the unknown-sources settings screen, checked again in onActivityResult so
     * other results are ignored.
     */
    public static final int REQUEST_UNKNOWN_SOURCE = 0x7501;
    /**
     * Preferences key holding, as a string, the versionCode the user chose not to be reminded of;
     * it is a single value, so a new choice replaces the old one.
     */
    private static final String NOT_REMIND_VERSION = "NOT_REMIND_VERSION";
    /**
     * Milliseconds, used for both the connect and the read timeout of every connection that open
     * makes.
     */
    private static final int TIMEOUT = 15000;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * The check request: this app's version, user and device, signed with the app secret
     * (HMAC-SHA256 of the sorted query). Returns the answer's body.
     */
    public String request(UpgradeConfig config) throws IOException {
        Context context = AppContext.getContext();
        // TreeMap keeps the keys sorted, so the query, and with it the signed text, comes out in
        // the same order on every call: appId, channel, osVersion, packageName, timestamp, userId,
        // uuid, versionCode, versionName.
        Map<String, String> params = new TreeMap<>();
        params.put("appId", AppContext.getAppId());
        params.put("packageName", AppInfo.getPackageName());
        // A positive versionCode in the config overrides the installed one; 0 or less falls back
        // to the package's own value.
        params.put("versionCode", String.valueOf(config.getVersionCode() > 0 ? config.getVersionCode() : AppInfo.getVersionCode()));
        params.put("versionName", config.getVersionName() != null ? config.getVersionName() : AppInfo.getVersionName());
        params.put("userId", config.getUserId());
        params.put("uuid", config.getUuid());
        params.put("channel", AppInfo.getChannel());
        params.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            // Values are URL-encoded as UTF-8, and a null value is sent as an empty one, so every
            // key is present in the query.
            query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        // The signature covers the encoded query exactly as sent, without the sign parameter
        // itself, keyed with the app secret. init must have set the secret, since a null one
        // throws here.
        String sign = HashUtils.hmacSha256Hex(query.toString().getBytes("UTF-8"), AppContext.getAppSecret().getBytes("UTF-8"));
        URL url = new URL(context.getString(R.string.upgrade_check_url) + "?" + query + "&sign=" + sign);
        HttpURLConnection connection = open(url);
        try {
            // A status of 400 or above still returns its body, read from the error stream, so
            // answer sees the server's text rather than an exception being thrown here.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, 0, null);
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** The answer: {"code":"0","msg":..,"data":{...}}; another code fails with its msg. */
    public UpgradeInfo answer(String body) throws IOException, JSONException {
        JSONObject answer = new JSONObject(body);
        // optString turns a numeric code into text too, so both "0" and 0 count as success; any
        // other or missing code throws with the message.
        if (!"0".equals(answer.optString("code"))) {
            throw new IOException(answer.optString("msg"));
        }
        // getJSONObject throws JSONException when data is missing or not an object.
        return UpgradeInfo.fromJson(answer.getJSONObject("data"));
    }

    /** Where the package of this version goes, in FileUtils.getDownloadDir(). */
    public File packageFile(UpgradeInfo info) {
        // Named by versionCode alone, for example upgrade_42.apk for versionCode 42, so a later
        // check for the same version finds the file already downloaded.
        return new File(FileUtils.getDownloadDir(), "upgrade_" + info.detail.versionCode + ".apk");
    }

    /** Downloads the package, reporting progress 0-100, and checks its MD5. */
    public File download(UpgradeInfo info, ProgressListener listener) throws IOException {
        File file = packageFile(info);
        // The download goes to the .part file first, so the final name only ever holds a package
        // whose MD5 has matched.
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = open(new URL(info.detail.url));
        try {
            // Any status other than 200 ends the download with an IOException carrying the code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            OutputStream out = new FileOutputStream(part);
            try {
                // getContentLength is -1 when the size is unknown, and copy then reports 0
                // throughout.
                copy(connection.getInputStream(), out, connection.getContentLength(), listener);
            } finally {
                out.close();
            }
        } finally {
            connection.disconnect();
        }
        if (!check(info, part)) {
            FileUtils.deleteFile(part.getPath());
            throw new IOException("MD5 mismatch");
        }
        // The old final file is removed first, since renameTo may fail when the target already
        // exists.
        FileUtils.deleteFile(file.getPath());
        if (!part.renameTo(file)) {
            throw new IOException("cannot save " + file);
        }
        return file;
    }

    /** The check: the file is there and its MD5 is the one the server gave. */
    public boolean check(UpgradeInfo info, File file) {
        // The MD5 hex is compared ignoring case, so upper- and lower-case hashes from the server
        // both match; an empty file is rejected even when its hash matches.
        return FileUtils.computeFileMd5(file).equalsIgnoreCase(info.detail.md5) && file.length() > 0;
    }

    public boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        // Only a connected network of the Wi-Fi type counts; with no ConnectivityManager or no
        // active network the result is false.
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** A forced upgrade is always reminded. */
    public boolean isNotReminded(UpgradeInfo info) {
        // The stored value is compared to this version's code as text, so a newer versionCode, for
        // example 43 after 42 was skipped, is reminded again.
        return !info.isForce() && String.valueOf(info.detail.versionCode).equals(PrefsHelper.getString(NOT_REMIND_VERSION, ""));
    }

    /**
     * Shows the upgrade prompt (confirm: the download prompt) or the install prompt (confirm:
     * install). Cancelled with "don't remind again" ticked, this version is not reminded again.
     */
    public void remind(final UpgradeInfo info, final RemindType remindType) {
        RemindCallback callback = new RemindCallback() {
            @Override
            public void onAttach(Activity activity) {
                // The prompt's activity is closed first, then either the install flow or the
                // download prompt is started for the same info.
                activity.finish();
                if (RemindType.INSTALL_REMIND.equals(remindType)) {
                    install(info, packageFile(info));
                } else {
                    RemindDialog.startDownloadingRemind(info);
                }
            }

            @Override
            public void onCancel(boolean notRemindUpgrade) {
                if (notRemindUpgrade) {
                    PrefsHelper.putString(NOT_REMIND_VERSION, String.valueOf(info.detail.versionCode));
                }
            }
        };
        // The install prompt shows the package copy texts and the upgrade prompt the remind texts;
        // packageCopyWriting is passed along in both cases.
        String remindInfo = RemindType.INSTALL_REMIND.equals(remindType) ? info.packageCopyWriting : info.remindInfo;
        RemindDialog.startRemind(new RemindData(remindInfo), info.packageCopyWriting, callback, true,
                remindType, info.custom, info.isForce(), info.state);
    }

    /**
     * The install: where installing unknown apps is not allowed, first the prompt that opens its
     * setting, then the system installer for the file.
     */
    public void install(final UpgradeInfo info, final File file) {
        final Context context = AppContext.getContext();
        // From Android 8.0 (API 26) the app needs permission to install packages; without it the
        // flow goes through a prompt that opens the setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            RemindCallback callback = new RemindCallback() {
                @Override
                public void onAttach(Activity activity) {
                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName())), REQUEST_UNKNOWN_SOURCE);
                }

                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // The prompt closes and the installer opens only when the user has granted the
                    // permission; otherwise the prompt is left open.
                    if (requestCode == REQUEST_UNKNOWN_SOURCE && context.getPackageManager().canRequestPackageInstalls()) {
                        activity.finish();
                        context.startActivity(installerIntent(file));
                    }
                }
            };
            context.startActivity(RemindDialog.createOpenUnknownSourceIntent(callback, true,
                    info.packageCopyWriting, info.custom, info.isForce(), info.state));
            return;
        }
        context.startActivity(installerIntent(file));
    }

    /** The system installer's intent for the package, through this app's FileProvider. */
    public Intent installerIntent(File file) {
        Context context = AppContext.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the intent is started from the application context, and the
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

    private static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out, long total, ProgressListener listener) throws IOException {
        byte[] buffer = new byte[8192];
        long done = 0;
        int last = -1;
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // Computed in long arithmetic: for example 8192 of 2,000,000 bytes gives 0 and
                // 1,000,000 gives 50. The listener hears a value only when it differs from the
                // last one reported.
                int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (listener != null && progress != last) {
                    last = progress;
                    listener.onProgress(progress);
                }
            }
        } finally {
            // Only the input stream is closed here; the caller owns the output and closes it.
            in.close();
        }
    }
}
