/*
 * Exercises the upgrade flow on Robolectric against a local test backend whose offered release is
 * 2.1.0 with version code 450. UpgradeUtil.check queries the backend, RemindDialog activities are
 * started for the reminder, the download and the install permission, and the finished package goes
 * to the system installer through a FileProvider content URI. setUp starts the backend and resets
 * state that would otherwise carry over between tests: FileProvider's cached roots and the
 * download directory preference. It then initialises UpgradeUtil as installed version 449. Helpers
 * poll the main looper for callbacks and started activities, and read the JDUpgrade log tag to see
 * which listener events fired.
 */
package com.jd.yocial.baselib.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jd.android.sdk.partnerlib.R;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.weltetia.sdk.jdupgrade.JDUpgrade;
import com.weltetia.sdk.jdupgrade.UpgradeConfig;
import com.weltetia.sdk.jdupgrade.inner.ui.RemindDialog;
import com.weltetia.sdk.jdupgrade.inner.util.FileUtils;
import com.weltetia.sdk.jdupgrade.inner.util.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UpgradeUtilTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        app = RuntimeEnvironment.getApplication();
        // Install permission starts out refused, so a download leads to the unknown-sources dialog
        // unless a test grants it.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2e9a7b3d4c60");
        // the package goes below this test's own files dir; FileProvider keeps the last test's roots
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // commit() writes synchronously, so the download directory is set before init below runs.
        app.getSharedPreferences("jd_upgrade", Context.MODE_PRIVATE).edit()
                .putString("DOWNLOAD_DIR_SP", new File(app.getExternalFilesDir(null), "Download").getPath()).commit();
        // 449 is one below the backend's 450, so a check finds an upgrade.
        initWithVersion(449);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initWithVersion(int versionCode) {
        // The package manager reports the new version code before init runs, which lets a test
        // change the installed version in the middle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).setLongVersionCode(versionCode);
        UpgradeUtil.init(app);
    }

    private static <T> T await(Callable<T> probe) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 seconds; each round idles the main looper first so
        // callbacks posted there run before the probe.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            // Any non-null value except FALSE ends the wait, so a probe can return either a value
            // or a Boolean condition.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets a check started without a callback end. */
    private static void settle() throws Exception {
        // Idles and sleeps for about half a second with no condition, since a check without a
        // callback gives nothing to poll for.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String check() throws Exception {
        // A one-slot array, because the lambda can't assign a local; the result reads as
        // hasUpgrade, a space, then the message.
        final String[] result = new String[1];
        UpgradeUtil.check((hasUpgrade, message) -> result[0] = hasUpgrade + " " + message);
        return await(() -> result[0]);
    }

    private ActivityController<RemindDialog> nextDialog() throws Exception {
        // Waits for the next intent the app starts and builds that dialog with setup(), taking it
        // through create, start and resume.
        Intent intent = await(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(RemindDialog.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Returns null for a view that isn't visible, so a hidden button can be asserted with
        // assertNull.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    private static void assertInstaller(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI is made of the provider's authority, the upgrade_external root and the package
        // file named after version code 450.
        assertEquals("content://com.jd.campus.fileprovider/upgrade_external/upgrade_450.apk",
                intent.getData().toString());
    }

    private List<String> events() {
        return ShadowLog.getLogsForTag("JDUpgrade").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void checkReportsNewerVersionAndNoneShowsNothing() throws Exception {
        assertEquals("true 发现新版本 2.1.0", check());

        // 450 equals the offered version, so no upgrade is found.
        initWithVersion(450);
        // The check without a callback runs first and settle() lets it end; the final assertNull
        // shows that it started no dialog.
        UpgradeUtil.check();
        settle();
        assertEquals("false 当前已是最新版本", check());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void remindShowsServerTextsAndForcedHidesCancel() throws Exception {
        UpgradeUtil.check();
        RemindDialog dialog = nextDialog().get();
        assertEquals("发现新版本 2.1.0", text(dialog, R.id.dialog_title));
        assertEquals("建议升级到最新版本\n\n1. 首页视频更流畅\n2. 修复了已知问题", text(dialog, R.id.dialog_content));
        assertEquals("以后再说", text(dialog, R.id.dialog_negative_btn));

        // At 430 the content gets the stopped-support prefix and the negative button is hidden, so
        // the upgrade can't be dismissed.
        initWithVersion(430);
        UpgradeUtil.check();
        dialog = nextDialog().get();
        assertEquals("当前版本已停止支持，请升级后使用\n\n1. 首页视频更流畅\n2. 修复了已知问题", text(dialog, R.id.dialog_content));
        assertNull(text(dialog, R.id.dialog_negative_btn));
    }

    @Test
    public void notRemindAgainIsKept() throws Exception {
        // Initialises the SDK directly with automatic checking off, so only the explicit checks
        // below query the backend.
        JDUpgrade.init(app, "YOUR_APP_ID", "YOUR_APP_SECRET",
                new UpgradeConfig.Builder().setVersionCode(449).setAutoCheckUpgrade(false).build());
        UpgradeUtil.check();
        RemindDialog dialog = nextDialog().get();
        assertEquals("立即升级", text(dialog, R.id.upgrade_confirm));
        ((CheckBox) dialog.findViewById(R.id.upgrade_reject)).setChecked(true);
        // The don't-remind box is ticked before cancel, which keeps the next check without a
        // callback from showing a dialog.
        dialog.findViewById(R.id.upgrade_cancel).performClick();
        assertTrue(dialog.isFinishing());

        UpgradeUtil.check();
        settle();
        // The callback still reports the upgrade; only the dialog is suppressed.
        assertEquals("true 发现新版本 2.1.0", check());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void brokenDownloadShowsRetryThenInstalls() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        UpgradeUtil.check();
        // Confirming starts the download, and stopping the server right after makes that download
        // fail.
        nextDialog().get().findViewById(R.id.dialog_positive_btn).performClick();
        server.stop();
        final RemindDialog download = nextDialog().get();
        // Waits until the retry button is visible, then reads the description beside it.
        assertEquals("下载失败，点击重试", await(() -> download.findViewById(R.id.upgrade_retry).getVisibility() == View.VISIBLE
                ? text(download, R.id.upgrade_description) : null));
        assertTrue(events().contains("onDownloadFinish success:false"));

        // Reassigning the field makes tearDown stop the new server.
        server = TestBackend.start();
        download.findViewById(R.id.upgrade_retry).performClick();
        assertInstaller(await(() -> shadowOf(app).getNextStartedActivity()));
        assertTrue(download.isFinishing());
        assertTrue(new File(FileUtils.getDownloadDir(), "upgrade_450.apk").isFile());
        assertTrue(events().contains("onDownloadStart isRetry:true"));
    }

    @Test
    public void installAsksForUnknownSourcesThenPromptsForDownloadedPackage() throws Exception {
        UpgradeUtil.check();
        nextDialog().get().findViewById(R.id.dialog_positive_btn).performClick();
        // The first dialog after confirming is the download one; it is built here only to use up
        // its intent, and the permission dialog comes next.
        nextDialog();
        RemindDialog permission = nextDialog().get();
        // The permission dialog's content is the permission text followed by two newlines, with
        // nothing after them.
        assertEquals(app.getString(R.string.upgrade_install_permission) + "\n\n", text(permission, R.id.dialog_content));
        permission.findViewById(R.id.dialog_positive_btn).performClick();
        // The positive button starts the system's unknown-sources settings for a result.
        Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Permission is granted before the result is delivered, so the result handler finds it and
        // goes on to install.
        shadowOf(permission).receiveResult(settings, Activity.RESULT_OK, null);
        assertInstaller(shadowOf(app).getNextStartedActivity());

        // Clears queued intents so nextDialog() waits for the dialog from this check.
        shadowOf(app).clearNextStartedActivities();
        UpgradeUtil.check();
        RemindDialog install = nextDialog().get();
        // The package from the earlier download is found, so the dialog offers to install instead
        // of to download.
        assertEquals("新版本 2.1.0 已下载完成", text(install, R.id.dialog_title));
        install.findViewById(R.id.dialog_positive_btn).performClick();
        assertInstaller(shadowOf(app).getNextStartedActivity());

        // a package that fails its MD5 check is offered for download again
        try (FileWriter out = new FileWriter(new File(FileUtils.getDownloadDir(), "upgrade_450.apk"), true)) {
            // Appending keeps the file in place but changes its content, so only the content check
            // can reject it.
            out.write("broken");
        }
        UpgradeUtil.check();
        assertEquals("发现新版本 2.1.0", text(nextDialog().get(), R.id.dialog_title));
    }

    @Test
    public void eventListenerHearsShowAndClose() throws Exception {
        UpgradeUtil.check();
        ActivityController<RemindDialog> dialog = nextDialog();
        dialog.get().findViewById(R.id.dialog_negative_btn).performClick();
        // Takes the dialog through pause, stop and destroy before the log is read, so events fired
        // while it closes are captured too.
        dialog.pause().stop().destroy();
        List<String> events = events();
        assertTrue(events.contains("onShowRemindDialog remindType:UPGRADE_REMIND upgradeType:UPGRADE_ORDINARY"));
        assertTrue(events.contains("onCloseRemindDialog remindType:UPGRADE_REMIND upgradeType:UPGRADE_ORDINARY"));
    }

    @Test
    public void digestTellsApartStringsWithTheSameStartAndIsHexForShortOnes() {
        // The inputs differ only after their first 16 characters, so the digest must depend on the
        // whole string.
        assertNotEquals(HashUtils.digestString("0123456789abcdef-1"), HashUtils.digestString("0123456789abcdef-2"));
        // A 2-character input still yields 32 lowercase hex characters, so short digests keep
        // their leading zeros.
        assertTrue(HashUtils.digestString("ab").matches("[0-9a-f]{32}"));
    }
}
