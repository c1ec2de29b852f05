/*
 * Shared SQLite access for the push tables, kept in one file, jdpush.db. Each subclass singleton
 * builds its own helper over that file. saveRow and findRows open the writable database, do one
 * operation and close it in finally, so no connection stays open between calls. Both are
 * synchronized only on their own instance. Every stored value, including row_key, passes through
 * SecurityUtil.encrypt, and lookups encrypt the key before matching it. Lookup by key therefore
 * depends on encrypt giving the same output for the same input.
 */
package com.weltetia.jdpush_new.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltetia.jdpush_new.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送数据库. 除 app_info 外, 各表都是 (row_key, command, msg_body, status), 值经 SecurityUtil 编码保存
 */
public class BaseDBUtil {

    private static final String DB_NAME = "jdpush.db";
    static final String TABLE_NECESSARY_PAGE = "necessary_page";
    static final String TABLE_RECORD_PUSH = "record_push_info";
    static final String TABLE_PUSH_MSG = "push_msg";

    private final SQLiteOpenHelper helper;
    protected SQLiteDatabase mDatabase;

    public BaseDBUtil(Context ctx) {
        // Uses the application context and schema version 1. onCreate runs only when the file does
        // not yet exist.
        helper = new SQLiteOpenHelper(ctx.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The app_info schema is defined in AppInfoDbUtil; the other three tables share
                // one layout.
                AppInfoDbUtil.createTableAppInfo(db);
                for (String table : new String[]{TABLE_NECESSARY_PAGE, TABLE_RECORD_PUSH, TABLE_PUSH_MSG}) {
                    // row_key is the primary key, which is what lets CONFLICT_REPLACE in saveRow
                    // overwrite a row by key.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + table
                            + " (row_key VARCHAR PRIMARY KEY, command VARCHAR, msg_body VARCHAR, status VARCHAR)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    protected void openWritaleDB() {
        // The first call creates the file and runs the helper's onCreate.
        mDatabase = helper.getWritableDatabase();
    }

    protected void closeDB() {
        // mDatabase is reset to null so a closed handle is never reused; each operation reopens
        // it.
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    /**
     * 按 row_key 插入或替换一行
     */
    protected synchronized void saveRow(String table, String key, String command, String msgBody, String status) {
        try {
            openWritaleDB();
            ContentValues values = new ContentValues();
            values.put("row_key", SecurityUtil.encrypt(key));
            values.put("command", SecurityUtil.encrypt(command));
            values.put("msg_body", SecurityUtil.encrypt(msgBody));
            values.put("status", SecurityUtil.encrypt(status));
            // On a clash, the old row with the same encrypted key is deleted and the new one
            // inserted, so fields are replaced, not merged.
            mDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            closeDB();
        }
    }

    /**
     * @return key 为 null 时全部行, 否则该 key 的行; 每行为 {row_key, command, msg_body, status}
     */
    protected synchronized List<String[]> findRows(String table, String key) {
        List<String[]> rows = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            openWritaleDB();
            // A null key reads the whole table; otherwise the key is encrypted so it matches the
            // stored form.
            cursor = key == null
                    ? mDatabase.query(table, null, null, null, null, null, null)
                    : mDatabase.query(table, null, "row_key=?", new String[]{SecurityUtil.encrypt(key)}, null, null, null);
            while (cursor.moveToNext()) {
                // Each array holds the decrypted columns in fixed order, and subclasses map them
                // by position.
                rows.add(new String[]{
                        SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex("row_key"))),
                        SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex("command"))),
                        SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex("msg_body"))),
                        SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex("status")))});
            }
        } finally {
            // The cursor is null only if the query itself threw.
            if (cursor != null) {
                cursor.close();
            }
            closeDB();
        }
        return rows;
    }
}
