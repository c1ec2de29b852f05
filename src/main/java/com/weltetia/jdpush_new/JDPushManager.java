/*
 * Static calls the host app makes to reach the push server. Each request body starts with
 * deviceBody's APPID, DEVTOKEN and DEVMODLE fields. Bind, unbind and unregister go through
 * sendNecessary, which writes a pending row to NecessaryPageDbUtil before handing the page to
 * SocketConnector. The open record is kept in RecordOpenPushInfoUtil under its MSGSEQ instead.
 * onResume's notification report is sent with no stored row. When a body cannot be built, the
 * JSONException is logged and nothing is stored or sent for that request.
 */
package com.weltetia.jdpush_new;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.push.MessageBuilder;
import com.weltetia.jdpush_new.connect.SocketConnector;
import com.weltetia.jdpush_new.datahandle.MessageDispatcher;
import com.weltetia.jdpush_new.db.NecessaryPageDbUtil;
import com.weltetia.jdpush_new.db.RecordOpenPushInfoUtil;
import com.weltetia.jdpush_new.entity.dbEntity.NecessaryMessage;
import com.weltetia.jdpush_new.entity.dbEntity.RecordPushInfo;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.MakeDeviceTokenListener;
import com.weltetia.jdpush_new.util.NotificationUtil;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送的对外操作. 每个请求经短连接发送, 必须送达的请求先存为待确认(状态"1"), 服务器应答后改为"0"
 */
public class JDPushManager {

    private static final String TAG = JDPushManager.class.getSimpleName();

    /**
     * An empty or null token falls back to makeDeviceToken, which creates and saves a token on
     * first use. unRegisterPush, recordOpenPushInfo and onResume pass null, so they send the
     * stored device token.
     */
    private static JSONObject deviceBody(Context context, int devModule, String token) throws JSONException {
        return new JSONObject()
                .put("APPID", CommonUtil.getAppID(context))
                .put("DEVTOKEN", TextUtils.isEmpty(token) ? CommonUtil.makeDeviceToken(context) : token)
                .put("DEVMODLE", devModule);
    }

    /**
     * 存为待确认后发送; 应答按 appId + command 找回这条记录
     */
    private static void sendNecessary(Context context, short command, JSONObject body) {
        String appId = CommonUtil.getAppID(context);
        NecessaryMessage page = new NecessaryMessage();
        // The key is the app id followed by the command number, so "A1" and 2110 give "A12110". It
        // holds no clientId or devModule, so a later request with the same command replaces the
        // earlier pending row.
        page.setId(appId + command);
        page.setCommand(String.valueOf(command));
        page.setMsgBody(body.toString());
        // Saved as pending before the send, so the row exists whatever connectAndSend does.
        page.setStatus("1");
        NecessaryPageDbUtil.getInstance(context).updateItem(page);
        // The wire page comes from MessageDispatcher, while the command and app id go to the
        // connector beside it.
        SocketConnector.getInstance().connectAndSend(context,
                MessageDispatcher.getInstance().buildMessagePage(context, command, body.toString()), command, appId);
    }

    public static void bindClientId(Context context, int devModule, String clientId, String token) {
        try {
            // The chained put adds CLIENTID to the same object deviceBody returned.
            sendNecessary(context, (short) 2110, deviceBody(context, devModule, token).put("CLIENTID", clientId));
        } catch (JSONException e) {
            LogImpl.getInstance().e(TAG, e);
        }
    }

    public static void unBindClientId(Context context, int devModule, String clientId, String token) {
        try {
            // The body is the same as in bindClientId; only the command differs, so the two keep
            // separate pending rows.
            sendNecessary(context, (short) 2112, deviceBody(context, devModule, token).put("CLIENTID", clientId));
        } catch (JSONException e) {
            LogImpl.getInstance().e(TAG, e);
        }
    }

    /**
     * 注销本设备并停止推送服务
     */
    public static void unRegisterPush(Context context) {
        try {
            // Sent with DEVMODLE 0 and the stored device token.
            sendNecessary(context, (short) 2122, deviceBody(context, 0, null));
        } catch (JSONException e) {
            LogImpl.getInstance().e(TAG, e);
        }
        // Runs even when the body could not be built, because the JSONException is caught above.
        context.stopService(new Intent(context, JDSPushService.class));
    }

    /**
     * 记录推送被打开, 按推送id(MSGSEQ)保存至服务器确认
     */
    public static void recordOpenPushInfo(Context context, int device, String campaignId, String innerCampaigns,
                                          int openType, String title, String content) {
        try {
            // The campaign fields are added to the shared device fields; the whole body is kept as
            // one string for both the row and the page.
            String body = deviceBody(context, device, null)
                    .put("MSGSEQ", campaignId)
                    .put("INNER_ID", innerCampaigns)
                    .put("OPEN_TYPE", openType)
                    .put("TITLE", title)
                    .put("CONTENT", content).toString();
            // The key is campaignId, so opening the same campaign again replaces its earlier
            // record.
            RecordPushInfo info = new RecordPushInfo();
            info.setMsgSeq(campaignId);
            // Command is stored as text here, while the send below passes the int 2108.
            info.setCommad("2108");
            info.setMsgBody(body);
            info.setStatus("1");
            RecordOpenPushInfoUtil.getInstance(context).updateItem(info);
            // Built by MessageBuilder directly rather than by MessageDispatcher.
            SocketConnector.getInstance().connectAndSend(context, MessageBuilder.buildPage2108(context, body),
                    2108, CommonUtil.getAppID(context));
        } catch (JSONException e) {
            LogImpl.getInstance().e(TAG, e);
        }
    }

    /**
     * 应用回到前台: 推送服务不在时重新启动, 并上报通知开关状态
     */
    public static void onResume(Context context, Class<?> open) {
        // Restarts the service only when isServiceRunning finds no running entry with its class
        // name.
        if (!CommonUtil.isServiceRunning(context, JDSPushService.class)) {
            context.startService(new Intent(context, JDSPushService.class));
        }
        try {
            // NOTIFY is 1 when notifications are enabled for the app, else 0.
            String body = deviceBody(context, 0, null)
                    .put("NOTIFY", NotificationUtil.isNotificationOpen(context) ? 1 : 0).toString();
            SocketConnector.getInstance().connectAndSend(context, MessageBuilder.buildPage2124(body),
                    2124, CommonUtil.getAppID(context));
        } catch (JSONException e) {
            LogImpl.getInstance().e(TAG, e);
        }
    }

    public static void getDeviceToken(Context context, MakeDeviceTokenListener listener) {
        // The listener is called at once on the caller's thread, with the stored token or a newly
        // made one.
        listener.getDeviceToken(CommonUtil.makeDeviceToken(context));
    }
}
