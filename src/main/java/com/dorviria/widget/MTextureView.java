package com.dorviria.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.dorviria.xeengine.event.ITouchEventHandler;

/**
 * TextureView that passes its touches to the engine's handler (from {@link #getEventHandler()}),
 * scaled from view to output size when an output size is set. Touches are only passed while touch
 * mode is on.
 */
public class MTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private Point outputSize;
    private boolean touchModeEnable = true;

    public MTextureView(Context context) {
        this(context, null);
    }

    public MTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * The handler touches go to; none by default.
     */
    protected ITouchEventHandler getEventHandler() {
        return null;
    }

    /**
     * Size of the rendered output the touches are mapped to.
     */
    public void setOutoutSize(Point outputSize) {
        this.outputSize = outputSize;
    }

    public void setTouchModeEnable(boolean enable) {
        this.touchModeEnable = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchModeEnable || !isEnabled()) {
            return false;
        }
        ITouchEventHandler handler = getEventHandler();
        if (handler == null) {
            return super.onTouchEvent(event);
        }
        MotionEvent mapped = MotionEvent.obtain(event);
        if (outputSize != null && getWidth() > 0 && getHeight() > 0) {
            Matrix matrix = new Matrix();
            matrix.setScale(outputSize.x / (float) getWidth(), outputSize.y / (float) getHeight());
            mapped.transform(matrix);
        }
        boolean handled = handler.handleTouchEvent(mapped);
        mapped.recycle();
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
