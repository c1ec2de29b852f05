/*
 * Wraps the upgrade SDK for the app: init builds an UpgradeConfig from device and user data and
 * registers UpgradeDialog as the reminder view, and the other static methods forward calls to
 * JDUpgrade. Automatic checking and automatic Wi-Fi download are both switched off in that config,
 * so a check happens only when check is called. The no-argument check calls tryInstall as soon as
 * an upgrade is reported, while the other overload hands the result to the caller. Every SDK event
 * goes to a listener that only logs it.
 */
package com.jd.yocial.baselib.upgrade;

import android.content.Context;
import android.util.Log;

import com.jd.yocial.baselib.interfaces.UserInfoBean;
import com.jd.yocial.baselib.util.DeviceInfo;
import com.jd.yocial.baselib.util.StringUtils;
import com.weltetia.sdk.jdupgrade.JDUpgrade;
import com.weltetia.sdk.jdupgrade.RemindType;
import com.weltetia.sdk.jdupgrade.UpgradeCallback;
import com.weltetia.sdk.jdupgrade.UpgradeConfig;
import com.weltetia.sdk.jdupgrade.UpgradeEventListener;
import com.weltetia.sdk.jdupgrade.UpgradeType;

public class UpgradeUtil {
    private static final String TAG = "JDUpgrade";

    public static void init(Context context) {
        // The version code string goes through Integer.parseInt, so a non-numeric value throws
        // NumberFormatException and init stops before the SDK is configured. With no user info an
        // empty string is passed to maskNull as the user id.
        UpgradeConfig.Builder builder = new UpgradeConfig.Builder()
                .setVersionName(DeviceInfo.getInstance().getAppVersion())
                .setVersionCode(Integer.parseInt(DeviceInfo.getInstance().getVersionCode(context)))
                .setUserId(StringUtils.maskNull(UserInfoBean.getInstance().getInfo() != null ? UserInfoBean.getInstance().getInfo().getUserId() : ""))
                .setAutoCheckUpgrade(false)//false手动检查更新
                .setUuid(DeviceInfo.getInstance().getDeviceUUID(context))
                .setUpgradeEventListener(new UpgradeAdapterListener())
                .setAutoInstallAfterDownload(true)
                .setAutoDownloadWithWifi(false)//不自动下载
                .setCustomRemindViewClass(UpgradeDialog.class);
        UpgradeConfig config = builder.build();
        JDUpgrade.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET", config);
    }

    public static void install() {
        JDUpgrade.tryInstall();
    }

    public static void check() {
        // This overload ignores remindMessage and calls tryInstall only when hasUpgrade is true;
        // the same false flag is passed by both overloads.
        JDUpgrade.check(false, new UpgradeCallback() {
            @Override
            public void onChecked(boolean hasUpgrade, String remindMessage) {
                if (hasUpgrade) {
                    install();
                }
            }
        });
    }

    public static void check(UpgradeCallback upgradeCallback) {
        JDUpgrade.check(false, upgradeCallback);
    }

    /**
     * init reads the user id only once, so later login changes reach the SDK through this call
     * alone.
     */
    public static void updateUserId(String userId) {
        JDUpgrade.updateUserId(userId);
    }

    /**
     * 是否wifi下自动下载
     * @param autoDownloadUnderWifi
     */
    public static void setAutomaticDownloadUnderWifi(boolean autoDownloadUnderWifi) {
        // Changes at runtime the Wi-Fi download setting that init turned off.
        JDUpgrade.setAutomaticDownloadUnderWifi(autoDownloadUnderWifi);
    }


    /**
     * Receives reminder and download events from the SDK and only writes them to the log at error
     * level under the JDUpgrade tag; it changes no state.
     */
    private static class UpgradeAdapterListener implements UpgradeEventListener {

        @Override
        public void onShowRemindDialog(RemindType remindType, UpgradeType upgradeType) {
            // 弹出提示框回调
            Log.e(TAG, "onShowRemindDialog remindType:" + remindType + " upgradeType:" + upgradeType);
        }

        @Override
        public void onCloseRemindDialog(RemindType remindType, UpgradeType upgradeType) {
            // 关闭提示框回调
            Log.e(TAG, "onCloseRemindDialog remindType:" + remindType + " upgradeType:" + upgradeType);
        }

        @Override
        public void onDownloadStart(boolean retry) {
            // 开始下载
            Log.e(TAG, "onDownloadStart isRetry:" + retry);
        }

        @Override
        public void onDownloadFinish(boolean success) {
            // 下载结果回调
            Log.e(TAG, "onDownloadFinish success:" + success);
        }
    }
}
