/*
 * Shows the pull-up loading footer's state. The owning view moves it between
 * DragRefreshPullLoadView.State values with setState, which picks the progress bar's visibility
 * and the label text. The label setters swap the text for one state and show it at once only if
 * that state is the current one. setState writes the stored state last, after the views and the
 * listener have been updated.
 */
package com.welnotix.android.widget.common.dragpulllist;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer strip below the content for pull-up loading: a small progress bar and a status text.
 * Like {@link DragHeaderView} it is driven only through setState, and entering REFRESHING tells
 * the listener so the owning view can schedule its timeout. The texts can be replaced with
 * string resources through the label setters.
 */
public class PullFooterView extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mLabelText;
    private final DragHeaderView.OnStartRefreshListener mStartRefreshListener;
    /**
     * Starts as NORMAL, matching the constructor's setState call; refreshLabel reads it to decide
     * which label to show.
     */
    private DragRefreshPullLoadView.State mState = DragRefreshPullLoadView.State.NORMAL;

    /**
     * Default texts, kept until a label setter loads a string resource over them.
     */
    private CharSequence mPullLabel = "上拉加载更多";
    private CharSequence mReleaseLabel = "松开加载更多";
    private CharSequence mRefreshingLabel = "正在加载…";
    private CharSequence mAllDataLoadedLabel = "已经到底了";

    public PullFooterView(Context context, DragHeaderView.OnStartRefreshListener listener) {
        super(context);
        mStartRefreshListener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 12 dp truncated to whole pixels: at density 1.5 this gives 18 px of top and bottom
        // padding and a 9 px gap after the progress bar.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);

        mProgressBar = new ProgressBar(context);
        // The progress bar is 18 dp square, for example 36 px per side at density 2.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
                context.getResources().getDisplayMetrics());
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = padding / 2;
        addView(mProgressBar, progressParams);

        mLabelText = new TextView(context);
        mLabelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mLabelText.setTextColor(Color.parseColor("#FF999999"));
        addView(mLabelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Applies the initial state, so the progress bar starts hidden and the pull label is
        // shown.
        setState(DragRefreshPullLoadView.State.NORMAL);
    }

    public DragRefreshPullLoadView.State getState() {
        return mState;
    }

    public void setState(DragRefreshPullLoadView.State state) {
        switch (state) {
            case NORMAL:
            case PULL_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mLabelText.setText(mPullLabel);
                break;
            case RELEASE_TO_REFRESH:
                mProgressBar.setVisibility(View.GONE);
                mLabelText.setText(mReleaseLabel);
                break;
            case REFRESHING:
                // Runs before mState changes, so the listener still sees the previous state
                // through getState. It runs on every setState(REFRESHING), even when already
                // refreshing, and is skipped when the constructor got a null listener.
                if (mStartRefreshListener != null) {
                    mStartRefreshListener.onStartRefresh();
                }
                mProgressBar.setVisibility(View.VISIBLE);
                mLabelText.setText(mRefreshingLabel);
                break;
            case RELEASE_TO_END:
                mProgressBar.setVisibility(View.GONE);
                mLabelText.setText(mAllDataLoadedLabel);
                break;
            default:
                break;
        }
        // Stored after the switch, so a state that no case handles leaves the views unchanged but
        // is still recorded.
        mState = state;
    }

    public void setPullToRefreshLabel(int labelId) {
        // The text is read from resources once, at this call; a later change of the configuration
        // does not reload it.
        mPullLabel = getContext().getString(labelId);
        refreshLabel();
    }

    public void setReleaseToRefreshLabel(int labelId) {
        mReleaseLabel = getContext().getString(labelId);
        refreshLabel();
    }

    public void setRefreshingLabel(int labelId) {
        mRefreshingLabel = getContext().getString(labelId);
        refreshLabel();
    }

    public void setAllDataLoadedLabel(int labelId) {
        mAllDataLoadedLabel = getContext().getString(labelId);
        refreshLabel();
    }

    /** Shows a changed label at once when it belongs to the current state. */
    private void refreshLabel() {
        // Only the label is touched: the progress bar and the start-refresh listener stay as
        // setState left them.
        DragRefreshPullLoadView.State state = mState;
        switch (state) {
            case NORMAL:
            case PULL_TO_REFRESH:
                mLabelText.setText(mPullLabel);
                break;
            case RELEASE_TO_REFRESH:
                mLabelText.setText(mReleaseLabel);
                break;
            case REFRESHING:
                mLabelText.setText(mRefreshingLabel);
                break;
            case RELEASE_TO_END:
                mLabelText.setText(mAllDataLoadedLabel);
                break;
            default:
                break;
        }
    }
}
