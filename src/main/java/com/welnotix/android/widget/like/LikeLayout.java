package com.welnotix.android.widget.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Page container that reacts to taps: a double tap means "like", a single tap is a plain click.
 * {@link LikeClickListener} does the tap recognition and reports to its
 * {@link LikeClickListener.LikeClickCallBack}.
 */
public class LikeLayout extends FrameLayout {

    /** Touch listener telling single taps from double taps. */
    public static class LikeClickListener implements View.OnTouchListener {

        public interface LikeClickCallBack {
            /** Double tap: like. */
            void onLike();

            /** Single tap. */
            void onClick();
        }

        private final GestureDetector detector;

        public LikeClickListener(Context context, final LikeClickCallBack callBack) {
            detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (callBack != null) {
                        callBack.onClick();
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (callBack != null) {
                        callBack.onLike();
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }

    public LikeLayout(Context context) {
        super(context);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Reports this layout's single and double taps to the callback. */
    public void setLikeClickCallBack(LikeClickListener.LikeClickCallBack callBack) {
        setOnTouchListener(new LikeClickListener(getContext(), callBack));
    }
}
