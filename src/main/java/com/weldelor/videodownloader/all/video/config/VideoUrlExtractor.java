/*
 * Fetches a page and reports every JSON "video_url" string in it as an mp4 model under the page's
 * address, once per address.
 */
package com.weldelor.videodownloader.all.video.config;

import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;
import com.weldelor.videodownloader.all.video.utils.googlereg.PatternMatchResult;

import org.json.JSONArray;

import java.util.List;

/**
 * Reports the page's "video_url":"..." values (JSON strings) as mp4 videos.
 */
public class VideoUrlExtractor extends BaseExtractor {

    @Override
    public void extract(String url, String title, ResultCallback callback) {
        super.extract(url, title, callback);
        fetch(url, url, title, callback);
    }

    @Override
    protected void parse(String url, String title, String body, List<VideoModel> models) throws Exception {
        // The group accepts escaped characters, so a value holding \" still ends at its real
        // closing quote; "video_url":"https:\/\/x.y\/a.mp4" captures https:\/\/x.y\/a.mp4.
        PatternMatchResult m = Pattern.compile("\"video_url\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        // A captured value the JSON parser rejects throws JSONException, which ends the loop;
        // fetch still reports the models found before it.
        while (m.find()) {
            // the JSON parser undoes escapes such as \/ and \u0026
            String videoUrl = new JSONArray("[\"" + m.group(1) + "\"]").getString(0);
            addOnce(models, new VideoModel(videoUrl, url, title, "mp4", qualityOf(videoUrl)));
        }
    }
}
