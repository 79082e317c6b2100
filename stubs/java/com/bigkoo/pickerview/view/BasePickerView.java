/*
 * Stand-in for Android-PickerView 3.x (com.contrarywind / com.bigkoo:pickerview, not served): the frame every picker shares. It shows a bar (cancel, title, submit) over a row of wheels
 * (NumberPickers) at the bottom of the activity's content, on a dimmed background that dismisses it when
 * touched (if the picker is cancelable), or inside a dialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

public class BasePickerView {

    protected final Context context;
    protected String titleText = "";
    protected String cancelText = "取消";
    protected String submitText = "确定";
    protected int submitColor = 0xff057dff;
    protected int cancelColor = 0xff057dff;
    protected int titleColor = Color.BLACK;
    protected int bgColor = Color.WHITE;
    protected int textColorCenter = 0xff2a2a2a;
    protected int dividerColor = 0xffd5d5d5;
    protected int contentSize = 18;
    protected float lineSpacingMultiplier = 1.6f;
    protected Typeface typeface = Typeface.MONOSPACE;
    protected boolean cancelable = true;
    protected boolean isDialog;

    protected LinearLayout wheelRow;
    private ViewGroup decorView;
    private FrameLayout rootView;
    private Dialog dialog;
    private boolean showing;

    protected BasePickerView(Context context) {
        this.context = context;
    }

    /** Called with the submit button when the user confirms. */
    protected void onSubmit(View submitButton) {
    }

    /**
     * The wheels are platform NumberPickers, while the library draws its own WheelView, so
     * lineSpacingMultiplier and typeface never reach the wheels here and changing them leaves the
     * wheel text unchanged.
     */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        // NumberPicker has setTextColor and setTextSize only from API 29, so below that the wheels
        // keep the theme's text colour and size and textColorCenter and contentSize are ignored,
        // unlike the library's wheels, which apply them at every API level.
        if (Build.VERSION.SDK_INT >= 29) {
            wheel.setTextColor(textColorCenter);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, contentSize,
                    context.getResources().getDisplayMetrics()));
        }
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Builds the bar and an empty wheel row; subclasses add their wheels to wheelRow. */
    protected View buildContent() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(bgColor);
        content.setClickable(true);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        TextView cancel = new TextView(context);
        cancel.setText(cancelText);
        cancel.setTextColor(cancelColor);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView title = new TextView(context);
        title.setText(titleText);
        title.setTextColor(titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        final TextView submit = new TextView(context);
        submit.setText(submitText);
        submit.setTextColor(submitColor);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit(submit);
                dismiss();
            }
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);
        content.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) density)));

        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        content.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    protected void attach(View content) {
        if (!isDialog && context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
            rootView = new FrameLayout(context);
            rootView.setBackgroundColor(0x60000000);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelable) {
                        dismiss();
                    }
                }
            });
            rootView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            decorView.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            dialog = new Dialog(context);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setContentView(content);
            dialog.show();
        }
    }

    public void show() {
        if (showing) {
            return;
        }
        showing = true;
        attach(buildContent());
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * The picker is removed at once here, while the library's dismiss outside dialog mode first
     * plays a slide-out animation and removes the picker when it ends.
     */
    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (rootView != null && decorView != null) {
            decorView.removeView(rootView);
            rootView = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
