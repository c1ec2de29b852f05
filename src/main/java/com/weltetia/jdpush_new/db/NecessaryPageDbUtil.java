/*
 * Stores NecessaryMessage objects in the necessary_page table through BaseDBUtil's row helpers.
 * The message id is the row key, so updateItem replaces any row with that id. Row arrays map to
 * fields by position: key, command, body, status. One lazily created instance is kept, built from
 * the context given to the first getInstance call.
 */
package com.weltetia.jdpush_new.db;

import android.content.Context;

import com.weltetia.jdpush_new.entity.dbEntity.NecessaryMessage;

import java.util.ArrayList;
import java.util.List;

public class NecessaryPageDbUtil extends BaseDBUtil {

    private static NecessaryPageDbUtil instance;

    private NecessaryPageDbUtil(Context ctx) {
        super(ctx);
    }

    public static synchronized NecessaryPageDbUtil getInstance(Context ctx) {
        if (instance == null) {
            instance = new NecessaryPageDbUtil(ctx);
        }
        return instance;
    }

    private static NecessaryMessage toPage(String[] row) {
        NecessaryMessage page = new NecessaryMessage();
        page.setId(row[0]);
        page.setCommand(row[1]);
        page.setMsgBody(row[2]);
        page.setStatus(row[3]);
        return page;
    }

    public NecessaryMessage findPageByID(String id) {
        List<String[]> rows = findRows(TABLE_NECESSARY_PAGE, id);
        // Returns null when nothing matches; because row_key is the primary key, at most one row
        // can match.
        return rows.isEmpty() ? null : toPage(rows.get(0));
    }

    /**
     * Returns every row, whether its status is "1" or "0".
     */
    public List<NecessaryMessage> findAllNecessaryPage() {
        List<NecessaryMessage> pages = new ArrayList<NecessaryMessage>();
        for (String[] row : findRows(TABLE_NECESSARY_PAGE, null)) {
            pages.add(toPage(row));
        }
        return pages;
    }

    /**
     * Writes all four fields, so a null field overwrites the stored value.
     */
    public void updateItem(NecessaryMessage page) {
        saveRow(TABLE_NECESSARY_PAGE, page.getId(), page.getCommand(), page.getMsgBody(), page.getStatus());
    }
}
