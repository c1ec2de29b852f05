/*
 * Shows a three-page onboarding pager where each page plays a looping Lottie animation, with a row
 * of indicator bars whose width marks the current page. initView wires the adapter, builds the
 * indicator row, hooks page changes to the indicator update and records in shared preferences that
 * the guide was shown. The lastPage field links the page listener and indicatorAnimation: it holds
 * the previously selected page so its bar can shrink back. Skip controls on the pages route to
 * login and finish through AppManager.
 */
package com.jd.campus.android.yocial;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.campus.R;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.LogUtils;
import com.jd.yocial.baselib.util.SPUtils;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class GuideActivity extends ProjectActivity<ProjectViewModel> {
    /**
     * Value stored under the guide key in preferences once the guide is displayed.
     */
    public static final String GUIDE_HAS_SHOWED = "1";

    private GuideAdapter guideAdapter;
    private ViewPager viewpager;
    /**
     * Index of the page selected before the current one; indicatorAnimation reads it to narrow
     * that page's bar, then onPageSelected overwrites it.
     */
    private int lastPage = 0;
    private LinearLayout indicatorsContainer;
    /**
     * Bar widths in pixels converted from 15 dp and 22 dp; the selected page uses the wider one.
     */
    private int INDICATOR_WIDTH = DensityUtil.dp2px(15);
    private int INDICATOR_WIDTH_MAX = DensityUtil.dp2px(22);

    @Override
    protected int getContentViewId() {
        return R.layout.activity_host_guide_layout;
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initView() {
        viewpager = findViewById(R.id.guide_viewpager);
        guideAdapter = new GuideAdapter();
        viewpager.setAdapter(guideAdapter);
        // ViewPager treats limits below 1 as 1, so neighbouring pages are still created and kept.
        viewpager.setOffscreenPageLimit(0);

        indicatorsContainer = findViewById(R.id.guide_indicators_container);
        // Must run after guideAdapter is assigned, because initIndicators builds nothing when it
        // is null and indicatorAnimation then has no children to resize.
        initIndicators();


        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.i(TAG, "positionOffset = " + positionOffset + "===positionOffsetPixels=" + positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // indicatorAnimation reads lastPage to shrink the old bar, so lastPage is updated
                // only afterwards; moving from page 0 to 1 narrows bar 0, widens bar 1, then
                // stores 1.
                indicatorAnimation(position);
                lastPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewpager.setCurrentItem(0);
        // The first bar is widened explicitly; with lastPage still 0 this narrows and then widens
        // child 0, ending with page 0 highlighted.
        indicatorAnimation(0);

        //记录引导页已展示

        SPUtils.put(AppConfigLib.getAppContext(), "host_sp_file", "sp_guide_key", GUIDE_HAS_SHOWED);

    }

    /**
     * Adds one view per adapter page (three) to the indicator row, each 15 dp wide and as tall as
     * the row.
     */
    private void initIndicators() {
        if (null != guideAdapter) {
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(INDICATOR_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
            for (int i = 0; i < guideAdapter.getCount(); i++) {
                View indicator = new View(this);
                indicator.setBackgroundResource(R.drawable.host_shape_guide_indicator);
                if (0 != i) {
                    params.leftMargin = DensityUtil.dp2px(5);
                } else {
                    params.leftMargin = 0;
                }
                indicator.setLayoutParams(params);

                indicatorsContainer.addView(indicator);
            }
        }
    }

    /**
     * Looks bars up by child index, so both position and lastPage must be below the number of
     * indicators; the old bar returns to INDICATOR_WIDTH and the new one grows to
     * INDICATOR_WIDTH_MAX.
     */
    private void indicatorAnimation(int position) {

        if (lastPage >= 0) {
            ViewGroup.LayoutParams p = indicatorsContainer.getChildAt(lastPage).getLayoutParams();
            p.width = INDICATOR_WIDTH;
            indicatorsContainer.getChildAt(lastPage).setLayoutParams(p);
        }

        ViewGroup.LayoutParams p = indicatorsContainer.getChildAt(position).getLayoutParams();
        p.width = INDICATOR_WIDTH_MAX;
        indicatorsContainer.getChildAt(position).setLayoutParams(p);
    }

    @Override
    protected void initData() {

    }

    private class GuideAdapter extends PagerAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Fixed page count; it also sets how many indicators are built and which position
            // counts as last (2).
            return 3;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Asset folders are numbered from 1, so position 0 loads welcome_1/page1.json with
            // images from welcome_1/images.
            int index = position + 1;
            View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide_page_layout, container, false);
            LottieAnimationView lottieAnimationView = itemView.findViewById(R.id.item_guide_lottieview);
            lottieAnimationView.loop(true);
            lottieAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            lottieAnimationView.setAnimation(String.format("welcome_%s/page%s.json", index, index));
            lottieAnimationView.setImageAssetsFolder(String.format("welcome_%s/images", index));
            lottieAnimationView.playAnimation();

            View tvSkip = itemView.findViewById(R.id.item_guide_tv_skip);
            View btnSkip = itemView.findViewById(R.id.item_guide_btn_skip);
            // Only the last page shows the button, bouncing it 30 px up after a 500 ms delay over
            // 1000 ms; earlier pages hide it, reset its offset and show the text skip link
            // instead.
            if (position == getCount() - 1) {
                btnSkip.animate().translationYBy(-30).setDuration(1000).setStartDelay(500).setInterpolator(new BounceInterpolator()).start();
                tvSkip.setVisibility(View.GONE);
            } else {
                btnSkip.setTranslationY(0);
                btnSkip.setVisibility(View.GONE);
                tvSkip.setVisibility(View.VISIBLE);
            }
            // Both views share this adapter as listener; onClick tells them apart by id.
            tvSkip.setOnClickListener(this);
            btnSkip.setOnClickListener(this);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pairs with instantiateItem, which returned the page view itself as the key object;
            // isViewFromObject relies on the same identity.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.item_guide_btn_skip || v.getId() == R.id.item_guide_tv_skip) {
                GuideActivity.this.toLoginActivity();
            }
        }
    }

    /**
     * Routes to the login flow, then asks AppManager to finish the current activity.
     */
    private void toLoginActivity() {
        RouterManger.routeLoginAutoJump(this);
        AppManager.getInstance().finishCurrentActivity();
    }

    /**
     * Same route-then-finish pattern as toLoginActivity, targeting the encounter route.
     */
    private void skipToMain() {
        RouterManger.route("yocial://encounter/", this);
        AppManager.getInstance().finishCurrentActivity();
    }

    /**
     * Same route-then-finish pattern, targeting the newcommer_test route.
     */
    private void skipToTest() {
        RouterManger.route("yocial://newcommer_test/", this);
        AppManager.getInstance().finishCurrentActivity();
    }
}
