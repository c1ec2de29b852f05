/*
 * Static helpers that read settings from the manifest, describe the app's package, process and
 * running services, and manage the device token. The token is kept in PushSPUtil under one key:
 * makeDeviceToken creates a random one once and returns it afterwards. registToken compares that
 * token with the AppInfo held by AppInfoHolder. registerDevTokenAssembledData writes a pending
 * NecessaryMessage row and then sends the registration through SocketConnector.
 */
package com.weltetia.jdpush_new.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.jd.push.AppInfoHolder;
import com.jd.push.MessageBuilder;
import com.weltetia.jdpush_new.connect.SocketConnector;
import com.weltetia.jdpush_new.db.NecessaryPageDbUtil;
import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;
import com.weltetia.jdpush_new.entity.dbEntity.NecessaryMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

/**
 * 推送的配置与设备信息. 服务器地址、端口、应用ID与密钥来自清单的 meta-data
 * (JDPUSH_HOST, JDPUSH_PORT, JDPUSH_APPID, JDPUSH_APPSECRET)
 */
public class CommonUtil {

    /**
     * 清单 meta-data 的值, 没有时为 null
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares none. String.valueOf turns a numeric
            // value, such as a port the manifest stored as an int 8080, into "8080".
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getHost(Context context) {
        return getMetaData(context, "JDPUSH_HOST");
    }

    public static String getPort(Context context) {
        return getMetaData(context, "JDPUSH_PORT");
    }

    public static String getAppID(Context context) {
        return getMetaData(context, "JDPUSH_APPID");
    }

    public static String getAppSecret(Context context) {
        return getMetaData(context, "JDPUSH_APPSECRET");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns "" rather than null, so the JSON field is still present.
            return "";
        }
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list can be null. The match is by pid, so the result is the name of the process
        // running this code.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. Any entry whose component class name
        // matches counts, whatever process it runs in.
        List<ActivityManager.RunningServiceInfo> services = am == null ? null : am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && service.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 本设备的token: 首次生成后保存, 之后不变
     */
    public static synchronized String makeDeviceToken(Context context) {
        String token = PushSPUtil.getInstance().get(context, "jsp_device_token", "");
        // Both null and the "" default count as having no token yet.
        if (token == null || token.length() == 0) {
            // A random UUID without its four hyphens leaves 32 hex characters.
            token = UUID.randomUUID().toString().replace("-", "");
            PushSPUtil.getInstance().put(context, "jsp_device_token", token);
        }
        return token;
    }

    /**
     * 已登记的记录中的token与本设备token不同时, 需要重新登记
     */
    public static boolean registToken(Context context) {
        AppInfo appInfo = AppInfoHolder.getInstance().getAppInfo();
        // No held AppInfo gives false, so nothing is registered again. Otherwise a stored token
        // "ab" against a device token "cd" gives true.
        return appInfo != null && !makeDeviceToken(context).equals(appInfo.getDeviceToken());
    }

    /**
     * 组装设备token登记的报文, 存为待确认(状态"1")后经短连接发送, 由 onDevTokenResult 确认
     */
    public static void registerDevTokenAssembledData(Context context, int type, String deviceToken, short command) {
        try {
            String appId = getAppID(context);
            JSONObject body = new JSONObject();
            body.put("APPID", appId);
            body.put("DEVTOKEN", deviceToken);
            body.put("DEVMODLE", type);
            body.put("PKG_NAME", getPackageName(context));
            body.put("VERSION_APP", getVersionName(context));
            body.put("VERSION_OS", getSdkVersion());
            NecessaryMessage page = new NecessaryMessage();
            // The row id is the app id, then type, then command, so "A1", 1 and 2104 give
            // "A112104". This never equals JDPushManager's app-id-plus-command ids.
            page.setId(appId + type + command);
            page.setCommand(String.valueOf(command));
            page.setMsgBody(body.toString());
            page.setStatus("1");
            NecessaryPageDbUtil.getInstance(context).updateItem(page);
            SocketConnector.getInstance().connectAndSend(context, MessageBuilder.buildPage2104(context, body.toString()), type, appId);
        } catch (JSONException e) {
            // On failure, nothing is stored or sent; the trace is printed rather than logged.
            e.printStackTrace();
        }
    }
}
