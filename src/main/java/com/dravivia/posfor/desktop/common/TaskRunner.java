/*
 * Runs work off the main thread on one shared fixed pool sized to the CPU count, or on the main
 * thread through a shared main-looper Handler. await wraps a Future in an AsyncValue, whose
 * getters print any failure and return null. An instance wraps its own main-looper Handler. When
 * built without a callback, the instance handles that Handler's messages itself and forwards them
 * to whatever callback setCallback last stored.
 */
package com.dravivia.posfor.desktop.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * 异步任务执行类
 */
public class TaskRunner implements Handler.Callback {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final int threads = Runtime.getRuntime().availableProcessors();
    /**
     * The pool is created once at class load, sized to the processor count at that moment, and
     * shared by every async and await call.
     */
    private static final ExecutorService service = Executors.newFixedThreadPool(threads);

    private Handler.Callback callback;
    private final Handler uiMainHandler;

    /**
     * A non-null callback goes straight into the Handler and is not stored in the field, so a
     * later setCallback does not change how that Handler's messages are handled.
     */
    private TaskRunner(Handler.Callback callback) {
        Looper looper = Looper.getMainLooper();
        if (callback == null) {
            callback = this;
        }
        this.uiMainHandler = new Handler(looper, callback);
    }


    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static TaskRunner build() {
        return new TaskRunner(null);
    }

    public static TaskRunner build(Handler.Callback callback) {
        return new TaskRunner(callback);
    }

    /**
     * On the main thread the runnable finishes before this method returns; from any other thread
     * it is only queued.
     */
    public static void executeInMainThread (Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else  {
            mainHandler.post(runnable);
        }
    }

    /**
     * This always posts, even from the main thread, so the runnable never runs inline.
     */
    public static void executeDelayedInMainThread (Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void async(Runnable runnable) {
        service.execute(runnable);
    }

    public static <T> AsyncValue<T> await(Callable<T> callable) {
        final Future<T> future = service.submit(callable);
        return new AsyncValue<>(future);
    }

    public static class AsyncValue<V> {

        private final Future<V> future;

        private AsyncValue(Future<V> future) {
            this.future = future;
        }

        /**
         * Blocks until the task ends. Interruption, or an exception from the callable, is printed
         * and turns into null, which looks the same as a callable that returned null.
         */
        public V get() {
            try {
                return future.get();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The timeout is in milliseconds. When it expires this returns null, but the task is not
         * cancelled and keeps running on the pool.
         */
        public V get(long timeout) {
            try {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    public Handler uiMainHandler() {
        return uiMainHandler;
    }

    public TaskRunner setCallback(Handler.Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Returning true marks every message as handled, whether or not a callback is set.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }

        return true;
    }


    /**
     * An interruption is printed and swallowed, and the thread's interrupt status stays cleared
     * after the exception.
     */
    public static void sleep(long timeMillis) {
        try {
            Thread.sleep(timeMillis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
