/*
 * A lazily created singleton that queues a VideoModel with OkDownload. It builds a GET request for
 * the model's download URL with the web view's cookies and saves the task. It names the file from
 * a hash of name plus quality and starts it; the one-argument overload registers no listener.
 */
package com.weldelor.videodownloader.all.video.down;

import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.weldelor.videodownloader.all.video.Fragment.AgentWebFragment;
import com.weldelor.videodownloader.all.video.model.VideoModel;
import com.weldelor.videodownloader.all.video.utils.Md5Utils;

/**
 * 下载中心,管理所有的下载
 */
public class DownloadManager {


    private static DownloadManager instance;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {

    }


    public void download(VideoModel model, DownloadListener listener) {
        // A non-empty ext gets a leading dot, so "mp4" becomes ".mp4"; an empty ext leaves the
        // hashed name bare.
        String ext = TextUtils.isEmpty(model.ext) ? "" : ("." + model.ext);
        GetRequest request = OkGo.get(model.downUrl);
        request.headers("Cookie", AgentWebFragment.cookies);
        // The download URL is the task tag, and the file name depends only on name and quality, so
        // models that repeat these share a tag or file name.
        OkDownload.request(model.downUrl, request)
                .priority(model.priority)
                .extra1(model)
                .save()
                .fileName(Md5Utils.md5(model.name + model.quality) + ext.trim())
                .register(listener)
                .start();

    }
    public void download(VideoModel model) {
        download(model,null);
    }


}
