/*
 * Hosts a login web page in a WebView and turns its navigations into native login steps. onCreate
 * reads the target URL and the reqH5 flag from the launching Intent; with reqH5 set it first asks
 * the login helper for a jump token and loads the tokenized URL, otherwise it loads the URL
 * directly. In reqH5 mode a navigation to the login path opens LoginMobileActivity, and a one-shot
 * ResumeListener retries the jump token when this activity resumes with a pin. Otherwise,
 * redirects using the custom scheme carry a token or safe token that finishes binding or SMS
 * verification before routing to the main page.
 */
package com.jd.yocial.baselib.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.router.RouterManger;
import com.jd.yocial.baselib.util.UserUtil;

import jd.wjlogin_sdk.common.listener.OnCommonCallback;
import jd.wjlogin_sdk.common.listener.OnDataCallback;
import jd.wjlogin_sdk.model.ErrorResult;
import jd.wjlogin_sdk.model.FailResult;
import jd.wjlogin_sdk.model.ReqJumpTokenResp;

import org.json.JSONObject;

public class LoginWebActivity extends Activity {
    private static final String TAG = "WebActivity";
    //页面scheme
    public static final String SCHEME = "com.jd.yocial.zp.login";
    private WebView mWebView;
    public static final String LOGIN_PATH = "/user/login.action";
    public static final String RETURN_URL = "com.jd.yocial.zp.login://communication";
    private String mUrl;
    /**
     * Read once from the Intent; it picks the jump-token flow or the scheme-callback flow for the
     * whole life of the page.
     */
    private boolean reqH5;

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baselib_activity_login_webview);
        initDataAndView();
        // Must follow initDataAndView, which assigns mWebView and the flags this method reads.
        initWebSetting();
    }

    private void initDataAndView() {
        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        reqH5 = intent.getBooleanExtra("reqH5",false);
        mWebView = findViewById(R.id.login_webview);
    }

    private void initWebSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (reqH5){
            reqH5JumpToken(mUrl);
        } else {
            mWebView.loadUrl(mUrl);
        }
        // Every intercepted navigation returns true, so the WebView never follows a link by
        // itself; URLs that are allowed are loaded again with loadUrl.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("ertterre", url);
                try {
                    // In the jump-token flow every navigation goes through checkUrl, and the
                    // custom-scheme handling below is skipped.
                    if (reqH5) {
                        checkUrl(view, url);
                        return true;
                    }

                    // Only URLs whose scheme equals SCHEME are treated as login callbacks; any
                    // other URL is loaded in the WebView, and a callback with an empty query is
                    // dropped.
                    Uri uri = Uri.parse(url);
                    //免密绑定
                    if (SCHEME.equals(uri.getScheme())) {
                        String query = uri.getQuery();
                        if (TextUtils.isEmpty(query)) {
                            return true;
                        }
                        //终端校验
                        if(query.contains("\"typelogin_in\":\"wjlogin\"") || "wjlogin".equals(uri.getQueryParameter("typelogin_in"))) {
                            // Reached only when typelogin_in is wjlogin, given either as a plain
                            // query parameter or as a quoted JSON pair inside the raw query.
                            String status = uri.getQueryParameter("status");
                            String smsToken = null;
                            String safeToken  = uri.getQueryParameter("safe_token");
                            // The token counts only when status is "true"; for example
                            // status=true&token=abc calls bindLogin("abc"), while
                            // status=false&token=abc&safe_token=xyz ignores abc and calls
                            // smsVerifyLogin("xyz").
                            if("true".equals(status)) {
                                smsToken  = uri.getQueryParameter("token");
                            }
                                //免密登陆流程
                            if(!TextUtils.isEmpty(smsToken)) {
                                bindLogin(smsToken);
                            }else if (!TextUtils.isEmpty(safeToken)) {
                                smsVerifyLogin(safeToken);
                            } else {
                                Toast.makeText(LoginWebActivity.this, "关联帐号失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } catch (Exception e) {
                    // A parse or lookup failure shows the same toast as a callback that carries
                    // neither token.
                    e.printStackTrace();
                    Toast.makeText(LoginWebActivity.this, "关联帐号失败", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });
    }

    //返回键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 如果点击Back键的时候WebView还可以回退则执行StepBack的操作，否则就像平时那样finish该Activity
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // Back walks the WebView history first; the activity finishes only when there is no
            // page to go back to.
            mWebView.goBack();
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Finishes login by binding with the token from a successful callback; success routes to the
     * main page, while errors and failures only show a toast, so the user stays on the web page.
     */
    private void bindLogin(String token) {
        UserUtil.getWJLoginHelper().bindAccountLogin(token, new OnCommonCallback() {
            @Override
            public void onSuccess() {
                toMainActivity();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                // Fallback text, used when the error result has no message.
                String errorMsg = "矮油，程序出错了！";
                if (errorResult.getErrorMsg() != null) {
                    errorMsg = errorResult.getErrorMsg();
                }
                Toast.makeText(LoginWebActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Toast.makeText(LoginWebActivity.this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Handled the same way as bindLogin, but the safe token goes to h5BackToApp.
     */
    private void smsVerifyLogin(String token) {
        UserUtil.getWJLoginHelper().h5BackToApp(token, new OnCommonCallback() {
            @Override
            public void onSuccess() {
                toMainActivity();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                String errorMsg = "矮油，程序出错了！";
                if (errorResult.getErrorMsg() != null) {
                    errorMsg = errorResult.getErrorMsg();
                }
                Toast.makeText(LoginWebActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Toast.makeText(LoginWebActivity.this, failResult.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Finishing after the route keeps Back from returning to the login page.
     */
    private void toMainActivity() {
        RouterManger.route("yocial://encounter", this);
        finish();
    }

    /**
     * Handles jump-token navigations: the login path hands off to native login, with the page's
     * returnurl as the page to reload afterwards; any other URL is loaded. The caller ignores the
     * result and always returns true.
     */
    private boolean checkUrl(WebView webView, String url) {
        //scheme://host/path?query
        Uri uri = Uri.parse(url);
        Log.d(TAG, "start checkUrl :" + uri);
        if (uri == null) {
            return false;
        } else if (LOGIN_PATH.equals(uri.getPath())) {
            String returnurl = uri.getQueryParameter("returnurl");
            toLogin(returnurl);
        } else {
            webView.loadUrl(url);
        }

        return true;
    }

    private void reqH5JumpToken(final String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "to");
            jsonObject.put("to", url);
            jsonObject.put("app", "WJLoginAndroidDemo");
        } catch (Exception e) {

        }

        String jumpUrl = jsonObject.toString();
        Log.d(TAG, "reqJumpToken jumpURl = " + jumpUrl);
        UserUtil.getWJLoginHelper().reqJumpToken(jumpUrl, new OnDataCallback<ReqJumpTokenResp>() {
            @Override
            public void onSuccess(ReqJumpTokenResp reqJumpTokenResp) {
                String h5url = reqJumpTokenResp.getUrl();
                String token = reqJumpTokenResp.getToken();
                StringBuilder builder = new StringBuilder();
                builder.append(h5url).append("?wjmpkey=").append(token).append("&to=").append(Uri.encode(url));
                Log.d(TAG, "reqJumpToken newURl = " + builder.toString());
                mWebView.loadUrl(builder.toString());
            }

            @Override
            public void onError(ErrorResult errorResult) {
                Log.d(TAG, "reqJumpToken onError = " + errorResult.getErrorMsg());
                Toast.makeText(LoginWebActivity.this, errorResult.getErrorMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(FailResult failResult) {
                Log.d(TAG, "reqJumpToken onFail = " + failResult.getMessage() + failResult.getReplyCode());
                // Only reply codes 11 to 14, -90 and -91 clear the local login state and open
                // native login, retrying this url afterwards; any other fail code is only logged.
                if (11 == failResult.getReplyCode()
                        || 12 == failResult.getReplyCode()
                        || 13 == failResult.getReplyCode()
                        || 14 == failResult.getReplyCode()
                        || -91 == failResult.getReplyCode()
                        || -90 == failResult.getReplyCode()) {
                    UserUtil.getWJLoginHelper().clearLocalOnlineState();
                    toLogin(url);
                }
            }
        });
    }

    /**
     * Installs the listener before opening LoginMobileActivity, so it runs when this activity
     * comes back to the front.
     */
    private void toLogin(final String url) {
        this.resumeListener = new ResumeListener() {
            @Override
            public void onResume() {
                // The jump token is requested again only if the helper now reports a non-empty
                // pin; the listener clears itself either way, so a cancelled login is not retried
                // on later resumes.
                if (!TextUtils.isEmpty(UserUtil.getWJLoginHelper().getPin())) {
                    reqH5JumpToken(url);
                }
                resumeListener = null;
            }
        };
        Intent intent = new Intent(this, LoginMobileActivity.class);
        startActivity(intent);
    }

    /**
     * Pending action for the next onResume; null when there is none.
     */
    private ResumeListener resumeListener;

    @Override
    protected void onResume() {
        super.onResume();
        if (this.resumeListener != null) {
            resumeListener.onResume();
        }
    }

    public static interface ResumeListener {
        void onResume();
    }
}
