/*
 * Plays one raw sound resource at a time, releasing the previous MediaPlayer on each play and the
 * current one when it finishes.
 */
package com.mivono.easygetwifi.Tools;

import android.content.Context;
import android.media.MediaPlayer;

public class AudioPlayer {
    private MediaPlayer mAudioPlayer;

    private void stop(){
        if(mAudioPlayer != null){
            mAudioPlayer.release();
            mAudioPlayer = null;
        }
    }

    public void play(Context context, int resId){
        // Releases any earlier player first so only one sound plays at a time.
        stop();
        mAudioPlayer = MediaPlayer.create(context, resId);
        mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                // Clears the field as well as releasing, so the next play starts without a stale
                // player.
                stop();
            }
        });
        mAudioPlayer.start();
    }
}
