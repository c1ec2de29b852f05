/*
 * The central entry point for navigating by URL. route first offers the URL to each router
 * registered by name, stopping at the first whose handle returns true. Otherwise a yocial-scheme
 * URL goes to DeepLinkDispatch, and the four main-tab hosts are rewritten to a path under the
 * mainActivity host. The routeX helpers build specific URLs and pass them to route.
 * jumpToStudentAuth fetches a jump token from the login SDK before opening the web view. The
 * router table is static and shared, so routers must be registered before the route calls that
 * should reach them.
 */
package com.jd.yocial.baselib.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.ui.webview.BaseWebViewActivity;
import com.jd.yocial.baselib.util.LogUtils;
import com.jd.yocial.baselib.util.UserUtil;
import com.weltetia.sdk.deeplink.DeepLinkDispatch;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.ReqJumpTokenResp;

public class RouterManger {
    /**
     * An interface to service router.
     * The router handler can implement this interface to router each other
     */
    public interface IPageRouter {
        boolean handle(final Context context, String url);

        String getName();
    }
    public static final String SCHEME_YOCIAL = "yocial";
    public static final String MAIN_ACTIVITY = "mainActivity";
    private static String TAG = "RouterManger";
    /**
     * Keyed by getName, so a second router with the same name replaces the first. Hashtable
     * iteration order is not registration order, so routers should not both accept the same URL.
     */
    private static Hashtable<String, IPageRouter> routerHashtable = new Hashtable<>();

    /**
     * Registers a router, keyed by its name.
     *
     * @param router The router to register
     */
    public static void register(IPageRouter router) {
        if (null != router) {
            routerHashtable.put(router.getName(), router);
        }
    }

    /**
     * Lets the registered routers handle the url first, otherwise dispatches it as a deep link.
     */
    public static void route(final String url, final Object context) {
        // A null or empty url does nothing.
        if (!TextUtils.isEmpty(url)) {
            if (!routerHashtable.isEmpty()) {
                final Set<Map.Entry<String, IPageRouter>> entries = routerHashtable.entrySet();
                for (final Map.Entry<String, IPageRouter> entry : entries) {
                    // context is cast to Context here, so passing any other object throws
                    // ClassCastException whenever at least one router is registered.
                    if (entry.getValue().handle((Context) context, url)) {
                        return;
                    }
                }
            }

            Uri uri = Uri.parse(url);
            // Only yocial URLs reach DeepLinkDispatch. A URL with another scheme that no router
            // handled is dropped without notice.
            if(uri!=null && SCHEME_YOCIAL.equals(uri.getScheme())) {
                String host = uri.getHost();
                if(!TextUtils.isEmpty(host)){
                    if(isMainTab(host)) {
                        if(context instanceof Context) {
                            Uri.Builder builder = new Uri.Builder();
                            Uri mainUri = builder.scheme(SCHEME_YOCIAL).authority(MAIN_ACTIVITY).appendPath(host).build();
                            DeepLinkDispatch.startActivityDirect((Context) context, mainUri.toString(), null);
                        }
                    }else if(context instanceof Context){
                        // Hosts that are not tabs are dispatched with the original URL unchanged.
                        DeepLinkDispatch.startActivityDirect((Context) context, url, null);
                    }
                }
            }
        }
    }

    /**
     * 判断是否为主要Tab
     * @param host
     * @return
     */
    private static boolean isMainTab(String host){
        // TextUtils.equals is null-safe, and route has already checked that host is non-empty.
        return TextUtils.equals(host,"encounter")
                ||TextUtils.equals(host,"plaza")
                ||TextUtils.equals(host,"chat_room")
                ||TextUtils.equals(host,"me");
    }

    /**
     * 路由到首页
     * @param context
     */
    public static void routeMain(Context context, Map<String, String> pars) {
       route(RouterConfig.ENCOUNTER,context);
    }

    /**
     * 路由到H5
     * @param urlH5 H5 地址
     */
    public static void routeH5(String urlH5,Context context){
        if(!TextUtils.isEmpty(urlH5)) {
            Uri uri = Uri.parse(RouterConfig.WEBVIEW);
            Uri newUri = uri.buildUpon().appendQueryParameter("url", Uri.encode(urlH5)).build();
            route(newUri.toString(),context);
        }else{
            LogUtils.e(TAG,"H5 URL 不能为空！！！");
        }

    }

    /**
     * 路由到登录页面
     * @param context
     */
    public static void routeLogin(Context context){
        route(RouterConfig.LOGIN,context);
    }

    /**
     * 路由到登录页面，登录成功后会继续路由
     *
     * @param context
     */
    public static void routeLoginAutoJump(Context context) {
        Uri uri = Uri.parse(RouterConfig.LOGIN);
        Uri newUri = uri.buildUpon().appendQueryParameter(RouterConfig.PARAM_AUTO_JUMP, "1").build();
        route(newUri.toString(), context);
    }
    public static void jumpToStudentAuth(final Activity activity) {
        String to = "http://bt.example/v3/mobile/zoneAuth?source=157";
        final String backURL = "https://support.example/support/auth-success";
        // backURL is form-encoded before it is appended, so its colon and slashes don't split the
        // outer query.
        String toEncode = URLEncoder.encode(backURL);
        to = to + "&backURL=" + toEncode;
        final String url = to;
        // The full target is wrapped in a JSON action object for reqJumpToken. String.format
        // escapes nothing, so the target must contain no double quotes.
        to = String.format("{\"action\":\"to\",\"to\":\"%s\"}", to);

        // The loading dialog appears only for a ProjectActivity, and each of the three callbacks
        // hides it again.
        if(activity instanceof ProjectActivity)
        ((ProjectActivity)activity).showLoadingDialog();
        UserUtil.getWJLoginHelper().reqJumpToken(to, new OnDataCallback<ReqJumpTokenResp>() {
            @Override
            public void onSuccess(ReqJumpTokenResp reqJumpTokenResp) {
               if(activity instanceof ProjectActivity)
               ((ProjectActivity)activity).hideLoadingDialog();

                // The response URL gains the token as wjmpkey and the unwrapped target as to.
                // appendQueryParameter encodes both values.
                Uri studentAuthUri = Uri.parse(reqJumpTokenResp.getUrl());
                Uri.Builder builder = studentAuthUri.buildUpon();
                builder.appendQueryParameter("wjmpkey", reqJumpTokenResp.getToken());
                builder.appendQueryParameter("to", url);
                Uri jumpUri = builder.build();
                Intent intent = new Intent();
                intent.setClass(activity, BaseWebViewActivity.class);
                intent.putExtra(BaseWebViewActivity.H5_URL, jumpUri.toString());
                // Started from the passed activity itself, so no NEW_TASK flag is needed.
                activity.startActivity(intent);
            }

            @Override
            public void onError(ErrorResult errorResult) {
                if(activity instanceof ProjectActivity)
                ((ProjectActivity)activity).hideLoadingDialog();
                // Errors and failures are only logged, so the user sees nothing beyond the loading
                // dialog closing.
                LogUtils.e("jumpToStudentAuth",errorResult.getErrorMsg());
            }

            @Override
            public void onFail(FailResult failResult) {
                if(activity instanceof ProjectActivity)
                ((ProjectActivity)activity).hideLoadingDialog();
                LogUtils.e("jumpToStudentAuth",failResult.getMessage());
            }
        });

    }
}
