/*
 * Implements a gift send button that grows into a round combo button and shrinks back. A tap goes
 * to onClickButton: the first tap reports a send and starts morph(true), later taps report a combo
 * click, and each tap restarts the mTimeout countdown on the main-thread handler. When the
 * countdown fires, finishCombo morphs back and reports the end. morph animates size, corner radius
 * and fill colour through the shared StrokeGradientDrawable, then applyState sets every part of
 * the target state at once.
 */
package com.welnotix.android.widget.live.bottom.combo;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Send button of the gift panel that turns into a round combo button. The first tap
 * (onClickButton) sends and morphs into the combo button; each tap on it sends again and restarts
 * the combo time; when the time runs out it morphs back and reports onComboFinish.
 */
public class GiveComboView extends TextView {

    /**
     * Call order: onSendClick on the first tap of a combo, onComboClick on each later tap,
     * onAnimationEnd after every morph ends or is cancelled, and onComboFinish when the timeout
     * ends the combo, just after the morph back has started.
     */
    public interface ComboClickListener {
        void onSendClick();

        void onAnimationEnd();

        void onComboClick();

        void onComboFinish();
    }

    /**
     * Looks of the two states (start: send button, end: combo button) and the combo behaviour.
     */
    public static class Params {
        /**
         * Sizes are in pixels and go straight into the layout params; a width or height that is
         * not positive leaves the layout size unchanged when a state is applied.
         */
        int startWidth, startHeight, endWidth, endHeight;
        int startRadius, endRadius;
        /**
         * Morph length in milliseconds.
         */
        int duration = 300;
        String startText, endText;
        int startIcon, endIcon;
        int startColor, endColor;
        int startPressedColor, endPressedColor;
        int startStrokeWidth, endStrokeWidth;
        int startStrokeColor, endStrokeColor;
        /**
         * Milliseconds after the latest tap until the combo ends.
         */
        long comboTimeout = 3000L;
        int borderWidth;
        /**
         * Applied in sp by settingMorphParams.
         */
        int textSize = 12;
        int textColor;
        /**
         * May stay null; every call site checks it.
         */
        ComboClickListener listener;

        public static Params create() {
            return new Params();
        }

        public Params startSize(int width, int height) {
            startWidth = width;
            startHeight = height;
            return this;
        }

        public Params endSize(int width, int height) {
            endWidth = width;
            endHeight = height;
            return this;
        }

        public Params cornerRadius(int start, int end) {
            startRadius = start;
            endRadius = end;
            return this;
        }

        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params text(String start, String end) {
            startText = start;
            endText = end;
            return this;
        }

        public Params icon(int start, int end) {
            startIcon = start;
            endIcon = end;
            return this;
        }

        public Params colors(int start, int end) {
            startColor = start;
            endColor = end;
            return this;
        }

        public Params pressedColors(int start, int end) {
            startPressedColor = start;
            endPressedColor = end;
            return this;
        }

        public Params strokeWidths(int start, int end) {
            startStrokeWidth = start;
            endStrokeWidth = end;
            return this;
        }

        public Params strokeColors(int start, int end) {
            startStrokeColor = start;
            endStrokeColor = end;
            return this;
        }

        public Params comboTimeout(long timeout) {
            comboTimeout = timeout;
            return this;
        }

        public Params borderWidth(int width) {
            borderWidth = width;
            return this;
        }

        public Params textSize(int sp) {
            textSize = sp;
            return this;
        }

        public Params textColor(int color) {
            textColor = color;
            return this;
        }

        public Params listener(ComboClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * Bound to the main looper, so the countdown and finishCombo run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One shared instance, so removeCallbacks can drop a pending countdown before a new one is
     * posted.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            finishCombo();
        }
    };
    private StrokeGradientDrawable mBackground;
    private Params mParams = Params.create();
    /**
     * Set by the first tap; cleared only by finishCombo and stopRun.
     */
    private boolean mInCombo;
    /**
     * The morph in flight, if any; a new morph or a stop cancels it first.
     */
    private ValueAnimator mAnimator;

    public GiveComboView(Context context) {
        this(context, null);
    }

    public GiveComboView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // The wrapped GradientDrawable is itself the background, so each setter of the wrapper
        // repaints the view.
        mBackground = new StrokeGradientDrawable(new GradientDrawable());
        setBackground(mBackground.getGradientDrawable());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton();
            }
        });
    }

    /**
     * Shows the send-button look but leaves mInCombo alone, so a combo already running keeps
     * running.
     */
    public void settingMorphParams(Params params) {
        mParams = params;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, params.textSize);
        setTextColor(params.textColor);
        applyState(false);
    }

    /**
     * Also sets text, icon and stroke, which morph does not animate.
     */
    private void applyState(boolean combo) {
        Params p = mParams;
        mBackground.setColor(combo ? p.endColor : p.startColor);
        mBackground.setCornerRadius(combo ? p.endRadius : p.startRadius);
        mBackground.setStrokeColor(combo ? p.endStrokeColor : p.startStrokeColor);
        mBackground.setStrokeWidth(combo ? p.endStrokeWidth : p.startStrokeWidth);
        setText(combo ? p.endText : p.startText);
        int icon = combo ? p.endIcon : p.startIcon;
        // The icon sits above the text; a resource id of 0 shows none.
        setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        resize(combo ? p.endWidth : p.startWidth, combo ? p.endHeight : p.startHeight);
    }

    private void resize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are null until the view has a parent, so before that only colours, text
        // and icon change.
        if (lp != null && width > 0 && height > 0) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /**
     * A tap: the first sends and starts the combo, later ones send again.
     */
    public void onClickButton() {
        if (!mInCombo) {
            mInCombo = true;
            if (mParams.listener != null) {
                mParams.listener.onSendClick();
            }
            morph(true);
        } else if (mParams.listener != null) {
            mParams.listener.onComboClick();
        }
        // Restarting on every tap keeps the combo alive: with the default 3000 ms, taps at 0 and
        // 2000 ms end it at 5000 ms.
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, mParams.comboTimeout);
    }

    private void morph(final boolean toCombo) {
        // Cancelling fires the old animator's end listener, so the view first snaps to that
        // morph's target state and onAnimationEnd is reported.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final Params p = mParams;
        final int fromW = toCombo ? p.startWidth : p.endWidth;
        final int toW = toCombo ? p.endWidth : p.startWidth;
        final int fromH = toCombo ? p.startHeight : p.endHeight;
        final int toH = toCombo ? p.endHeight : p.startHeight;
        final int fromR = toCombo ? p.startRadius : p.endRadius;
        final int toR = toCombo ? p.endRadius : p.startRadius;
        final int fromC = toCombo ? p.startColor : p.endColor;
        final int toC = toCombo ? p.endColor : p.startColor;
        final ArgbEvaluator argb = new ArgbEvaluator();
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(p.duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                // Linear interpolation: from 200 px to 80 px wide at fraction 0.25 gives 200 + (80
                // - 200) * 0.25 = 170 px.
                resize((int) (fromW + (toW - fromW) * f), (int) (fromH + (toH - fromH) * f));
                mBackground.setCornerRadius(fromR + (toR - fromR) * f);
                mBackground.setColor((Integer) argb.evaluate(f, fromC, toC));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact end values and the non-animated parts of the target state.
                applyState(toCombo);
                if (mParams.listener != null) {
                    mParams.listener.onAnimationEnd();
                }
            }
        });
        mAnimator.start();
    }

    private void finishCombo() {
        if (!mInCombo) {
            return;
        }
        mInCombo = false;
        morph(false);
        if (mParams.listener != null) {
            mParams.listener.onComboFinish();
        }
    }

    /**
     * Stops a running combo at once and returns to the send button.
     */
    public void stopRun() {
        mHandler.removeCallbacks(mTimeout);
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mInCombo = false;
        // Runs after the cancel's end listener, so the send-button look wins even if a morph to
        // combo was under way.
        applyState(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the countdown, so a combo still running on reattach gets a full fresh
        // timeout.
        if (mInCombo) {
            mHandler.removeCallbacks(mTimeout);
            mHandler.postDelayed(mTimeout, mParams.comboTimeout);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacks(mTimeout);
        // The cancel still runs the end listener, leaving the view in that morph's target state.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }
}
