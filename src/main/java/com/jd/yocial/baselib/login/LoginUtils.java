/*
 * Opens LoginWebActivity for the given url, passed in a Bundle under the "url" key; a null
 * activity makes the call do nothing.
 */
package com.jd.yocial.baselib.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jd.yocial.baselib.login.ui.LoginWebActivity;

public class LoginUtils {
    public static void jumpToWebView(Activity context, String url) {
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Intent intent = new Intent(context, LoginWebActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
