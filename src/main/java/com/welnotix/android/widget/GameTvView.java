/*
 * Text view whose visibility requests go through VisibleViewQueue under key 101 instead of being
 * set directly, and which leaves that queue when detached.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.welnotix.android.helper.VisibleViewQueue;

public class GameTvView extends AppCompatTextView {
    public GameTvView(Context context) {
        super(context);
    }

    public GameTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing on detach keeps the queue from holding a view that is no longer in the window.
        super.onDetachedFromWindow();
        Integer key = 101;
        VisibleViewQueue.getInstance().removeView(key, this);
    }
    /**
     * VISIBLE adds this view to the queue and every other value removes it; setVisibility is never
     * called here.
     */
    public void setViewVisibility(int visibility) {
        Integer key = 101;
        if (visibility == View.VISIBLE) {
            VisibleViewQueue.getInstance().addView(key, this);
        } else {
            VisibleViewQueue.getInstance().removeView(key, this);
        }
    }

}
