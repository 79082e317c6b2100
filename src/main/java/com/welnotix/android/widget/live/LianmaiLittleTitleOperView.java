/*
 * Shows the two hosts of a lianmai pair, with follow and enter-room buttons for the host who is
 * not LiveCommonData.getStarId(). init, and a start-video event with no id, call
 * requestLianMaiStatus, which fetches a status id and then the pair's info; a start-video event
 * with an id fetches the info directly. Each info callback fills the left and right id, nickname
 * and picture fields, sets operSide, reveals one operation layout and calls refreshButtons.
 * Room-change and stop events hide and blank the view, follow events refresh the button text, and
 * detaching ends the subscriptions.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LianmaiLittleTitleOperView extends RelativeLayout implements OnDataChangeObserver {

    static String getLogTag(){
        return TAG;
    }
    /**
     * The fully qualified class name, used as the log tag here and, through getLogTag, inside the
     * anonymous callbacks.
     */
    private static final String TAG = LianmaiLittleTitleOperView.class.getName();

    @BindView(R.id.left_nickname)
    TextView leftNickName;

    @BindView(R.id.right_nickname)
    TextView rightNickName;

    @BindView(R.id.left_add_follow_btn)
    RoundTextView leftAddFollowBtn;

    @BindView(R.id.right_add_follow_btn)
    RoundTextView rightAddFollowBtn;

    @BindView(R.id.left_enter_room)
    RoundTextView leftEnterRoomBtn;

    @BindView(R.id.right_enter_room)
    RoundTextView rightEnterRoomBtn;

    @BindView(R.id.left_oper_layout)
    RoundRelativeLayout mLeftOperLayout;

    @BindView(R.id.right_oper_layout)
    RoundRelativeLayout mRightOperLayout;

    /**
     * Both ids stay 0 until an info response fills them. onClick opens no dialog while the chosen
     * side's id is not positive.
     */
    private long leftStarId;
    private long rightStarId;


    /**
     * 0 means the left host's buttons are used, 1 means the right host's. Each response sets it to
     * 1 only when LiveCommonData.getStarId() equals leftStarId.
     */
    private int operSide = 0;
    private String leftPicUrl;
    private String rightPicUrl;

    private String leftNick;
    private String rightNick;

    public LianmaiLittleTitleOperView(Context context) {
        super(context);
        init(context);
    }

    public LianmaiLittleTitleOperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hideView();
        mLeftOperLayout.setVisibility(GONE);
        mRightOperLayout.setVisibility(GONE);
    }

    /**
     * The button text holds the follow state that refreshButtons wrote: "关注" when the star is not
     * followed, "已关注" when it is. The first case sends ADD_FAV_STAR under a progress dialog, and
     * any other text opens the removal dialog. The text changes again only when
     * ADD_FOLLOWING_SUCCESS or DEL_FAVORITE_STAR reaches onDataChanged.
     */
    private void toggleFollow() {
        if (operSide == 0) {
            if (leftAddFollowBtn.getText().toString().equals("关注")) {
                PromptUtils.showProgressDialog(getContext(), R.string.committing);
                // Nickname, picture and star id come from the operSide host, while level, follower
                // count and live flag are read from LiveCommonData rather than from the info
                // response.
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, getContext(), leftStarId, leftNick, leftPicUrl,
                        leftPicUrl, LiveCommonData.getStarLevel(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
            } else {
                RemoveFavoriteRoomDialog.show(getContext(), leftNick, leftStarId);
            }
        } else {
            if (rightAddFollowBtn.getText().toString().equals("关注")) {
                PromptUtils.showProgressDialog(getContext(), R.string.committing);
                CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, getContext(), rightStarId, rightNick, rightPicUrl,
                        rightPicUrl, LiveCommonData.getStarLevel(), LiveCommonData.getFollowersCount(), LiveCommonData.isLive(), new Finance()));
            } else {
                RemoveFavoriteRoomDialog.show(getContext(), rightNick, rightStarId);
            }
        }
    }

    private void init(Context context) {
        // ButterKnife.bind must follow inflate, since the bound views come from the inflated
        // layout.
        inflate(context, R.layout.lianmai_little_oper_view, this);
        ButterKnife.bind(this);

        // The five keys are registered only here. onDetachedFromWindow drops them and nothing
        // registers them again, so a view reattached later gets no events.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this);
        // The first load uses the room star id that is current at construction.
        requestLianMaiStatus(LiveCommonData.getStarId());
    }

    /**
     * Called after each info response and on follow events. It reads operSide and the star ids
     * from the last response, so before any response it works with side 0 and id 0.
     */
    private void refreshButtons() {
        // When LiveCommonData.isSelfLive() is true, neither enter-room button is shown, whatever operSide
        // is.
        if (LiveCommonData.isSelfLive()) {
            leftEnterRoomBtn.setVisibility(View.GONE);
            rightEnterRoomBtn.setVisibility(View.GONE);
        } else if (operSide == 0) {
            leftEnterRoomBtn.setVisibility(View.VISIBLE);
            rightEnterRoomBtn.setVisibility(View.GONE);
        } else {
            leftEnterRoomBtn.setVisibility(View.GONE);
            rightEnterRoomBtn.setVisibility(View.VISIBLE);
        }
        // Follow text is only updated when UserUtils.isLoggedIn() is true, and only on the operSide button.
        // The other button keeps its old text.
        if(UserUtils.isLoggedIn()) {
            if (operSide == 0) {
                // Follow state is read from FollowedStarUtils at call time, not taken from the
                // response.
                if (FollowedStarUtils.isFollowedStar(leftStarId)) {
                    leftAddFollowBtn.setText("已关注");
                } else {
                    leftAddFollowBtn.setText("关注");
                }
            } else {
                if (FollowedStarUtils.isFollowedStar(rightStarId)) {
                    rightAddFollowBtn.setText("已关注");
                } else {
                    rightAddFollowBtn.setText("关注");
                }
            }
        }
    }

    private void requestLianMaiStatus(final long starId) {
        // In these four room modes the view is hidden and no request is made, so neither callback
        // runs.
        if (LiveCommonData.isSelfLive()
                || LiveCommonData.isAudioRoom()
                || LiveCommonData.isAnchor()
                || LiveCommonData.isPreviewMode()) {
            setVisibility(GONE);
            return;
        }
        // Two chained requests: the id returned by getLianMaiStatus is the key for getLianMaiInfo.
        // On status failure only a log line is written, and the view keeps its current state.
        MobileLiveAPI.getLianMaiStatus(starId).execute(new RequestCallback<LianMaiStatusResult>() {

            @Override
            public void onRequestFailure(LianMaiStatusResult result) {
                LogUtils.info("devtag", "requestLianStatus err result="
                        + result.getServerMsg());
            }

            @Override
            public void onRequestSuccess(LianMaiStatusResult result) {
                // A null id, or one shorter than two characters, ends here with no view change, so
                // a hidden view stays hidden.
                if (result.getId() != null && result.getId().length() >= 2) {
                    // starId is captured when the request starts. If LiveCommonData.getStarId() no longer
                    // matches, the response belongs to a previous room and is dropped.
                    if (LiveCommonData.getStarId() != starId) {
                        return;
                    }
                    // The status is cached before the info request, so the cache holds it even if
                    // that request fails.
                    Cache.saveLianMaiStatus(result);
                    String lian_mai_status = result.getId();
                    MobileLiveAPI.getLianMaiInfo(lian_mai_status).execute(new RequestCallback<LianMaiInviteResult>() {

                        @Override
                        public void onRequestFailure(LianMaiInviteResult result) {
                            LogUtils.info("devtag", "requestLianInfo err result="
                                    + result.getServerMsg());
                            // Info failure hides the whole view and both layouts but keeps the
                            // fields from any earlier response.
                            hideView();
                            mRightOperLayout.setVisibility(GONE);
                            mLeftOperLayout.setVisibility(GONE);
                        }

                        @Override
                        public void onRequestSuccess(LianMaiInviteResult result) {
                            // Fewer than two entries leaves the view unchanged; entries past the
                            // second are ignored.
                            if (result.getDataList().size() < 2) {
                                LogUtils.info(getLogTag(), "requestLianInfo result.getDataList().size() <= 2");
                                return;
                            }
                            // Checked again because the room can change while the second request
                            // is in flight.
                            if (LiveCommonData.getStarId() != starId) {
                                return;
                            }
                            // Left always takes its id from invite_id and right from star_id; only
                            // the entry each comes from changes. Entries [{invite 5, star 5},
                            // {invite 5, star 9}] give left 5 from entry 0 and right 9 from entry
                            // 1. Entries [{invite 5, star 9}, {invite 5, star 5}] give right 9
                            // from entry 0 and left 5 from entry 1.
                            if (result.getDataList().get(0).getInvite_id() == result.getDataList()
                                    .get(0).getStar_id()) {
                                rightStarId = result.getDataList().get(1).getStar_id();
                                rightNick = result.getDataList().get(1).getNick_name();
                                rightPicUrl = result.getDataList().get(1).getPic_url();
                                leftNick = result.getDataList().get(0).getNick_name();
                                leftStarId = result.getDataList().get(0).getInvite_id();
                                leftPicUrl = result.getDataList().get(0).getPic_url();
                            } else {
                                rightStarId = result.getDataList().get(0).getStar_id();
                                rightNick = result.getDataList().get(0).getNick_name();
                                rightPicUrl = result.getDataList().get(0).getPic_url();
                                leftNick = result.getDataList().get(1).getNick_name();
                                leftStarId = result.getDataList().get(1).getInvite_id();
                                leftPicUrl = result.getDataList().get(1).getPic_url();
                            }

                            // The buttons belong to the host who is not LiveCommonData.getStarId(). With
                            // left 5 and right 9: Y() = 5 gives operSide 1 (right layout shown),
                            // and Y() = 9 gives operSide 0 (left layout shown).
                            if (LiveCommonData.getStarId() == leftStarId) {
                                operSide = 1;
                            } else {
                                operSide = 0;
                            }

                            // showView reveals the whole view before exactly one of the two
                            // layouts is made visible.
                            showView();
                            if (operSide == 1) {
                                //当前页的嘉宾为右
                                mRightOperLayout.setVisibility(VISIBLE);
                                mLeftOperLayout.setVisibility(GONE);
                            } else {
                                //当前页嘉宾为左
                                mRightOperLayout.setVisibility(GONE);
                                mLeftOperLayout.setVisibility(VISIBLE);
                            }

                            // When LiveCommonData.isSelfLive() is true, only the operSide nickname is
                            // written. The other label keeps its previous text.
                            if (!LiveCommonData.isSelfLive()) {
                                leftNickName.setText(leftNick);
                                rightNickName.setText(rightNick);
                            } else if (operSide == 0) {
                                leftNickName.setText(leftNick);
                            } else {
                                rightNickName.setText(rightNick);
                            }
                            // refreshButtons runs last because it reads the operSide and star ids
                            // set just above.
                            refreshButtons();

                        }
                    });
                }
            }
        });
    }


    /**
     * Hides the view and blanks both labels but keeps the star ids, nicknames, pictures and
     * operSide. The next info response overwrites them.
     */
    private void resetView() {
        hideView();
        rightNickName.setText("");
        leftNickName.setText("");
        mRightOperLayout.setVisibility(GONE);
        mLeftOperLayout.setVisibility(GONE);
    }

    /**
     * hideView and showView change only this view's own visibility; callers set the two layouts
     * separately.
     */
    public void hideView() {
        LianmaiLittleTitleOperView.this.setVisibility(View.GONE);
        LogUtils.info(TAG, "hiddenView");
    }

    public void showView() {
        setVisibility(View.VISIBLE);
        LogUtils.info(TAG, "showView");
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO.equals(key)) {
            // The value is cast to Message.LianMaiStart, so any other object posted under this key
            // throws ClassCastException.
            Message.LianMaiStart lianMaiStart = (Message.LianMaiStart) value;
            // Without a lian_mai_id the status path is retried. refreshButtons then runs at once
            // on the fields from the previous response, before the new request answers.
            if (lianMaiStart.getmData().getLian_mai_id() == null) {
                requestLianMaiStatus(LiveCommonData.getStarId());
                refreshButtons();
                return;
            }
            // The room star id is captured now so that a response arriving after a room change is
            // dropped below.
            final long starId = LiveCommonData.getStarId();
            MobileLiveAPI.getLianMaiInfo(lianMaiStart.getmData().getLian_mai_id()).execute(new RequestCallback<LianMaiInviteResult>() {

                @Override
                public void onRequestFailure(LianMaiInviteResult result) {
                    LogUtils.info("devtag", "requestLianInfo err result="
                            + result.getServerMsg());
                    hideView();
                    mRightOperLayout.setVisibility(GONE);
                    mLeftOperLayout.setVisibility(GONE);
                }

                @Override
                public void onRequestSuccess(LianMaiInviteResult result) {
                    // Same rules as the status path: at least two entries, left taken from
                    // invite_id and right from star_id, operSide from LiveCommonData.getStarId().
                    if (result.getDataList().size() < 2) {
                        LogUtils.info(getLogTag(), "requestLianInfo result.getDataList().size() <= 2");
                        return;
                    }
                    if (LiveCommonData.getStarId() != starId) {
                        return;
                    }
                    if (result.getDataList().get(0).getInvite_id() == result.getDataList().get(0)
                            .getStar_id()) {
                        rightStarId = result.getDataList().get(1).getStar_id();
                        rightNick = result.getDataList().get(1).getNick_name();
                        rightPicUrl = result.getDataList().get(1).getPic_url();
                        leftNick = result.getDataList().get(0).getNick_name();
                        leftStarId = result.getDataList().get(0).getInvite_id();
                        leftPicUrl = result.getDataList().get(0).getPic_url();
                    } else {
                        rightStarId = result.getDataList().get(0).getStar_id();
                        rightNick = result.getDataList().get(0).getNick_name();
                        rightPicUrl = result.getDataList().get(0).getPic_url();
                        leftNick = result.getDataList().get(1).getNick_name();
                        leftStarId = result.getDataList().get(1).getInvite_id();
                        leftPicUrl = result.getDataList().get(1).getPic_url();
                    }

                    if (LiveCommonData.getStarId() == leftStarId) {
                        operSide = 1;
                    } else {
                        operSide = 0;
                    }
                    showView();
                    if (operSide == 1) {
                        //当前页的嘉宾为右
                        mRightOperLayout.setVisibility(VISIBLE);
                        mLeftOperLayout.setVisibility(GONE);
                    } else {
                        //当前页嘉宾为左
                        mRightOperLayout.setVisibility(GONE);
                        mLeftOperLayout.setVisibility(VISIBLE);
                    }
                    if (!LiveCommonData.isSelfLive()) {
                        leftNickName.setText(leftNick);
                        rightNickName.setText(rightNick);
                    } else if (operSide == 0) {
                        leftNickName.setText(leftNick);
                    } else {
                        rightNickName.setText(rightNick);
                    }
                    refreshButtons();

                }
            });
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // Changing room and stopping both clear the view until a later start-video event fills
            // it again.
            resetView();
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {
            resetView();
        } else if (IssueKey.ADD_FOLLOWING_SUCCESS.equals(key)) {
            // LiveCommonData's following flag is only set to true here, and only when the current
            // room star is followed. refreshButtons then updates the operSide button.
            if (FollowedStarUtils.isFollowedStar(LiveCommonData.getStarId())) {
                LiveCommonData.setFollowingStar(true);
            }
            refreshButtons();
        } else if (IssueKey.DEL_FAVORITE_STAR.equals(key)) {
            // Only the button text is refreshed; LiveCommonData's following flag is left
            // unchanged.
            refreshButtons();
        }

    }

    @OnClick({R.id.left_enter_room, R.id.right_enter_room, R.id.left_add_follow_btn, R.id.right_add_follow_btn})
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both enter-room buttons choose the host by operSide, not by which button was tapped.
        // refreshButtons shows only the operSide button, so the two agree.
        if (view == leftEnterRoomBtn || rightEnterRoomBtn == view) {
            if (operSide == 0) {
                if (leftStarId > 0) {
                    // The hint is the entry_room_hint resource formatted with the host's nickname.
                    // It is passed to GoToLiveDialog as a SpannableStringBuilder together with
                    // that host's id.
                    String entryRoomHint = getContext().getString(R.string.entry_room_hint,
                            leftNick);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(entryRoomHint);
                    new GoToLiveDialog(getContext(), stringBuilder, leftStarId, RoomType.MOBILE, SensorsConfig.VideoChannelType.LIANMAI_ENTER)
                            .show();
                }
            } else {
                if (rightStarId > 0) {
                    String entryRoomHint = getContext().getString(R.string.entry_room_hint,
                            rightNick);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(entryRoomHint);
                    new GoToLiveDialog(getContext(), stringBuilder, rightStarId, RoomType.MOBILE, SensorsConfig.VideoChannelType.LIANMAI_ENTER)
                            .show();
                }
            }
        } else if (view == leftAddFollowBtn || view == rightAddFollowBtn) {
            toggleFollow();
        }
        // Click tracking runs for every bound click, including enter-room taps skipped by the id
        // check.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes this view from DataChangeNotification, ending the registrations made in init.
        DataChangeNotification.getInstance().removeObserver(this);
        super.onDetachedFromWindow();
    }

}
