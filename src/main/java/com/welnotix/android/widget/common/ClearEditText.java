/*
 * Adds an end-side clear icon to an edit text. The view listens to its own focus and text changes
 * and after each one recomputes whether the icon shows; a tap landing on the icon empties the
 * field.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * EditText with a clear icon at its end: shown while the field has focus and text (when enabled
 * with {@link #setShowClearIcon(boolean)}); a tap on it empties the field.
 */
public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Loaded from a platform drawable and sized 18dp square; its bounds width is what the tap test
     * measures.
     */
    private Drawable clearDrawable;
    private boolean showClearIcon = true;
    private boolean hasFocus;
    /**
     * Listener set by callers; the view stays the real focus listener and forwards each change to
     * this one.
     */
    private OnFocusChangeListener outerFocusListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            int size = (int) (18 * context.getResources().getDisplayMetrics().density);
            clearDrawable.setBounds(0, 0, size, size);
        }
        // Registered through super because the overridden setter only stores the outer listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        // The view has no focus yet, so this clears the end slot at start.
        updateClearIcon();
    }

    /** Whether the clear icon may show at all. */
    public void setShowClearIcon(boolean showClearIcon) {
        this.showClearIcon = showClearIcon;
        updateClearIcon();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // The view keeps listening itself and passes focus changes on.
        outerFocusListener = l;
    }

    @Override
    public OnFocusChangeListener getOnFocusChangeListener() {
        return outerFocusListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A present end drawable means the icon is showing. In left-to-right layout a tap counts
        // from iconStart to the right edge: width 300, end padding 10 and icon 36 give x at or
        // past 254. In right-to-left layout the same span is measured from the left edge. The up
        // event is consumed after clearing, and the text change then hides the icon.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawablesRelative()[2] != null) {
            int iconStart = getWidth() - getPaddingEnd() - clearDrawable.getBounds().width();
            boolean rtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if (rtl ? event.getX() <= getPaddingEnd() + clearDrawable.getBounds().width() : event.getX() >= iconStart) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFocus = hasFocus;
        updateClearIcon();
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    private void updateClearIcon() {
        boolean visible = showClearIcon && hasFocus && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawablesRelative();
        // Keeps the start, top and bottom drawables and changes only the end slot.
        setCompoundDrawablesRelative(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        // Skipped when the icon could not be loaded.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
