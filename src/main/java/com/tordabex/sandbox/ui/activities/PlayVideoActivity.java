/*
 * Plays one video in a VideoView with standard media controls. It picks a local file when that
 * file exists, otherwise a remote address, and closes the screen when neither is usable. The views
 * are looked up in findViews and the prepare and error listeners are set in setupListeners, so
 * both must have run before onCreate reaches the playback calls. A loading indicator stays up
 * until playback is prepared or fails, and the video pauses whenever the screen leaves the
 * foreground.
 */
package com.tordabex.sandbox.ui.activities;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.caltevan.utils.ToastUtil;
import com.tordabex.sandbox.R;

import java.io.File;

/**
 * Plays a video: the local copy (extra "param_path") when it is on this device, else the
 * download (extra "param_url").
 */
public class PlayVideoActivity extends BaseActivity {

    private VideoView vv_video;
    private ProgressBar pb_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String path = getIntent().getStringExtra("param_path");
        String url = getIntent().getStringExtra("param_url");
        Uri uri = null;
        // The local path wins only if the file is really there: a path to a deleted file falls
        // through to the URL, and a blank path is skipped the same way.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            uri = Uri.fromFile(new File(path));
        } else if (!TextUtils.isEmpty(url)) {
            uri = Uri.parse(url);
        }
        // With neither source the screen closes before touching the player, so no empty video is
        // started.
        if (uri == null) {
            finish();
            return;
        }
        vv_video.setMediaController(new MediaController(this));
        vv_video.setVideoURI(uri);
        vv_video.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_play_video;
    }

    @Override
    protected void findViews() {
        super.findViews();
        vv_video = (VideoView) findViewById(R.id.vv_video);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    protected void setupListeners() {
        vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation means the stream is ready to play, so the loading indicator is no
                // longer needed.
                pb_loading.setVisibility(View.GONE);
            }
        });
        vv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                pb_loading.setVisibility(View.GONE);
                ToastUtil.showToastShort(PlayVideoActivity.this, R.string.str_video_play_failed);
                // Returning true marks the error as handled, so VideoView does not raise its own
                // error dialog on top of the toast.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        vv_video.pause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes this screen the same way back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
