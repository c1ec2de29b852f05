package com.jd.campus.android.yocial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jd.campus.R;
import com.jd.campus.stub.BackendServer;
import com.jd.yocial.baselib.base.BaseLibApplication;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (the manifest's Application, then its launcher activity, then the
 * screen it hands on to) and prints what the first screen holds: the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void firstRunShowsGuideFirstPage() throws Exception {
        BackendServer server = new BackendServer(BackendServer.DEFAULT_PORT).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(app instanceof BaseLibApplication);
            Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            System.out.println("First screen: " + screen.getClass().getName());
            print(screen.findViewById(android.R.id.content), "  ");

            assertTrue(screen instanceof GuideActivity);
            ViewPager pager = screen.findViewById(R.id.guide_viewpager);
            assertEquals(0, pager.getCurrentItem());
            View page = pager.getChildAt(0);
            assertEquals(View.VISIBLE, page.findViewById(R.id.item_guide_tv_skip).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.item_guide_btn_skip).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** Starts the activity of the intent and follows each one it starts in turn; the last one is on screen. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds: work on other threads posts back to it. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static void print(View view, String indent) {
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
