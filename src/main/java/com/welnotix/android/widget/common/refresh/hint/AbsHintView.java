package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A hint shown in place of a list's rows (loading, no data, request failed, ...). Subclasses build
 * their content in {@link #initView(Context)}, which runs from the constructor.
 */
public abstract class AbsHintView extends FrameLayout {

    public AbsHintView(Context context) {
        super(context);
        initView(context);
    }

    public AbsHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /** Builds the hint's views. */
    public abstract void initView(Context context);

    /** The text view showing the hint. */
    public abstract TextView getHintTextView();

    public abstract void setHint(String strHint);

    /** Picture above the hint text; hints without a picture ignore it. */
    public void setHintDrawable(Drawable drawable) {
    }
}
