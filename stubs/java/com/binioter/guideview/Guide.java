/*
 * Stand-in for GuideView (com.binioter:guideview, not served; the calls follow the variant the app was built against, whose dismiss reports whether it was automatic and whose guide reports the target rectangle). A guide darkens the page (or the given overlay) except a rounded hole over the
 * target view, places its components around the hole, and goes away on dismiss (or on a touch when
 * auto-dismiss is set), telling its listener whether the dismiss was automatic.
 */
package com.binioter.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class Guide {

    public interface TargetListener {
        void onTargetRect(RectF targetRect);
    }

    private final GuideBuilder config;
    private MaskView maskView;
    private TargetListener targetListener;
    private boolean shouldCheckLocInWindow = true;

    Guide(GuideBuilder config) {
        this.config = config;
    }

    public void setTargetListener(TargetListener listener) {
        targetListener = listener;
    }

    public void setShouldCheckLocInWindow(boolean set) {
        shouldCheckLocInWindow = set;
    }

    public void show(Activity activity) {
        show(activity, null);
    }

    /**
     * The mask appears at once with no enter animation, and dismiss removes it at once, unlike the
     * library, whose builder also takes enter and exit animation ids and plays them.
     */
    public void show(Activity activity, ViewGroup overlay) {
        if (maskView != null) {
            return;
        }
        ViewGroup parent = overlay != null ? overlay : (ViewGroup) activity.getWindow().getDecorView();
        RectF target = new RectF();
        if (config.targetView != null) {
            int[] targetLoc = new int[2];
            int[] parentLoc = new int[2];
            if (shouldCheckLocInWindow) {
                config.targetView.getLocationInWindow(targetLoc);
                parent.getLocationInWindow(parentLoc);
            } else {
                config.targetView.getLocationOnScreen(targetLoc);
                parent.getLocationOnScreen(parentLoc);
            }
            float left = targetLoc[0] - parentLoc[0];
            float top = targetLoc[1] - parentLoc[1];
            target.set(left - config.padding - config.paddingLeft,
                    top - config.padding - config.paddingTop,
                    left + config.targetView.getWidth() + config.padding + config.paddingRight,
                    top + config.targetView.getHeight() + config.padding + config.paddingBottom);
        }
        if (targetListener != null) {
            targetListener.onTargetRect(new RectF(target));
        }
        maskView = new MaskView(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        for (Component c : config.components) {
            View view = c.getView(inflater);
            MaskViewLayoutParams lp = new MaskViewLayoutParams();
            lp.anchor = c.getAnchor();
            lp.fit = c.getFitPosition();
            lp.offsetX = (int) (c.getXOffset() * density);
            lp.offsetY = (int) (c.getYOffset() * density);
            maskView.addView(view, lp);
        }
        parent.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (config.visibilityChangedListener != null) {
            config.visibilityChangedListener.onShown();
        }
    }

    public void dismiss() {
        dismiss(false);
    }

    public void dismiss(boolean isAutoDismiss) {
        MaskView mask = maskView;
        if (mask == null) {
            return;
        }
        maskView = null;
        if (mask.getParent() instanceof ViewGroup) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
        if (config.visibilityChangedListener != null) {
            config.visibilityChangedListener.onDismiss(isAutoDismiss);
        }
    }

    /** Where a component goes: its anchor side of the target, its fit along that side, and its offsets (px). */
    static class MaskViewLayoutParams extends ViewGroup.LayoutParams {
        int anchor;
        int fit;
        int offsetX;
        int offsetY;

        MaskViewLayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }
    }

    /** The dark layer with the hole, laying its components out around the hole. */
    private class MaskView extends ViewGroup {
        private final RectF target;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.argb(config.alpha, 0, 0, 0));
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(w, h);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), 0, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST), 0, lp.height));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                MaskViewLayoutParams lp = (MaskViewLayoutParams) child.getLayoutParams();
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                switch (lp.anchor) {
                    case Component.ANCHOR_LEFT:
                        x = target.left - w;
                        y = alongVertical(lp.fit, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = target.right;
                        y = alongVertical(lp.fit, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = alongHorizontal(lp.fit, w);
                        y = target.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = alongHorizontal(lp.fit, w);
                        y = target.bottom;
                        break;
                    default:
                        x = target.centerX() - w / 2f;
                        y = target.centerY() - h / 2f;
                        break;
                }
                int left = (int) x + lp.offsetX;
                int top = (int) y + lp.offsetY;
                child.layout(left, top, left + w, top + h);
            }
        }

        private float alongVertical(int fit, int h) {
            if (fit == Component.FIT_START) {
                return target.top;
            } else if (fit == Component.FIT_END) {
                return target.bottom - h;
            }
            return target.centerY() - h / 2f;
        }

        private float alongHorizontal(int fit, int w) {
            if (fit == Component.FIT_START) {
                return target.left;
            } else if (fit == Component.FIT_END) {
                return target.right - w;
            }
            return target.centerX() - w / 2f;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!target.isEmpty()) {
                canvas.drawRoundRect(target, config.corner, config.corner, holePaint);
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof MaskViewLayoutParams;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!config.overlayTarget && target.contains(event.getX(), event.getY())) {
                return false;
            }
            if (event.getActionMasked() == MotionEvent.ACTION_UP && config.autoDismiss) {
                dismiss(false);
            }
            return true;
        }
    }
}
