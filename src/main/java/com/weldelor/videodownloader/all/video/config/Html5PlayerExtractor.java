/*
 * Fetches a page, scans every video and source tag, and turns each usable src into a model whose
 * format comes from the type attribute or the address, and whose quality comes from label, res,
 * size or qualityOf, in that order.
 */
package com.weldelor.videodownloader.all.video.config;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.googlereg.Pattern;
import com.weldelor.videodownloader.all.video.utils.googlereg.PatternMatchResult;

import java.net.URL;
import java.util.List;

/**
 * Reports a page's HTML5 video sources: {@code <video src>} and {@code <source src type label>}.
 */
public class Html5PlayerExtractor extends BaseExtractor {

    @Override
    public void extract(String url, String title, ResultCallback callback) {
        super.extract(url, title, callback);
        fetch(url, url, title, callback);
    }

    @Override
    protected void parse(String url, String title, String body, List<VideoModel> models) throws Exception {
        PatternMatchResult tags = Pattern.compile("(?i)<(?:video|source)\\b[^>]*>").matcher(body);
        while (tags.find()) {
            String tag = tags.group();
            String src = attr(tag, "src");
            // blob: addresses exist only inside the page's own player, so they are skipped; an
            // address new URL cannot resolve throws, which ends the scan with the models found so
            // far.
            if (TextUtils.isEmpty(src) || src.startsWith("blob:")) {
                continue;
            }
            // relative sources are resolved against the page
            src = new URL(new URL(url), src.replace("&amp;", "&")).toString();
            String type = attr(tag, "type");
            // With no type, the address's extension is used; a type naming mpegurl gives m3u8;
            // otherwise the text after the slash is used, so "video/webm" gives "webm", and a type
            // without a slash is kept whole because indexOf yields -1.
            String format = TextUtils.isEmpty(type) ? MimeTypeMap.getFileExtensionFromUrl(src)
                    : type.toLowerCase().contains("mpegurl") ? "m3u8" : type.substring(type.indexOf('/') + 1);
            String quality = attr(tag, "label");
            if (TextUtils.isEmpty(quality)) {
                quality = attr(tag, "res");
            }
            if (TextUtils.isEmpty(quality)) {
                quality = attr(tag, "size");
            }
            addOnce(models, new VideoModel(src, url, title, TextUtils.isEmpty(format) ? "mp4" : format,
                    TextUtils.isEmpty(quality) ? qualityOf(src) : quality));
        }
    }

    // the value of a quoted attribute of the tag, or null
    private static String attr(String tag, String name) {
        // The name must follow whitespace, so asking for src skips data-src; only quoted values
        // are read, so src=v.mp4 gives null.
        PatternMatchResult m = Pattern.compile("(?i)\\s" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
        return m.find() ? m.group(1).trim() : null;
    }
}
