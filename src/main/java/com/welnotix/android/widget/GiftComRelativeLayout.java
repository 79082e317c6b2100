/*
 * Draws a combo count as images: an x image followed by one image per decimal digit, from a big or
 * a small drawable set. showNumber stores the size flag, splits the number into digit drawables,
 * picks dp sizes for that set, then rebuilds the child views; the order matters because
 * splitNumber and initSizes read big, and rebuildViews reads the list and sizes they fill.
 * playAnimation scales the whole layout up and back, then notifies an optional listener.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.droidsonroids.gif.AnimationListener;

public class GiftComRelativeLayout extends RelativeLayout {
    private Context context;
    /**
     * Chooses between the big and small drawable sets and dp sizes; set by showNumber before
     * anything reads it.
     */
    private boolean big;
    /**
     * Digit drawables from most to least significant; the same list is reused between calls.
     */
    private List<Integer> digitResIds;
    private long number;
    private int mainWidth;
    private int mainHeight;
    private int digitWidth;
    private int digitHeight;

    public GiftComRelativeLayout(Context context) {
        super(context);
        setContext(context);
    }

    public GiftComRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public GiftComRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
    }

    private void rebuildViews() {
        // i hands out view ids from 2 upward because the x image takes id 1; the ids only need to
        // be unique among this layout's children for the RIGHT_OF and ALIGN_BOTTOM rules.
        int prevRId, i = 2;
        // Clearing first lets showNumber be called repeatedly without stacking old digits.
        this.removeAllViews();

        ImageView mainImageView = new ImageView(context);
        mainImageView.setImageResource(big ? R.drawable.gift_combo_big_x : R.drawable.gift_combo_small_x);
        // Sizes are kept in dp and converted to pixels here, for example 26 by 24 dp for the big x
        // image.
        LayoutParams mainLayoutParams = new LayoutParams(DisplayUtils.dpToPx(mainWidth), DisplayUtils.dpToPx(mainHeight));
        mainImageView.setId(1);
        mainImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(mainImageView, mainLayoutParams);

        prevRId = mainImageView.getId();
        boolean firstFlag = false;

        for (Integer id : digitResIds) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(id);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(digitWidth), DisplayUtils.dpToPx(digitHeight));
            // Each digit sits right of the previous view, so the row reads x, then the digits in
            // list order.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, prevRId);
            imageView.setId(i++);
            imageView.setScaleType(ImageView.ScaleType.FIT_END);
            prevRId = imageView.getId();
            this.addView(imageView, layoutParams);
            // Only the first digit is used to align the x image's bottom edge; since all digits
            // share one height and FIT_END draws at the bottom, the x stays level with the digits.
            if (!firstFlag) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainImageView.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_BOTTOM, prevRId);
                mainImageView.setLayoutParams(params);
                firstFlag = true;
            }

        }
    }

    /**
     * Maps a digit 0 to 9 to its big drawable; any other value falls back to the 0 image.
     */
    private int getBigDigitRes(int i) {
        switch (i) {
            case 0:
                return R.drawable.gift_combo_big_0;
            case 1:
                return R.drawable.gift_combo_big_1;
            case 2:
                return R.drawable.gift_combo_big_2;
            case 3:
                return R.drawable.gift_combo_big_3;
            case 4:
                return R.drawable.gift_combo_big_4;
            case 5:
                return R.drawable.gift_combo_big_5;
            case 6:
                return R.drawable.gift_combo_big_6;
            case 7:
                return R.drawable.gift_combo_big_7;
            case 8:
                return R.drawable.gift_combo_big_8;
            case 9:
                return R.drawable.gift_combo_big_9;
            default:
                return R.drawable.gift_combo_big_0;
        }
    }

    /**
     * Same mapping as getBigDigitRes, using the small drawable set.
     */
    private int getSmallDigitRes(int i) {
        switch (i) {
            case 0:
                return R.drawable.gift_combo_small_0;
            case 1:
                return R.drawable.gift_combo_small_1;
            case 2:
                return R.drawable.gift_combo_small_2;
            case 3:
                return R.drawable.gift_combo_small_3;
            case 4:
                return R.drawable.gift_combo_small_4;
            case 5:
                return R.drawable.gift_combo_small_5;
            case 6:
                return R.drawable.gift_combo_small_6;
            case 7:
                return R.drawable.gift_combo_small_7;
            case 8:
                return R.drawable.gift_combo_small_8;
            case 9:
                return R.drawable.gift_combo_small_9;
            default:
                return R.drawable.gift_combo_small_0;
        }
    }

    /**
     * Takes the last digit with % 10 and divides by 10 until nothing is left, then reverses.
     * Example: 305 yields 5, 0, 3, reversed to 3, 0, 5. For 0 the loop never runs and the list
     * stays empty, so only the x image is added.
     */
    private void splitNumber(long number) {
        long work = number;
        int i = 0;
        if (work < 0) {
            digitResIds = null;
            return;
        }

        resetDigits();

        while (work != 0) {
            i = (int) work % 10;
            // big must already be set, which showNumber does before calling this.
            digitResIds.add(big ? getBigDigitRes(i) : getSmallDigitRes(i));
            work /= 10;
        }
        Collections.reverse(digitResIds);
    }

    /**
     * Reuses the existing list when there is one; otherwise creates it, on first use or after it
     * was set to null.
     */
    private void resetDigits() {
        if (digitResIds == null) {
            digitResIds = new ArrayList<>();
        } else {
            digitResIds.clear();
        }
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must run after big is set; the values are dp and are converted to pixels in rebuildViews.
     */
    private void initSizes() {
        if (big) {
            mainWidth = 26;
            mainHeight = 24;
            digitWidth = 25;
            digitHeight = 38;
        } else {
            mainWidth = 12;
            mainHeight = 13;
            digitWidth = 12;
            digitHeight = 17;
        }
    }

    private void setNumber(long number) {
        this.number = number;
    }

    public void showNumber(long number, boolean big) {
        setNumber(number);
        this.big = big;
        splitNumber(number);
        initSizes();
        rebuildViews();
    }

    /**
     * Runs gift_digit_scale_to_big, then on its end gift_digit_scale_to_normal, then reports
     * completion with 0 to the optional pl.droidsonroids.gif AnimationListener; a null listener
     * just skips that callback.
     */
    public void playAnimation(final AnimationListener animationListener) {
        final Animation scaleToNormal = AnimationUtils.loadAnimation(context, R.anim.gift_digit_scale_to_normal);
        final Animation scaleToBig = AnimationUtils.loadAnimation(context, R.anim.gift_digit_scale_to_big);
        // The end listeners are attached below before start is called, so they are in place for
        // the first run.
        this.setAnimation(scaleToBig);

        scaleToBig.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swapping the view's animation to scaleToNormal chains the second stage after the
                // first ends.
                GiftComRelativeLayout.this.setAnimation(scaleToNormal);
                scaleToNormal.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleToNormal.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationListener != null) {
                    animationListener.onAnimationCompleted(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleToBig.start();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
