package com.welnotix.android.fragment.live.mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallevan.android.R;

/**
 * Cover over the room video: a spinner while the stream loads, or the "live has ended" notice.
 */
public class MobileVideoStatePromptView extends FrameLayout {

    private final ProgressBar mLoading;
    private final TextView mClosedText;

    public MobileVideoStatePromptView(Context context) {
        this(context, null);
    }

    public MobileVideoStatePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLoading = new ProgressBar(context);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mClosedText = new TextView(context);
        mClosedText.setText(R.string.live_closed_prompt);
        mClosedText.setTextColor(Color.WHITE);
        mClosedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mClosedText.setVisibility(GONE);
        addView(mClosedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        mClosedText.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        mLoading.setVisibility(GONE);
    }

    /**
     * closed true shows the notice (and no spinner); false hides it.
     */
    public void showLiveClosed(boolean closed) {
        mClosedText.setVisibility(closed ? VISIBLE : GONE);
        if (closed) {
            mLoading.setVisibility(GONE);
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the room page goes away: the spinner and the notice are hidden.
     */
    public void release() {
        mLoading.setVisibility(GONE);
        mClosedText.setVisibility(GONE);
    }
}
