/*
 * Static entry points that wrap the push SDK's JDPushManager and the ROM helpers. register records
 * the receiver class name through MixPushSPUtil and starts the push service. bindClientId and
 * unBindClientId first send the client id with type 0. On devices whose RomUtil.getDevice() code
 * is neither 0 nor 6, they send it again with that code and the ROM token from CommonUtil.
 * getDeviceToken uses a locally known token before asking the SDK.
 */
package com.jd.push.lib;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.push.lib.Initialization.StartPush;
import com.jd.push.lib.constants.Const;
import com.jd.push.lib.utils.CommonUtil;
import com.jd.push.lib.utils.MixPushSPUtil;
import com.weltetia.jdpush_new.JDPushManager;
import com.weltetia.jdpush_new.util.MakeDeviceTokenListener;
import com.weltetia.jdpush_new.util.NotificationUtil;
import com.weltetia.jdpush_new.util.RomUtil;

/**
 * 混合推送管理
 */

public class MixPushManager {

    private static final String TAG = MixPushManager.class.getSimpleName();


    /**
     * 注册
     *
     * @param context
     * @param receiver 接收消息的类
     */
    public static void register(Context context, Class<?> receiver) {
        try {
            // The stored name defaults to an empty string, so the first registration always writes
            // it; later calls write only when the receiver class changes.
            String jspPush = MixPushSPUtil.getInstance().get(context, "mix_jsp_push", "");
            if (!jspPush.equals(receiver.getName())) {
                MixPushSPUtil.getInstance().put(context, "mix_jsp_push", receiver.getName());
            }
            // This runs whether or not the name changed; any Exception in this block, including
            // one from a null receiver, is only logged.
            StartPush.registerPush(context);
        } catch (Exception e) {
            Log.e(TAG, "抱歉服务启动异常了");
        }
    }

    /**
     * 停止推送
     *
     * @param context 上下文
     */
    public static void stopJDPush(Context context) {
        JDPushManager.unRegisterPush(context);
    }

    /**
     * 初始化配置参数，miui，flyme
     *
     * @param context Context
     */
    public static void initConfiguration(Context context) {
        // If both checks match, the MIUI branch is taken; on other ROMs no Const values are set.
        if (RomUtil.isMIUI()) {
            Const.setMiUI_APP(CommonUtil.getMiuiAppId(context), CommonUtil.getMiuiAppKey(context));
        } else if (RomUtil.isFlyme()) {
            Const.setFlyme_APP(CommonUtil.getFlymeAppId(context), CommonUtil.getFlymeAppKey(context));
        }
    }

    /**
     * 判断通知是否打开
     *
     * @param context
     * @return
     */
    public static boolean getNotificationState(Context context) {
        return NotificationUtil.isNotificationOpen(context);
    }

    /**
     * 绑定clientID
     * <p>
     * 同时上报当前机型厂商rom的token
     *
     * @param context  Context
     * @param clientID clientID
     */
    public static void bindClientId(Context context, String clientID) {
        try {
            // A null or empty clientID makes the call do nothing.
            if (!TextUtils.isEmpty(clientID)) {
                //所有机型均上报-参type=0
                JDPushManager.bindClientId(context, 0, clientID, null);
                Log.d(TAG, "jdpush推送绑定");
                //如果是小米等厂商
                int platFrom = RomUtil.getDevice();
                if (0 != platFrom && 6 != platFrom) {
                    // An empty ROM token skips the second bind, so only the type-0 binding is
                    // sent.
                    String romToken = CommonUtil.getToken(context, RomUtil.getDevice());
                    if (!TextUtils.isEmpty(romToken)) {
                        JDPushManager.bindClientId(context, platFrom, clientID, romToken);
                        Log.d(TAG, "jd厂商rom推送绑定");
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑clientID
     * <p>
     * 同时解绑当前机型厂商rom的token
     *
     * @param context  Context
     * @param clientID clientID
     */
    public static void unBindClientId(Context context, String clientID) {
        try {
            if (!TextUtils.isEmpty(clientID)) {
                //所有机型均上报-参type=0
                JDPushManager.unBindClientId(context, 0, clientID, null);
                Log.d(TAG, "jdpush推送解绑");
                //如果是小米等厂商
                int platFrom = RomUtil.getDevice();
                // The same device-code test as in bindClientId decides whether the ROM-token
                // unbind is sent.
                if (0 != platFrom && 6 != platFrom) {
                    String romToken = CommonUtil.getToken(context, RomUtil.getDevice());
                    if (!TextUtils.isEmpty(romToken)) {
                        JDPushManager.unBindClientId(context, platFrom, clientID, romToken);
                        Log.d(TAG, "厂商rom推送解绑");
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户推送打开数
     *
     * @param context        Context
     * @param device         推送发布时使用平台
     * @param campaignId     推送id
     * @param innerCampaigns 机型底层id
     * @param title          推送标题
     * @param content        推送内容
     */
    public static void openPushInfo(Context context, int device, String campaignId, String innerCampaigns, String title, String content) {
        // The arguments are passed through unchanged, with the fixed value 1 inserted before title
        // and content.
        JDPushManager.recordOpenPushInfo(context, device, campaignId, innerCampaigns, 1, title, content);
    }

    /**
     * 将onResume传递给推送SDK
     */
    public static void onResume(Context context, Class<?> open) {
        JDPushManager.onResume(context, open);
    }

    /**
     * 获取设备token
     *
     * @param context Context
     */
    public static void getDeviceToken(Context context, MakeDeviceTokenListener listener) {
        String token = CommonUtil.getToken(context, RomUtil.getDevice());
        // When CommonUtil already has a token, the listener is called synchronously on this
        // thread; otherwise the listener is handed to JDPushManager.getDeviceToken.
        if(!TextUtils.isEmpty(token)){
            listener.getDeviceToken(token);
        }else {
            JDPushManager.getDeviceToken(context, listener);
        }
    }
}
