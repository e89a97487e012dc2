/*
 * Builds confirm dialogs with a caller-chosen positive action and a cancel button, and returns
 * them unshown; the two-argument form fills the title, message and button text from string
 * resources.
 */
package com.weldelor.videodownloader.all.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.weldelor.videodownloader.all.video.R;

/**
 * Builds the app's confirm dialogs; callers show them.
 */
public class DialogHelper {

    public static AlertDialog createDialog(Context context, String title, String message, String button,
                                           DialogInterface.OnClickListener listener) {
        // Cancel has no listener, so it only dismisses the dialog; the positive listener is the
        // only place a choice is acted on.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    // "No video found on this page, try to parse anyway?"
    public static AlertDialog createDialog(Context context, DialogInterface.OnClickListener listener) {
        return createDialog(context, context.getString(R.string.no_video_title),
                context.getString(R.string.no_video_msg), context.getString(R.string.sure), listener);
    }
}
