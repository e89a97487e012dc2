/*
 * Extends the base handler so that a vimeo page's player config request is fetched and its
 * progressive files are added as that page's videos; every other resource goes through the base
 * video check.
 */
package com.weldelor.videodownloader.all.video.config;

import com.logging.logger.AdLogger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * MediaUrlHandler for vimeo pages: a player config resource (/video/<digits>/config) is fetched and
 * its progressive files become the page's videos.
 */
public class VimeoPlayerHandler extends MediaUrlHandler {

    @Override
    public void handleUrl(final AgentWebFragment fragment, final String pageUrl, String resourceUrl, final String title) {
        if (!Pattern.compile("/video/[0-9]+/config").matcher(resourceUrl).find()) {
            super.handleUrl(fragment, pageUrl, resourceUrl, title);
            return;
        }
        // Only success is handled, so a failed config request adds nothing to the fragment.
        OkGo.<String>get(resourceUrl).tag(resourceUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                CopyOnWriteArrayList<VideoModel> videos = new CopyOnWriteArrayList<>();
                try {
                    // Models are filed under the page address, unlike VimeoExtractor, which
                    // reports them under the player address.
                    VimeoExtractor.readProgressive(response.body(), pageUrl, title, videos);
                } catch (Throwable e) {
                    AdLogger.log(e);
                }
                // A config that throws part way still adds the files read before the exception; an
                // empty result is not sent.
                if (videos.size() > 0) {
                    fragment.addVideos(pageUrl, videos);
                }
            }
        });
    }
}
