/*
 * Plays one sound at a time, either from a raw resource id or, when the id is 0, from the default
 * notification sound. Each play call first releases any earlier player. On completion the player
 * is released and the optional PlayComplete callback is notified.
 */
package com.zalrarex.applemessenger.pro.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class MediaPlaySms {
    private MediaPlayer mMediaPlayer;
    private PlayComplete playComplete;

    public MediaPlaySms(PlayComplete playComplete) {
        this.playComplete = playComplete;
    }

    /**
     * Releasing frees the player's resources. Setting the field to null makes repeated stop calls
     * harmless.
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void play(Context activity, int rid) {
        stop();
        if (rid != 0) {
            mMediaPlayer = MediaPlayer.create(activity, rid);
        } else {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            mMediaPlayer = MediaPlayer.create(activity, notification);
        }
        // MediaPlayer.create returns null when the source cannot be prepared. Returning here
        // leaves the field null, so a later stop does nothing.
        if (mMediaPlayer == null) {
            return;
        }
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stop();
                // The callback may be null, as the broadcast receivers pass null when they only
                // need the sound.
                if (playComplete != null) {
                    playComplete.complete();
                }
            }
        });
        mMediaPlayer.start();
    }
}
