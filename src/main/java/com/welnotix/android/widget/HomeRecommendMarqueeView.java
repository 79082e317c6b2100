package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.zallevan.android.R;

/**
 * Recommendation strip of the home page: its entries scroll up one after another like a marquee.
 */
public class HomeRecommendMarqueeView extends ViewFlipper {

    /** Time each entry stays, in ms. */
    private static final int FLIP_INTERVAL = 3000;

    public HomeRecommendMarqueeView(Context context) {
        this(context, null);
    }

    public HomeRecommendMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(FLIP_INTERVAL);
        setInAnimation(AnimationUtils.loadAnimation(context, R.anim.vertical_marquee_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.vertical_marquee_out));
    }

    /** Starts scrolling when there is more than one entry. */
    public void startMarquee() {
        if (getChildCount() > 1) {
            startFlipping();
        }
    }

    /** Stops scrolling and stays on the entry shown. */
    public void stopMarquee() {
        stopFlipping();
    }
}
