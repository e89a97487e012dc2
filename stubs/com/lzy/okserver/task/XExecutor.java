// Part of the small working OkServer replacement: the download thread pool, which tells its listeners when no task is left.
package com.lzy.okserver.task;

import com.lzy.okgo.utils.HttpUtils;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class XExecutor extends ThreadPoolExecutor {
    private final List<OnAllTaskEndListener> endListeners = new CopyOnWriteArrayList<>();

    /** Only corePoolSize threads run (the queue is unbounded), so setCorePoolSize sets how many download at once. */
    public XExecutor(int corePoolSize, BlockingQueue<Runnable> queue) {
        super(corePoolSize, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, queue, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "OkDownload");
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void addOnAllTaskEndListener(OnAllTaskEndListener listener) {
        endListeners.add(listener);
    }

    public void removeOnAllTaskEndListener(OnAllTaskEndListener listener) {
        endListeners.remove(listener);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        // the finishing worker still counts as active here
        if (getActiveCount() <= 1 && getQueue().isEmpty()) {
            HttpUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (OnAllTaskEndListener listener : endListeners) {
                        listener.onAllTaskEnd();
                    }
                }
            });
        }
    }

    public interface OnAllTaskEndListener {
        void onAllTaskEnd();
    }
}
