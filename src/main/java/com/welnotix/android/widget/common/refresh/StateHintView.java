/*
 * Shows at most one of three stacked hint children, chosen by showState, and hides the whole frame
 * for HIDDEN. The constructor builds a requesting child (a centered ProgressBar with its text at
 * the bottom), a NoDataHintView and a RequestFailHintView, each centered in this frame, then
 * starts hidden. The text setters forward to the requesting TextView or to the hint views'
 * setHint, and the int overloads look the string up through the context. setNoDataView swaps the
 * no-data child and resets to HIDDEN, so a caller must call showState again to show it.
 */
package com.welnotix.android.widget.common.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.widget.common.refresh.hint.AbsHintView;
import com.welnotix.android.widget.common.refresh.hint.NoDataHintView;
import com.welnotix.android.widget.common.refresh.hint.RequestFailHintView;

/**
 * State hint of a refresh list, shown in place of its rows: "requesting" while the first load
 * runs, "no data" after a load without rows, "request failed" after a failed load. The texts and
 * the no-data view can be replaced.
 */
public class StateHintView extends FrameLayout {

    /**
     * HIDDEN makes this frame GONE as well as all three children; each other value shows exactly
     * one child.
     */
    public enum State {
        HIDDEN,
        REQUESTING,
        NO_DATA,
        REQUEST_FAILED
    }

    private final View requestingView;
    private final TextView requestingText;
    private AbsHintView noDataView;
    private final AbsHintView requestFailedView;

    public StateHintView(Context context) {
        super(context);
        FrameLayout requesting = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        requesting.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        requestingText = new TextView(context);
        // The text sits at the bottom centre of the requesting frame, while the ProgressBar stays
        // in its middle.
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        requesting.addView(requestingText, textParams);
        requestingView = requesting;
        // Every child gets full width and centred gravity; a FrameLayout measures only children
        // that are not GONE, so the shown child sets the height.
        addView(requestingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        noDataView = new NoDataHintView(context);
        addView(noDataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        requestFailedView = new RequestFailHintView(context);
        addView(requestFailedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Starting hidden keeps the hint invisible until a caller picks a state.
        showState(State.HIDDEN);
    }

    public void setRequestingHint(String hint) {
        requestingText.setText(hint);
    }

    public void setNoDataHint(String hint) {
        noDataView.setHint(hint);
    }

    public void setRequestFailedHint(String hint) {
        requestFailedView.setHint(hint);
    }

    public void setRequestingHint(int resId) {
        setRequestingHint(getContext().getString(resId));
    }

    public void setNoDataHint(int resId) {
        setNoDataHint(getContext().getString(resId));
    }

    public void setRequestFailedHint(int resId) {
        setRequestFailedHint(getContext().getString(resId));
    }

    /** Replaces the view shown when a load brought no rows. */
    public void setNoDataView(AbsHintView view) {
        // The old view must come out before the field changes, or it would stay in the frame where
        // showState could no longer hide it.
        removeView(noDataView);
        noDataView = view;
        addView(noDataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // This also sets the new view GONE, and hides any hint that was showing before the swap.
        showState(State.HIDDEN);
    }

    public void showState(State state) {
        // Every child's visibility is set on each call, so the result never depends on the
        // previous state.
        requestingView.setVisibility(state == State.REQUESTING ? VISIBLE : GONE);
        noDataView.setVisibility(state == State.NO_DATA ? VISIBLE : GONE);
        requestFailedView.setVisibility(state == State.REQUEST_FAILED ? VISIBLE : GONE);
        setVisibility(state == State.HIDDEN ? GONE : VISIBLE);
    }
}
