/*
 * A page router that handles two URL hosts. For webview, it opens the in-app web page with the
 * decoded url query parameter. For login, it opens the mobile login screen and passes on the
 * auto-jump parameter. handle returns true only for these two hosts, which tells RouterManger to
 * stop trying other routers. The scheme is not checked, so any URL whose host matches is handled
 * here.
 */
package com.jd.yocial.baselib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jd.yocial.baselib.login.ui.LoginMobileActivity;
import com.jd.yocial.baselib.ui.webview.BaseWebViewActivity;
import com.jd.yocial.baselib.util.LogUtils;

public class BaseRouter implements RouterManger.IPageRouter{

    public static String WEBVIEW_HOST = "webview";
    public static String LOGIN = "login";

    private String TAG = "BaseRouter";
    @Override
    public boolean handle(Context context, String url) {
        boolean result = false;

        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if(TextUtils.equals(host,WEBVIEW_HOST)){
            result = true;
            String urlParams = uri.getQueryParameter("url");
            // routeH5 encodes the target with Uri.encode, and appendQueryParameter encodes it
            // again. getQueryParameter undoes one layer and Uri.decode undoes the other.
            String decode = Uri.decode(urlParams);
            LogUtils.d(TAG,"原始url："+urlParams+"  decode："+decode);

            Intent intent = new Intent(context, BaseWebViewActivity.class);
            intent.putExtra(BaseWebViewActivity.H5_URL, decode);
            // A context that is not an Activity needs NEW_TASK to start an activity.
            if (!(context instanceof Activity)){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }else if(TextUtils.equals(host,LOGIN)){
            result = true;
            Intent intent = new Intent();
            intent.setClass(context, LoginMobileActivity.class);
            intent.putExtra(RouterConfig.PARAM_AUTO_JUMP, uri.getQueryParameter(RouterConfig.PARAM_AUTO_JUMP));

            // Only an Activity can receive the login result under LOGIN_REQUEST_CDOE. Other
            // contexts start the screen in a new task and get no result back.
            if (context instanceof Activity){
                ((Activity)context).startActivityForResult(intent, LoginMobileActivity.LOGIN_REQUEST_CDOE);
            }else{
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        return result;
    }

    @Override
    public String getName() {
        return "BaseRouter";
    }
}
