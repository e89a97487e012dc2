// A small working replacement for OkServer's DownloadTask, written from the app's callers: downloads one file
// into folder/fileName over OkHttp, resumes with a Range header and reports to its listeners on the main thread.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    private static final long PROGRESS_INTERVAL_MS = 300;

    public Progress progress;
    private final GetRequest<?> request;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    /** The running download's call; a worker whose call is no longer this one stops writing. */
    private Call call;

    public DownloadTask(Progress progress, GetRequest<?> request) {
        this.progress = progress;
        this.request = request;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask save() {
        DownloadManager.getInstance().replace(progress);
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        progress.filePath = new File(progress.folder, fileName).getAbsolutePath();
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    /** Queues the task unless it is queued, running, or finished with its file still there. */
    public void start() {
        int status = progress.status;
        if (status == Progress.WAITING || status == Progress.LOADING
                || status == Progress.FINISH && new File(progress.filePath).exists()) {
            return;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        save();
        post(Progress.WAITING, null);
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
            return;
        }
        stop(Progress.PAUSE);
        save();
        post(Progress.PAUSE, null);
    }

    /** Drops the bytes on disk and downloads from zero. */
    public void restart() {
        stop(Progress.NONE);
        new File(progress.filePath).delete();
        progress.currentSize = 0;
        progress.totalSize = 0;
        progress.fraction = 0;
        start();
    }

    /** Takes the task out of OkDownload and the database; deleteFile also deletes the file. */
    public void remove(boolean deleteFile) {
        stop(Progress.NONE);
        OkDownload.getInstance().getTaskMap().remove(progress.tag);
        DownloadManager.getInstance().delete(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        post(Progress.NONE, null);
    }

    private void stop(int status) {
        Call running;
        synchronized (this) {
            running = call;
            call = null;
            progress.status = status;
        }
        OkDownload.getInstance().getThreadPool().remove(this);
        if (running != null) {
            running.cancel();
        }
        progress.speed = 0;
    }

    @Override
    public void run() {
        File file = new File(progress.filePath);
        Call current;
        long from;
        try {
            synchronized (this) {
                if (progress.status != Progress.WAITING) {
                    return;
                }
                from = Math.min(progress.currentSize, file.length()); // the bytes this task saved itself
                Request.Builder builder = request.toRequest().newBuilder();
                if (from > 0) {
                    builder.header("Range", "bytes=" + from + "-");
                }
                current = call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
                progress.status = Progress.LOADING;
            }
        } catch (IllegalArgumentException e) {
            fail(null, e);
            return;
        }
        save();
        try (Response response = current.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            boolean append = from > 0 && response.code() == 206; // else the server sent the whole file
            if (!append) {
                from = 0;
            }
            long length = response.body().contentLength();
            progress.currentSize = from;
            progress.totalSize = length < 0 ? -1 : from + length;
            setFraction();
            post(Progress.LOADING, null);
            file.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                out.getChannel().truncate(from); // a fresh task replaces the file, a resumed one drops unsaved bytes
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastSize = from;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        if (call != current) {
                            return; // paused, restarted or removed
                        }
                        out.write(buffer, 0, n);
                        progress.currentSize += n;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL_MS) {
                        progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                        setFraction();
                        lastTime = now;
                        lastSize = progress.currentSize;
                        post(Progress.LOADING, null);
                    }
                }
            }
            synchronized (this) {
                if (call != current) {
                    return;
                }
                call = null;
                progress.status = Progress.FINISH;
            }
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.speed = 0;
            save();
            post(Progress.FINISH, file);
        } catch (IOException | RuntimeException e) {
            fail(current, e);
        }
    }

    private void setFraction() {
        progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
    }

    /** Status 4 with the exception, unless the task was stopped meanwhile (a cancelled call fails too). */
    private void fail(Call failed, Exception e) {
        synchronized (this) {
            if (call != failed) {
                return;
            }
            call = null;
            progress.status = Progress.ERROR;
        }
        progress.exception = e;
        progress.speed = 0;
        save();
        post(Progress.ERROR, null);
    }

    /** Tells the listeners registered now, on the main thread: WAITING → onStart, ERROR → onError,
     *  FINISH → onFinish, NONE → onRemove, else onProgress. */
    private void post(final int event, final File file) {
        final List<DownloadListener> targets = new ArrayList<>(listeners.values());
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : targets) {
                    switch (event) {
                        case Progress.WAITING:
                            listener.onStart(progress);
                            break;
                        case Progress.ERROR:
                            listener.onError(progress);
                            break;
                        case Progress.FINISH:
                            listener.onFinish(file, progress);
                            break;
                        case Progress.NONE:
                            listener.onRemove(progress);
                            break;
                        default:
                            listener.onProgress(progress);
                    }
                }
            }
        });
    }
}
