/*
 * A bean for a request that must be delivered, plus toJson, which writes it under the keys ID,
 * COMMAND, MSGBODY and STATUS.
 */
package com.weltetia.jdpush_new.entity.dbEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必须送达的请求(设备登记、绑定、解绑…), 状态 "1" 待确认, "0" 已确认
 */
public class NecessaryMessage {

    /**
     * Callers build it as app id plus command (JDPushManager) or app id plus type plus command
     * (CommonUtil), so the two kinds never share a row.
     */
    private String id;
    private String command;
    private String msgBody;
    private String status;

    /**
     * The page must be non-null. A null field is left out of the output, because org.json's put
     * removes a key whose value is null.
     */
    public static String toJson(NecessaryMessage page) {
        try {
            return new JSONObject().put("ID", page.id).put("COMMAND", page.command)
                    .put("MSGBODY", page.msgBody).put("STATUS", page.status).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
