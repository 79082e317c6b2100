/*
 * Wraps one action bar view with its own enabled flag, click listener and tag. A click on the view
 * is forwarded to the listener together with the Action itself. The show and hide methods keep the
 * view's enabled state in line with both its visibility and the flag.
 */
package com.welnotix.android.activity.base;

import android.content.Context;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class Action<T extends View> {

    /**
     * This is the state the caller asked for; the view itself is only enabled while it is visible
     * and this flag is true.
     */
    private boolean enabled = true;
    private T view;
    private OnActionClickListener clickListener;
    private Object tag;

    protected Action(T view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The listener is read at click time, so setClickListener may be called after
                // construction; with no listener the click is only tracked.
                if (clickListener != null) {
                    clickListener.onActionClick(Action.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    public Context getContext() {
        return view.getContext();
    }

    public Object getTag() {
        return tag;
    }

    public T getView() {
        return view;
    }

    public void hide() {
        setHidden(false);
    }

    /**
     * fade true uses INVISIBLE and keeps the view's space, false uses GONE. The enabled flag is
     * left alone, so a later show restores it.
     */
    public void setHidden(boolean fade) {
        view.setVisibility(fade ? View.INVISIBLE : View.GONE);
        view.setEnabled(false);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // While the view is hidden, only the flag is stored; setShown applies it later.
        if (isVisible()) {
            view.setEnabled(enabled);
        }
    }

    public void setClickListener(OnActionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setShown(boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        // On booleans, & gives the same result as &&, just without short-circuiting.
        view.setEnabled(shown & enabled);
    }


    public void show() {
        setShown(true);
    }

}
