package com.tordabex.sandbox.managers;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs runnables on the main thread after a delay.
 */
public class RunnableManager {

    private static RunnableManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized RunnableManager getInstance() {
        if (instance == null) {
            instance = new RunnableManager();
        }
        return instance;
    }

    /**
     * A runnable still waiting is rescheduled, so calls in quick succession run it once.
     */
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayMillis);
    }
}
