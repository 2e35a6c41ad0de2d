/*
 * Runs Runnables on the main thread through one shared Handler, either immediately, posted, or
 * delayed. Pending tasks can be cancelled.
 */
package com.selviro.ai.util;

import android.os.Handler;
import android.os.Looper;

public class HandlerUtil {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The holder class is initialised on first access, which gives lazy, thread-safe creation of
     * the singleton.
     */
    private static class Holder {
        private static final HandlerUtil INSTANCE = new HandlerUtil();
    }

    public static HandlerUtil getInstance() {
        return Holder.INSTANCE;
    }

    /** Runs at once when already on the main thread, else posts it there. */
    public void runTaskOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * This always posts, even when called on the main thread.
     */
    public void runDelayTaskOnMainThread(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    /**
     * Removal matches the same Runnable instance, so callers must keep the reference they posted.
     */
    public void removeTaskOnMainThread(Runnable task) {
        mainHandler.removeCallbacks(task);
    }
}
