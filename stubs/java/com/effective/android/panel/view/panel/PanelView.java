/*
 * Stand-in for PanelSwitchHelper (com.effective.android:panelSwitchHelper-androidx, not served): a panel in the layout. It inflates panel_layout into itself and is opened by the view whose id
 * is panel_triggerView (attributes in stubs/res/values/panelswitchhelper.xml); it starts hidden.
 */
package com.effective.android.panel.view.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class PanelView extends FrameLayout implements IPanelView {

    private int panelLayoutId = -1;
    private int triggerViewId = -1;
    private boolean isToggle = true;

    public PanelView(Context context) {
        this(context, null);
    }

    public PanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = obtain(context, attrs, "panel_layout");
            if (a != null) {
                panelLayoutId = a.getResourceId(0, -1);
                a.recycle();
            }
            a = obtain(context, attrs, "panel_triggerView");
            if (a != null) {
                triggerViewId = a.getResourceId(0, -1);
                a.recycle();
            }
            a = obtain(context, attrs, "panel_toggle");
            if (a != null) {
                isToggle = a.getBoolean(0, true);
                a.recycle();
            }
        }
        setVisibility(GONE);
    }

    private static TypedArray obtain(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{id});
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (panelLayoutId != -1 && getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(panelLayoutId, this, true);
        }
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        return isToggle;
    }

    @Override
    public boolean isShowing() {
        return isShown();
    }
}
