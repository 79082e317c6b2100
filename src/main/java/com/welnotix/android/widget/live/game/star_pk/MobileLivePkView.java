/*
 * Shows a head-to-head PK bar between this room's star and an opponent, with two juice totals, a
 * left bar sized by share, an optional countdown, and win or lose badges. On attach it registers
 * with DataChangeNotification and calls loadRoomPk. When no usable room PK exists, loadRoomPk
 * falls back to loadTimePkStatus, which starts the countdown and fetches the timed PK's two
 * entries. Later notifications arrive through onDataChanged and go to handlers that update the
 * shared star ids, juice values, entry list and countdown before calling updateJuiceDisplay.
 * Invalid data, a timeout, a room switch or a detach all go through resetView, which hides the
 * view and stops the countdown.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message.PkProgressNotifyMessage;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomPkResult;
import com.welnotix.android.cloudapi.result.StarTimePKInfoBean;
import com.welnotix.android.cloudapi.result.StarTimePKInfoResult;
import com.welnotix.android.cloudapi.result.StarTimePKStatusResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间--主播PK榜
 */

public class MobileLivePkView extends RelativeLayout implements OnDataChangeObserver, View.OnClickListener {
    /**
     * Inflates the layout into this view and binds the child views and the jump button. Only this
     * constructor does the inflation.
     */
    public MobileLivePkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View root = inflate(context, R.layout.mobile_live_pk_view, this);
        leftStar = root.findViewById(R.id.left_star);
        rightStar = root.findViewById(R.id.right_star);
        myJuiceText = (TextView) root.findViewById(R.id.my_juice_num);
        vsJuiceText = (TextView) root.findViewById(R.id.vs_juice_num);

        counterDownLayout = root.findViewById(R.id.counter_down_layout);
        counterDownText = (TextView) root.findViewById(R.id.counter_down_txt);
        leftResultImage = (ImageView) root.findViewById(R.id.left_result_image);
        rightResultImage = (ImageView) root.findViewById(R.id.right_result_image);
        goToPkRoomButton = (RoundTextView) root.findViewById(R.id.go_to_pk_room);
        // Clicks are handled in onClick, which opens the opponent's room.
        goToPkRoomButton.setOnClickListener(this);
    }

    /**
     * Stores the context only. No layout is inflated, so every child-view field stays null when
     * this constructor is used.
     */
    public MobileLivePkView(Context context) {
        super(context);
        this.context = context;
    }


    /**
     * Used by the request callbacks to skip updates once the hosting Activity is finishing.
     */
    private Context context;

    private View leftStar;
    private View rightStar;
    private TextView myJuiceText;
    private TextView vsJuiceText;

    private View counterDownLayout;
    private TextView counterDownText;

    /**
     * The two entries of the current timed PK. Null means no timed PK is loaded, which makes
     * handleTimePkNumber reload the status instead of applying numbers.
     */
    private ArrayList<StarTimePKInfoBean> timePkInfoList;

    /**
     * Seconds left in the timed PK. The countdown message shows this value and then decrements it;
     * the -1 written by resetView stops the loop.
     */
    private int remainingSeconds = 0;
    /**
     * True when the local room's star is entry 0 of timePkInfoList. That puts the "我方" label on
     * the left in timed PK mode.
     */
    private boolean myStarFirst = false;

    private static final int MSG_COUNTDOWN = 1;
    private static final int MSG_HIDE = 2;

    private RoundTextView goToPkRoomButton;
    private String opponentNickName;

    /**
     * Bound to the looper of the thread that creates the view. MSG_COUNTDOWN reschedules itself
     * every second, and MSG_HIDE clears the result badges three seconds after a result arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    // A negative value ends the loop without rescheduling.
                    if (remainingSeconds < 0) {
                        break;
                    }
                    // Shows the value before decrementing it. A surplus of 3 displays 3, 2, 1 and
                    // 0 on four ticks, reaches -1, and stops at the fifth tick.
                    counterDownText.setText("倒计时：" + DateUtils.formatSeconds(remainingSeconds));--remainingSeconds;
                    sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    break;
                case MSG_HIDE:
                    resetView();
                    break;
            }
        }
    };

    /**
     * Ids of the two stars in the current PK, set by loadRoomPk or loadTimePkStatus. Incoming
     * notifications are matched against these ids.
     */
    private long myStarId;
    private long opponentStarId;

    /**
     * Juice for each side. totalJuice is set only by loadRoomPk and is the base from which
     * remaining juice is subtracted.
     */
    private long myJuice;
    private long opponentJuice;
    private long totalJuice;

    /**
     * 加载时光Pk状态
     */
    private void loadTimePkStatus(final long starId) {
        // While a live badge is shown or the host is linked, the view is hidden without sending
        // any request.
        if (LiveCommonData.isShowLiveBadge() || LiveCommonData.isHostLinked()) {
            setVisibility(View.GONE);
            return;
        }

        // Two chained requests are made. The status gives the PK id and the seconds left, then the
        // info request gives the two entries.
        LiveAPI.getStarTimePkStatus(starId).execute(new RequestCallback<StarTimePKStatusResult>() {
            @Override
            public void onRequestFailure(StarTimePKStatusResult starTimePKStatusResult) {
                resetView();
            }

            @Override
            public void onRequestSuccess(StarTimePKStatusResult starTimePKStatusResult) {
                // When the Activity is finishing, the callback ends without touching any view.
                Context tempContext = context;
                if (tempContext != null && tempContext instanceof Activity) {
                    if (((Activity) tempContext).isFinishing()) {
                        return;
                    }
                }
                if (starTimePKStatusResult != null && starTimePKStatusResult.getStatus() == 1) {
                    remainingSeconds = starTimePKStatusResult.getSurplus();
                    // Pending ticks are removed first, so a repeated status load does not run two
                    // countdown loops. The countdown starts before the entries arrive.
                    handler.removeMessages(MSG_COUNTDOWN);
                    handler.sendEmptyMessage(MSG_COUNTDOWN);
                    LiveAPI.getStarTimePkInfo(starTimePKStatusResult.getId()).execute(new RequestCallback<StarTimePKInfoResult>() {
                        @Override
                        public void onRequestFailure(StarTimePKInfoResult starTimePKInfoResult) {
                            resetView();
                        }

                        @Override
                        public void onRequestSuccess(StarTimePKInfoResult starTimePKInfoResult) {
                            if (starTimePKInfoResult != null && starTimePKInfoResult.getDataList() != null && !starTimePKInfoResult.getDataList().isEmpty()) {
                                timePkInfoList = (ArrayList<StarTimePKInfoBean>) starTimePKInfoResult.getDataList();
                                // Exactly two entries are required. The loop marks which entry
                                // belongs to the room owner and records the other entry as the
                                // opponent, including its nickname for the jump dialog.
                                if (timePkInfoList.size() == 2) {
                                    boolean localStarInRoom = false;
                                    for (StarTimePKInfoBean bean : timePkInfoList) {
                                        // The local side is the entry whose star id equals
                                        // LiveCommonData.getOwnerId(). myStarFirst records whether
                                        // that entry is at index 0.
                                        if (bean.getStar_id() == LiveCommonData.getOwnerId()) {
                                            localStarInRoom = true;
                                            if (bean == timePkInfoList.get(0)) {
                                                myStarFirst = true;
                                            } else {
                                                myStarFirst = false;
                                            }
                                            myStarId = bean.getStar_id();
                                        } else {
                                            opponentStarId = bean.getStar_id();
                                            opponentNickName = bean.getNick_name();
                                        }
                                    }

                                    // If neither entry matches the owner, the view is hidden,
                                    // because there is no local side to show.
                                    if (localStarInRoom) {
                                        counterDownLayout.setVisibility(View.VISIBLE);
                                        leftResultImage.setVisibility(View.GONE);
                                        rightResultImage.setVisibility(View.GONE);

                                        // Totals are taken by position: entry 0 goes on the left
                                        // and entry 1 on the right. updateJuiceDisplay then labels
                                        // the sides from myStarFirst, so when the local star is
                                        // entry 1 the left value is labelled "对方".
                                        myJuice = timePkInfoList.get(0).getTotal();
                                        opponentJuice = timePkInfoList.get(1).getTotal();
                                        updateJuiceDisplay(true, myJuice, opponentJuice);
                                    } else {
                                        // 只要有一个不对，就不显示
                                        resetView();
                                    }
                                } else {
                                    // 数值不为2个，非法
                                    resetView();
                                }
                            } else {
                                // 请求返回非法数据
                                resetView();
                            }
                        }
                    });
                } else {
                    // 不在Pk状态
                    resetView();
                }
            }
        });
    }

    /**
     * Publishes the result code under ISSUE_2018YEAR_PK_RESULT, but only while
     * LiveCommonData.isInterrupted() is true. handleTimePkEnd passes 0 for a tie or an unknown
     * winner, 1 for a local win and 2 for a loss.
     */
    private void notifyYearPkResult(int yearPkState) {
        if (LiveCommonData.isInterrupted())
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_2018YEAR_PK_RESULT, yearPkState);
    }

    /**
     * 处理Pk进度消息
     */
    private void handlePkProgress(PkProgressNotifyMessage pkProgressNotifyMessage) {
        // The message names the star whose juice changed and that star's remaining juice. The new
        // value is totalJuice minus the remainder: a total of 1000 with 700 remaining gives 300.
        // An id that matches neither star hides the view, and so does any exception while reading
        // the payload.
        try {
            long myStarIdTmp = pkProgressNotifyMessage.getData().getIncStarId();
            long remainTotalJuice = pkProgressNotifyMessage.getData().getRemainTotalJuice();
            if (myStarIdTmp == myStarId) {
                long myJuiceTmp = totalJuice - remainTotalJuice;
                myJuice = myJuiceTmp;
                updateJuiceDisplay(false, myJuice, opponentJuice);
            } else if (myStarIdTmp == opponentStarId) {
                long vsJuiceTmp = totalJuice - remainTotalJuice;
                opponentJuice = vsJuiceTmp;
                updateJuiceDisplay(false, myJuice, opponentJuice);
            } else {
                // 不存在
                resetView();
            }
        } catch (Exception e) {
            LogUtils.logException("exceptionStackTrace", e, true);
            resetView();
        }
    }

    /**
     * The payload nests JSON as strings. data_d holds an object whose win_star field holds another
     * object with the winner's _id, so each level is parsed again with new JSONObject.
     */
    private void handlePkWinNotify(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String dataJSON = jsonObject.optString("data_d");
            JSONObject dataObject = new JSONObject(dataJSON);

            String starRoomPk = dataObject.optString("win_star");
            JSONObject pkObject = new JSONObject(starRoomPk);
            long pkStarId = pkObject.optLong("_id");
            // When the winner matches a known star, the badges are shown and MSG_HIDE is scheduled
            // 3000 ms later to clear them. An unknown id hides the view at once.
            if (pkStarId == myStarId) {
                // win
                setPKResultImg(true);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), 3000);
            } else if (pkStarId == opponentStarId) {
                // loser
                setPKResultImg(false);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), 3000);
            } else {
                // 其他
                resetView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("exceptionStackTrace", e, true);
            resetView();
        }
    }

    /**
     * 解析Pk结束通知
     */
    private void handleTimePkEnd(String content) {
        // A top array holding two ids is treated as a tie; otherwise its first element is the
        // winner. A missing top array makes length() throw, and the catch then hides the view.
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray topStarArray = jsonObject.optJSONArray("top");
            if (topStarArray.length() == 2) {
                // 平手
                resetView();
                notifyYearPkResult(0);
            } else {
                // 判断赢家
                if ((int) topStarArray.get(0) == myStarId) {
                    // win
                    setPKResultImg(true);
                    // The badges stay up for three seconds before MSG_HIDE resets the view.
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), 3000);
                    notifyYearPkResult(1);
                } else if ((int) topStarArray.get(0) == opponentStarId) {
                    // loser
                    setPKResultImg(false);
                    notifyYearPkResult(2);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE), 3000);
                } else {
                    notifyYearPkResult(0);
                    resetView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("exceptionStackTrace", e, true);
            resetView();
        }
    }

    /**
     * 更新Pk的实时数值
     */
    private void handleTimePkNumber(String content) {
        // The info field is itself a JSON string that maps star-id text to juice, and Gson parses
        // it into a map. surplus is written to remainingSeconds before any check, so a running
        // countdown is resynced to the server's value.
        try {
            JSONObject jsonObject = new JSONObject(content);
            String infoStr = jsonObject.optString("info");
            remainingSeconds = jsonObject.optInt("surplus");
            HashMap<String, Integer> juiceInfo = (HashMap<String, Integer>) JSONUtils.fromJson(infoStr, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
            if (null != juiceInfo && !juiceInfo.isEmpty()) {
                // If no timed PK is loaded yet, the numbers are dropped and the status is fetched
                // instead. That fetch fills timePkInfoList for later messages.
                if (null != timePkInfoList && !timePkInfoList.isEmpty()) {
                    // Both known ids must appear as keys. Ids are compared as decimal strings, so
                    // star 12345 matches the key "12345". Every key other than the opponent's is
                    // assigned to myJuice.
                    if (juiceInfo.keySet().contains("" + myStarId) && juiceInfo.keySet().contains("" + opponentStarId)) {
                        for (String starId : juiceInfo.keySet()) {
                            if (starId.equals("" + opponentStarId)) {
                                opponentJuice = juiceInfo.get(starId);
                            } else {
                                myJuice = juiceInfo.get(starId);
                            }
                        }
                        // The left value follows the left label, which is "我方" when the local
                        // star is first or the room is interrupted.
                        boolean myLeft = myStarFirst || LiveCommonData.isInterrupted();
                        updateJuiceDisplay(true, myLeft ? myJuice : opponentJuice, myLeft ? opponentJuice : myJuice);
                    } else {
                        // 房间内主播数据不匹配
                        resetView();
                    }
                } else {
                    // 获取一次时光主播信息
                    loadTimePkStatus(LiveCommonData.getStarId());
                }
            } else {
                // 传入的数值错误
                resetView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("exceptionStackTrace", e, true);
            resetView();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * 更新汁液条状
     */
    private void updateJuiceDisplay(boolean isTimePk, long myJuice, long vsJuice) {

        // In timed PK mode the labels follow myStarFirst or an interrupted room, and the first
        // value always goes in the left text. Room PK always puts the local side on the left.
        if (isTimePk) {
            if (myStarFirst || LiveCommonData.isInterrupted()) {
                myJuiceText.setText("我方 " + myJuice + " ml");
                vsJuiceText.setText(vsJuice + " ml 对方");
            } else {
                myJuiceText.setText("对方 " + myJuice + " ml");
                vsJuiceText.setText(vsJuice + " ml 我方");
            }
        } else {
            myJuiceText.setText("我方 " + myJuice + " ml");
            vsJuiceText.setText(vsJuice + " ml 对方");
        }

        // When both values are zero, the share would divide by zero, so the left bar takes half
        // the screen width instead.
        if (myJuice == 0 && vsJuice == 0) {
            int totalWidth = DisplayUtils.getScreenWidth();
            RelativeLayout.LayoutParams starParams = (LayoutParams) leftStar.getLayoutParams();
            starParams.width = totalWidth / 2;
            leftStar.setLayoutParams(starParams);
        } else {
            int totalWidth = DisplayUtils.getScreenWidth();
            // The left bar width is the left share of the screen width. For 300 and 100 on a
            // 1080-pixel screen the share is 0.75, which gives 810 pixels. Only the left bar is
            // resized here.
            float p = (float) myJuice / (float) (myJuice + vsJuice);
            RelativeLayout.LayoutParams starParams = (LayoutParams) leftStar.getLayoutParams();
            starParams.width = (int) (totalWidth * p);
            leftStar.setLayoutParams(starParams);
        }

        // Any successful update makes the whole view visible again after an earlier resetView.
        setVisibility(View.VISIBLE);

        // The jump-to-room button is hidden in an interrupted room or one with chat enabled.
        if (LiveCommonData.isInterrupted() || LiveCommonData.isChatEnabled()) {
            goToPkRoomButton.setVisibility(GONE);
        } else {
            goToPkRoomButton.setVisibility(View.VISIBLE);
        }
    }


    private void resetView() {
        // The early return means state is cleared only when the view goes from shown to hidden.
        // After a clear, the -1 stops the countdown at its next check, and removing both message
        // kinds drops any pending tick or hide.
        if (this.getVisibility() == GONE) {
            return;
        }
        timePkInfoList = null;
        remainingSeconds = -1;
        myStarFirst = false;

        handler.removeMessages(MSG_COUNTDOWN);
        handler.removeMessages(MSG_HIDE);
        setVisibility(GONE);
        leftResultImage.setVisibility(View.GONE);
        rightResultImage.setVisibility(View.GONE);
        counterDownLayout.setVisibility(View.GONE);
    }

    private ImageView leftResultImage;
    private ImageView rightResultImage;

    /**
     * When isMine is true, the success image goes on the left and the failure image on the right;
     * when it is false, the two are swapped.
     */
    private void setPKResultImg(boolean isMine) {
        leftResultImage.setImageResource(isMine ? R.drawable.pk_success : R.drawable.pk_fail);
        leftResultImage.setVisibility(View.VISIBLE);

        rightResultImage.setImageResource(isMine ? R.drawable.pk_fail : R.drawable.pk_success);
        rightResultImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Every key handled in onDataChanged is registered here. The room PK is then loaded for
        // the current star, so a view attached again to a window reloads its state.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TIMEPK_NUMBER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TIMEPK_END_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_TIMEPK_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY1, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);
        loadRoomPk(LiveCommonData.getStarId());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The dialog for entering the opponent's room opens only once an opponent id is known. A
        // fresh view with an id of 0 does nothing. The analytics call runs for every click.
        if (v == goToPkRoomButton) {
            if (opponentStarId > 0) {
                String des = getContext().getString(R.string.entry_room_hint, opponentNickName);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(des);
                new GoToLiveDialog(getContext(), spannableStringBuilder, opponentStarId, RoomType.MOBILE, SensorsConfig.VideoChannelType.LIANMAI).show();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        // Each key is sent to its handler. The casts assume one payload type per key, such as a
        // String for the timed PK number, end and win keys, and a PkProgressNotifyMessage for
        // progress.
        if (IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY.equals(key)) {
            loadRoomPk(LiveCommonData.getStarId());
        } else if (IssueKey.ISSUE_STAR_TIMEPK_START_NOTIFY.equals(key)) {
            loadTimePkStatus(LiveCommonData.getStarId());
        } else if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            handlePkProgress((PkProgressNotifyMessage) value);
        } else if (IssueKey.ISSUE_STAR_TIMEPK_NUMBER_NOTIFY.equals(key)) {
            handleTimePkNumber((String) value);
        } else if (IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY.equals(key)) {
            resetView();
        } else if (IssueKey.ISSUE_STAR_PK_WIN_NOTIFY1.equals(key)) {
            handlePkWinNotify((String) value);
        } else if (IssueKey.ISSUE_STAR_TIMEPK_END_NOTIFY.equals(key)) {
            handleTimePkEnd((String) value);
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // resetView runs first, so the old room's PK is cleared before the PK for the new
            // room's id is loaded.
            resetView();
            final RoomListResult.Data data = (RoomListResult.Data) value;
            if (null != data) {
                loadRoomPk(data.getId());
            }
        } else if (IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW.equals(key)) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this observer from all keys, then hides the view and stops the countdown if
        // it was shown.
        DataChangeNotification.getInstance().removeObserver(this);
        resetView();
    }

    /**
     * 加载房间Pk信息
     */
    public void loadRoomPk(final long starId) {

        // Uses the same visibility gate as loadTimePkStatus, with no request sent.
        if (LiveCommonData.isShowLiveBadge() || LiveCommonData.isHostLinked()) {
            setVisibility(GONE);
            return;
        }

        // The room PK is tried first. When the result has no PK info, or the PK star is not this
        // room's star, it falls back to the timed PK status for the same id.
        GameAPI.getStarRoomPk(starId).execute(new RequestCallback<StarRoomPkResult>() {
            @Override
            public void onRequestFailure(StarRoomPkResult starRoomPkResult) {
                resetView();
            }

            @Override
            public void onRequestSuccess(StarRoomPkResult data) {
                // When the Activity is finishing, the callback returns without any update.
                Context tempContext = context;
                if (tempContext != null && tempContext instanceof Activity) {
                    if (((Activity) tempContext).isFinishing()) {
                        return;
                    }
                }
                if (data == null || null == data.getData() || data.getData().getPkInfo() == null) {
                    loadTimePkStatus(starId);
                } else {
                    StarRoomPkResult.PK pkInfo = data.getData().getPkInfo();
                    if (pkInfo != null) {
                        if (pkInfo.getPKStar() == null || pkInfo.getVSStar() == null || pkInfo.getPKStar().getId() != LiveCommonData.getStarId()) {
                            loadTimePkStatus(starId);
                        } else {
                            opponentStarId = pkInfo.getVSStar().getId();
                            myStarId = pkInfo.getPKStar().getId();
                            opponentNickName = pkInfo.getVSStar().getNickName();

                            // Star juice counts down from the total, so progress is the total
                            // minus the current value: a total of 1000 with 650 current gives 350.
                            totalJuice = pkInfo.getTotal();

                            myJuice = totalJuice - pkInfo.getPKStar().getCurrentJuice();
                            opponentJuice = totalJuice - pkInfo.getVSStar().getCurrentJuice();


                            // An opponent id or total of zero hides the view instead of drawing a
                            // bar.
                            if (opponentStarId == 0 || pkInfo.getTotal() == 0) {
                                // 服务器返回了则非法PK信息，不进行PK的进度显示
                                resetView();
                            } else {

                                // A room PK has no countdown and no result yet, so these are
                                // hidden before the bar is drawn.
                                counterDownLayout.setVisibility(View.GONE);
                                leftResultImage.setVisibility(View.GONE);
                                rightResultImage.setVisibility(View.GONE);

                                updateJuiceDisplay(false, myJuice, opponentJuice);
                            }
                        }
                    }
                }
            }
        });
    }
}
