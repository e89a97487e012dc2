/*
 * Small helpers for addresses and network state: URL tests, pulling the first http(s) link out of
 * shared text, and the parse server address with a scheme added.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.content.Context;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.weldelor.videodownloader.all.video.model.AdConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    private static final Pattern HTTP_URL = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);

    // True when there is no usable network.
    public static boolean isRestricted(Context context) {
        return !AccessChecker.hasAccess(context);
    }

    public static boolean isUrl(String text) {
        return text != null && (Patterns.WEB_URL.matcher(text).matches() || URLUtil.isNetworkUrl(text));
    }

    // The first http(s) address in shared text, or "" when there is none.
    public static String normalizeUrl(String text) {
        Matcher matcher = HTTP_URL.matcher(text == null ? "" : text);
        return matcher.find() ? matcher.group() : "";
    }

    // The parse server address, with a scheme.
    public static String getSiteUrl() {
        String url = AdConfig.parseUrl;
        return url.contains("://") ? url : "http://" + url;
    }
}
