// Stand-in for ijkplayer-java (tv.danmaku.ijk.media.player.IjkMediaPlayer; native FFmpeg core, not served and
// not loadable on the JVM). There are no native libraries to load or profile here, so those static calls do
// nothing. The player keeps what it is given (source, surface, volume, looping) but cannot decode: preparing
// ends in the error listener, on the main thread as the real player reports, and it never plays.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;

/**
 * Keeps what it is given (source, surface, volume, looping, listeners) but never decodes:
 * prepareAsync posts an error to the main looper, and release or reset drops that pending post.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    private String mDataSource;
    private Surface mSurface;
    private boolean mScreenOnWhilePlaying;
    private boolean mLooping;
    private boolean mReleased;

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;

    private final Handler mEventHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing in this stub; the real call loads ijkplayer's native libraries.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        mDataSource = path;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Always reports MEDIA_ERROR_UNKNOWN in this stub, unless released first, where the real
        // player prepares the source and calls onPrepared.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mReleased && mOnErrorListener != null) {
                    mOnErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        });
    }

    @Override
    public void start() throws IllegalStateException {
    }

    @Override
    public void stop() throws IllegalStateException {
    }

    @Override
    public void pause() throws IllegalStateException {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void release() {
        mReleased = true;
        mEventHandler.removeCallbacksAndMessages(null);
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mSurface = null;
    }

    @Override
    public void reset() {
        mEventHandler.removeCallbacksAndMessages(null);
        mDataSource = null;
        mLooping = false;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
