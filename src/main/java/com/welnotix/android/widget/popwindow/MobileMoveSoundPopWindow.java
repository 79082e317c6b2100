/*
 * Runs a draggable floating panel of four sound rows stacked top to bottom. Each touch first
 * records its raw screen point in onTouch, then feeds a GestureDetector. A press highlights the
 * row under the finger, and a tap clears the highlight and posts the row index to soundHandler,
 * which announces a numbered sound effect through DataChangeNotification. A drag cancels the
 * selection and moves the window, clamped to screen margins. showAtRightCenter must run first,
 * because it measures the panel size that row hit-testing and clamping read.
 */
package com.welnotix.android.widget.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.StateSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import java.util.Locale;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.BasePopupWindow;
import com.welnotix.android.widget.live.bottom.combo.StrokeGradientDrawable;
import com.zallevan.android.R;

public class MobileMoveSoundPopWindow extends BasePopupWindow implements View.OnTouchListener {
    /**
     * Must match the four row ids handled in setItemColor. Rows are treated as equal slices of the
     * panel height.
     */
    private final int itemCount = 4;
    private GestureDetector gestureDetector;
    private Context context;
    private View contentView;
    // 原始按下点
    private Point touchDownPoint;
    // 原始触摸点
    private Point rawTouchPoint;

    private int selectedIndex;
    private int normalColor;
    private int pressedColor;

    private int leftMargin = DisplayUtils.dpToPx((12));
    /**
     * The right margin adds 56dp to the 12dp edge gap, which keeps a strip clear at the right of
     * the screen for both the first placement and dragging.
     */
    private int rightMargin = DisplayUtils.dpToPx((12)) + DisplayUtils.dpToPx((56));
    private int topMargin = DisplayUtils.dpToPx((20));
    private int bottomMargin = DisplayUtils.dpToPx((55));

    private int popupHeight, popupWidth;

    private StrokeGradientDrawable highlightDrawable;

    private Handler soundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Plays only while the panel is still open.
            if (isShowing()) {
                try {
                    // Row indexes are zero-based and sound names are one-based with two digits, so
                    // row 2 gives sound_effect_03. Locale.US keeps the digits ASCII.
                    String soundName = String.format(Locale.US, "sound_effect_%02d", msg.arg1 + 1);
                    DataChangeNotification.getInstance().notifyDataChanged(
                            IssueKey.ISSUE_LIVE_PLAY_MUSIC, soundName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public MobileMoveSoundPopWindow(View contentView) {
        super(contentView);
        this.contentView = contentView;
        context = contentView.getContext();

        normalColor = Color.TRANSPARENT;
        pressedColor = context.getResources().getColor(R.color.color_000000_40);

        setContentView(this.contentView);
        initGestureDetector();
        setOutsideTouchable(true);
    }

    private int getItemIndex(MotionEvent e) {
        int height = popupHeight;
        // Integer row height against a float ratio. With popupHeight 400, rows are 100 px, so y
        // 250 gives 2.5 and returns 2, while y 399 returns 3. A y past the bottom still lands on
        // 3, and only a negative y falls through to -1.
        int itemHeight = height / itemCount;
        float eventY = e.getY();
        float alias = eventY / itemHeight;
        for (int i = itemCount - 1; i >= 0; i--) {
            if (alias >= i) {
                return i;
            }
        }
        return -1;
    }

    private void setBackgroundCompat(View view, @Nullable Drawable drawable) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    private void setItemColor(int index, int color) {
        // An index of -1, from a cleared selection or a touch above the panel, changes nothing.
        if (index < 0) {
            return;
        }

        View view = null;
        switch (index) {
            case 0:
                view = contentView.findViewById(R.id.tv_sound_01);
                break;
            case 1:
                view = contentView.findViewById(R.id.tv_sound_02);
                break;
            case 2:
                view = contentView.findViewById(R.id.tv_sound_03);
                break;
            case 3:
                view = contentView.findViewById(R.id.tv_sound_04);
                break;
        }

        if (view != null) {
            // A single wildcard state makes the same rounded fill show in every view state.
            // highlightDrawable keeps the last drawable built.
            StateListDrawable stateDrawable = new StateListDrawable();
            highlightDrawable = createStrokeDrawable(color);
            stateDrawable.addState(StateSet.WILD_CARD, highlightDrawable.getGradientDrawable());
            setBackgroundCompat(view, stateDrawable);
        }
    }

    private StrokeGradientDrawable createStrokeDrawable(int color) {
        StrokeGradientDrawable drawable = new StrokeGradientDrawable(new GradientDrawable());
        drawable.getGradientDrawable().setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(DisplayUtils.dpToPx(40));

        return drawable;
    }

    public void initGestureDetector() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            //松开时
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Restores the row color first, then sends a new Message carrying the row index in
                // arg1 to soundHandler.
                setItemColor(selectedIndex, normalColor);
                Message message = new Message();
                message.arg1 = selectedIndex;
                soundHandler.sendMessage(message);
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Stores the offset of the press inside the panel. Dragging subtracts it from the
                // finger's screen point, so the panel keeps the spot that was grabbed.
                touchDownPoint = new Point((int) e.getX(), (int) e.getY());
                selectedIndex = getItemIndex(e);
                setItemColor(selectedIndex, pressedColor);

                return true;
            }

            //拖动效果
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                    float distanceX, float distanceY) {
                // Any drag clears the highlight and the selection, so the pressed row is not left
                // marked as chosen.
                setItemColor(selectedIndex, normalColor);
                selectedIndex = -1;

                // The new top-left is the finger's raw screen point minus its offset inside the
                // panel.
                int x = rawTouchPoint.x - touchDownPoint.x;
                int y = rawTouchPoint.y - touchDownPoint.y;

                // Clamps x to [leftMargin, screenWidth - popupWidth - rightMargin], and y likewise
                // with the top and bottom margins. For example, a 1080 screen, a 200 panel and a
                // 204 px right margin allow x up to 676.
                if (x < leftMargin) {
                    x = leftMargin;
                } else if (x > (DisplayUtils.getScreenWidth() - popupWidth - rightMargin)) {
                    x = DisplayUtils.getScreenWidth() - popupWidth - rightMargin;
                }

                if (y < topMargin) {
                    y = topMargin;
                } else if (y > (DisplayUtils.getScreenHeight() - popupHeight - bottomMargin)) {
                    y = DisplayUtils.getScreenHeight() - popupHeight - bottomMargin;
                }

                // A width and height of -1 keep the current size.
                update(x, y, -1, -1);

                return false;
            }
        });
        // With long press off, a finger held still and then moved still produces scroll events
        // rather than a long press.
        gestureDetector.setIsLongpressEnabled(false);
        // Every tap is handled as a single tap, so quick repeated taps each play a sound.
        gestureDetector.setOnDoubleTapListener(null);
        contentView.setOnTouchListener(this);
    }

    public void showAtRightCenter(View view, int gravity) {
        // Measured unspecified to get the natural size. These values feed row hit-testing and drag
        // clamping.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupHeight = getContentView().getMeasuredHeight();
        popupWidth = getContentView().getMeasuredWidth();

        // Puts the right edge rightMargin from the screen edge and centres the panel vertically. A
        // 1920 screen and a 400 panel give y 760.
        super.showAtLocation(view, gravity,
                DisplayUtils.getScreenWidth() - popupWidth - rightMargin,
                DisplayUtils.getScreenHeight() / 2 - popupHeight / 2);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stored before the detector runs so that onScroll reads this event's screen point.
        rawTouchPoint = new Point((int) event.getRawX(), (int) event.getRawY());
        return gestureDetector.onTouchEvent(event);
    }
}
