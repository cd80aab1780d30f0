/*
 * Starts a background username lookup and declares the listener interfaces used by HTTP callers.
 * getVersionUsernameByID first checks connectivity through checkIsNetWork. When the device is
 * offline, the listener gets onCancel, a short toast is shown and no task starts. Otherwise a
 * RequestUsernameByIDTask is built with the listener and the id, then executed through the NBS
 * instrumentation wrapper.
 */
package com.caltevan.akario.http;

import android.content.Context;

import com.caltevan.R;
import com.caltevan.akario.asynctasks.RequestUsernameByIDTask;
import com.caltevan.utils.ToastUtil;
import com.caltevan.utils.Utils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;

public class AsyncRequestRunner {
    public static final String SESSION_ID_ERROR = "Invalid Session ID";

    public interface RequestListener {
        public void onSuccess(HttpResponse response, File dst);
        public void onError(Exception e);
    }

    public interface AsyncRequestListener {
        public void onSuccess(String result);
        public void onError(String errorCode, String errorString);
        public void onCancel();
    }

    public interface WriteListener {
    	public void onWriteProgress(int n, int total);
    }

    public static void getVersionUsernameByID(String externalID,
            AsyncRequestListener requestListener, Context context) {
        if(!checkIsNetWork(context,requestListener)){
            return;
        }
        RequestUsernameByIDTask getVersionUsernameTask = new RequestUsernameByIDTask(requestListener,externalID);
        // Executed with no parameters, because the id and listener are passed in through the
        // task's constructor.
        NBSAsyncTaskInstrumentation.execute(getVersionUsernameTask,new Void[]{});
    }

    /**
     * Resolves key under the app's internal files directory, creating any missing parent
     * directories and an empty file, and returns the file whether or not it existed. For example,
     * key "a/b.bin" gives filesDir/a/b.bin.
     */
    private static File getDownloadFileDst(Context context, String key) throws IOException {
        File file = new File(context.getFilesDir() + "/" + key);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }

            file.createNewFile();
        }

        return file;
    }

    private static boolean checkIsNetWork(Context context,AsyncRequestListener asyncRequestListener){
        boolean isNetwork = Utils.isNetwork(context);
        if (!isNetwork) {
            // onCancel is called before the toast, so the listener learns of the cancellation even
            // though no task was created.
            asyncRequestListener.onCancel();
            ToastUtil.showToastShort(context, context.getString(R.string.network_unavailable));
        }
        return isNetwork;
    }
}
