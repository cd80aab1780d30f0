/*
 * Download callbacks: started, integer percent progress, then finish with a Bitmap or a file path.
 */
package com.tordabex.sandbox.callbacks;

import android.graphics.Bitmap;

public interface DownloadInterface {
    void onDownloading(int percent);

    void onDownloadFinish(Bitmap bitmap);

    void onDownloadFinish(String filePath);

    void onDownloadStarted();
}
