/*
 * Clips the image to the outline SharpDrawable builds, taking the drawable from the render proxy
 * the constructor creates from the view's attributes. With no drawable, it draws as a plain image
 * view.
 */
package com.welnotix.android.widget.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to the {@link SharpDrawable} shape (a rounded box with an arrow), set up from
 * the SharpTextView attributes.
 */
public class SharpImageView extends AppCompatImageView implements SharpView {
    private final SharpViewRenderProxy renderProxy;
    private final Rect bounds = new Rect();

    public SharpImageView(Context context) {
        this(context, null);
    }

    public SharpImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharpImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderProxy = new SharpViewRenderProxy(this, context, attrs, defStyleAttr);
    }

    @Override
    public SharpViewRenderProxy getRenderProxy() {
        return renderProxy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        SharpDrawable shape = renderProxy.mDrawable;
        if (shape == null) {
            super.onDraw(canvas);
            return;
        }
        // The reused Rect covers the view in its own coordinates, so the outline is built for the
        // full view size.
        bounds.set(0, 0, getWidth(), getHeight());
        // The save and restore pair limits the clip to the image drawing in super.onDraw.
        canvas.save();
        canvas.clipPath(shape.buildPath(bounds));
        super.onDraw(canvas);
        canvas.restore();
    }
}
