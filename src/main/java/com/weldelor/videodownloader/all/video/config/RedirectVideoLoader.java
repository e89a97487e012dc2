/*
 * Extracts one direct video link from a page by finding its first "/video_redirect/?src=" anchor.
 * extract fetches the page URL once per loader instance and reports exactly one result per request
 * through the ResultCallback: a list with at most one VideoModel on success, or null on a network
 * error. The set of URLs already requested lives in the instance, so a URL is skipped on any later
 * call, even after that first request failed.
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

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class RedirectVideoLoader extends BaseExtractor {
    @Override
    public void extract(final String url, final String title, final ResultCallback callback) {
        // The parent extract runs before the duplicate check, so it still runs for URLs that are
        // then skipped.
        super.extract(url, title, callback);
        // each url is requested only once
        if (requestedUrls.contains(url)) {
            return;
        }
        requestedUrls.add(url);
        // The request is tagged with the page URL, which lets OkGo cancel it by that tag.
        OkGo.<String>get(url)
                .tag(url)
                .execute(new StringCallback() {
                    @Override
                    public final void onSuccess(Response<String> mainResponse) {
                        final CopyOnWriteArrayList<VideoModel> videoModels = new CopyOnWriteArrayList<>();
                        try {
                            String htmlResult = mainResponse.body();
                            if (TextUtils.isEmpty(htmlResult)) {
                                // Returning here still runs the finally block, so the callback
                                // gets an empty list for an empty body.
                                return;
                            }
                                String regular = "href=\"/video_redirect/\\?src=(.*?)\"";
                                PatternMatchResult patternMatchResult = Pattern.compile(regular).matcher(htmlResult);
                                while (patternMatchResult.find()) {
                                    // The captured src value is URL-encoded in the page, so it is
                                    // decoded to get the usable link.
                                    String mLink = URLDecoder.decode(patternMatchResult.group(1), "UTF-8");

                                    // A random suffix from 0 to 99 is appended to the title.
                                    VideoModel videoModel = new VideoModel(mLink, url, title + (new Random().nextInt(100)), "mp4", "...");
                                    videoModels.add(videoModel);
                                    // Only the first match is used, so the list never holds more
                                    // than one model.
                                    break;
                                }

                        } catch (Throwable e) {
                            AdLogger.log(e);
                        } finally {
                            callback.onResult(url, videoModels);
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request is reported as null instead of an empty list, so
                        // callers can tell a network failure from a page with no link.
                        callback.onResult(url, null);
                    }
                });
    }

    /**
     * URLs are added but never removed here, so a URL cannot be retried on the same instance.
     */
    ArrayList requestedUrls = new ArrayList();
}
