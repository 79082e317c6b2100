package com.welnotix.android.widget.shape;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView drawn on a {@link SharpDrawable} background (a rounded box with an arrow), set up from
 * the SharpTextView attributes.
 */
public class SharpTextView extends AppCompatTextView implements SharpView {
    private final SharpViewRenderProxy renderProxy;

    public SharpTextView(Context context) {
        this(context, null);
    }

    public SharpTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SharpTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        renderProxy = new SharpViewRenderProxy(this, context, attrs, defStyleAttr);
    }

    @Override
    public SharpViewRenderProxy getRenderProxy() {
        return renderProxy;
    }
}
