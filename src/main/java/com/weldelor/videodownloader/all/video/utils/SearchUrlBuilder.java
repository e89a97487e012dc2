/*
 * Builds a search address from typed words, form-encoding them so that "cat videos" becomes
 * q=cat+videos.
 */
package com.weldelor.videodownloader.all.video.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchUrlBuilder {
    // A web search address for typed words.
    public static String buildSearchUrl(String words) {
        try {
            return "https://www.google.com/search?q=" + URLEncoder.encode(words, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
