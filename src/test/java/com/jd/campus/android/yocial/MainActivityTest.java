package com.jd.campus.android.yocial;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.campus.R;
import com.jd.yocial.baselib.event.NavigationTabPointChangeEvent;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.widget.view.NavigationBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** A later run of a logged-in user: the launcher hands on to the main screen. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c7a9e02d4b863");
        SPUtils.put(app, "host_sp_file", "sp_guide_key", GuideActivity.GUIDE_HAS_SHOWED);
        SPUtils.put(app, "yocial_pin_key", "pin-1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The text of the tab fragment on screen. */
    private static String shownTab(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup container = main.findViewById(R.id.fragment_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return ((TextView) container.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void tabsRedDotsAndDeepLinks() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();
        NavigationBar bar = main.findViewById(R.id.navigation);
        ViewGroup tabs = bar.findViewById(R.id.tab_list);
        assertEquals(4, tabs.getChildCount());
        assertEquals(0, bar.getSelectedTabIndex());
        assertEquals("发现", shownTab(main));
        for (int i = 0; i < 4; i++) {
            LottieAnimationView icon = tabs.getChildAt(i).findViewById(R.id.tab_icon);
            assertTrue(AppStartTest.waitFor(() -> icon.getComposition() != null));
        }

        long clicks = JDMaUtils.queryCount(main, "click");
        tabs.getChildAt(2).performClick();
        assertEquals(clicks + 1, JDMaUtils.queryCount(main, "click"));
        assertEquals(2, bar.getSelectedTabIndex());
        assertEquals("消息", shownTab(main));

        EventBus.getDefault().post(new NavigationTabPointChangeEvent(1, 3));
        assertEquals(View.VISIBLE, tabs.getChildAt(1).findViewById(R.id.tab_red_dot).getVisibility());
        EventBus.getDefault().post(new NavigationTabPointChangeEvent(1, 0));
        assertEquals(View.INVISIBLE, tabs.getChildAt(1).findViewById(R.id.tab_red_dot).getVisibility());

        RouterManger.route("yocial://me", main);
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals(3, bar.getSelectedTabIndex());
        assertEquals("我的", shownTab(main));
        controller.destroy();
    }

    @Test
    public void statusBarFontFollowsTab() {
        MainActivity main = launch().get();
        View decor = main.getWindow().getDecorView();
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        ((ViewGroup) main.findViewById(R.id.tab_list)).getChildAt(1).performClick();
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launch().get();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出APP", ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
