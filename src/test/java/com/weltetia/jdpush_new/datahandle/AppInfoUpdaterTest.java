/*
 * Refreshes the app record three times. It checks that the update status is reset to "1" only when
 * the stored device token differs from the current one. It then drops the table and expects no
 * records.
 */
package com.weltetia.jdpush_new.datahandle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.weltetia.jdpush_new.db.AppInfoDbUtil;
import com.weltetia.jdpush_new.entity.dbEntity.AppInfo;
import com.weltetia.jdpush_new.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoUpdaterTest {

    @Test
    public void theAppRecordIsKeptAndReRegisteredOnlyWhenTheTokenChanged() {
        Application app = RuntimeEnvironment.getApplication();
        String appId = CommonUtil.getAppID(app);
        AppInfoDbUtil db = AppInfoDbUtil.getInstance(app);
        AppInfoUpdater.refreshAppInfo(app);

        AppInfo info = db.findAppByAppid(appId);
        assertEquals(CommonUtil.getAppSecret(app), info.getAppSecret());
        assertEquals(CommonUtil.makeDeviceToken(app), info.getDeviceToken());
        assertEquals("com.jd.campus", info.getPackageName());

        // info is reused below; with status "0" and the token unchanged, a refresh leaves "0".
        info.setUpdateStatus("0"); // confirmed by the server
        db.updateItem(info);
        AppInfoUpdater.refreshAppInfo(app);
        assertEquals("0", db.findAppByAppid(appId).getUpdateStatus());

        // Same record, now with a stale token: the refresh writes the current token back and marks
        // the record "1" to be sent again.
        info.setDeviceToken("an-older-token");
        db.updateItem(info);
        AppInfoUpdater.refreshAppInfo(app);
        AppInfo refreshed = db.findAppByAppid(appId);
        assertEquals("1", refreshed.getUpdateStatus());
        assertEquals(CommonUtil.makeDeviceToken(app), refreshed.getDeviceToken());

        assertTrue(db.exists(appId));
        assertEquals(CommonUtil.makeDeviceToken(app), db.findAllAppInfo().get(0).getDeviceToken());
        // The table is dropped through a separate handle on jdpush.db, after which the util finds
        // no rows.
        SQLiteDatabase sqlite = app.openOrCreateDatabase("jdpush.db", Context.MODE_PRIVATE, null);
        AppInfoDbUtil.dorpTableAppInfo(sqlite);
        sqlite.close();
        assertTrue(db.findAllAppInfo().isEmpty());
    }
}
