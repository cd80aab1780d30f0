/*
 * Runs one recording session per task on the AsyncTask background thread, and the UI thread stops
 * it by clearing the volatile isRecording flag through setIsRecording. doInBackground sets up and
 * starts a MediaRecorder, checks the flag every POLL_MILLIS until it is cleared or the time limit
 * passes, stops the recorder and returns the file path. It returns null on any exception, and
 * onPostExecute turns either outcome into a message on resultHandler.
 */
package com.caltevan.safetalk.media;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.common.XMPPConstants;
import com.caltevan.utils.ToastUtil;

import java.io.File;

/**
 * Push-to-talk recording: records from the microphone to a file until setIsRecording(false) or
 * the maximum duration. Param: the file name prefix. The handler gets CMD_AUDIO_RECORD_RESULT
 * with the file path, or CHAT_AUDIO_RECORD_ERROR after a failure toast.
 */
public class AudioRecordTask extends AsyncTask<Object, Void, String> {

    private static final String FILE_EXTENSION = ".m4a";
    private static final long POLL_MILLIS = 100;

    private final Context context;
    private final Handler resultHandler;
    private final int failMsgRes;
    /**
     * volatile because it is written on the UI thread and read by the polling loop on the
     * background thread.
     */
    private volatile boolean isRecording = false;

    public AudioRecordTask(Context context, Handler resultHandler, int failMsgRes) {
        // Keeping only the application context means the task does not hold on to the activity
        // that started it.
        this.context = context.getApplicationContext();
        this.resultHandler = resultHandler;
        this.failMsgRes = failMsgRes;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setIsRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    @Override
    protected String doInBackground(Object... params) {
        File file = new File(context.getCacheDir(), params[0] + FILE_EXTENSION);
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: the source, then the format, then the encoder and
            // output file, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            isRecording = true;
            // The deadline is fixed once, after start. MEDIA_MAX_DURATION is multiplied by 1000 to
            // give milliseconds, so it is treated as seconds.
            long end = System.currentTimeMillis() + XMPPConstants.MEDIA_MAX_DURATION * 1000;
            while (isRecording && System.currentTimeMillis() < end) {
                Thread.sleep(POLL_MILLIS);
            }
            isRecording = false;
            // stop throws when too little audio was captured; that lands in the catch below and is
            // reported as a failure.
            recorder.stop();
            return file.getAbsolutePath();
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
            isRecording = false;
            return null;
        } finally {
            // release runs on both success and failure, so the recorder is freed on every path.
            recorder.release();
        }
    }

    @Override
    protected void onPostExecute(String path) {
        // Runs on the UI thread, which is why the toast can be shown here. A null path means
        // doInBackground caught an exception.
        if (path == null) {
            ToastUtil.showToastShort(context, failMsgRes);
            resultHandler.sendMessage(Message.obtain(resultHandler, XMPPConstants.CHAT_AUDIO_RECORD_ERROR));
        } else {
            resultHandler.sendMessage(Message.obtain(resultHandler, XMPPConstants.CMD_AUDIO_RECORD_RESULT, path));
        }
    }
}
