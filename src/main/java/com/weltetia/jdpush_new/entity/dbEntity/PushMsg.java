/*
 * A bean for a received message with a JSON round trip. toJson writes its nine fields under
 * upper-case keys, and parseJson reads them back from the same keys. PushMsgDbUtil stores the
 * toJson text and uses mui to spot repeats. A round trip is not exact: null fields are left out on
 * writing and come back as "" on reading.
 */
package com.weltetia.jdpush_new.entity.dbEntity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收到的推送消息, mui(APPID+MSGSEQ)用来判重
 */
public class PushMsg {

    private String appId;
    private String msgseq;
    private String msg;
    /**
     * The repeat key in PushMsgDbUtil.
     */
    private String mui;
    private String echo;
    /**
     * Has only a setter; it is read back only through toJson.
     */
    private String createTime;
    private String status;
    private String packageName;
    private String sign;

    /**
     * Returns null for a null message. A null field is left out, because put with a null value
     * removes the key.
     */
    public static String toJson(PushMsg pushMsg) {
        if (pushMsg == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("APPID", pushMsg.appId);
            json.put("MSGSEQ", pushMsg.msgseq);
            json.put("MSG", pushMsg.msg);
            json.put("MUI", pushMsg.mui);
            json.put("ECHO", pushMsg.echo);
            json.put("CREATE_TIME", pushMsg.createTime);
            json.put("STATUS", pushMsg.status);
            json.put("PKG_NAME", pushMsg.packageName);
            json.put("SIGN", pushMsg.sign);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Empty or null text, or text that is not a JSON object, gives null.
     */
    public static PushMsg parseJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            PushMsg pushMsg = new PushMsg();
            // optString gives "" for a missing key, so {"MUI":"x"} yields mui "x" and "" in every
            // other field.
            pushMsg.appId = json.optString("APPID");
            pushMsg.msgseq = json.optString("MSGSEQ");
            pushMsg.msg = json.optString("MSG");
            pushMsg.mui = json.optString("MUI");
            pushMsg.echo = json.optString("ECHO");
            pushMsg.createTime = json.optString("CREATE_TIME");
            pushMsg.status = json.optString("STATUS");
            pushMsg.packageName = json.optString("PKG_NAME");
            pushMsg.sign = json.optString("SIGN");
            return pushMsg;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsgseq() {
        return msgseq;
    }

    public void setMsgseq(String msgseq) {
        this.msgseq = msgseq;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMui() {
        return mui;
    }

    public void setMui(String mui) {
        this.mui = mui;
    }

    public String getEcho() {
        return echo;
    }

    public void setEcho(String echo) {
        this.echo = echo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
