// Small working replacement for the AgentWeb library: an android.webkit.WebView built by the caller's chain.
package com.just.agentweb;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    public enum SecurityType { STRICT_CHECK }

    private final FrameLayout frame;
    private final WebView webView;
    private final ProgressBar indicator;
    private final int errorLayout;
    private final int errorClickId;
    private View errorView;

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    private AgentWeb(Builder b) {
        Context context = b.fragment.getActivity();
        frame = new FrameLayout(context);
        webView = new WebView(context);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        indicator = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is indeterminate and shows only from page start to page finish. The library's
        // default indicator moves with the load progress the page reports.
        indicator.setIndeterminate(true);
        indicator.setVisibility(View.GONE);
        if (b.indicatorColor != -1) {
            indicator.setIndeterminateTintList(ColorStateList.valueOf(b.indicatorColor));
        }
        int height = (int) (b.indicatorHeightDp * context.getResources().getDisplayMetrics().density);
        frame.addView(indicator, new FrameLayout.LayoutParams(-1, height, Gravity.TOP));
        b.parent.addView(frame, b.index, b.params);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        MiddlewareWebClientBase middleware = b.middleware != null ? b.middleware : new MiddlewareWebClientBase();
        middleware.attach(this, b.webViewClient != null ? b.webViewClient : new WebViewClient(), b.interceptUnknown);
        webView.setWebViewClient(middleware);
        webView.setWebChromeClient(b.chromeClient);
        errorLayout = b.errorLayout;
        errorClickId = b.errorClickId;
    }

    /**
     * All setup is done in the constructor, so this just returns the same object. In the library,
     * createAgentWeb gives a PreAgentWeb, and its ready() does the setup.
     */
    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    /** Steps back in the history; false when there is none. */
    public boolean back() {
        if (!webView.canGoBack()) {
            return false;
        }
        webView.goBack();
        return true;
    }

    public WebCreator getWebCreator() {
        return new WebCreator();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    public UrlLoader getUrlLoader() {
        return new UrlLoader();
    }

    void pageStarted() {
        indicator.setVisibility(View.VISIBLE);
        if (errorView != null) {
            frame.removeView(errorView);
            errorView = null;
        }
    }

    void pageFinished() {
        indicator.setVisibility(View.GONE);
    }

    /** The main frame failed: the error layout covers the page; a click on it (or on its clickId view) reloads. */
    void mainFrameError() {
        // With no layout set, a failed main frame gets nothing drawn over it. The library falls
        // back to its own error page.
        if (errorLayout == 0 || errorView != null) {
            return;
        }
        errorView = LayoutInflater.from(frame.getContext()).inflate(errorLayout, frame, false);
        View target = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        frame.addView(errorView);
    }

    public class WebCreator {
        public WebView getWebView() {
            return webView;
        }
    }

    public class WebLifeCycle {
        public void onResume() {
            webView.onResume();
        }

        public void onDestroy() {
            ViewGroup parent = (ViewGroup) frame.getParent();
            if (parent != null) {
                parent.removeView(frame);
            }
            webView.destroy();
        }
    }

    public class UrlLoader {
        public void loadUrl(String url) {
            webView.loadUrl(url);
        }
    }

    public static class Builder {
        private final Fragment fragment;
        private ViewGroup parent;
        private int index;
        private ViewGroup.LayoutParams params;
        private int indicatorColor = -1;
        private int indicatorHeightDp = 3;
        private WebViewClient webViewClient;
        private WebChromeClient chromeClient;
        private MiddlewareWebClientBase middleware;
        private int errorLayout;
        private int errorClickId = -1;
        private boolean interceptUnknown;

        Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.index = index;
            this.params = params;
            return this;
        }

        /** A thin progress line on top while a page loads; color -1 keeps the theme's colour. */
        public Builder useDefaultIndicator(int color, int heightDp) {
            this.indicatorColor = color;
            this.indicatorHeightDp = heightDp;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            this.chromeClient = client;
            return this;
        }

        public Builder useMiddlewareWebClient(MiddlewareWebClientBase middleware) {
            this.middleware = middleware;
            return this;
        }

        public Builder setMainFrameErrorView(int layout, int clickId) {
            this.errorLayout = layout;
            this.errorClickId = clickId;
            return this;
        }

        /** Navigations to schemes the WebView cannot load (intent:, market:, tel:...) are dropped. */
        public Builder interceptUnkownUrl() {
            this.interceptUnknown = true;
            return this;
        }

        // Accepted for the chain. This wrapper grants pages no permissions (the WebView's default, what an
        // interceptor answering true asks), adds no JavaScript interfaces (nothing for a security check to
        // strip), never opens other apps (DISALLOW) and draws no UI through the controller.
        public Builder setPermissionInterceptor(PermissionInterceptor interceptor) {
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            return this;
        }

        public Builder setAgentWebUIController(AgentWebUIControllerImplBase controller) {
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }
    }
}
