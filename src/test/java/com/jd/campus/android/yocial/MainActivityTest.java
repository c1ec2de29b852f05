/*
 * Robolectric tests of MainActivity and what it drives: the bottom navigation bar, deep links
 * routed back into the screen, the rounded button, background work after launch, the permission
 * dialog and exiting on a second back press. launch reaches the main screen as a returning
 * logged-in user does, by running SplashActivity with the guide and login preferences preset and
 * then building the activity it queued. shownTab reads the visible child of the fragment container
 * as text, and enable plays the system's side of a permission request. The tests share the
 * application shadow's queues of started activities and services, so they pop or clear entries
 * before checking.
 */
package com.jd.campus.android.yocial;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.campus.R;
import com.jd.campus.plugin.yocial.message.ui.MessageHomeFragment;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.campus.user_plugin.ui.fragment.UserTabFragment;
import com.jd.encounter.main.EncounterFragment;
import com.jd.yocial.baselib.event.NavigationTabPointChangeEvent;
import com.jd.yocial.baselib.permission.PermissionDialog;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.widget.view.NavigationBar;
import com.jd.yocial.baselib.widget.view.RoundButton;
import com.ralbemex.plugin.yocial_square.ui.fragment.SquareMainFragment;
import com.weltetia.jdpush_new.JDSPushService;
import com.weltetia.sdk.jdupgrade.inner.ui.RemindDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * getNext... calls on this shadow pop from its queues, so each entry is taken once and in the
     * order started.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /** A later run of a logged-in user: the launcher hands on to the main screen. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c7a9e02d4b863");
        // With the guide marked as shown and a pin stored, the splash screen hands on to the main
        // screen, whose intent is taken from the started-activity queue below.
        SPUtils.put(app, "host_sp_file", "sp_guide_key", GuideActivity.GUIDE_HAS_SHOWED);
        SPUtils.put(app, "yocial_pin_key", "pin-1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Building MainActivity from the intent the splash screen queued keeps whatever extras it
        // passed.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The text of the tab fragment on screen. */
    private static String shownTab(MainActivity main) {
        // Idling first applies fragment transactions the bar commits asynchronously, so the
        // visible child reflects the last tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = main.findViewById(R.id.fragment_container);
        // The first VISIBLE child is taken as the tab on screen and cast to TextView; null means
        // no child is visible.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) container.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void tabsStatusBarRedDotsAndDeepLinks() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        NavigationBar bar = main.findViewById(R.id.navigation);
        ViewGroup tabs = bar.findViewById(R.id.tab_list);
        assertEquals(4, tabs.getChildCount());
        // Tab 0 is selected at start, and with it the status bar's light flag is off.
        assertEquals("发现", shownTab(main));
        View decor = main.getWindow().getDecorView();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        for (int i = 0; i < 4; i++) {
            LottieAnimationView icon = tabs.getChildAt(i).findViewById(R.id.tab_icon);
            // Each of the four tab icons is a Lottie animation loaded off the main thread; waitFor
            // gives each up to about 5 s.
            assertTrue(AppStartTest.waitFor(() -> icon.getComposition() != null));
        }

        // The JDMaUtils click count is read before and after: one tab click records exactly one
        // click event.
        long clicks = JDMaUtils.queryCount(main, "click");
        // Tab index 2 shows the third fragment, and this tab sets the light-status-bar flag.
        tabs.getChildAt(2).performClick();
        assertEquals(clicks + 1, JDMaUtils.queryCount(main, "click"));
        assertEquals("消息", shownTab(main));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0); // dark font

        // The event for tab 1 with 3 shows that tab's red dot; with 0 the dot becomes INVISIBLE,
        // not GONE.
        EventBus.getDefault().post(new NavigationTabPointChangeEvent(1, 3));
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.tab_red_dot).getVisibility());
        EventBus.getDefault().post(new NavigationTabPointChangeEvent(1, 0));
        assertEquals(View.INVISIBLE, tabs.getChildAt(1).findViewById(R.id.tab_red_dot).getVisibility());

        // Clearing the queue first makes the next started activity the one that route starts.
        app.clearNextStartedActivities();
        RouterManger.route("yocial://me", main);
        controller.newIntent(app.getNextStartedActivity());
        assertEquals(3, bar.getSelectedTabIndex());
        assertEquals("我的", shownTab(main));
        controller.destroy();
    }

    /** The four tab fragments, on a bar built over the main screen's layout in host. */
    private static List<Fragment> tabBar(AppCompatActivity host) {
        // Each call sets the navigator layout and a new list of four fresh fragment instances,
        // then lets the bar add them through the host's support fragment manager.
        host.setContentView(R.layout.activity_navigator);
        ArrayList<Fragment> tabs = new ArrayList<>(Arrays.asList(new EncounterFragment(), new SquareMainFragment(),
                new MessageHomeFragment(), new UserTabFragment()));
        ((NavigationBar) host.findViewById(R.id.navigation)).setFragmentList(tabs).defaultInit(host.getSupportFragmentManager());
        return tabs;
    }

    /** A screen recreated with its tab fragments restored shows its own bar's fragment when switching tabs. */
    @Test
    public void recreatedBarShowsItsOwnTabFragment() {
        // Only create runs here, so tabBar can set the layout and add the fragments before start
        // and resume.
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).create();
        tabBar(first.get());
        first.start().resume();
        ((NavigationBar) first.get().findViewById(R.id.navigation)).select(1);
        // Idling commits the switch to tab 1 before the state is saved, so the saved fragment
        // manager state holds the tabs as they stand.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        first.saveInstanceState(saved);

        // Creating from the saved bundle restores the first screen's fragments in the fragment
        // manager before tabBar adds its new instances; selecting tab 1 must then show the new
        // list's fragment, tabs.get(1).
        ActivityController<AppCompatActivity> second = Robolectric.buildActivity(AppCompatActivity.class).create(saved);
        List<Fragment> tabs = tabBar(second.get());
        // postCreate with the bundle and then visible attach the window, which the fragment's
        // isVisible check needs.
        second.start().postCreate(saved).resume().visible();
        ((NavigationBar) second.get().findViewById(R.id.navigation)).select(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.get(1).isVisible());
    }

    /** A corner radius given in the layout is used as is on a dense screen, not scaled a second time. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void roundButtonKeepsTheLayoutsCornerRadius() {
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        RoundButton button = new RoundButton(host, Robolectric.buildAttributeSet().addAttribute(R.attr.corner_radius, "8dp").build());
        // The xhdpi qualifier gives density 2, so "8dp" resolves to 8 × 2 = 16 px; scaling that
        // value by the density again would give 32.
        assertEquals(16f, ((GradientDrawable) button.getBackground()).getCornerRadius(), 0.01f);
    }

    @Test
    public void silentWorkChecksUpgradeAndRegistersPush() throws Exception {
        // The backend stub answers the requests the main screen makes after launch, including the
        // upgrade check; finally stops it even when an assertion fails.
        BackendServer server = TestBackend.start();
        try {
            launch();
            List<String> services = new ArrayList<>();
            // Drains every started service into the list, so the check does not depend on start
            // order.
            for (Intent service; (service = app.getNextStartedService()) != null; ) {
                services.add(service.getComponent().getClassName());
            }
            assertTrue(services.contains(JDSPushService.class.getName()));
            // The remind screen is started from background work, so the test waits up to about 5
            // s, peeking without popping, before taking it.
            assertTrue(AppStartTest.waitFor(() -> app.peekNextStartedActivity() != null));
            assertEquals(RemindDialog.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    /** Clicks "enable" in the permission dialog on screen; the system answers the request with the result. */
    private void enable(MainActivity main, int result) {
        // Idling lets pending dialog work run; clicking the dialog's enable button makes the
        // activity request its permissions.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.permission_dialog_btn_enable).performClick();
        // The names are those the activity asked for; each one gets the same result.
        String[] names = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow too keeps checkSelfPermission in line with the reported
            // result.
            app.grantPermissions(names);
        }
        // The request started a for-result activity, the system's permission screen; answering it
        // with the names and results in the framework's permission extras delivers the outcome to
        // onRequestPermissionsResult.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionDialogRequestsAndCallsBackOrOffersSettings() {
        // Right after launch the main screen shows the permission dialog.
        MainActivity main = launch().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        // location, storage and phone: one row each
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.permission_dialog_items)).getChildCount());
        enable(main, PackageManager.PERMISSION_DENIED); // denied for good
        // After the denial the base library's own Dialog is the latest one shown; its positive
        // button opens this app's details page in system settings.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.jd.yocial.baselib.widget.view.Dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.baselib_dialog_btn_positive).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, app.getNextStartedActivity().getAction());

        // A one-element array lets the lambda set the flag, since a lambda can only capture
        // effectively final locals.
        boolean[] granted = new boolean[1];
        // requestPermissionWithDialog shows the same dialog for the given permissions and reports
        // the outcome to the callback as a boolean.
        main.requestPermissionWithDialog(result -> granted[0] = result, Manifest.permission.CAMERA);
        enable(main, PackageManager.PERMISSION_GRANTED);
        assertTrue(granted[0]);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launch().get();
        // The first back press only shows the toast; the activity stays open.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // This security manager turns System.exit into a SecurityException that carries the
        // status; checkPermission is emptied so every other check passes, and the previous manager
        // is put back in finally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // A second press right after the first exits with status 0.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // isFinishing is true even though the exit threw, so finish ran before System.exit was
        // called.
        assertTrue(main.isFinishing());
    }
}
