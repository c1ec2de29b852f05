package com.jd.campus.android.yocial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jd.yocial.baselib.router.RouterConfig;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.SPUtils;

/**
 * The launcher: the guide on a first run, then the main screen, or login while no one is logged in.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!GuideActivity.GUIDE_HAS_SHOWED.equals(SPUtils.get(this, "host_sp_file", "sp_guide_key", ""))) {
            startActivity(new Intent(this, GuideActivity.class));
        } else if (TextUtils.isEmpty((String) SPUtils.get("yocial_pin_key", ""))) {
            RouterManger.routeLoginAutoJump(this);
        } else {
            RouterManger.route(RouterConfig.ENCOUNTER, this);
        }
        finish();
    }
}
