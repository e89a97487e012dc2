package com.weldelor.videodownloader.all.video.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ShareUtils {
    // Sends a downloaded file with ACTION_SEND through the chooser.
    public static void shareFile(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        // A null chooser title leaves the system's default heading.
        context.startActivity(Intent.createChooser(intent, null));
    }
}
