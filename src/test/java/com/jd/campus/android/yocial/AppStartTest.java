/*
 * Launches the app from its launcher intent under Robolectric and checks the guide screen that a
 * first run shows, its page indicators and its hand-off to login. start follows the chain of
 * started activities, building each queued intent until none is left, so it returns the screen
 * actually on top. waitFor polls a condition while idling the main looper for up to about five
 * seconds, for results that background threads post back, such as loaded Lottie animations;
 * MainActivityTest reuses it. print writes the visible view tree to standard output.
 */
package com.jd.campus.android.yocial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.campus.R;
import com.jd.campus.stub.BackendServer;
import com.jd.campus.stub.TestBackend;
import com.jd.yocial.baselib.base.BaseLibApplication;
import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.util.SPUtils;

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
 * The app started as Android does it: the manifest's Application, its launcher activity, then the
 * screen that one hands on to. The first test prints what that screen holds (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunShowsGuideFirstPage() throws Exception {
        // The stub backend is stopped in finally so that a failed assertion does not leave the
        // port held, which would make the next TestBackend.start wait.
        BackendServer server = TestBackend.start();
        try {
            assertTrue(app instanceof BaseLibApplication);
            // The package manager's launch intent names the manifest's launcher activity, so the
            // chain starts where a tap on the app icon would.
            Activity screen = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            System.out.println("First screen: " + screen.getClass().getName());
            // android.R.id.content is the parent of the activity's content view; print skips every
            // view without a visible area.
            print(screen.findViewById(android.R.id.content), "  ");

            assertTrue(screen instanceof GuideActivity);
            ViewPager pager = screen.findViewById(R.id.guide_viewpager);
            // On the first page the text skip link is shown and the skip button is GONE.
            assertEquals(0, pager.getCurrentItem());
            assertTrue(pager.getChildAt(0).findViewById(R.id.item_guide_tv_skip).isShown());
            assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.item_guide_btn_skip).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void guidePagesIndicatorAndButtonToLogin() throws Exception {
        Activity guide = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Showing the guide has stored "1" under sp_guide_key in the host_sp_file preferences.
        assertEquals("1", SPUtils.get(app, "host_sp_file", "sp_guide_key", ""));
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        LinearLayout indicators = guide.findViewById(R.id.guide_indicators_container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicators.getChildCount());
        // The current page's indicator gets the larger width: page 0 is current here, so child 0
        // is wide and child 1 narrow.
        int wide = indicators.getChildAt(0).getLayoutParams().width;
        int narrow = indicators.getChildAt(1).getLayoutParams().width;
        assertTrue(wide > narrow);

        // Idling runs what the page change queued on the main looper, after which the wide width
        // has moved from indicator 0 to indicator 2.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(narrow, indicators.getChildAt(0).getLayoutParams().width);
        assertEquals(wide, indicators.getChildAt(2).getLayoutParams().width);
        // The pager's children are searched rather than indexed: the last page is the child whose
        // skip button is VISIBLE, with child 0 as the fallback.
        View last = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.item_guide_btn_skip).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        LottieAnimationView lottie = last.findViewById(R.id.item_guide_lottieview);
        // waitFor returns the final check, so an animation that never loads within about 5 s fails
        // this assertion instead of hanging.
        assertTrue(waitFor(() -> lottie.getComposition() != null)); // welcome_3/page3.json

        // Clicking the last page's button starts the login screen and finishes the guide.
        last.findViewById(R.id.item_guide_btn_skip).performClick();
        assertEquals(LoginMobileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /** Starts the activity of the intent and follows each one it starts in turn; the last one is on screen. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        // Stays null, and is returned as null, when the first intent is null.
        Activity activity = null;
        while (intent != null) {
            // setup takes the activity through create, start, resume and visible; the class comes
            // from the intent's component name, so only explicit intents can be followed.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Popping the application's queue of started activities gives the next screen in the
            // chain, or null to end the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Idles the main looper until the condition holds: work on other threads posts back to it. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 250 polls 20 ms apart, about 5 s; idling after each sleep lets callbacks posted
        // from other threads run on the main thread, where the condition can see them.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    private static void print(View view, String indent) {
        // getGlobalVisibleRect is false for views that are not shown or have no visible area;
        // their whole subtree is skipped.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Views without an id (NO_ID is -1) are printed without a name, as there is no resource
        // entry to look up.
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
