/*
 * Base of the page extractors: a subclass's extract logs, then calls fetch, which requests an
 * address at most once per instance, hands a non-empty body to the subclass's parse and answers
 * the callback once per response. qualityOf and addOnce are shared helpers that parse
 * implementations use to label and de-duplicate models.
 */
package com.weldelor.videodownloader.all.video.config;

import android.text.TextUtils;

import com.logging.logger.AdLogger;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;
import com.weldelor.videodownloader.all.video.utils.googlereg.PatternMatchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A site extractor: fetches a page and reports the videos found in it.
 */
public abstract class BaseExtractor {

    public interface ResultCallback {
        /** videos is empty when the page held none and null when the request failed. */
        void onResult(String url, CopyOnWriteArrayList videos);
    }

    /**
     * Addresses this instance has requested; entries are never removed, so an address is fetched
     * again only by a new instance.
     */
    private ArrayList<String> fetchedUrls = new ArrayList<>();

    public void extract(String url, String title, ResultCallback callback) {
        AdLogger.log("extract ", url, title);
    }

    /**
     * Fetches url once per instance and answers callback once per response under reportUrl with
     * what parse makes of the body (null on a failed request).
     */
    protected void fetch(final String url, final String reportUrl, final String title, final ResultCallback callback) {
        // A repeated address returns here without any callback, so the caller gets no answer for
        // it.
        if (!firstRequest(url)) {
            return;
        }
        OkGo.<String>get(url).tag(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The list exists before parse runs, so the finally block always has something to
                // report, even when parse throws part way.
                CopyOnWriteArrayList<VideoModel> models = new CopyOnWriteArrayList<>();
                try {
                    String body = response.body();
                    if (!TextUtils.isEmpty(body)) {
                        parse(reportUrl, title, body, models);
                    }
                } catch (Throwable e) {
                    // Any throwable, including the default parse's UnsupportedOperationException,
                    // is only logged; models added before it are still reported.
                    AdLogger.log(e);
                } finally {
                    callback.onResult(reportUrl, models);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                callback.onResult(reportUrl, null);
            }
        });
    }

    // each url is requested once per instance
    protected boolean firstRequest(String url) {
        // add runs only when the address is absent, and ArrayList.add returns true, so the first
        // call for "a" gives true and every later one false.
        return !fetchedUrls.contains(url) && fetchedUrls.add(url);
    }

    /** Turns a fetched body into models; the extractors that use fetch override it. */
    protected void parse(String url, String title, String body, List<VideoModel> models) throws Exception {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " reads no page");
    }

    /** A height such as 720 in a media address ("clip_720p.mp4" gives "720p"), else "...". */
    static String qualityOf(String mediaUrl) {
        // The leftmost listed height with no digit beside it wins: "v_480/clip_1080p" gives
        // "480p", while "id7201" has digits around 720 and gives "...".
        PatternMatchResult m = Pattern.compile("(?<![0-9])(2160|1440|1080|720|540|480|360|240|144)[pP]?(?![0-9])")
                .matcher(mediaUrl);
        return m.find() ? m.group(1) + "p" : "...";
    }

    /** Adds model unless its address is listed already. */
    static void addOnce(List<VideoModel> models, VideoModel model) {
        // Models count as equal when downUrl matches, so the first one listed keeps its quality
        // and format; listed entries need a non-null downUrl.
        for (VideoModel m : models) {
            if (m.downUrl.equals(model.downUrl)) {
                return;
            }
        }
        models.add(model);
    }
}
