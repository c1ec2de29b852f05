/*
 * Stores RecordPushInfo objects in the record_push_info table through BaseDBUtil's row helpers.
 * msgSeq is the row key, so saving a record with the same msgSeq replaces the earlier one. Row
 * arrays map to fields by position: key, command, body, status. One lazily created instance is
 * kept, built from the first getInstance call's context.
 */
package com.weltetia.jdpush_new.db;

import android.content.Context;

import com.weltetia.jdpush_new.entity.dbEntity.RecordPushInfo;

import java.util.ArrayList;
import java.util.List;

public class RecordOpenPushInfoUtil extends BaseDBUtil {

    private static RecordOpenPushInfoUtil instance;

    private RecordOpenPushInfoUtil(Context ctx) {
        super(ctx);
    }

    public static synchronized RecordOpenPushInfoUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new RecordOpenPushInfoUtil(ctx);
        }
        return instance;
    }

    private static RecordPushInfo toInfo(String[] row) {
        RecordPushInfo info = new RecordPushInfo();
        info.setMsgSeq(row[0]);
        info.setCommad(row[1]);
        info.setMsgBody(row[2]);
        info.setStatus(row[3]);
        return info;
    }

    public RecordPushInfo findRecordPushMsg(String msgSeq) {
        List<String[]> rows = findRows(TABLE_RECORD_PUSH, msgSeq);
        // Returns null when no record has this msgSeq; at most one row can match.
        return rows.isEmpty() ? null : toInfo(rows.get(0));
    }

    /**
     * Returns every stored open record, whatever its status.
     */
    public List<RecordPushInfo> findAllAppInfo() {
        List<RecordPushInfo> list = new ArrayList<RecordPushInfo>();
        for (String[] row : findRows(TABLE_RECORD_PUSH, null)) {
            list.add(toInfo(row));
        }
        return list;
    }

    /**
     * Writes all four fields and replaces the row with the same msgSeq.
     */
    public void updateItem(RecordPushInfo info) {
        saveRow(TABLE_RECORD_PUSH, info.getMsgSeq(), info.getCommad(), info.getMsgBody(), info.getStatus());
    }
}
