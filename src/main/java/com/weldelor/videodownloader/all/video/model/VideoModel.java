/*
 * Serializable description of one downloadable video, used by the list rows and DownloadManager.
 * It is built either from a direct URL, where a file name guessed from the URL is appended to the
 * title, or from a JSON object whose keys come from LookupKeys.decode. Fields start as empty
 * strings or zero, though constructors may store null arguments.
 */
package com.weldelor.videodownloader.all.video.model;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import com.weldelor.videodownloader.all.video.utils.LookupKeys;
import com.weldelor.videodownloader.all.video.utils.TitleCleaner;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoModel implements Serializable {
    public String downUrl = "";
    public String name = "";
    public String iconUrl = "";
    public String nativePath = "";
    public String siteUrl = "";
    public int priority = 0;
    public String quality = "";
    public String ext = "";
    public long size = 0;
    public String filePath = "";
    public boolean bigest;

    public VideoModel() {
    }

    /**
     * quality is fixed to "X". A title "Clip" with a URL whose guessed name is "a.mp4" gives
     * "Clip_a.mp4"; an empty title leaves name as that empty title.
     */
    public VideoModel(String videoUrl, String siteUrl, String title, String ext, int size) {

        this.downUrl = videoUrl;
        this.siteUrl = siteUrl;
        this.name = title;
        this.ext = ext;
        this.size = size;
        this.quality = "X";
        String fileName = URLUtil.guessFileName(videoUrl, "Media", MimeTypeMap.getFileExtensionFromUrl(videoUrl));
        if (!TextUtils.isEmpty(title)) {
            this.name = title + "_" + fileName;
        }

    }

    public VideoModel(String videoUrl, String siteUrl, String title, String ext, String quality) {


        this.downUrl = videoUrl;
        this.siteUrl = siteUrl;
        this.name = title;
        this.ext = ext;
        this.quality = quality;
        String fileName = URLUtil.guessFileName(videoUrl, "Media", MimeTypeMap.getFileExtensionFromUrl(videoUrl));
        // name was just set to title, so this behaves like the title check in the other
        // constructor.
        if (!TextUtils.isEmpty(name)) {
            this.name = title + "_" + fileName;
        }
    }

    /**
     * The opt getters yield an empty string or zero for absent keys; siteUrl, priority and bigest
     * keep their defaults here.
     */
    public VideoModel(JSONObject info) {
        this.name = (TitleCleaner.clean(info.optString(LookupKeys.decode("atitlena!?me"))));
        this.downUrl = (info.optString(LookupKeys.decode("aacamcadd!?ress")));
        this.iconUrl = (info.optString(LookupKeys.decode("imageopic!?")));
        this.size = (info.optLong(LookupKeys.decode("aicliss!?")));
        this.quality = (info.optString(LookupKeys.decode("aaacccf!?")));
        this.ext = (info.optString(LookupKeys.decode("koaiclt!?")));
    }
}
