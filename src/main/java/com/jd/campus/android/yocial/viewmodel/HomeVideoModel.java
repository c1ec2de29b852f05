package com.jd.campus.android.yocial.viewmodel;

import android.content.Context;

import com.jd.push.lib.MixPushManager;
import com.jd.yocial.baselib.upgrade.UpgradeUtil;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;
import com.weltetia.jdpush_new.PushIntentService;

/**
 * The main screen's view model.
 */
public class HomeVideoModel extends ProjectViewModel {

    /**
     * Starts the app's background work once the main screen is up: the upgrade check and the
     * push registration.
     */
    public void startSilentWork(Context context) {
        Context app = context.getApplicationContext();
        UpgradeUtil.init(app);
        UpgradeUtil.check();
        MixPushManager.register(app, PushIntentService.class);
    }
}
