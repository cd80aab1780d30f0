/*
 * Plays voice messages through a single static MediaPlayer, with playingSource recording what it
 * plays. openPushToTalk picks the source, stops whatever is playing, and starts an asynchronous
 * prepare whose callback starts playback. Completion or an error releases the player. Every method
 * is synchronized on the class, so the two shared fields change together.
 */
package com.caltevan.akario.controller;

import android.content.Context;
import android.media.MediaPlayer;

import com.caltevan.akario.XMPPServiceController;
import com.caltevan.akario.model.FileModel;
import com.caltevan.akario.model.contentdata.ContentData;
import com.caltevan.akario.model.contentdata.FileContentData;
import com.caltevan.utils.StringUtil;

import java.io.File;

/**
 * Plays voice messages, one at a time.
 */
public class MediaController {

    /**
     * Null when nothing is playing; set and cleared together with playingSource.
     */
    private static MediaPlayer player = null;
    private static String playingSource = null;

    /**
     * Plays the local copy when it is on this device, else streams the content's URL. Opening the
     * voice message that is playing stops it; opening another one stops the current one first.
     */
    public static synchronized void openPushToTalk(FileModel fileModel, ContentData contentData, Context context) {
        String source = null;
        String filePath = fileModel == null ? null : fileModel.getFilePath();
        if (StringUtil.notNull(filePath) && new File(filePath).exists()) {
            source = filePath;
        } else if (contentData instanceof FileContentData) {
            source = ((FileContentData) contentData).getUrl();
        }
        // Checked before stopPlaying, which clears playingSource. Tapping one message twice plays
        // it on the first tap; on the second, sameAsPlaying is true, so it only stops.
        boolean sameAsPlaying = source != null && source.equals(playingSource);
        stopPlaying();
        if (StringUtil.isNull(source) || sameAsPlaying) {
            return;
        }

        MediaPlayer mediaPlayer = new MediaPlayer();
        // Stored before the prepare finishes, so another call can stop it while it is still
        // preparing.
        player = mediaPlayer;
        playingSource = source;
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                release(mp);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release(mp);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            XMPPServiceController.printStackTrace(e);
            // A bad path or URL makes setDataSource throw; stopPlaying then releases the new
            // player and clears both fields.
            stopPlaying();
        }
    }

    private static synchronized void stopPlaying() {
        if (player != null) {
            release(player);
        }
    }

    private static synchronized void release(MediaPlayer mp) {
        mp.release();
        // mp may be an older player whose callback arrived after a new one started; the fields are
        // reset only when mp is the current player.
        if (mp == player) {
            player = null;
            playingSource = null;
        }
    }
}
