/*
 * Finds a page's videos in two requests: extract fetches the vimeo.com page itself, configUrl
 * pulls the player config address out of it, and fetch requests that config, whose progressive
 * files readProgressive turns into models. readProgressive is static so VimeoPlayerHandler reads
 * configs the same way.
 */
package com.weldelor.videodownloader.all.video.config;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.logging.logger.AdLogger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;
import com.weldelor.videodownloader.all.video.utils.googlereg.PatternMatchResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A vimeo.com/<digits> page names its player config (a "config_url" value or an address with
 * /video/<digits>/config); the config's progressive files are reported under the player address
 * https://player.vimeo.com/video/<digits>.
 */
public class VimeoExtractor extends BaseExtractor {

    @Override
    public void extract(final String url, final String title, final ResultCallback callback) {
        super.extract(url, title, callback);
        if (!firstRequest(url)) {
            return;
        }
        OkGo.<String>get(url).tag(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String config = null;
                try {
                    config = configUrl(response.body());
                } catch (Throwable e) {
                    AdLogger.log(e);
                }
                // A page with no config address, or one that configUrl threw on, is answered with
                // an empty list under the page address.
                if (config == null) {
                    callback.onResult(url, new CopyOnWriteArrayList<VideoModel>());
                    return;
                }
                PatternMatchResult id = Pattern.compile("/vimeo.com/([0-9]+)").matcher(url);
                // Results arrive under the player address, not the page address; if this instance
                // requested the config address before, fetch returns and the callback is never
                // answered.
                fetch(config, "https://player.vimeo.com/video/" + (id.find() ? id.group(1) : ""), title, callback);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onResult(url, null);
            }
        });
    }

    @Override
    protected void parse(String url, String title, String body, List<VideoModel> models) throws Exception {
        readProgressive(body, url, title, models);
    }

    // the player config address the page names, or null
    static String configUrl(String page) {
        if (TextUtils.isEmpty(page)) {
            return null;
        }
        page = page.replace("\\/", "/").replace("&amp;", "&");
        PatternMatchResult m = Pattern.compile("\"config_url\"\\s*:\\s*\"([^\"]+)\"").matcher(page);
        if (m.find()) {
            return m.group(1);
        }
        // Without a config_url key, the first address containing /video/<digits>/config is taken
        // whole.
        m = Pattern.compile("https?://[^\"'\\s<>]*/video/[0-9]+/config[^\"'\\s<>]*").matcher(page);
        return m.find() ? m.group() : null;
    }

    /** Adds the request.files.progressive[] entries {url, quality, mime} of a player config. */
    static void readProgressive(String config, String siteUrl, String title, List<VideoModel> models) throws Exception {
        // A missing request, files or progressive key throws JSONException before anything is
        // added; a file without url throws after the earlier files have been added.
        JSONArray files = new JSONObject(config).getJSONObject("request").getJSONObject("files")
                .getJSONArray("progressive");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            String videoUrl = file.getString("url");
            String mime = file.optString("mime");
            // A mime of "video/mp4" gives "mp4"; with no mime the address's extension is used, an
            // empty result becomes mp4 below, and a missing quality becomes "...".
            String ext = mime.contains("/") ? mime.substring(mime.indexOf('/') + 1)
                    : MimeTypeMap.getFileExtensionFromUrl(videoUrl);
            addOnce(models, new VideoModel(videoUrl, siteUrl, title, TextUtils.isEmpty(ext) ? "mp4" : ext,
                    file.optString("quality", "...")));
        }
    }
}
