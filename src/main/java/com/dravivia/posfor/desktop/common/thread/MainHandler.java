/*
 * Static helpers that post a runnable to the main thread, post one after a delay, or remove
 * pending ones from TaskRunner's main handler.
 */
package com.dravivia.posfor.desktop.common.thread;

import com.dravivia.posfor.desktop.common.TaskRunner;

/**
 * 主线程执行任务
 */
public class MainHandler {

    public static void runOnUiThread(Runnable runnable) {
        TaskRunner.executeInMainThread(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        TaskRunner.executeDelayedInMainThread(runnable, delayMillis);
    }

    public static void removeCallback(Runnable runnable) {
        TaskRunner.mainHandler.removeCallbacks(runnable);
    }
}
