/*
 * Keeps one liked flag and shows it as a tint. onClick flips it, re-tints, plays a bounce only on
 * becoming liked, and then calls liked or unLiked on the listener. setLiked changes the flag and
 * tint without calling the listener.
 */
package com.welnotix.android.widget.like;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Like (heart) button: a tap toggles it, plays a short bounce and tells the
 * {@link OnLikeListener}. {@link #setLiked(Boolean)} sets the state without telling anyone.
 * Liked is shown by tinting the icon.
 */
public class LikeButton extends AppCompatImageView implements View.OnClickListener {

    private static final int LIKED_COLOR = Color.parseColor("#FE0034");

    private boolean liked;
    private OnLikeListener likeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        updateLook();
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.likeListener = listener;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(Boolean liked) {
        // A null argument counts as not liked.
        this.liked = liked != null && liked;
        updateLook();
    }

    @Override
    public void onClick(View v) {
        // Clicks on a disabled button leave the state unchanged.
        if (!isEnabled()) {
            return;
        }
        liked = !liked;
        updateLook();
        if (liked) {
            bounce();
        }
        if (likeListener != null) {
            if (liked) {
                likeListener.liked(this);
            } else {
                likeListener.unLiked(this);
            }
        }
    }

    private void updateLook() {
        if (liked) {
            // SRC_ATOP paints the colour only over the icon's own pixels, so its shape is kept.
            setColorFilter(LIKED_COLOR, PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }

    private void bounce() {
        AnimatorSet set = new AnimatorSet();
        // Scales both axes from 1 to 1.3 and back to 1 over 300 ms.
        set.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f, 1f));
        set.setDuration(300);
        set.start();
    }
}
