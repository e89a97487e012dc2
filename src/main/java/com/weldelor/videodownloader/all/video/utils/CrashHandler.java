/*
 * Provides one lazily built uncaught-exception handler through a synchronized getInstance; the
 * private constructor keeps every caller on that instance.
 */
package com.weldelor.videodownloader.all.video.utils;

import com.logging.logger.AdLogger;

/**
 * Logs an uncaught throwable and hands it on to the handler that was the default when this one
 * was created.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    /**
     * Captured at construction, so a handler set as default after the first getInstance call is
     * not the one chained to.
     */
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private CrashHandler() {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AdLogger.log(e);
        // With no earlier default handler, the throwable is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
