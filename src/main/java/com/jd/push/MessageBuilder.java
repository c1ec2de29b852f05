/*
 * Turns push commands into MessagePage packets, each pairing a command number with a text body.
 * The heartbeat and login bodies are JSON built on the same device fields; the receipt and
 * not-installed bodies are a PushMsg as JSON; the other builders send the caller's text as it is.
 */
package com.jd.push;

import android.content.Context;

import com.weltetia.jdpush_new.entity.MessagePage;
import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;
import com.weltetia.jdpush_new.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按指令打包报文
 */
public class MessageBuilder {

    /**
     * Builds the APPID and DEVTOKEN fields that both the heartbeat and the login start from; the
     * login adds its own keys to this same object.
     */
    private static JSONObject deviceBody(Context context) throws JSONException {
        return new JSONObject()
                .put("APPID", CommonUtil.getAppID(context))
                .put("DEVTOKEN", CommonUtil.makeDeviceToken(context));
    }

    /**
     * 建立连接后的首个报文, 即登录
     */
    public static MessagePage buildConnectPage(Context context) {
        return buildPage2102(context);
    }

    /**
     * 心跳
     */
    public static MessagePage buildPage2100(Context context) {
        // Callers get null instead of a packet when building the JSON fails, so they must check
        // for null before sending.
        try {
            return new MessagePage((short) 2100, deviceBody(context).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 登录: 应用ID、密钥与设备token
     */
    public static MessagePage buildPage2102(Context context) {
        try {
            // The returned JSON holds APPID, DEVTOKEN, APPSECRET, PKG_NAME and VERSION_OS, in that
            // insertion order.
            return new MessagePage((short) 2102, deviceBody(context)
                    .put("APPSECRET", CommonUtil.getAppSecret(context))
                    .put("PKG_NAME", CommonUtil.getPackageName(context))
                    .put("VERSION_OS", CommonUtil.getSdkVersion()).toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public static MessagePage buildPage2104(Context context, String msg) {
        return new MessagePage((short) 2104, msg);
    }

    public static MessagePage buildPage2108(Context context, String msg) {
        return new MessagePage((short) 2108, msg);
    }

    public static MessagePage buildPage2110(Context context, String msg) {
        return new MessagePage((short) 2110, msg);
    }

    /**
     * The command is not checked here, so any short, valid or not, ends up in the packet.
     */
    public static MessagePage buildPage(Context context, short command, String msg) {
        return new MessagePage(command, msg);
    }

    /**
     * 消息回执
     */
    public static MessagePage buildPage2115(Context context, PushMsg pushMsg) {
        // The body is whatever PushMsg.toJson gives for this message, so the receipt carries the
        // message's own fields back.
        return new MessagePage((short) 2115, PushMsg.toJson(pushMsg));
    }

    /**
     * 消息的目标应用未安装
     */
    public static MessagePage buildPage2118(Context context, PushMsg pushMsg) {
        return new MessagePage((short) 2118, PushMsg.toJson(pushMsg));
    }

    public static MessagePage buildPage2124(String msg) {
        return new MessagePage((short) 2124, msg);
    }
}
