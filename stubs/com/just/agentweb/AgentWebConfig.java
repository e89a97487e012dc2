// Small working replacement for the AgentWeb library's AgentWebConfig: WebView debugging and cookies.
package com.just.agentweb;

import android.webkit.CookieManager;
import android.webkit.WebView;

public class AgentWebConfig {
    /**
     * This only enables WebView debugging; the library's debug() also turns on its logging.
     */
    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }

    public static String getCookiesByUrl(String url) {
        return CookieManager.getInstance().getCookie(url);
    }
}
