/*
 * A repeat filter for received messages, keyed by mui in the push_msg table.
 */
package com.weltetia.jdpush_new.db;

import android.content.Context;

import com.weltetia.jdpush_new.entity.dbEntity.PushMsg;

public class PushMsgDbUtil extends BaseDBUtil {

    private static PushMsgDbUtil instance;

    private PushMsgDbUtil(Context ctx) {
        super(ctx);
    }

    public static synchronized PushMsgDbUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new PushMsgDbUtil(ctx);
        }
        return instance;
    }

    /**
     * @return true: 同一 mui 的消息已收到过; false: 新消息, 已记下
     */
    public synchronized boolean checkRepeated(PushMsg pushMsg) {
        // The lookup and the save run under one lock, so two callers with the same mui cannot both
        // get false.
        if (!findRows(TABLE_PUSH_MSG, pushMsg.getMui()).isEmpty()) {
            return true;
        }
        // msgseq goes in the command column, the whole message as JSON in the body, and status is
        // "0".
        saveRow(TABLE_PUSH_MSG, pushMsg.getMui(), pushMsg.getMsgseq(), PushMsg.toJson(pushMsg), "0");
        return false;
    }
}
