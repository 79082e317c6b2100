/*
 * Tracks two states: mCurrentState, what the player has reached, and mTargetState, what the caller
 * last asked for, so calls made while the player is still preparing take effect in onPrepared.
 * Player callbacks move mCurrentState on and pass events to the optional caller listeners; errors
 * and completion also overwrite mTargetState. The TextureView's Surface is attached in whichever
 * comes second, openVideo or onSurfaceTextureAvailable. Video size reports only request a layout,
 * and onMeasure then sizes the texture.
 */
package com.welnotix.android.widget.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view backed by an ijkplayer {@link IMediaPlayer}, drawing into a {@link TextureView} that
 * is kept at the video's aspect ratio and centered in this view.
 * <p>
 * It follows the usual VideoView state machine: {@link #setVideoPath} opens the player and
 * prepares it asynchronously; {@link #start()} before the player is prepared is remembered and
 * carried out once it is. {@link #suspend()} releases the player but keeps the wanted state, and
 * {@link #resume()} opens the same path again. {@link #stopPlayback()} stops and releases it.
 */
public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkVideoView";

    /**
     * Every state except ERROR, IDLE and PREPARING counts as a playback state, in which calls go
     * straight to the player.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Kept after a release so resume can reopen it.
     */
    private String mPath;
    /**
     * Null while idle, after a release and after a failed open.
     */
    private IMediaPlayer mMediaPlayer;
    private int mCurrentState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;

    private final TextureView mTextureView;
    /**
     * Null until the texture is available and again after it is destroyed.
     */
    private Surface mSurface;
    /**
     * Zero until the player reports a size; while either is zero onMeasure leaves the texture at
     * full size.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextureView = new TextureView(context);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        // Fills the view at first; onMeasure shrinks it once the video size is known, and the
        // center gravity keeps it centered.
        addView(mTextureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * Before preparation only the wish is recorded; onPrepared calls start again when the target
     * is playing.
     */
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // A pause before preparation only changes the target, so onPrepared will not start
        // playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    /**
     * Releases the player but keeps the wanted state, so {@link #resume()} continues from there.
     */
    public void suspend() {
        // Keeps mTargetState, so a view that was playing starts again by itself once the reopened
        // player is prepared.
        release(false);
    }

    /**
     * Opens the last path again (after {@link #suspend()}).
     */
    public void resume() {
        // Does nothing if no path was ever set.
        openVideo();
    }

    public void stopPlayback() {
        // Unlike release, this stops before releasing and always clears the target; with no player
        // both states stay as they are.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Releases the player; with {@code clearTargetState} the wanted state goes back to idle too.
     */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    /**
     * This app plays no video from a background service, so there is never a background player
     * to hand back or stop; the view's own player is released by {@link #release(boolean)}.
     */
    public void stopBackgroundPlay() {
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null
                && mCurrentState != STATE_ERROR
                && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        // A new path or a resume always starts from a fresh player.
        release(false);
        // Kept local until set up so the catch block can release a half-built player.
        IMediaPlayer player = null;
        try {
            player = new IjkMediaPlayer();
            player.setOnPreparedListener(mPreparedListener);
            player.setOnVideoSizeChangedListener(mSizeChangedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnErrorListener(mErrorListener);
            player.setDataSource(mPath);
            // Without a surface yet, onSurfaceTextureAvailable attaches it later.
            if (mSurface != null) {
                player.setSurface(mSurface);
            }
            player.setScreenOnWhilePlaying(true);
            // Set before preparing so a surface arriving during preparation is attached to this
            // player.
            mMediaPlayer = player;
            // Zeroed so the new video's first size report is not dropped as unchanged.
            mVideoWidth = 0;
            mVideoHeight = 0;
            player.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            Log.w(TAG, "Unable to open content: " + mPath, e);
            if (player != null) {
                player.release();
            }
            mMediaPlayer = null;
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    private final IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The caller's listener runs before the size update and the deferred start.
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // Sizes of 0 are ignored here until a size callback reports real ones.
            updateVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            if (mTargetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            updateVideoSize(width, height);
        }
    };

    private final IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            // The target follows, so a player reopened by resume does not start playing by itself.
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error: " + what + "," + extra);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Returning true marks the error as handled.
            return true;
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // Each new texture gets a fresh Surface, handed to any existing player.
            mSurface = new Surface(surfaceTexture);
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(mSurface);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The player is detached before the Surface is released, so it stops drawing into it
            // first.
            if (mMediaPlayer != null) {
                mMediaPlayer.setSurface(null);
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            // True lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        }
    };

    private void updateVideoSize(int width, int height) {
        // Non-positive or unchanged sizes cause no relayout.
        if (width <= 0 || height <= 0 || (width == mVideoWidth && height == mVideoHeight)) {
            return;
        }
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    /**
     * Fits the texture inside this view at the video's aspect ratio (letter- or pillar-boxed).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        int childWidth = viewWidth;
        int childHeight = viewHeight;
        // Compares aspect ratios by cross-multiplying in long: video 1920x1080 in a 1080x1920 view
        // gives 3686400 > 1166400, so the width stays 1080 and the height becomes 1080 * 1080 /
        // 1920 = 607.
        if ((long) mVideoWidth * viewHeight > (long) viewWidth * mVideoHeight) {
            childHeight = (int) ((long) viewWidth * mVideoHeight / mVideoWidth);
        } else {
            childWidth = (int) ((long) viewHeight * mVideoWidth / mVideoHeight);
        }
        // Re-measures only the texture; the frame keeps its own measured size and centers the
        // smaller child.
        mTextureView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
    }
}
