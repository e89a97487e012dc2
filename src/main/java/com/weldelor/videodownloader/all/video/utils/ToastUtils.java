/*
 * Shows a short or long toast for a string resource; the text is looked up through the DownloadApp
 * application context, while the passed context only displays the toast.
 */
package com.weldelor.videodownloader.all.video.utils;

import android.content.Context;
import android.widget.Toast;

import com.weldelor.videodownloader.all.video.DownloadApp;

public class ToastUtils {
    public static void showShortToast(Context context, int textId) {
        Toast.makeText(context, DownloadApp.appContext.getString(textId), Toast.LENGTH_SHORT).show();
    }
    public static void showLongToast(Context context, int textId) {
        Toast.makeText(context, DownloadApp.appContext.getString(textId), Toast.LENGTH_LONG).show();
    }
}
