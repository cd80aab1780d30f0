package com.caltevan.akario.asynctasks;

/**
 * Told when an XMPP task has its answer (success, error or timeout of its IQ).
 */
public interface AsyncTaskCompleteCallBackListener {

    void onAsyncTaskComplete(XMPPAsyncTask<?, ?, ?> task);
}
