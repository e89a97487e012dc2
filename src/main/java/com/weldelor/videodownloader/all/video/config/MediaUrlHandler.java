/*
 * Checks one resource a page loads and, when it looks like a video, posts it as a one-item list to
 * the browser fragment for that page.
 */
package com.weldelor.videodownloader.all.video.config;

import android.webkit.MimeTypeMap;

import com.lzy.okgo.utils.HttpUtils;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.model.VideoModel;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Looks at a resource a page loads: a video (an extension of a video/ MIME type, or m3u8) is handed
 * to the browser fragment as one of the page's videos.
 */
public class MediaUrlHandler {

    public void handleUrl(final AgentWebFragment fragment, final String pageUrl, String resourceUrl, String title) {
        // getFileExtensionFromUrl yields "" for an address without an extension, which maps to no
        // MIME type and so returns at the next check.
        String ext = MimeTypeMap.getFileExtensionFromUrl(resourceUrl).toLowerCase();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // m3u8 passes by its extension alone, whatever MIME type the map gives it; ".mp4" passes
        // through "video/mp4".
        if (!"m3u8".equals(ext) && (mime == null || !mime.startsWith("video/"))) {
            return;
        }
        final CopyOnWriteArrayList<VideoModel> videos = new CopyOnWriteArrayList<>();
        videos.add(new VideoModel(resourceUrl, pageUrl, title, ext, 0));
        // addVideos always runs on the UI thread, whichever thread calls handleUrl.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.addVideos(pageUrl, videos);
            }
        });
    }
}
