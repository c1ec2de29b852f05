/*
 * Resends stored data. It takes MSGBODY from the saved JSON, rebuilds a message page for the same
 * command through MessageDispatcher, and sends it with the app ID over SocketConnector.
 */
package com.weltetia.jdpush_new.util;

import android.content.Context;

import com.weltetia.jdpush_new.connect.SocketConnector;
import com.weltetia.jdpush_new.datahandle.MessageDispatcher;
import com.weltetia.jdpush_new.entity.MessagePage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重发未确认的数据: 按原指令重新打包报文体, 经短连接发送
 */
public class RetryUtil {

    /**
     * @param json      NecessaryMessage / RecordPushInfo 的JSON
     * @param devModule 报文体中的设备号; 设备token登记(2104)以它作为确认时的类型
     */
    public static void retryLogic(Context context, short command, String json, int devModule) throws JSONException {
        // Malformed json throws JSONException out to the caller before anything is built.
        String msgBody = new JSONObject(json).optString("MSGBODY");
        MessagePage page = MessageDispatcher.getInstance().buildMessagePage(context, command, msgBody);
        // When no page can be built, nothing is sent.
        if (page != null) {
            // For example, command 2104 with devModule 1 is sent with type 1; every other command
            // passes itself.
            int cmd = command == 2104 ? devModule : command;
            SocketConnector.getInstance().connectAndSend(context, page, cmd, CommonUtil.getAppID(context));
        }
    }
}
