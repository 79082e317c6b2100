/*
 * Shows a dialog that invites the viewer to follow the current star before leaving a live room,
 * and decides whether it may appear at all. canShowFollowGuideDialog() reads a per-user JSON
 * record of today's shown rooms from preferences and resets it on a new day; showFollowGuide()
 * shows the dialog and appends the current star to that record. Clicks are reported to a listener
 * with whether the user chose to follow, then the dialog dismisses. Views are bound in the
 * constructor and on each show(), and unbound on dismiss().
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LiveWatchTimeRecoder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.FollowGuideInfo;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class FollowGuideDialog extends BaseDialog{

    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.imme_leave)
    RoundTextView immeLeave;
    @BindView(R.id.follow_leave)
    RoundTextView followLeave;
    @BindView(R.id.riv_head)
    RoundImageView rivHead;
    /**
     * Holds the current binding; null after dismiss() until show() binds again.
     */
    private Unbinder unbinder;

    public FollowGuideDialog(Context context) {
        super(context, R.layout.follow_guide_dialog);
        // Binding here makes the view fields usable before the first show().
        unbinder = ButterKnife.bind(this);
    }

    public static boolean canShowFollowGuideDialog(){
        // The record is keyed by user id, so each user on the device has a separate daily count; a
        // missing entry parses from "{}".
        FollowGuideInfo followInfo = JSONUtils.fromJson(Preferences.getString("follow_guide_info" + UserUtils.getUserId(), "{}"), FollowGuideInfo.class);
        // On the first check of a new day the room list is emptied and the show time moved to now,
        // which also makes the isToday test in the return true.
        if(followInfo != null && !TimeUtils.isToday(followInfo.getLastShowTime())){
            followInfo.getRoomList().clear();
            followInfo.setLastShowTime(System.currentTimeMillis());
            Preferences.getEditor().putString("follow_guide_info" + UserUtils.getUserId(), JSONUtils.toJson(followInfo)).apply();
        }
        // Milliseconds since watching started; the return requires at least 15 * 1000 ms, i.e. 15
        // seconds.
        long diff = System.currentTimeMillis() - LiveWatchTimeRecoder.startTime;
        // All conditions must hold: star not already followed, fewer than 10 favourite stars, 15 s
        // watched, not a special live, and fewer than 3 rooms shown today excluding this star. For
        // example, after the guide appeared in 3 rooms today, size 3 fails the < 3 test.
        return !FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId()) && AppUtils.getFavStarIds().size() < 10 && diff >= 15 * 1000 && !LiveCommonData.isSpecialLive()
                && followInfo != null && followInfo.getRoomList().size() < 3 && !followInfo.getRoomList().contains(LiveCommonData.getStarId()) && TimeUtils.isToday(followInfo.getLastShowTime());
    }

    @Override
    public void dismiss() {
        // Unbinding after super.dismiss() nulls the view fields; the null check makes a repeated
        // dismiss skip the unbind, which would otherwise throw.
        super.dismiss();
        if(unbinder != null){
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * The listener is told false for an immediate leave and true for follow-and-leave before
     * dismiss() nulls the views; every branch dismisses, and the trailing tracking call runs for
     * all three ids.
     */
    @OnClick({R.id.iv_close, R.id.imme_leave, R.id.follow_leave})
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imme_leave:
                if(onFollowLeaveListener != null) {
                    onFollowLeaveListener.onLeaveClick(false);
                }
                dismiss();
                break;
            case R.id.follow_leave:
                if(onFollowLeaveListener != null) {
                    onFollowLeaveListener.onLeaveClick(true);
                }
                SensorsAutoTrackUtils.getInstance().trackViewClick("Atc064b001", "button:关注并离开");
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setOnFollowLeaveListener(
            onFollowLeaveListener onFollowLeaveListener) {
        this.onFollowLeaveListener = onFollowLeaveListener;
    }

    /**
     * May stay null; each callback site checks before calling.
     */
    private onFollowLeaveListener onFollowLeaveListener;

    public interface onFollowLeaveListener{
        void onLeaveClick(boolean isFollowLeave);
    }

    @Override
    public void show() {
        super.show();
        // Rebinds because dismiss() cleared the fields and the binding.
        unbinder = ButterKnife.bind(this);
    }

    /**
     * show() must come first so that rivHead is bound again after an earlier dismiss().
     */
    public void showFollowGuide() {
        show();
        ImageUtils.loadUrlWithMaxSize(rivHead, LiveCommonData.getStarPicUrl(), R.drawable.default_user_bg);
        // Re-reads the stored record, stamps the show time and adds this star, which counts toward
        // the daily limit of 3 rooms and blocks a repeat in this room today.
        FollowGuideInfo followInfo = JSONUtils.fromJson(Preferences.getString("follow_guide_info" + UserUtils.getUserId(), "{}"), FollowGuideInfo.class);
        if(followInfo != null) {
            followInfo.setLastShowTime(System.currentTimeMillis());
            followInfo.getRoomList().add(LiveCommonData.getStarId());
        }
        Preferences.getEditor().putString("follow_guide_info" + UserUtils.getUserId(), JSONUtils.toJson(followInfo)).apply();
        SensorsUtils.getCurrentInstance().reportCustomView("Atc064");
    }
}
