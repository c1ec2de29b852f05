/*
 * Trampoline activity that passes any link in its intent to RouterManger.route and then finishes,
 * both on first launch and in onNewIntent.
 */
package com.jd.campus.android.yocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.LogUtils;

public class RouterActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resolveDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resolveDeepLink(intent);
    }

    private void resolveDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (null != uri) {
            LogUtils.d("deeplinkURI", uri.toString());
            RouterManger.route(uri.toString(), this);
        }
        // Finishes even when the intent has no data, so it never stays on screen.
        finish();
    }
}
