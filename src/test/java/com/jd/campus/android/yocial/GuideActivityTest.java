package com.jd.campus.android.yocial;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.campus.R;
import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    @Test
    public void threePagesIndicatorFollowsAndButtonGoesToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals("1", SPUtils.get(app, "host_sp_file", "sp_guide_key", ""));
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        LinearLayout indicators = guide.findViewById(R.id.guide_indicators_container);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, indicators.getChildCount());
        int wide = indicators.getChildAt(0).getLayoutParams().width;
        int narrow = indicators.getChildAt(1).getLayoutParams().width;
        assertTrue(wide > narrow);

        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(narrow, indicators.getChildAt(0).getLayoutParams().width);
        assertEquals(wide, indicators.getChildAt(2).getLayoutParams().width);

        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.item_guide_btn_skip).getVisibility() == View.VISIBLE) {
                last = pager.getChildAt(i);
            }
        }
        assertNotNull(last);
        // the page's animation comes from its assets
        final LottieAnimationView lottie = last.findViewById(R.id.item_guide_lottieview);
        assertTrue(AppStartTest.waitFor(() -> lottie.getComposition() != null));

        last.findViewById(R.id.item_guide_btn_skip).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginMobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
