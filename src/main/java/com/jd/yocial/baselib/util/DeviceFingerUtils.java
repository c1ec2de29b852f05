/*
 * Starts two device fingerprint SDKs in the background and later merges their fingerprints into
 * one JSON string. getMergeLogo reads the identifiers from LogoManager and JMA, which the
 * initAsync overloads set up. The first overload takes its server location and TrackBaseData from
 * the caller.
 */
package com.jd.yocial.baselib.util;

import android.content.Context;
import android.util.Log;

import com.jd.sec.LogoManager;
import com.jd.stat.security.SecurityInit;
import com.jd.stat.security.TrackBaseData;
import com.jd.stat.security.jma.JMA;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceFingerUtils {

    public static void initAsync(Context appContext, LogoManager.ServerLocation location, TrackBaseData trackBaseData) {
        LogoManager.getInstance(appContext).initInBackground(location);
        //动态信息收集，异步初始化
        SecurityInit.init(appContext, trackBaseData, false,false);
    }

    /**
     * Does the same as the overload above, but uses the CHA server location and a TrackBaseData
     * that uses remote config.
     */
    public static void initAsync(Context appContext) {
        LogoManager.getInstance(appContext).initInBackground(LogoManager.ServerLocation.CHA);

        TrackBaseData trackBaseData = new TrackBaseData.TrackBaseDataBuilder().useRemoteConfig(true).build();
        //动态信息收集，异步初始化
        SecurityInit.init(appContext, trackBaseData, false, false);
    }

    public static String getMergeLogo(Context appContext) {
        String deviceFinger = LogoManager.getInstance(appContext).getLogo();
        String jmaFinger = JMA.getSoftFingerprint(appContext);
        // Both fingerprints are written to the debug log in full.
        Log.d("LogoManager", "devicefinger = " + deviceFinger);
        Log.d("LogoManager", "jmafinger = " + jmaFinger);
        JSONObject jsonObject = new JSONObject();
        try {
            // In org.json, putting a null value removes the key, so a missing fingerprint simply
            // leaves its key out of the result.
            jsonObject.put("devicefinger", deviceFinger);
            jsonObject.put("jmafinger", jmaFinger);
        } catch (JSONException e) {
            // A failed put is only printed, and the keys already added are still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
