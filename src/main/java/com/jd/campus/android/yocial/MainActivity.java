/*
 * Hosts the four main tabs in a navigation bar, loading each tab's fragment by class name, and
 * keeps tab red dots and status-bar text colour in step with the selected tab. EventBus events set
 * red dots and record them in redDotMap, which tab-click analytics read back. Deep-link extras
 * pick the starting tab both at creation and in onNewIntent. Back is handled in onKeyDown as
 * press-twice-to-exit. Registration with EventBus happens in onCreate and is undone in onDestroy.
 */
package com.jd.campus.android.yocial;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.jd.campus.R;
import com.jd.campus.android.yocial.viewmodel.HomeVideoModel;
import com.jd.yocial.baselib.base.AppManager;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.config.AppConfigLib;
import com.jd.yocial.baselib.event.NavigationTabPointChangeEvent;
import com.jd.yocial.baselib.permission.PermissionDialog;
import com.jd.yocial.baselib.util.JDMaUtils;
import com.jd.yocial.baselib.util.ToastUtil;
import com.jd.yocial.baselib.widget.view.NavigationBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends ProjectActivity<HomeVideoModel> {

    /**
     * Order matters: positions 0 to 3 here are the tab indices used by resolveIntent,
     * updateStatusBar and red-dot events.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    //权限部分
    private String[] permissions = {

            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
    };
    private NavigationBar navigationBar;
    /**
     * Tab index to whether its red dot is showing; missing entries read as false.
     */
    private SparseBooleanArray redDotMap = new SparseBooleanArray(4);

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationTabPointChangeEvent(NavigationTabPointChangeEvent event) {
        // The index is checked against the loaded fragments, so if fragment loading stopped early,
        // events for the missing tabs are dropped.
        if (null != event && event.getIndex() >= 0 && event.getIndex() < fragments.size()) {
            // Any positive count shows the dot; zero or negative hides it.
            if (event.getPointNum() > 0) {
                navigationBar.showRedDot(event.getIndex());
                redDotMap.put(event.getIndex(), true);
            } else {
                navigationBar.hideRedDot(event.getIndex());
                redDotMap.put(event.getIndex(), false);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .init();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initData() {
        viewModel.startSilentWork(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_navigator;
    }

    @Override
    protected void initView() {
        navigationBar = findViewById(R.id.navigation);
        // 通过反射加载各插件的 Tab Fragment
        try {
            // Each class is loaded through the application class loader and built with its
            // no-argument constructor; any failure is caught below, skipping setFragmentList while
            // fragments already added stay in the list.
            Fragment encounterFragment = (Fragment) this.getApplication().getClassLoader().loadClass("com.jd.encounter.main.EncounterFragment").newInstance();
            fragments.add(encounterFragment);
            Fragment sqaure = (Fragment) this.getApplication().getClassLoader().loadClass("com.ralbemex.plugin.yocial_square.ui.fragment.SquareMainFragment").newInstance();
            fragments.add(sqaure);
            Fragment messageFragment = (Fragment) this.getApplication().getClassLoader().loadClass("com.jd.campus.plugin.yocial.message.ui.MessageHomeFragment").newInstance();
            fragments.add(messageFragment);
            Fragment userFragment = (Fragment) this.getApplication().getClassLoader().loadClass("com.jd.campus.user_plugin.ui.fragment.UserTabFragment").newInstance();
            fragments.add(userFragment);
            navigationBar.setFragmentList(fragments)
                    .setOnTabClickListener(new NavigationBar.OnTabClickListener() {
                        @Override
                        public boolean onTabClickEvent(View view, int index) {
                            updateStatusBar(index);
                            String param = "{\"tab_name\":\"%s\",\"red_sport\":\"%s\"}";
                            // Builds the click payload, e.g. tab 1 with its red dot shown gives
                            // {"tab_name":"<title>","red_sport":"1"}; without a dot red_sport is
                            // 2.
                            int redSport = redDotMap.get(index) ? 1 : 2;
                            JDMaUtils.sendClickData(AppConfigLib.getAppContext(), "tab_1563955959278|1", "encounter", "一级tab", String.format(param, navigationBar.getCurrentTitle(index), redSport));
                            return true;
                        }
                    })
                    .defaultInit(getSupportFragmentManager());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs after the bar is set up because it selects a tab on it.
        resolveIntent(getIntent());
        // Location, storage and phone-state permissions are requested; the outcome is not acted on
        // here.
        requestPermissionWithDialog(new PermissionDialog.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean areAllPermissionsGranted) {
            }
        }, permissions);

    }

    /**
     * Only acts when is_deep_link_flag is true; tab plaza selects 1, chat_room 2, me 3, and a
     * missing or unknown tab falls back to 0.
     */
    private void resolveIntent(Intent intent) {
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && bundle.getBoolean("is_deep_link_flag", false)) {
                switch (bundle.getString("tab", "encounter")) {
                    case "plaza":
                        navigationBar.select(1);
                        break;
                    case "chat_room":
                        navigationBar.select(2);
                        break;
                    case "me":
                        navigationBar.select(3);
                        break;
                    default:
                        navigationBar.select(0);
                        break;
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveIntent(intent);
    }

    /**
     * Time in ms of the last back press that showed the exit hint; it starts at 0, so the first
     * press always shows the hint.
     */
    private long firstClick;

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the status-bar text colour for the selected tab each time the activity
        // resumes; the check skips it while navigationBar is unset.
        if (null != navigationBar) {
            updateStatusBar(navigationBar.getSelectedTabIndex());
        }
    }

    /**
     * Tabs 0 and 3 get light status-bar text, tabs 1 and 2 dark text; any other index leaves the
     * bar unchanged.
     */
    private void updateStatusBar(int index) {
        switch (index) {
            case 0://浅
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .init();
                break;
            case 1://深
            case 2://深
                ImmersionBar.with(this)
                        .statusBarDarkFont(true)
                        .init();
                break;
            case 3://浅
                ImmersionBar.with(this)
                        .statusBarDarkFont(false)
                        .init();
                break;
        }
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 不需要 super
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A press more than 2000 ms after the recorded one shows the hint and restarts the
            // window; a second press within it calls AppManager exit and ends the process with
            // System.exit.
            if ((System.currentTimeMillis() - firstClick) > 2000) {
                ToastUtil.showToast("再按一次退出APP");
                firstClick = System.currentTimeMillis();
            } else {
                AppManager.getInstance().exit();
                System.exit(0);
            }
        }
        // Also reached after the hint; because onBackPressed is empty, the default back handling
        // does not close this screen.
        return super.onKeyDown(keyCode, event);
    }
}
