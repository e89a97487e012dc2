// Part of the small working OkGo/OkServer replacement: the state of one download, as the list and the database hold it.
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0, WAITING = 1, LOADING = 2, PAUSE = 3, ERROR = 4, FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize;
    public long currentSize;
    /** Bytes per second while loading. */
    public long speed;
    public volatile int status;
    public int priority;
    /**
     * Only extra1 is kept; the library's Progress also carries extra2, extra3, the request and a
     * date.
     */
    public Serializable extra1;
    public Throwable exception;
}
