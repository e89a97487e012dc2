/*
 * Listens to download tasks and logs their start, failure, finish and removal through AdLogger;
 * progress updates are ignored.
 */
package com.weldelor.videodownloader.all.video.down;

import com.logging.logger.AdLogger;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * The app's own listener on every download task: logs the task's course.
 */
public class DownloadTaskListener extends DownloadListener {

    public DownloadTaskListener() {
        // One fixed tag, so registering again replaces this listener rather than adding one.
        super(DownloadTaskListener.class.getName());
    }

    @Override
    public void onStart(Progress progress) {
        AdLogger.log("download start ", progress.url);
    }

    @Override
    public void onProgress(Progress progress) {
        // The list rows show progress; nothing to do here.
    }

    @Override
    public void onError(Progress progress) {
        // The Throwable overload logs the failure at error level, with its stack trace.
        AdLogger.log(progress.exception);
    }

    @Override
    public void onFinish(File file, Progress progress) {
        // The file goes through AdLogger's array formatting, giving "download finish [/x/v.mp4]".
        AdLogger.log("download finish ", file);
    }

    @Override
    public void onRemove(Progress progress) {
        AdLogger.log("download removed ", progress.url);
    }
}
