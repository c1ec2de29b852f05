/*
 * WebView screen on ProjectActivity: the layout supplies the WebView, initView turns on JavaScript
 * and keeps navigation inside it, and initData loads the URL stored in mBundle under H5_URL. The
 * back key walks back through the page history before it closes the screen.
 */
package com.jd.yocial.baselib.ui.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jd.android.sdk.partnerlib.R;
import com.jd.yocial.baselib.base.activity.ProjectActivity;
import com.jd.yocial.baselib.viewmodel.ProjectViewModel;

/**
 * Shows the web page at the H5_URL extra.
 */
public class BaseWebViewActivity extends ProjectActivity<ProjectViewModel> {
    public static final String H5_URL = "h5_url";

    private WebView webView;

    @Override
    protected int getContentViewId() {
        return R.layout.baselib_activity_webview;
    }

    @Override
    protected int getPlaceholderViewId() {
        return 0;
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.baselib_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // With no bundle or no URL under H5_URL, nothing is loaded and the page stays blank.
        if (mBundle != null && mBundle.getString(H5_URL) != null) {
            webView.loadUrl(mBundle.getString(H5_URL));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
