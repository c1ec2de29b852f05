/*
 * Receives commands from the push connection, routes each one by its command number, and handles
 * the STATUS replies that follow the client's own requests. Command 1 decrements the shared
 * heartbeat counter. Command 2103 with STATUS 0 starts the post-login sequence. Commands 2114 and
 * 2121 parse a push message, drop duplicates through PushMsgDbUtil and deliver it to an app by
 * broadcast. After login, stored necessary pages and record entries whose status is "1" are resent
 * through RetryUtil, and the on...Result callbacks set those rows to status "0" once a reply
 * carries STATUS 0.
 */
package com.weltetia.jdpush_new.datahandle;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.weltetia.jdpush_new.db.AppInfoDbUtil;
import com.weltetia.jdpush_new.db.NecessaryPageDbUtil;
import com.weltetia.jdpush_new.db.PushMsgDbUtil;
import com.weltetia.jdpush_new.db.RecordOpenPushInfoUtil;
import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;
import com.weltetia.jdpush_new.entity.dbEntity.NecessaryMessage;
import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;
import com.weltetia.jdpush_new.entity.dbEntity.RecordPushInfo;
import com.weltetia.jdpush_new.util.CommonUtil;
import com.weltetia.jdpush_new.util.DateUtils;
import com.weltetia.jdpush_new.util.RetryUtil;
import com.weltetia.jdpush_new.util.SendBroadcastUtil;
import com.weltetia.jdpush_new.util.logs.Log;
import com.weltetia.jdpush_new.util.logs.LogImpl;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataHandler {
    private static final String TAG = PushDataHandler.class.getSimpleName();
    private static PushDataHandler instance;
    private Log logger = LogImpl.getInstance();

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static PushDataHandler getInstance() {
        if (instance == null) {
            instance = new PushDataHandler();
        }
        return instance;
    }

    /**
     * Commands that CommandChecker rejects are only logged. Valid commands other than 1, 2103,
     * 2114 and 2121 match no case and are ignored without a log entry.
     */
    public void onMessageReceived(Context context, short command, String msg) {
        if (com.jd.push.CommandChecker.isValidCommand(command)) {
            logger.e(TAG, "parseMessage command: %s,msg: %s, %s ", command, msg, DateUtils.currentTime());
            switch (command) {
                case 1:
                    handleHeartbeat(context, msg);
                    break;
                case 2103:
                    handleLoginResult(context, msg);
                    break;
                case 2121:
                case 2114:
                    handleCommandMessage(context, msg, command);
                    break;
            }
        } else {
            logger.e(TAG, "ERROR:无效指令,command:%s,msg:%s", command, msg);
        }
    }

    private void handleLoginResult(Context context, String msg) {
        // Null or empty text is ignored. A reply with no STATUS field reads as 0 through optInt,
        // so it takes the success path.
        if (!TextUtils.isEmpty(msg)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(msg);
                int status = jsonObject.optInt("STATUS");
                if (status == 0) {
                    onLoginSuccess(context);
                } else {
                    logger.e(TAG, "app login fail");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleHeartbeat(Context context, String msg) {
        logger.d(TAG, "收到心跳回执 %s ", DateUtils.currentTime());
        // Lowers the static counter kept in PushConfig by one for each heartbeat receipt.
        com.jd.push.PushConfig.heartbeatCounter--;
    }

    private void handleCommandMessage(Context context, String msg, short command) {
        if (!TextUtils.isEmpty(msg)) {
            logger.d(TAG, "command:%s, msg:%s", command, msg);
            JSONObject jsonObject;
            PushMsg pushMsg = null;
            try {
                jsonObject = new JSONObject(msg);
                pushMsg = new PushMsg();
                // A missing APPID reads as 0 through optInt, so appId becomes the string "0".
                pushMsg.setAppId(String.valueOf(jsonObject.optInt("APPID")));
                pushMsg.setMsgseq(jsonObject.optString("MSGSEQ"));
                pushMsg.setMsg(jsonObject.optString("MSG"));
                // mui joins the app id and the sequence with no separator. For example, APPID 12
                // and MSGSEQ "345" give "12345".
                pushMsg.setMui(String.valueOf(jsonObject.optInt("APPID")) + jsonObject.optString("MSGSEQ"));
                pushMsg.setEcho(jsonObject.optString("ECHO"));
                // Each parsed message starts with status "0" and the current time in milliseconds,
                // held as a string.
                pushMsg.setCreateTime(String.valueOf(System.currentTimeMillis()));
                pushMsg.setStatus("0");
                pushMsg.setPackageName(jsonObject.optString("PKG_NAME"));
                pushMsg.setSign(jsonObject.optString("SIGN"));
                handleMessage(context, pushMsg, command);
            } catch (JSONException e) {
                logger.e(TAG, e.toString());
            } finally {
                // The finally block sends a 2115 message for every non-empty msg, whether or not
                // parsing succeeded. When the text is not valid JSON, the JSONObject constructor
                // throws before pushMsg is assigned, so pushMsg is still null here.
                JDPushEventHandler.getInstance().sendJDMessage(4, (short) 2115, PushMsg.toJson(pushMsg), context);
            }
        } else {
            logger.e(TAG, "解析消息体数据，msg为空");
        }
    }

    /**
     * 同个msgSeq的msg需要判重
     */
    private void handleMessage(Context context, PushMsg pushMsg, short command) {
        // A message that checkRepeated reports as already seen is not delivered at all. The caller
        // still sends its 2115 message for it.
        boolean repeated = PushMsgDbUtil.getInstance(context).checkRepeated(pushMsg);
        if (!repeated) {
            JSONObject jsonObject = null;
            try {
                // Builds the payload the receiving app gets, with the keys msgSeq, msgBody, echo
                // and sign.
                jsonObject = new JSONObject();
                jsonObject.put("msgSeq", pushMsg.getMsgseq());
                jsonObject.put("msgBody", pushMsg.getMsg());
                jsonObject.put("echo", pushMsg.getEcho());
                jsonObject.put("sign", pushMsg.getSign());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Command 2114 goes to a named package. Command 2121 is broadcast with type 6 to the
            // PKG_NAME package, or to this app's own package when PKG_NAME is empty.
            switch (command) {
                case 2114:
                    dispatchToPackage(context, pushMsg, jsonObject);
                    break;
                case 2121:
                    String packageName;
                    if (!TextUtils.isEmpty(pushMsg.getPackageName())) {
                        packageName = pushMsg.getPackageName();
                    } else {
                        packageName = context.getPackageName();
                    }
                    SendBroadcastUtil.sendMsgToAppBroadcast(context, 6, jsonObject.toString(), pushMsg.getAppId(), packageName);
                    break;
            }
        }
    }

    private void dispatchToPackage(final Context context, final PushMsg pushMsg, final JSONObject object) {
        // When the message names no package, dispatchToPackage does nothing.
        if (!TextUtils.isEmpty(pushMsg.getPackageName())) {
            // When the target is this app itself, the type-2 broadcast is sent at once and no
            // activity is started.
            if (CommonUtil.getPackageName(context).equals(pushMsg.getPackageName())) {
                LogImpl.getInstance().e(TAG, "收到消息，开始发送广播");
                SendBroadcastUtil.sendMsgToAppBroadcast(context, 2, object.toString(), pushMsg.getAppId(), pushMsg.getPackageName());

            } else {
                try {
                    Intent intent = new Intent();
                    // Uses an explicit component, so the target package must contain
                    // BridgeActivity. If it does not, startActivity throws
                    // ActivityNotFoundException.
                    intent.setComponent(new ComponentName(pushMsg.getPackageName(), "com.weltetia.jdpush_new.BridgeActivity"));
                    // FLAG_ACTIVITY_NEW_TASK is required because this may be called from a
                    // non-activity Context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);

                    // The broadcast to another package is sent from a Timer thread 1000 ms after
                    // startActivity returns, not right away.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            LogImpl.getInstance().e(TAG, "收到消息，开始发送广播");
                            SendBroadcastUtil.sendMsgToAppBroadcast(context, 2, object.toString(), pushMsg.getAppId(), pushMsg.getPackageName());
                        }
                    };
                    Timer timer = new Timer();
                    timer.schedule(task, 1000L);
                } catch (ActivityNotFoundException e) {
                    // Command 2118 is reported only when the package is not installed. If the
                    // package is installed but has no BridgeActivity, nothing is sent.
                    if (!isPackageInstalled(context, pushMsg.getPackageName()))
                        JDPushEventHandler.getInstance().sendJDMessage(4, (short) 2118, PushMsg.toJson(pushMsg), context);
                }
            }
        }
    }

    private boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;

        // Walks every installed package and compares names without regard to case. An empty
        // package list gives false.
        List<PackageInfo> appList = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).packageName.equalsIgnoreCase(packageName)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The steps run in this order: heartbeats are enabled, the device token is registered, and
     * then the saved necessary pages and record entries are resent.
     */
    private void onLoginSuccess(Context context) {
        HeartbeatScheduler.getInstance().setHeartbeatEnabled(context, true);
        //设备注册
        registerDevToken(context);
        //重发保存的必要数据
        retryNecessaryPages(context);
        //重发记录数据
        retryRecordedPushes(context);
    }

    /**
     * 注册设备号
     */
    public void registerDevToken(Context context) {
        //从数据库查询当前应用信息
        AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(CommonUtil.getAppID(context));
        // When no stored AppInfo matches this app's id, no registration is sent.
        if (appInfo != null) {
            // The request carries cmd 0 and command 2104. onDevTokenResult later uses that same
            // cmd value to find the stored page.
            CommonUtil.registerDevTokenAssembledData(context, 0, appInfo.getDeviceToken(), (short) 2104);
        }
    }

    /**
     * @param appId     状态确认的发送应用的ID
     * @param cmd       当前要确认的指令号
     * @param response  含STATUS字段的JSON信息
     */
    public void onDevTokenResult(Context context, int cmd, String response, String appId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("STATUS");
            if (status == 0) {
                AppInfo appInfo = AppInfoDbUtil.getInstance(context).findAppByAppid(appId);
                // The AppInfo row is marked with updateStatus "0" only when the confirmed cmd is
                // 0.
                if (appInfo != null && cmd == 0) {
                    appInfo.setUpdateStatus("0");
                    AppInfoDbUtil.getInstance(context).updateItem(appInfo);
                }
                // The page key joins appId, cmd and "2104". For example, appId "7" with cmd 0
                // gives "702104".
                NecessaryMessage page = NecessaryPageDbUtil.getInstance(context).findPageByID(appId + cmd + "2104");
                if (page != null) {
                    page.setStatus("0");
                    NecessaryPageDbUtil.getInstance(context).updateItem(page);
                }
            }
        } catch (JSONException e) {
        }
    }

    public void readStatus(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.optInt("STATUS");
        } catch (JSONException e) {
        }
    }

    /**
     * 重发保存的必要数据
     */
    public void retryNecessaryPages(Context context) {
        try {
            List<NecessaryMessage> list = NecessaryPageDbUtil.getInstance(context).findAllNecessaryPage();
            // Only rows with status "1" are resent. Rows with any other status are left as they
            // are.
            if (list != null && list.size() > 0) {
                for (NecessaryMessage necessaryPage : list) {
                    //发送失败
                    if (TextUtils.equals(necessaryPage.getStatus(), "1")) {
                        JSONObject jsonObject = new JSONObject(necessaryPage.getMsgBody());
                        // A body with no DEVMODLE field passes 0 to RetryUtil.
                        int devModule = jsonObject.optInt("DEVMODLE");
                        // Short.valueOf throws NumberFormatException for a command that is not
                        // numeric. Because the catch sits outside the loop, that exception, like a
                        // bad JSON body, stops the remaining rows from being resent in this pass.
                        RetryUtil.retryLogic(context, Short.valueOf(necessaryPage.getCommand()), NecessaryMessage.toJson(necessaryPage), devModule);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appId     状态确认的发送应用的ID
     * @param cmd       当前要确认的指令号
     * @param response  含STATUS字段的JSON信息
     */
    public void onRecordPushResult(Context context, int cmd, String response, String appId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("STATUS");
            if (status == 0) {
                // The record is found by the MSGSEQ in the reply. The cmd and appId arguments are
                // not used here.
                String msgSeq = jsonObject.optString("MSGSEQ");
                RecordPushInfo pushInfo = RecordOpenPushInfoUtil.getInstance(context).findRecordPushMsg(msgSeq);
                if (pushInfo != null) {
                    pushInfo.setStatus("0");
                    RecordOpenPushInfoUtil.getInstance(context).updateItem(pushInfo);

                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 重发记录数据
     */
    public void retryRecordedPushes(Context context) {
        try {
            List<RecordPushInfo> list = RecordOpenPushInfoUtil.getInstance(context).findAllAppInfo();
            if (list != null && list.size() > 0) {
                for (RecordPushInfo recordPushInfo : list) {
                    //发送失败
                    if (TextUtils.equals(recordPushInfo.getStatus(), "1")) {
                        JSONObject jsonObject = new JSONObject(recordPushInfo.getMsgBody());
                        int devModule = jsonObject.optInt("DEVMODLE");
                        // The command is read through getCommad. A failure here ends the loop, as
                        // it does in retryNecessaryPages.
                        RetryUtil.retryLogic(context, Short.valueOf(recordPushInfo.getCommad()), RecordPushInfo.toJson(recordPushInfo), devModule);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param appId     状态确认的发送应用的ID
     * @param cmd       当前要确认的指令号
     * @param response  含STATUS字段的JSON信息
     */
    public void onNecessaryPageResult(Context context, int cmd, String response, String appId) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.optInt("STATUS");
            if (status == 0) {
                // Unlike onDevTokenResult, the key here is only appId followed by cmd. For
                // example, appId "7" with cmd 5 gives "75".
                NecessaryMessage page = NecessaryPageDbUtil.getInstance(context).findPageByID(appId + cmd);
                if (page != null) {
                    page.setStatus("0");
                    NecessaryPageDbUtil.getInstance(context).updateItem(page);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * 绑定信息确认
     */
    public void onBindClientIdResult(Context context, int cmd, String response, String appId) {
        int status = -1;
        try {
            JSONObject jsonObject = new JSONObject(response);
            status = jsonObject.optInt("STATUS");
            if (status == 0) {
                logger.d(TAG, "绑定ClientId成功");
                // On success the bound page is found by the same appId plus cmd key and marked
                // with status "0".
                NecessaryMessage page = NecessaryPageDbUtil.getInstance(context).findPageByID(appId + cmd);
                if (page != null) {
                    page.setStatus("0");
                    NecessaryPageDbUtil.getInstance(context).updateItem(page);
                }
            } else {
                // A nonzero STATUS is only logged, and the page keeps its status, so
                // retryNecessaryPages resends it if that status is "1".
                logger.e(TAG, "ERROR:绑定失败，status:%s", status);
            }
        } catch (JSONException e) {
            logger.e(TAG, "ERROR:绑定失败,%s", e.toString());
        }
    }

}
