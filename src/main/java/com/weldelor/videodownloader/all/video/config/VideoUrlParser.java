/*
 * Fetches a web page, pulls the media list out of its embedded JSON and reports one VideoModel per
 * entry to the caller's ResultCallback. extract records each URL it has been asked about, then
 * issues an asynchronous OkGo GET. The callback fires once per request: on success with a list
 * that may be empty, or on an HTTP error with null. A URL already in requestedUrls returns at once
 * without any request or callback.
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoUrlParser extends BaseExtractor {

    /**
     * Group 1 holds the text between the opening "[{" and a closing "}]," of the mediaDefinitions
     * array. The brackets themselves are outside the group.
     */
    private String mediaPattern = "\"mediaDefinitions\":\\[\\{(.*)\\}\\],";
    /**
     * Holds every URL passed to extract and is never pruned, so each URL is fetched at most once
     * per parser instance.
     */
    ArrayList requestedUrls = new ArrayList();

    @Override
    public void extract(final String url, final String title, final ResultCallback callback) {
        super.extract(url, title, callback);
        if (requestedUrls.contains(url)) {
            return;
        }
        requestedUrls.add(url);
        // Tags the request with its URL so OkGo can address it by that tag.
        OkGo.<String>get(url).tag(url).execute(new StringCallback() {
            @Override
            public final void onSuccess(Response<String> response) {

                // Created before parsing so the finally block always has a list to deliver, even
                // when parsing throws partway through.
                CopyOnWriteArrayList<VideoModel> models = new CopyOnWriteArrayList<VideoModel>();
                try {
                    String str = response.body();
                    if (!TextUtils.isEmpty(str)) {
                        PatternMatchResult m = Pattern.compile(VideoUrlParser.this.mediaPattern)
                                .matcher(str);
                        if (m.find()) {
                            // Puts back the "[{" and "}]" the pattern consumed so the captured
                            // text parses as a JSON array of objects.
                            String jsonStr = "[{" + m.group(1) + "}]";
                            JSONArray slices = new JSONArray(jsonStr);
                            if (slices != null) {
                                for (int i = 0; i < slices.length(); i++) {
                                    JSONObject sliceJson = slices.optJSONObject(i);
                                    // An element that is not an object makes sliceJson null and
                                    // throws here. The catch logs it, and the models built so far
                                    // are still delivered.
                                    models.add(new VideoModel(sliceJson.optString("videoUrl"), url, title,
                                            sliceJson.optString("format"),
                                            sliceJson.optString("quality")));
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    AdLogger.log(e);

                } finally {
                    // Runs on every success path, so an empty body or no regex match reports an
                    // empty list rather than null.
                    callback.onResult(url, models);
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A null list here, against the empty list from onSuccess, lets the caller tell a
                // failed request from a page with no media.
                callback.onResult(url,null);
            }
        });
    }
}
