/*
 * Uploads a batch in one POST. The records' JSON texts are joined into an array, sent as UTF-8
 * JSON to the backend_base_url string resource plus crash/upload, and any failure is only logged,
 * so no exception reaches the caller.
 */
package com.weltetia.sdk.jdcrashreport.util;

import android.util.Log;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.weltetia.sdk.jdcrashreport.common.CrashInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends queued crash records to the crash server (path crash/upload of the setting backend_base_url) as a JSON array.
 */
public class CrashUploader {

    public static void upload(List<CrashInfo> crashInfoList) {
        // An empty list sends no request at all.
        if (crashInfoList.isEmpty()) {
            return;
        }
        StringBuilder body = new StringBuilder("[");
        for (CrashInfo info : crashInfoList) {
            // A length above 1 means a record already follows the opening bracket, so a comma goes
            // before every record except the first; two records give [a,b].
            if (body.length() > 1) {
                body.append(',');
            }
            body.append(info.toString());
        }
        body.append(']');
        HttpURLConnection connection = null;
        try {
            String url = AppConfigLib.getAppContext().getString(R.string.backend_base_url) + "crash/upload";
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading are each capped at ten seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Reading the response code completes the request; any status other than 200 is logged
            // and not retried here.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e("JDCrashReport", "upload failed: HTTP " + code);
            }
        } catch (Exception e) {
            Log.e("JDCrashReport", "upload failed", e);
        } finally {
            if (connection != null) {
                // Disconnecting in finally releases the connection after success and failure
                // alike.
                connection.disconnect();
            }
        }
    }
}
