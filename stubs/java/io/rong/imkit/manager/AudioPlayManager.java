// Stand-in for RongCloud IMKit's io.rong.imkit.manager.AudioPlayManager: plays one voice clip at a time
// through android.media.MediaPlayer. Starting a clip stops the one playing (its listener gets onStop);
// a clip that can't be opened ends at once with onStop.
package io.rong.imkit.manager;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

public class AudioPlayManager {
    private static final String TAG = "AudioPlayManager";
    private static final AudioPlayManager INSTANCE = new AudioPlayManager();

    private MediaPlayer mediaPlayer;
    private Uri playingUri;
    private IAudioPlayListener playListener;

    public static AudioPlayManager getInstance() {
        return INSTANCE;
    }

    public boolean isPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Unlike IMKit's manager, this requests no audio focus and uses no proximity sensor to switch
     * playback to the earpiece.
     */
    public void startPlay(Context context, final Uri audioUri, IAudioPlayListener listener) {
        if (context == null || audioUri == null) {
            return;
        }
        stopPlay();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        playingUri = audioUri;
        playListener = listener;
        try {
            player.setDataSource(context, audioUri);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    IAudioPlayListener l = playListener;
                    Uri uri = playingUri;
                    release();
                    if (l != null) {
                        l.onComplete(uri);
                    }
                }
            });
            player.prepare();
            player.start();
            if (listener != null) {
                listener.onStart(audioUri);
            }
        } catch (Exception e) {
            Log.e(TAG, "startPlay " + audioUri, e);
            release();
            if (listener != null) {
                listener.onStop(audioUri);
            }
        }
    }

    public void stopPlay() {
        if (mediaPlayer == null) {
            return;
        }
        IAudioPlayListener l = playListener;
        Uri uri = playingUri;
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException ignored) {
        }
        release();
        if (l != null) {
            l.onStop(uri);
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        playingUri = null;
        playListener = null;
    }
}
