/*
 * Builds the pull-to-refresh header: an inflated row with an arrow, a progress spinner, a prompt
 * text and a last-refresh text, whose look follows the State the owning pull view sets. setState
 * swaps the texts, shows or hides the arrow and spinner and plays the arrow flip, while the stored
 * state is read back by the owner to drive its own transitions. Entering REFRESHING calls the
 * listener given at construction, so the owner learns of each refresh start.
 */
package com.welnotix.android.widget.common.dragpulllist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.framework.utils.AnimationUtils;
import com.zallevan.android.R;

public class DragHeaderView extends LinearLayout {

    private final static int ROTATE_ANGLE = -180;
    private final static float PIVOT_FRACTION = 0.5F;
    private final static long ANIMATION_DURATION_MS = 200;
    private ImageView mArrow;
    private ProgressBar mProgressBar;
    private TextView mPullText;
    private TextView mLastRefreshTimeText;
    private OnStartRefreshListener mStartRefreshListener;
    private DragRefreshPullLoadView.State mState = DragRefreshPullLoadView.State.NORMAL;

    /**
     * The listener is rejected when null, because setState(REFRESHING) reports every refresh start
     * through it.
     */
    public DragHeaderView(Context context,OnStartRefreshListener listener) {
        super(context);
        if (listener == null) {
            throw new IllegalArgumentException("OnRefreshTimeoutListener must not be null!");
        }
        mStartRefreshListener = listener;
        initView(context);
    }
    
    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // Inflating with a null root drops the layout's own root parameters, so full width and
        // wrapped height are set before the row is added to this vertical layout.
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_refresh_header, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(headerView);
        
        mProgressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        mArrow = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
        mPullText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
        mLastRefreshTimeText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
    }

    public DragRefreshPullLoadView.State getState() {
        return mState;
    }

    public void setLastRefreshText(String text) {
        mLastRefreshTimeText.setText(text);
    }

    /**
     * Each branch can compare against mState because it is overwritten only at the end;
     * PULL_TO_REFRESH uses this to rotate the arrow back only when coming from RELEASE_TO_REFRESH.
     * Setting the current state again reruns its branch, including the listener call for
     * REFRESHING.
     */
    public void setState(DragRefreshPullLoadView.State state) {
        switch (state) {
            case NORMAL:
                mArrow.setVisibility(View.GONE);
                // The image is reloaded because the REFRESHING branch clears the drawable; the
                // arrow stays hidden until PULL_TO_REFRESH shows it.
                mArrow.setImageResource(R.drawable.img_refresh_down_arrow);
                mPullText.setText(R.string.pull_to_refresh_pull_label);
                mProgressBar.setVisibility(View.GONE);
                break;
            case RELEASE_TO_REFRESH:
                mPullText.setText(R.string.pull_to_refresh_release_label);
                // Clearing first stops a half-played flip, then the arrow turns from 0 to -180
                // degrees around its centre over 200 ms at a linear rate, prompting a release.
                mArrow.clearAnimation();
                mArrow.startAnimation(AnimationUtils.createRotateAnimation(0, ROTATE_ANGLE,
                        Animation.RELATIVE_TO_SELF, PIVOT_FRACTION,
                        Animation.RELATIVE_TO_SELF, PIVOT_FRACTION,
                        ANIMATION_DURATION_MS, true,new LinearInterpolator()));
                break;
            case PULL_TO_REFRESH:
                // NORMAL and REFRESHING both leave the arrow hidden, so every PULL_TO_REFRESH
                // shows it again.
                mArrow.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                if(mState==DragRefreshPullLoadView.State.RELEASE_TO_REFRESH){
                    mArrow.clearAnimation();
                    mArrow.startAnimation(AnimationUtils.createRotateAnimation(ROTATE_ANGLE, 0,
                            Animation.RELATIVE_TO_SELF, PIVOT_FRACTION,
                            Animation.RELATIVE_TO_SELF, PIVOT_FRACTION,
                            ANIMATION_DURATION_MS, true,new LinearInterpolator()));
                }
                mPullText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case REFRESHING:
                // The listener is told before the views change, so the owner schedules its refresh
                // timeout as soon as this state is entered.
                if(mStartRefreshListener!=null){
                    mStartRefreshListener.onStartRefresh();
                }
                   
                mArrow.setVisibility(View.GONE);
                mArrow.clearAnimation();
                mArrow.setImageDrawable(null);
                mProgressBar.setVisibility(View.VISIBLE);
                mPullText.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            default:
                break;
        }
        mState = state;
    }

    public interface OnStartRefreshListener {
        void onStartRefresh();
    }
   
}
