// Stand-in for ExoPlayer 2.x core (com.google.android.exoplayer2.SimpleExoPlayer; not served). There are no
// media decoders on the JVM, so this player renders no frame and plays no sound: it keeps its media item,
// repeat mode and listeners, and preparing a media item ends in a playback error, reported to the
// Player.EventListeners on the main thread (as a player that cannot load the media does).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements Player {

    public static final class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(mContext);
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> mVideoListeners = new CopyOnWriteArraySet<>();
    private MediaItem mMediaItem;
    private int mRepeatMode = REPEAT_MODE_OFF;
    private boolean mPlayWhenReady;
    private boolean mReleased;

    protected SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        mVideoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        mVideoListeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem mediaItem) {
        mMediaItem = mediaItem;
    }

    @Override
    public void prepare() {
        final MediaItem item = mMediaItem;
        if (mReleased || item == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mReleased || item != mMediaItem) {
                    return;
                }
                ExoPlaybackException error = new ExoPlaybackException("Source error",
                        new IOException("No decoder available for " + item));
                for (EventListener listener : mListeners) {
                    listener.onPlayerError(error);
                }
            }
        });
    }

    @Override
    public void play() {
        mPlayWhenReady = true;
    }

    @Override
    public void pause() {
        mPlayWhenReady = false;
    }

    @Override
    public void stop() {
        mPlayWhenReady = false;
    }

    @Override
    public void release() {
        mReleased = true;
        mPlayWhenReady = false;
        mListeners.clear();
        mVideoListeners.clear();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    @Override
    public int getRepeatMode() {
        return mRepeatMode;
    }
}
