/*
 * Stores app registration records in a SQLite table, passing every column except id through
 * SecurityUtil.encrypt on write and SecurityUtil.decrypt on read. Each public method opens the
 * database through the base class, calls private helpers that use the shared mDatabase, and closes
 * it in a finally block, so the private helpers assume the database is already open. Lookups
 * compare the stored encrypted text with the encrypted argument, so callers pass plain values and
 * the public methods encrypt them first. updateItem and findAppByAppid also hand their record to
 * the AppInfoHolder singleton. Almost every method swallows exceptions, so a failure shows only as
 * null, false, an empty list or no change.
 */
package com.weltetia.jdpush_new.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jd.push.AppInfoHolder;
import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;
import com.weltetia.jdpush_new.util.SecurityUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInfoDbUtil extends BaseDBUtil
{
    private static final String TAG = AppInfoDbUtil.class.getSimpleName();
    private static final String TABLE_NAME = "app_info";
    private static final String KEY_ID = "id";
    private static final String KEY_APPID = "app_id";
    private static final String KEY_APP_SECRET = "app_secret";
    private static final String KEY_DEVICE_TOKEN = "device_token";
    private static final String KEY_PACKNAME = "package_name";
    private static final String KEY_UPDSTATUS = "update_status";
    private static final String KEY_VERSION_APP = "version_app";
    private static final String KEY_TIME = "time";
    private static final String KEY_VERSION_OS = "version_os";

    /**
     * Created lazily by getInstance without locking; once set, later getInstance calls ignore
     * their ctx argument.
     */
    private static AppInfoDbUtil mAppInfoDbUtil;

    public AppInfoDbUtil(Context ctx) {
        super(ctx);
    }

    public static AppInfoDbUtil getInstance(Context ctx) {
        if (mAppInfoDbUtil == null) {
            mAppInfoDbUtil = new AppInfoDbUtil(ctx);
        }
        return mAppInfoDbUtil;
    }

    /**
     * Static and given the database by the caller, so it works before any instance exists; IF NOT
     * EXISTS makes repeated calls harmless. Columns other than id are VARCHAR because they hold
     * the encrypted text, and id autoincrements when inserted as null.
     */
    public static synchronized void createTableAppInfo(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder(200);
            sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (")
                    .append(KEY_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(KEY_APPID).append(" VARCHAR,")
                    .append(KEY_APP_SECRET).append(" VARCHAR,")
                    .append(KEY_DEVICE_TOKEN).append(" VARCHAR,")
                    .append(KEY_PACKNAME).append(" VARCHAR,")
                    .append(KEY_UPDSTATUS).append(" VARCHAR,")
                    .append(KEY_VERSION_APP).append(" VARCHAR,")
                    .append(KEY_TIME).append(" VARCHAR,")
                    .append(KEY_VERSION_OS).append(" VARCHAR)");

            db.execSQL(sql.toString());
        } catch (Exception e) { }
    }

    /**
     * Removes the table and every stored record; IF EXISTS keeps it from failing when the table is
     * absent.
     */
    public static synchronized void dorpTableAppInfo(SQLiteDatabase db) {
        try {
            StringBuilder sql = new StringBuilder(200);
            sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
            db.execSQL(sql.toString());
        } catch (Exception e) { }
    }

    /**
     * Merges rather than copies: only non-null fields of orig overwrite dest, so a null in orig
     * means keep dest's value. Example: an orig holding only a new device token leaves dest's app
     * id, secret and versions unchanged and replaces just its token. A null orig does nothing;
     * dest must be non-null whenever orig is.
     */
    public static synchronized void copyProperties(AppInfo dest, AppInfo orig) {
        if (orig != null) {
            if (orig.getId() != null) {
                dest.setId(orig.getId());
            }
            if (orig.getAppId() != null) {
                dest.setAppId(orig.getAppId());
            }
            if (orig.getAppSecret() != null) {
                dest.setAppSecret(orig.getAppSecret());
            }
            if (orig.getDeviceToken() != null) {
                dest.setDeviceToken(orig.getDeviceToken());
            }
            if (orig.getPackageName() != null) {
                dest.setPackageName(orig.getPackageName());
            }
            if (orig.getVersion_app() != null) {
                dest.setVersion_app(orig.getVersion_app());
            }
            if (orig.getVersion_os() != null) {
                dest.setVersion_os(orig.getVersion_os());
            }
            if(orig.getTime() != null){
                dest.setTime(orig.getTime());
            }
            if (orig.getUpdateStatus() != null) {
                dest.setUpdateStatus(orig.getUpdateStatus());
            }
        }
    }

    /**
     * Builds the row for insert or update, encrypting each field except id, which is stored as
     * given; a null id lets SQLite assign a new one on insert.
     */
    private synchronized ContentValues getContentValues(AppInfo appInfo) {
        ContentValues values = null;
        try {
            values = new ContentValues();
            values.put(KEY_ID, appInfo.getId());
            values.put(KEY_APPID, SecurityUtil.encrypt(appInfo.getAppId()));
            values.put(KEY_APP_SECRET, SecurityUtil.encrypt(appInfo.getAppSecret()));
            values.put(KEY_DEVICE_TOKEN, SecurityUtil.encrypt(appInfo.getDeviceToken()));
            values.put(KEY_PACKNAME, SecurityUtil.encrypt(appInfo.getPackageName()));
            values.put(KEY_UPDSTATUS, SecurityUtil.encrypt(appInfo.getUpdateStatus()));
            values.put(KEY_VERSION_APP, SecurityUtil.encrypt(appInfo.getVersion_app()));
            values.put(KEY_VERSION_OS, SecurityUtil.encrypt(appInfo.getVersion_os()));
            values.put(KEY_TIME, SecurityUtil.encrypt(appInfo.getTime()));
        } catch (Exception e) {
        }
        return values;
    }

    /**
     * appId must already be encrypted, since it is matched against the stored column text; every
     * matching row gets all columns in values.
     */
    private synchronized void update(ContentValues values, String appId) {
        try {
            String where = KEY_APPID + " = ?";
            String[] whereParams = new String[]{appId};
            mDatabase.update(TABLE_NAME, values, where, whereParams);
        } catch (Exception e) { }
    }

    /**
     * Inserts without checking for an existing app id, so duplicates are possible; callers wanting
     * one row per app go through updateOrInster.
     */
    private synchronized void add(ContentValues values) {
        try {
            mDatabase.insert(TABLE_NAME, null, values);
        } catch (Exception e) { }
    }

    /**
     * packname must already be encrypted; every row with that package column is removed.
     */
    private synchronized void del(String packname) {
        try {
            String[] whereParams = new String[]{packname};
            mDatabase.delete(TABLE_NAME, KEY_PACKNAME + "=?", whereParams);
        } catch (Exception e) { }
    }

    /**
     * Reads only the first row of the cursor and leaves closing it to the caller; a null or empty
     * cursor gives null.
     */
    private synchronized AppInfo getAppInfo(Cursor cursor) {
        AppInfo appInfo = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                AppInfo info = new AppInfo();
                info.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                info.setAppId(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_APPID))));
                info.setAppSecret(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_APP_SECRET))));
                info.setDeviceToken(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_TOKEN))));
                info.setPackageName(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME))));
                info.setVersion_app(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_VERSION_APP))));
                info.setTime(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_TIME))));
                info.setUpdateStatus(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS))));
                info.setVersion_os(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_VERSION_OS))));
                appInfo = info;
            }

        } catch (Exception e) { }
        return appInfo;
    }


    /**
     * appId must be the encrypted form. The cursor is closed in finally on both the success and
     * failure path; no match or any error returns null.
     */
    private synchronized AppInfo findApp(String appId) {
        Cursor cursor = null;
        AppInfo appInfo = null;
        try {
            String[] appids = new String[]{appId};
            cursor = mDatabase.query(TABLE_NAME, null, KEY_APPID + "=?", appids, null, null, null);
            appInfo = getAppInfo(cursor);
            return appInfo;
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * True only when findApp yields a record, so the same encrypted-argument rule applies.
     */
    private synchronized boolean appExists(String appId) {
        try {
            if (findApp(appId) != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Takes a plain-text record. If its app id is already stored, the new non-null fields are
     * merged into the stored record and the whole merged record is written back keyed by its app
     * id; otherwise the record is inserted as given.
     */
    private synchronized void updateOrInster(AppInfo appInfo) {
        if (appInfo != null) {
            try {
                AppInfo appdb = findApp(SecurityUtil.encrypt(appInfo.getAppId()));
                if (appdb != null) {
                    // Merging before the update keeps stored fields the caller left null, e.g. an
                    // update carrying only a new token keeps the saved secret.
                    AppInfoDbUtil.copyProperties(appdb, appInfo);
                    update(getContentValues(appdb), SecurityUtil.encrypt(appdb.getAppId()));
                } else {
                    add(getContentValues(appInfo));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Plain insert with no existence check; calling it twice for one app id stores two rows, and
     * single lookups then return whichever the query yields first.
     */
    public synchronized void addItem(AppInfo item) {
        if (item != null) {
            try {
                super.openWritaleDB();
                add(getContentValues(item));
            } catch (Exception e) {
            } finally {
                super.closeDB();
            }
        }
    }

    /**
     * Encrypts the plain package name before deleting, matching how it was stored.
     */
    public synchronized void delItem(String packname) {
        try {
            super.openWritaleDB();
            del(SecurityUtil.encrypt(packname));
        } catch (Exception e) {
        } finally {
            super.closeDB();
        }
    }

    /**
     * Persists by merge-or-insert, then gives AppInfoHolder the item as passed, not the merged
     * record, so fields left null in item are also null there.
     */
    public synchronized void updateItem(AppInfo item) {
        if (item != null) {
            try {
                super.openWritaleDB();
                updateOrInster(item);
                AppInfoHolder appInfoHolder=AppInfoHolder.getInstance();
                appInfoHolder.setAppInfo(item);
            } catch (Exception e) { }
            finally {
                super.closeDB();
            }
        }
    }

    /**
     * Encrypts the plain app id for the lookup, and sets AppInfoHolder even when nothing is found,
     * clearing it to null.
     */
    public synchronized AppInfo findAppByAppid(String appid) {
        AppInfo appInfo = null;
        try {
            super.openWritaleDB();
            String encryptedAppId=SecurityUtil.encrypt(appid);
            appInfo = findApp(encryptedAppId);
            AppInfoHolder.getInstance().setAppInfo(appInfo);
        } catch (Exception e) {
        } finally {
            super.closeDB();
        }
        return appInfo;
    }

    /**
     * Returns an empty list when the table has no rows or the query fails after the list is made;
     * each row is decrypted field by field the same way getAppInfo does, and the cursor and
     * database are closed in finally.
     */
    public synchronized List<AppInfo> findAllAppInfo() {
        List<AppInfo> appInfoList=null;
        Cursor cursor = null;
        try {
            appInfoList= new ArrayList<AppInfo>();
            super.openWritaleDB();
            AppInfo appInfo = null;
            cursor = mDatabase.query(TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    appInfo = new AppInfo();
                    appInfo.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                    appInfo.setAppId(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_APPID))));
                    appInfo.setAppSecret(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_APP_SECRET))));
                    appInfo.setDeviceToken(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_TOKEN))));
                    appInfo.setPackageName(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_PACKNAME))));
                    appInfo.setVersion_app(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_VERSION_APP))));
                    appInfo.setUpdateStatus(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_UPDSTATUS))));
                    appInfo.setVersion_os(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_VERSION_OS))));
                    appInfo.setTime(SecurityUtil.decrypt(cursor.getString(cursor.getColumnIndex(KEY_TIME))));
                    appInfoList.add(appInfo);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            super.closeDB();
        }
        return appInfoList;
    }

    /**
     * Encrypts the plain app id and reports whether a row exists; any error reads as false, and
     * the database is closed on both paths.
     */
    public synchronized boolean exists(String appid) {
        try {
            super.openWritaleDB();
            return appExists(SecurityUtil.encrypt(appid));
        } catch (Exception e) {
            return false;
        } finally {
            super.closeDB();
        }
    }
}
