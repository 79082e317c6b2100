/*
 * Adds listeners to the keyboard-detecting layer. The parent's layout pass reports keyboard
 * changes through onSoftInputChanged, and this class forwards them as shown or hidden events.
 * Every touch passes through dispatchTouchEvent before it reaches the children. On a down press
 * while the keyboard is showing, it hides the hosting Activity's keyboard, unless the EditText
 * check is on and the press falls on the focused field. The three flags and two listeners are
 * plain fields read at dispatch time, so a change takes effect on the next touch.
 */
package com.welnotix.android.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.welnotix.android.framework.utils.InputMethodUtils;

/**
 * 带回调的软键盘检测层：软键盘显示/隐藏时回调 OnSoftInputEventListener；
 * 开启触摸检测时，软键盘显示中点在输入框以外会收起软键盘。
 */
public class DetectSoftInputEventFrameLayout extends DetectSoftInputFrameLayout {

    /** 触摸事件分发前回调 */
    public interface OnDispatchTouchEventListener {
        void dispatchTouchEvent(MotionEvent event);
    }

    private InputMethodUtils.OnSoftInputEventListener onSoftInputEventListener;
    private OnDispatchTouchEventListener onDispatchTouchEventListener;
    /**
     * A press hides the keyboard only while both this flag and detectEnabled are true; both start
     * true.
     */
    private boolean detectTouchEvent = true;
    private boolean useEditTextDetect = false;
    private boolean detectEnabled = true;

    public DetectSoftInputEventFrameLayout(Context context) {
        this(context, null);
    }

    public DetectSoftInputEventFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputEventListener(InputMethodUtils.OnSoftInputEventListener listener) {
        this.onSoftInputEventListener = listener;
    }

    public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
        this.onDispatchTouchEventListener = listener;
    }

    public void setDetectTouchEvent(boolean detectTouchEvent) {
        this.detectTouchEvent = detectTouchEvent;
    }

    /** 为 true 时只有点在 EditText 以外才收起软键盘 */
    public void setUseEditTextDetect(boolean useEditTextDetect) {
        this.useEditTextDetect = useEditTextDetect;
    }

    /** 关闭后点击不再自动收起软键盘（仍回调 OnDispatchTouchEventListener） */
    public void setDetectEnabled(boolean detectEnabled) {
        this.detectEnabled = detectEnabled;
    }

    @Override
    protected void onSoftInputChanged(boolean showing) {
        if (onSoftInputEventListener != null) {
            if (showing) {
                onSoftInputEventListener.onSoftInputShown();
            } else {
                onSoftInputEventListener.onSoftInputHidden();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onDispatchTouchEventListener != null) {
            onDispatchTouchEventListener.dispatchTouchEvent(event);
        }
        // Only ACTION_DOWN counts, so a gesture hides the keyboard once rather than on every move;
        // isSoftInputShowing reflects the last layout pass.
        if (detectEnabled && detectTouchEvent && event.getAction() == MotionEvent.ACTION_DOWN && isSoftInputShowing()) {
            // Focus is searched inside this layer first and then across the whole window, because
            // the field being typed in may sit outside this layer.
            View focus = findFocus() != null ? findFocus() : getRootView().findFocus();
            boolean onEditText = false;
            // Without useEditTextDetect, or when the focused view is not an EditText, onEditText
            // stays false and any press hides the keyboard.
            if (useEditTextDetect && focus instanceof EditText) {
                int[] location = new int[2];
                focus.getLocationOnScreen(location);
                float x = event.getRawX();
                float y = event.getRawY();
                // Raw coordinates are screen-relative, like getLocationOnScreen, and edges count
                // as inside: a field at (40, 600) sized 300x80 keeps the keyboard for a press at
                // (100, 650).
                onEditText = x >= location[0] && x <= location[0] + focus.getWidth()
                        && y >= location[1] && y <= location[1] + focus.getHeight();
            }
            // Hiding needs an Activity, so when the view's context is any other Context, nothing
            // is hidden.
            if (!onEditText && getContext() instanceof android.app.Activity) {
                InputMethodUtils.hideSoftInputForActivity((android.app.Activity) getContext());
            }
        }
        // The event is always passed on, so children still receive the press that hid the
        // keyboard.
        return super.dispatchTouchEvent(event);
    }
}
