/*
 * Holds four shared address lists and answers whether an address contains an entry of one of them;
 * init empties them all, and isSpecialUrl asks the parse screen's per-site checks instead.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.text.TextUtils;

import com.weldelor.videodownloader.all.video.down.ParseUrlActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hidden strings and the URL lists of the remote config. decode hands its argument back
 * unchanged: the hidden literals are used as they are written.
 */
public class LookupKeys {
    /**
     * CopyOnWriteArrayList lets the checks iterate while another thread refills a list, because
     * each loop reads a snapshot.
     */
    public static CopyOnWriteArrayList<String> nativeLoadUrls = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<String> notSupportUrls = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<String> notJianceUrls = new CopyOnWriteArrayList<>();
    public static CopyOnWriteArrayList<String> onlyShowFirstUrls = new CopyOnWriteArrayList<>();

    public static String decode(String value) {
        return value;
    }

    // The lists start empty; RemoteConfig fills them.
    public static void init() {
        // The app test expects these lists to be empty after start-up even when they held entries
        // before.
        nativeLoadUrls.clear();
        notSupportUrls.clear();
        notJianceUrls.clear();
        onlyShowFirstUrls.clear();
    }

    /**
     * Each check reads one list: blocked reads notSupportUrls, grey reads notJianceUrls, active
     * reads nativeLoadUrls and home reads onlyShowFirstUrls.
     */
    public static boolean isBlockedUrl(String url) {
        return matches(notSupportUrls, url);
    }

    public static boolean isGreyUrl(String url) {
        return matches(notJianceUrls, url);
    }

    public static boolean isActiveUrl(String url) {
        return matches(nativeLoadUrls, url);
    }

    public static boolean isHomeUrl(String url) {
        return matches(onlyShowFirstUrls, url);
    }

    // A page one of the parse screen's own site checks takes.
    public static boolean isSpecialUrl(String url) {
        // An empty or null address is never special; the site checks run in order and stop at the
        // first true.
        return !TextUtils.isEmpty(url) && (ParseUrlActivity.isFirstSiteUrl(url) || ParseUrlActivity.isSecondSiteUrl(url)
                || ParseUrlActivity.isThirdSiteUrl(url) || ParseUrlActivity.isInstagramUrl(url)
                || ParseUrlActivity.isFacebookUrl(url) || ParseUrlActivity.isFifthSiteUrl(url)
                || ParseUrlActivity.isVimeoUrl(url));
    }

    // A url matches when it contains a non-empty entry of the list.
    private static boolean matches(List<String> list, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        for (String entry : list) {
            // Entries match as substrings, so "tube" matches any address containing it; empty
            // entries are skipped because contains("") is true for every address.
            if (!TextUtils.isEmpty(entry) && url.contains(entry)) {
                return true;
            }
        }
        return false;
    }
}
