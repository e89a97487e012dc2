// A small working replacement for OkServer's OkDownload, written from the app's callers: the tasks, their folder and thread pool.
package com.lzy.okserver;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

public class OkDownload {
    private static OkDownload instance;
    private final Context context;
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    // waiting tasks start in order of priority, highest first
    private final XExecutor threadPool = new XExecutor(3, new PriorityBlockingQueue<Runnable>(11,
            new Comparator<Runnable>() {
                @Override
                public int compare(Runnable a, Runnable b) {
                    return Integer.compare(((DownloadTask) b).progress.priority, ((DownloadTask) a).progress.priority);
                }
            }));
    /**
     * The folder is null until setFolder is called, while the library starts with a download
     * folder on external storage.
     */
    private String folder;

    private OkDownload(Context context) {
        this.context = context;
    }

    /** One manager per Application that OkGo was initialised with. */
    public static synchronized OkDownload getInstance() {
        Context context = OkGo.getInstance().getContext();
        // A different Context gets a new manager with an empty task map, while the library keeps
        // one OkDownload for the whole process.
        if (instance == null || instance.context != context) {
            instance = new OkDownload(context);
        }
        return instance;
    }

    /** The task under this tag, or a new one (status NONE) for the request. */
    public static DownloadTask request(String tag, GetRequest<?> request) {
        OkDownload okDownload = getInstance();
        DownloadTask task = okDownload.taskMap.get(tag);
        if (task == null) {
            Progress progress = new Progress();
            progress.tag = tag;
            progress.url = request.getUrl();
            progress.folder = okDownload.folder;
            task = new DownloadTask(progress, request);
            okDownload.taskMap.put(tag, task);
        }
        return task;
    }

    /** Tasks for stored records, not started; one that was running when the app ended comes back paused. */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        Map<String, DownloadTask> taskMap = getInstance().taskMap;
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = taskMap.get(progress.tag);
            if (task == null) {
                if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
                    progress.status = Progress.PAUSE;
                }
                task = new DownloadTask(progress, OkGo.<Object>get(progress.url)).save();
                taskMap.put(progress.tag, task);
            }
            tasks.add(task);
        }
        return tasks;
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public void startAll() {
        for (DownloadTask task : taskMap.values()) {
            task.start();
        }
    }

    public void pauseAll() {
        for (DownloadTask task : taskMap.values()) {
            task.pause();
        }
    }

    /** Removes every task and its record; the files stay. */
    public void removeAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.remove(false);
        }
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }
}
