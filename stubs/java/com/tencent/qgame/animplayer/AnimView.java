// Stand-in for VAP (com.tencent.qgame.animplayer, Tencent video animation player; MediaCodec/OpenGL core, not served): the animation view. A FrameLayout like the real one. There is no
// hardware video decoder on the JVM, so startPlay never renders: it reports onFailed to the listener on the main
// thread (as the real player does when it cannot decode), and the view is never running.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.io.File;

public class AnimView extends FrameLayout {
    /** Error type this stand-in reports: no video decoder available. */
    private static final int ERROR_TYPE_NO_DECODER = 10003;
    private static final String TAG = "AnimPlayer.AnimView";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IAnimListener mAnimListener;
    private IFetchResource mFetchResource;
    private ScaleType mScaleType = ScaleType.FIT_XY;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAnimListener(IAnimListener listener) {
        mAnimListener = listener;
    }

    public void setFetchResource(IFetchResource fetchResource) {
        mFetchResource = fetchResource;
    }

    public void setScaleType(ScaleType type) {
        mScaleType = type;
    }

    public boolean isRunning() {
        return false;
    }

    public void startPlay(final File file) {
        final IAnimListener listener = mAnimListener;
        final String msg = file != null && file.exists()
                ? "no video decoder available for " + file.getName()
                : "file not found: " + file;
        ALog.e(TAG, msg);
        if (listener == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(ERROR_TYPE_NO_DECODER, msg);
            }
        });
    }

    public void stopPlay() {
        mMainHandler.removeCallbacksAndMessages(null);
    }
}
