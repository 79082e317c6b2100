package com.dorviria.xeengine.game;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dorviria.xeengine.XEnginePreferences;

/**
 * Hosts a game: start() checks the engine preferences (context and license) and starts the engine,
 * reporting to the callback. The engine's native runtime is not part of this build, so start()
 * always ends in {@link IXGameView.Callback#onStartFailed(String)} (posted to the main thread).
 */
public class XEGameView extends FrameLayout implements IXGameView {

    public static final int TYPE_SURFACE_VIEW = 0;
    public static final int TYPE_TEXTURE_VIEW = 1;

    private int renderViewType = TYPE_SURFACE_VIEW;
    private float renderScale = 1f;
    private Callback callback;
    private boolean started;

    public XEGameView(Context context) {
        super(context);
    }

    public XEGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderViewType(int type) {
        renderViewType = type;
    }

    /**
     * Render size relative to the view size.
     */
    public void setRenderScale(float scale) {
        renderScale = scale;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        final String reason;
        if (XEnginePreferences.getApplicationContext() == null) {
            reason = "application context not set";
        } else if (TextUtils.isEmpty(XEnginePreferences.getLicense())) {
            reason = "license not set";
        } else {
            reason = "engine runtime unavailable";
        }
        post(new Runnable() {
            @Override
            public void run() {
                started = false;
                if (callback != null) {
                    callback.onStartFailed(reason);
                }
            }
        });
    }

    public void stop() {
        started = false;
        removeAllViews();
    }
}
