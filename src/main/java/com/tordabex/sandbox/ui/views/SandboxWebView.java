package com.tordabex.sandbox.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.Map;

/**
 * A WebView that tells its listener which URL is about to load, so the page's cookies can be set
 * for it first.
 */
public class SandboxWebView extends WebView {
    private WebLoadCallBackLisnter webLoadCallBackLister;

    public interface WebLoadCallBackLisnter {
        void onWebViewLoad(String url);
    }

    public SandboxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebLoadCallBackLister(WebLoadCallBackLisnter webLoadCallBackLister) {
        this.webLoadCallBackLister = webLoadCallBackLister;
    }

    @Override
    public void loadUrl(String url) {
        notifyLoad(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        notifyLoad(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void notifyLoad(String url) {
        if (webLoadCallBackLister != null) {
            webLoadCallBackLister.onWebViewLoad(url);
        }
    }
}
