/*
 * Drives an ImageView's image matrix as baseMatrix, which fits the drawable into the padded view,
 * followed by suppMatrix, which holds the user's zoom and pan. The constructor switches the view
 * to MATRIX scaling and takes its touch and layout callbacks; onTouch feeds each event to a
 * ScaleGestureDetector and a GestureDetector whose callbacks edit suppMatrix. Each edit ends in
 * checkAndApply, which shifts suppMatrix so the image stays centred or fills the view, then hands
 * the combined matrix to the view. updateBaseMatrix refits and resets the zoom once the view has a
 * size and after any change of its bounds.
 */
package com.welnotix.android.widget.common.zoomview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: pinch to zoom (1x to 3x), double tap to switch between 1x and 2x,
 * drag to pan while zoomed. The image is first fitted and centered in the view. While the image
 * is zoomed and can still pan, the parent (e.g. a ViewPager) is kept from stealing the drag;
 * at an edge it may take over. A single tap on the image reports where it landed as fractions
 * (0..1) of the image's width and height.
 */
public class ZoomViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * These bounds apply to suppMatrix, so 1 means the fitted size, not the drawable's own pixel
     * size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    /**
     * Scratch array reused by getScale, so reading the scale allocates nothing during a gesture.
     */
    private final float[] matrixValues = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private OnPhotoTapListener onPhotoTapListener;

    public ZoomViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);

        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        float scale = getScale();
                        // A pinch applies only when it doesn't push past a limit: at 3x only
                        // shrinking factors pass, at 1x only growing ones.
                        if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE || factor > 1f)) {
                            // Clamps the result, e.g. at 2.8x a factor of 1.2 would give 3.36, so
                            // the target is 3 and the applied factor 3 / 2.8 ≈ 1.071.
                            float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                            float applied = target / scale;
                            // Scaling around the focus point keeps the spot between the fingers
                            // still.
                            suppMatrix.postScale(applied, applied, detector.getFocusX(), detector.getFocusY());
                            checkAndApply();
                        }
                        return true;
                    }
                });

        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // No panning while a pinch runs, since the finger movement belongs to the pinch.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // Scroll distances are the old minus the new position, so they are negated to move
                // the image with the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkAndApply();
                ViewParent parent = ZoomViewAttacher.this.imageView.getParent();
                if (parent != null) {
                    RectF rect = getDisplayRect();
                    int viewWidth = ZoomViewAttacher.this.imageView.getWidth();
                    // && binds before ||: the left edge counts only when the image's left side is
                    // inside the view and the finger moves right (distanceX < 0); the right edge
                    // is the mirror case.
                    boolean atLeftEdge = rect == null || rect.left >= 0 && distanceX < 0;
                    boolean atRightEdge = rect == null || rect.right <= viewWidth && distanceX > 0;
                    // The parent may intercept at 1x or at an edge being dragged towards;
                    // otherwise it is kept from intercepting.
                    parent.requestDisallowInterceptTouchEvent(!(getScale() <= MIN_SCALE || atLeftEdge || atRightEdge));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Below 2x zooms to 2x, anything from 2x up returns to 1x, e.g. at 1.5x the factor
                // 2 / 1.5 ≈ 1.33 is applied around the tap.
                float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                checkAndApply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onPhotoTapListener == null) {
                    return false;
                }
                RectF rect = getDisplayRect();
                if (rect != null && rect.contains(e.getX(), e.getY())) {
                    // Fractions of the shown image, e.g. left 100 and width 400 with a tap at x
                    // 300 gives 0.5.
                    float x = (e.getX() - rect.left) / rect.width();
                    float y = (e.getY() - rect.top) / rect.height();
                    onPhotoTapListener.onPhotoTap(ZoomViewAttacher.this.imageView, x, y);
                    return true;
                }
                return false;
            }
        });

        // A width means the view is laid out; otherwise the listener waits for the first layout
        // and removes itself so it runs once.
        if (imageView.getWidth() > 0) {
            updateBaseMatrix();
        } else {
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ZoomViewAttacher.this.imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateBaseMatrix();
                }
            });
        }
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable, returning false leaves touches to the view's normal handling.
        if (imageView.getDrawable() == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            // On each press the parent is held off at first; onScroll may later let it intercept.
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Layout passes that keep the same bounds skip the refit, which would otherwise reset the
        // zoom.
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            updateBaseMatrix();
        }
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reading only the x scale suffices because each postScale here uses equal x and y
        // factors.
        return matrixValues[Matrix.MSCALE_X];
    }

    /** Fits the drawable inside the view, centered, and resets any zoom. */
    private void updateBaseMatrix() {
        Drawable drawable = imageView.getDrawable();
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, viewWidth, viewHeight);
        baseMatrix.reset();
        // CENTER keeps the aspect ratio, e.g. 800×400 into 400×400 scales by 0.5 to 400×200 and
        // shifts it down 100.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        // The zoom is reset with the fit, so a new drawable or new size always starts at 1x.
        checkAndApply();
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // The rect is the drawable's bounds mapped by base then supp; the shared displayRect is
        // returned and overwritten on the next call.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image covering the view where it is larger than it, centered where smaller. */
    private void checkAndApply() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = imageView.getWidth();
        int viewHeight = imageView.getHeight();
        float dx = 0;
        float dy = 0;
        // An image narrower than the view is centred, e.g. view 400, image 300 at left 20 gives dx
        // = 50 - 20 = 30.
        if (rect.width() <= viewWidth) {
            dx = (viewWidth - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < viewWidth) {
            dx = viewWidth - rect.right;
        }
        if (rect.height() <= viewHeight) {
            dy = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < viewHeight) {
            dy = viewHeight - rect.bottom;
        }
        // The correction goes into suppMatrix, so the next gesture starts from the corrected
        // position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }
}
