/*
 * Answers two network questions through ConnectivityManager: whether the active network is
 * connected, and whether it is unmetered.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AccessChecker {
    // True when the active network is connected.
    public static boolean hasAccess(Context context) {
        NetworkInfo info = manager(context).getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, which counts as no access.
        return info != null && info.isConnected();
    }

    // True when the active network is not metered.
    public static boolean hasFreeTraffic(Context context) {
        return !manager(context).isActiveNetworkMetered();
    }

    private static ConnectivityManager manager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
