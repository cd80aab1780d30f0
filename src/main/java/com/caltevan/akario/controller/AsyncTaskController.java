package com.caltevan.akario.controller;

import android.os.AsyncTask;

/**
 * Starts tasks on the shared thread pool, so a long XMPP or HTTP call does not hold up the
 * others.
 */
public class AsyncTaskController {

    @SafeVarargs
    public static <Params> void startTask(AsyncTask<Params, ?, ?> task, Params... params) {
        if (task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }
}
