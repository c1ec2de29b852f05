/*
 * Bottom tab bar that pairs each tab with a fragment and a Lottie icon, and swaps fragments in a
 * FragmentManager container as tabs are selected. The fragment list and a FragmentManager must be
 * set before build, because build sizes and creates tabs from the list and select begins
 * transactions on the manager; defaultInit sets the manager and four titles, then builds with tab
 * 0. A tab click goes through an optional OnTabClickListener that can veto it, then select hides
 * the old fragment, adds or shows the new one and plays the icons forward or in reverse.
 */
package com.jd.yocial.baselib.widget.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jd.android.sdk.partnerlib.R;

import java.util.ArrayList;

/**
 * 导航栏
 */
public class NavigationBar extends LinearLayout {
    private String[] titles;
    private LinearLayout tabViewContainer;
    private RelativeLayout container;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Stays -1 until the first select, which uses it to choose between the first-add path and the
     * hide/show path.
     */
    private int selectedTabIndex = -1;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private OnTabClickListener onTabClickListener;

    private ArrayList<LottieAnimationView> lottieViews = new ArrayList<>();//lottie数组
    /**
     * One asset per tab position; build indexes this by tab index, so more than four fragments
     * would run past its end.
     */
    private int[] lottieAnimationAssets =
            {R.raw.meet, R.raw.community, R.raw.chat, R.raw.my};//lottie动画资源
    private final int CLICK_NUM = 4;
    private final int CLICK_INTERVER_TIME = 2000;
    private long lastClickTime = 0;
    private int clickNum = 0;
    public NavigationBar(Context context) {
        super(context);
        init(context, null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The inflated container holds the tab_list row that build later fills with one item per
        // fragment.
        container = (RelativeLayout) View.inflate(context, R.layout.navigation_container_layout, null);
        tabViewContainer = container.findViewById(R.id.tab_list);
        addView(container);
    }
    /**
     * build bottom table
     * @param defaultIndex 默认显示
     * @return NavigationBar
     */
    public NavigationBar build(int defaultIndex) {
        /// 设置参数
        int tabCount = fragments.size();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Each tab gets an equal share of the screen width, e.g. 1080 px over four fragments gives
        // 270 px per tab; the same params object is set on every tab.
        params.width = width / tabCount;
        fragmentTransaction = fragmentManager.beginTransaction();
        for (int index = 0; index < tabCount; index++) {
            final View itemView = View.inflate(getContext(), R.layout.navigation_tab_layout, null);
            final Fragment fragment = fragments.get(index);
            final LottieAnimationView tabLottieView = itemView.findViewById(R.id.tab_icon);
            // The tag carries the tab index so the click handler can read which tab was hit.
            itemView.setTag(index);
            tabLottieView.setAnimation(lottieAnimationAssets[index]);
            lottieViews.add(tabLottieView);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int selectedIndex = (int) v.getTag();
                    if (onTabClickListener != null) {
                        // A listener returning false keeps the current tab; with no listener every
                        // click selects.
                        if (onTabClickListener.onTabClickEvent(v, selectedIndex)) {
                            select(selectedIndex);
                        }
                    } else {
                        select(selectedIndex);
                    }
                }
            });
            itemView.setLayoutParams(params);
            tabViewContainer.addView(itemView);
        }
        // The default tab takes the first-add path because selectedTabIndex is still -1 here.
        select(defaultIndex);
        return this;
    }

    public NavigationBar setFragmentList(ArrayList<Fragment> list) {
        this.fragments = list;
        return this;
    }

    public NavigationBar setTitleList(String[] title) {
        this.titles = title;
        return this;
    }

    public NavigationBar showRedDot(int position) {
        // position indexes tab_list children, so it is valid only after build has added the tabs.
        tabViewContainer.getChildAt(position).findViewById(R.id.tab_red_dot).setVisibility(View.VISIBLE);
        return this;
    }

    public NavigationBar hideRedDot(int position) {
        tabViewContainer.getChildAt(position).findViewById(R.id.tab_red_dot).setVisibility(View.INVISIBLE);
        return this;
    }

    public int getSelectedTabIndex() {
        return selectedTabIndex;
    }
    public NavigationBar select(int index) {
        // Re-selecting the current tab does nothing, so no transaction or animation runs.
        if (index != selectedTabIndex) {
            fragmentTransaction = fragmentManager.beginTransaction();
            // The first selection adds its fragment. Later ones add the list's fragment only when
            // it is not added yet, so fragments restored under the same title tag are not taken
            // for it.
            if (selectedTabIndex >= 0) {
                // The new icon plays forward and the old one plays at speed -1, running its
                // animation backwards.
                play(true, index);
                play(false, selectedTabIndex);
                fragmentTransaction.hide(fragments.get(selectedTabIndex)); //先hide掉上一个
                // The user-visible hint is kept in step with the hide and show calls in this
                // transaction.
                fragments.get(selectedTabIndex).setUserVisibleHint(false);
                if (!fragments.get(index).isAdded()) {
                    fragmentTransaction.add(R.id.fragment_container, fragments.get(index), titles[index]);
                }
                fragmentTransaction.show(fragments.get(index)); //show出当前的fragment
                fragments.get(index).setUserVisibleHint(true);
            } else {
                fragmentTransaction.add(R.id.fragment_container, fragments.get(index), titles[index]);
                fragmentTransaction.show(fragments.get(index));
                fragments.get(index).setUserVisibleHint(true);
                play(true, index);
            }

            selectedTabIndex = index;
            // selectedTabIndex is updated before commit, so a click arriving before the
            // transaction runs is still compared with the new tab.
            fragmentTransaction.commit();
        }
        return this;
    }

    /**
     * 播放方法
     *
     * @param play  是否是播放
     * @param index 第几个动画
     */
    private void play(boolean play, int index) {
        if (play) {
            lottieViews.get(index).setSpeed(1);
        } else {
            lottieViews.get(index).setSpeed(-1);
        }
        lottieViews.get(index).playAnimation();
    }

    public interface OnTabClickListener {
        boolean onTabClickEvent(View v, int selectedTabIndex);
    }

    public NavigationBar setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
        return this;
    }
    /**
     * The four titles line up by position with the four Lottie assets; the manager must be stored
     * before build, since select uses it.
     */
    public NavigationBar defaultInit(FragmentManager fm) {
        String[] navigationTitles = {"发现", "广场", "消息", "我的"};
        fragmentManager = fm;
        setTitleList(navigationTitles).build(0);
        return this;
    }

    /**
     * Out-of-range indexes give an empty string instead of throwing.
     */
    public String getCurrentTitle(int index){
        if(index >= 0 && index < titles.length){
            return titles[index];
        }else{
            return "";
        }
    }
}
