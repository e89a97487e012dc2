/*
 * Finds quoted media links in a fetched page and reports each once under the page's own address,
 * with its extension as format and a height from qualityOf.
 */
package com.weldelor.videodownloader.all.video.config;

import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;
import com.weldelor.videodownloader.all.video.utils.googlereg.PatternMatchResult;

import java.util.List;

/**
 * Reports the media links of a page: quoted http(s) addresses ending in .mp4 or .m3u8 (a query may
 * follow), in HTML or in JSON with escaped slashes.
 */
public class FifthSiteExtractor extends BaseExtractor {

    @Override
    public void extract(String url, String title, ResultCallback callback) {
        super.extract(url, title, callback);
        fetch(url, url, title, callback);
    }

    @Override
    protected void parse(String url, String title, String body, List<VideoModel> models) throws Exception {
        PatternMatchResult m = Pattern.compile("(?i)[\"'](https?://[^\"'\\s<>]+?\\.(mp4|m3u8)(?:\\?[^\"'\\s<>]*)?)[\"']")
                .matcher(body.replace("\\/", "/"));
        while (m.find()) {
            String link = m.group(1);
            addOnce(models, new VideoModel(link, url, title, m.group(2).toLowerCase(), qualityOf(link)));
        }
    }
}
