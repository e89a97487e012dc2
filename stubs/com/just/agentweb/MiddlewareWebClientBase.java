// Small working replacement for the AgentWeb library's middleware client: the WebView's client, passing on the callbacks the app overrides.
package com.just.agentweb;

import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Subclasses override callbacks and call super, which hands them on to the client set with setWebViewClient. */
public class MiddlewareWebClientBase extends WebViewClient {
    private AgentWeb agentWeb;
    private WebViewClient next;
    private boolean interceptUnknown;

    void attach(AgentWeb agentWeb, WebViewClient next, boolean interceptUnknown) {
        this.agentWeb = agentWeb;
        this.next = next;
        this.interceptUnknown = interceptUnknown;
    }

    private boolean unknown(String url) {
        return interceptUnknown && !URLUtil.isValidUrl(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return next.shouldOverrideUrlLoading(view, url) || unknown(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return next.shouldOverrideUrlLoading(view, request) || unknown(request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        agentWeb.pageStarted();
        next.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        agentWeb.pageFinished();
        next.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        next.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            agentWeb.mainFrameError();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload only passes the error on and never shows the error page. WebViews before
        // API 23 call only this overload, while the library's client reacts to it too.
        next.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        next.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return next.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        next.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        next.doUpdateVisitedHistory(view, url, isReload);
    }
}
