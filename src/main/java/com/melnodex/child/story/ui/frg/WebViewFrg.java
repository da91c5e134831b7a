/*
 * Shows a web page in a WebView built in code, with JavaScript and DOM storage turned on. The page
 * title comes from the same bean.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页：打开参数里 CommonBean 的 mWebUrl。
 */
public class WebViewFrg extends BaseTitleFrg {

    @Override
    protected View createContentView(ViewGroup parent) {
        WebView webView = new WebView(getHostActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a plain WebViewClient keeps link taps inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        // With no bean or no URL nothing is loaded and the page stays blank; getTitle likewise
        // returns null when there is no bean.
        if (commonBean != null && commonBean.mWebUrl != null) {
            webView.loadUrl(commonBean.mWebUrl);
        }
        return webView;
    }

    @Override
    protected String getTitle() {
        return commonBean != null ? commonBean.mName : null;
    }
}
