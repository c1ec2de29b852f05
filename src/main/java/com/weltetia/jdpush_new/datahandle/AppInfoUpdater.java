/*
 * Keeps the stored AppInfo row for this app id in step with current app and device details,
 * calling PushManager.init first each time. The two methods differ only in how they set the update
 * status. refreshAppInfo marks a new record "1". It retries token registration only when the
 * stored status is "0", setting "1" on success. updateAppInfo sets "1" without registering. Both
 * save through AppInfoDbUtil.updateItem, and exceptions while filling or saving are logged and
 * swallowed.
 */
package com.weltetia.jdpush_new.datahandle;

import android.content.Context;

import com.jd.push.PushManager;
import com.weltetia.jdpush_new.db.AppInfoDbUtil;
import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.logs.LogImpl;

public class AppInfoUpdater {
    private static final String TAG = AppInfoUpdater.class.getSimpleName();

    public static void refreshAppInfo(Context context) {
        PushManager.getInstance().init(context);
        AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil.getAppID(context));
        if (appInfo == null) {
            appInfo = new AppInfo();
            appInfo.setUpdateStatus("1");
        } else {

            // Only a stored "0" is reconsidered. Any other stored value, including "1", is saved
            // again unchanged.
            if ("0".equals(appInfo.getUpdateStatus())) {

                // Registration runs synchronously on the caller's thread, before any field is
                // refreshed.
                if (CommonUtil.registToken(context)) {
                    appInfo.setUpdateStatus("1");
                } else {
                    appInfo.setUpdateStatus("0");
                }
            }
        }
        try {
            appInfo.setAppId(CommonUtil.getAppID(context));
            appInfo.setAppSecret(CommonUtil.getAppSecret(context));
            appInfo.setDeviceToken(CommonUtil.makeDeviceToken(context));
            appInfo.setVersion_app(CommonUtil.getVersionName(context));
            appInfo.setVersion_os(CommonUtil.getSdkVersion());
            appInfo.setPackageName(CommonUtil.getPackageName(context));
            // The refresh time is stored as epoch milliseconds in string form.
            appInfo.setTime(String.valueOf(System.currentTimeMillis()));

            AppInfoDbUtil.getInstance(context).updateItem(appInfo);
        } catch (Exception e) {
            LogImpl.getInstance().e(TAG, e.toString());
        }
    }

    public static void updateAppInfo(Context context) {
        PushManager.getInstance().init(context);
        AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil.getAppID(context));
        if (appInfo == null) {
            appInfo = new AppInfo();
        }

        try {
            appInfo.setAppId(CommonUtil.getAppID(context));
            appInfo.setAppSecret(CommonUtil.getAppSecret(context));
            appInfo.setDeviceToken(CommonUtil.makeDeviceToken(context));
            appInfo.setVersion_app(CommonUtil.getVersionName(context));
            appInfo.setVersion_os(CommonUtil.getSdkVersion());
            appInfo.setPackageName(CommonUtil.getPackageName(context));
            appInfo.setTime(String.valueOf(System.currentTimeMillis()));
            // Marks the record updated without calling registToken, unlike refreshAppInfo.
            appInfo.setUpdateStatus("1");

            AppInfoDbUtil.getInstance(context).updateItem(appInfo);
        } catch (Exception e) {
            LogImpl.getInstance().e(TAG, e.toString());
        }
    }
}
