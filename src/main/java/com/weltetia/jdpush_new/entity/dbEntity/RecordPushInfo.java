/*
 * A bean for a push-open record, plus toJson, which writes it under the keys MSGSEQ, COMMAND,
 * MSGBODY and STATUS.
 */
package com.weltetia.jdpush_new.entity.dbEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送打开记录, 按 msgSeq 保存, 状态 "1" 待确认, "0" 已确认
 */
public class RecordPushInfo {

    /**
     * Used as the row key, so one record is kept per msgSeq.
     */
    private String msgSeq;
    /**
     * The command as text, such as "2108" from JDPushManager.recordOpenPushInfo; toJson writes it
     * under COMMAND.
     */
    private String commad;
    private String msgBody;
    private String status;

    /**
     * The info must be non-null; null fields are left out of the output.
     */
    public static String toJson(RecordPushInfo info) {
        try {
            return new JSONObject().put("MSGSEQ", info.msgSeq).put("COMMAND", info.commad)
                    .put("MSGBODY", info.msgBody).put("STATUS", info.status).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public String getCommad() {
        return commad;
    }

    public void setCommad(String commad) {
        this.commad = commad;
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
