/*
 * Gives the app one entry point for image loading, returning Glide's request manager for the
 * context passed in.
 */
package com.weldelor.videodownloader.all.video.base;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's entry to Glide.
 */
public class ImageLoader {
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
