/*
 * Runs one HTTP download in an AsyncTask and saves the body in the app's download folder,
 * reporting to a DownloadInterface. The start is announced on the main thread. The bytes are
 * copied and whole-percent progress is published in the background. The path, plus a decoded
 * Bitmap for pictures, then goes back on the main thread. The bitmap field carries that picture
 * from the background step to the main thread.
 */
package com.tordabex.sandbox.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.caltevan.network.volley.BstXMPPApp;
import com.caltevan.utils.MLog;
import com.tordabex.sandbox.callbacks.DownloadInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files over HTTP into the app's download folder.
 */
public class DownloadController {

    private static final String TAG = DownloadController.class.getSimpleName();

    /**
     * Downloads the url given to execute() to "<fileName><ext>" (ext with or without its dot),
     * reporting start, percentage and the end to the DownloadInterface on the main thread. The
     * end is the file's path, or null on failure; pictures (.jpg, .jpeg, .png) also come back
     * decoded as a Bitmap, null on failure. A cancelled download reports nothing more and leaves
     * no file.
     */
    public static class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

        private final DownloadInterface downloadInterface;
        private final String fileName;
        private final boolean isPicture;
        private Bitmap bitmap;

        public DownloadFileFromURL(DownloadInterface downloadInterface, String fileName, String ext) {
            this.downloadInterface = downloadInterface;
            // Adds the dot when it is missing, so "apk" and ".apk" both give ".apk". A null or
            // empty ext leaves fileName as given.
            String suffix = ext == null || ext.isEmpty() || ext.startsWith(".") ? ext : "." + ext;
            this.fileName = fileName + (suffix == null ? "" : suffix);
            String lower = this.fileName.toLowerCase();
            isPicture = lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png");
        }

        @Override
        protected void onPreExecute() {
            downloadInterface.onDownloadStarted();
        }

        @Override
        protected String doInBackground(String... urls) {
            // Without a URL nothing is fetched, and the listener just gets a null path.
            if (urls == null || urls.length == 0 || urls[0] == null) {
                return null;
            }
            File file = null;
            HttpURLConnection connection = null;
            try {
                file = new File(getFolder(), fileName);
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                // Any status outside 200–299 counts as failure (404 / 100 is 4), and this happens
                // before any file is opened.
                if (connection.getResponseCode() / 100 != 2) {
                    return null;
                }
                // The length is -1 when the server sends none. Percent then stays at 0 and no
                // progress is ever published.
                long total = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    int lastPercent = 0;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        // Checked before each write, so a cancel stops the copy within one 8 KB
                        // buffer.
                        if (isCancelled()) {
                            break;
                        }
                        out.write(buffer, 0, read);
                        done += read;
                        // Whole percent of the bytes copied so far, published only when it
                        // changes: 4096 of 16384 bytes gives 25.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            publishProgress(percent);
                        }
                    }
                }
                // The streams are closed by this point, so the partial file can be deleted.
                if (isCancelled()) {
                    file.delete();
                    return null;
                }
                if (isPicture) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                MLog.e(TAG, e);
                if (file != null) {
                    file.delete();
                }
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Percentages arrive rising from 1, and they can pass 100 if more bytes come than the
            // stated length.
            downloadInterface.onDownloading(values[0]);
        }

        @Override
        protected void onPostExecute(String path) {
            downloadInterface.onDownloadFinish(path);
            // Picture downloads get a second callback with the Bitmap, after the one with the
            // path.
            if (isPicture) {
                downloadInterface.onDownloadFinish(bitmap);
            }
        }

        // external app storage where there is one, so an installer can read the APK
        private static File getFolder() {
            Context context = BstXMPPApp.getInstance();
            // This is null when external storage is unavailable, and the internal files folder is
            // used instead.
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (folder == null) {
                folder = context.getFilesDir();
            }
            folder.mkdirs();
            return folder;
        }
    }
}
