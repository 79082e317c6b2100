/*
 * A RelativeLayout that shows a two-sided live PK: a split juice bar with totals, the top three
 * supporters of each side, a countdown, topic or punishment text, win, lose or draw icons, and a
 * battle-game view. While attached it listens on DataChangeNotification keys. Starting video,
 * switching star or changing room calls requestLianStatus, which caches the LianMaiStatusResult,
 * picks the stage and then chains requestLianInfo and requestRank. Pushed stage, gift-total, rank,
 * damage and award messages update the views directly. The ids, juice totals, pkStage, the list of
 * in-flight requests and a single CountDownTimer are shared across these paths, and resetPk clears
 * them.
 */
package com.welnotix.android.widget.live.game.star_pk;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.reflect.TypeToken;
import com.welnotix.android.adapter.PkTop3Adapter;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.data.LianmaiPKInfo;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.BattleKingsResult;
import com.welnotix.android.cloudapi.result.LianMaiInviteResult;
import com.welnotix.android.cloudapi.result.LianMaiRankResult;
import com.welnotix.android.cloudapi.result.LianMaiStatusResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.OnItemClickListener;
import com.welnotix.android.helper.PKGameManager;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.PKLGZView;
import com.welnotix.android.widget.dialog.pk.PKGamePopWindow;
import com.welnotix.android.widget.dialog.pk.PKRankDialog;
import com.welnotix.android.widget.dialog.pk.PKRawardDialog;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the observer for every key in onAttachedToWindow and unregisters in
 * onDetachedFromWindow, so push handling only runs while the view is attached.
 */
public class MobileLianmaiPkView extends RelativeLayout implements OnDataChangeObserver {
    private static final String TAG = MobileLianmaiPkView.class.getName();

    /**
     * Compared against the game of the cached status: with this game an INVITE session shows the
     * full PK layout, and any other game with a topic counts as freedom mode.
     */
    public static final String TIMING_PK_TYPE = "TIMING_PK";
    /**
     * With this game, showPkTopic shows a fixed label instead of the topic, and
     * notifyAnniversaryResult may broadcast the stage-3 outcome.
     */
    public static final String ANNIVERSARY_PK_TYPE = "TIMING_ANNIVERSARY19";
    public static final String GAME_NONE = "NONE";
    public static final String TYPE_MATCH = "MATCH";
    public static final String TYPE_INVITE = "INVITE";

    /**
     * A dp value used by showPunishLayout. The counter's top margin is dpToPx(127) minus its
     * measured height, so its bottom edge sits 127dp below the parent's top; at 3x density with a
     * 60px-tall counter that gives 381 - 60 = 321px.
     */
    public static final int COUNTER_TOP_OFFSET = 127;

    @BindView(R.id.pk_juice_num_layout)
    RelativeLayout mPkJuiceNumLayout;

    @BindView(R.id.my_juice_num)
    TextView mMyJuiceNum;

    @BindView(R.id.vs_juice_num)
    TextView mVsJuiceNum;

    @BindView(R.id.punish_content)
    TextView mPunishContent;

    @BindView(R.id.pk_mvp_layout)
    RelativeLayout mPkMvpLayout;

    @BindView(R.id.leftPkList)
    RecyclerView leftPkList;
    @BindView(R.id.rightPkList)
    RecyclerView rightPkList;
    @BindView(R.id.ivMask)
    ImageView ivMask;
    @BindView(R.id.ivFirstDouble)
    ImageView ivFirstDouble;
    @BindView(R.id.pk_result_layout)
    RelativeLayout mPkResultLayout;
    @BindView(R.id.pk_detail_bar_layout)
    RelativeLayout mPkDetailBarLayout;
    @BindView(R.id.lianmai_pk_layout)
    RelativeLayout mLianMaiPkLayout;
    @BindView(R.id.counter_down_txt)
    TextView mCounterDownTxt;
    @BindView(R.id.counter_down_layout)
    LinearLayout mCounterDownLayout;

    @BindView(R.id.GamePkView)
    PKLGZView mPkLGZView;

    @BindView(R.id.left_star)
    View mLeftStarLayout;

    @BindView(R.id.right_star)
    View mRightStarLayout;

    @BindView(R.id.dogfall_result)
    ImageView dogfall_result;
    @BindView(R.id.left_result)
    ImageView left_result;
    @BindView(R.id.right_result)
    ImageView right_result;

    private PkTop3Adapter leftAdapter;
    private PkTop3Adapter rightAdapter;

    private Context context;

    /**
     * The current stage (2 PK, 3 punishment, 4 end). It is set by stage pushes and by the status
     * response, and put back to 2 on a room change. requestLianInfo reads it to rebuild stage 3
     * and to decide whether juice updates are broadcast.
     */
    private int pkStage = 2;

    private ViewGroup childContainer;
    private int pkState = 0;
    private Unbinder unbinder;
    private boolean running = false;

    private String matchType = TYPE_INVITE;
    private String gameType = TIMING_PK_TYPE;
    private String gameTitle = "";

    /**
     * Keys into the gift-total and rank maps, which the server sends keyed by the decimal string
     * of these ids; they are set only by a successful requestLianInfo.
     */
    private long vsPkId, myPkId;
    private long myInviteId, myStarId;
    /**
     * Last known juice totals; a gift push truncates the incoming doubles to int here.
     */
    private int myJuice, vsJuice;

    /**
     * The most recent LianMaiInviteResult that had at least two entries.
     */
    private LianMaiInviteResult inviteResult;

    /**
     * In-flight requests. Each callback removes its own request, and resetPk cancels and clears
     * whatever is left.
     */
    private List<Request> requests;
    /**
     * At most one timer runs, because startCountDown cancels and clears any previous one first.
     */
    private CountDownTimer countDownTimer;

    private PKRankDialog rankDialog;

    /**
     * Clamp for the left bar width, so that each side keeps at least 20dp of the screen width.
     */
    private float juiceMargin = DisplayUtils.dpToPx(20);

    /**
     * Main-looper handler used to post margin changes that need measured heights; resetPk drops
     * any such posts that have not run yet.
     */
    private Handler handler;

    /**
     * Created on first use, either by the game view's click or by showBattleKings.
     */
    private PKGamePopWindow pkGamePopWindow;

    private String pendingText;

    public MobileLianmaiPkView(Context context) {
        this(context, null);
    }

    public MobileLianmaiPkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout and binds the views here, but the adapters are only attached to their
     * RecyclerViews in onAttachedToWindow.
     */
    public MobileLianmaiPkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Because a root is passed, View.inflate attaches the layout to this view and returns this
        // view, so in hideChildren childAt(0) is the first view the layout added.
        childContainer = (ViewGroup) View.inflate(context, R.layout.lianmai_timing_pk_view, this);
        unbinder = ButterKnife.bind(this);

        leftAdapter = new PkTop3Adapter();
        rightAdapter = new PkTop3Adapter();

        // Opens the PK game popup anchored to the game view; the isShowing check keeps a second
        // tap from showing it again.
        mPkLGZView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pkGamePopWindow == null && context != null) {
                    pkGamePopWindow = new PKGamePopWindow(context);
                }
                if (null != pkGamePopWindow) {
                    if (!pkGamePopWindow.isShowing()) {
                        pkGamePopWindow.showDownPkGame(mPkLGZView);
                    }
                }
            }
        });

        // Both top-three lists share one listener, so a tap on either side opens the same rank
        // dialog.
        leftAdapter.setOnItemClickListener(rankItemClickListener);
        rightAdapter.setOnItemClickListener(rankItemClickListener);

        requests = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());

    }

    /**
     * Async callbacks call this before touching views, so that a response arriving after the
     * activity has started finishing is dropped.
     */
    public boolean isActivityAlive() {
        Activity activity = ActivityManager.getActivity(context);
        return null != activity && !activity.isFinishing();
    }

    /**
     * false only hides the view; the setVisibility override then also hides the children. true
     * shows the punishment layout with the topic text, but only for a cached INVITE session whose
     * game is non-null and not TIMING_PK.
     */
    private void setFreedomViewStyle(boolean flag) {
        if (!flag) {
            setVisibility(View.GONE);
            return;
        }

        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();

        if (lianMaiStatusResult == null || lianMaiStatusResult.getType() == null) {
            return;
        }

        if (lianMaiStatusResult.getType().equals("INVITE")) {
            String game = lianMaiStatusResult.getGame();
            if (null != game && !game.equals(TIMING_PK_TYPE)) {
                LianMaiStatusResult.Content content = lianMaiStatusResult.getTopic();
                String text = content.getContent();
                if (null != content && null != text) {
                    showPunishLayout();
                    mPunishContent.setText(text);
                }
            }
        }
    }

    /**
     * Reacts only to stage 4: it stops the countdown and then tears the PK down through resetPk.
     */
    private void onStageEnd(Message.LianMaiTimePkStage result) {
        int stage = result.getmData().getStage();
        if (stage != 4) {
            return;
        }
        cancelCountDown();
        resetPk();
    }

    /**
     * Left is this side: true puts the winner icon on the left and the failure icon on the right,
     * false swaps them.
     */
    private void setPKResultImg(boolean isMyWin) {

        left_result.setImageResource(isMyWin ? R.drawable.winer_icon : R.drawable.faild_icon);
        left_result.setVisibility(View.VISIBLE);

        right_result.setImageResource(isMyWin ? R.drawable.faild_icon : R.drawable.winer_icon);
        right_result.setVisibility(View.VISIBLE);
    }


    /**
     * If either side's id is missing from the pushed map, the whole update is skipped so the bar
     * never shows one new total next to one stale total. A value of 12.9 becomes 12. The update is
     * always broadcast.
     */
    private void onSndGift(Message.LianMaiTimePkSndGift lianMaiTimePkSndGift) {

        Map<String, Double> dataMap = lianMaiTimePkSndGift.getmData();
        Double myPkValue = dataMap.get(String.valueOf(myPkId));
        Double vsPkValue = dataMap.get(String.valueOf(vsPkId));
        if (myPkValue == null || vsPkValue == null) {
            return;
        }

        myJuice = myPkValue.intValue();
        vsJuice = vsPkValue.intValue();

        updateJuice(myPkId, myJuice, vsPkId, vsJuice, true);
    }

    /**
     * The first user in each side's list is flagged MVP. When both sides have one, the higher
     * score keeps the flag and a tie goes to this side: scores 500 vs 300 leave only this side's
     * user flagged, and 300 vs 300 does the same. The flags are set on the list objects
     * themselves, which are then handed to the adapters.
     */
    private void onRankUpdate(Map<String, ArrayList<LianMaiRankResult.User>> dataMap) {
        ArrayList<LianMaiRankResult.User> myList = dataMap.get("" + myPkId);
        ArrayList<LianMaiRankResult.User> vsList = dataMap.get("" + vsPkId);

        LianMaiRankResult.User myUser = null;
        LianMaiRankResult.User vsUser = null;
        if (myList != null && myList.size() > 0) {
            myUser = myList.get(0);
            myUser.setMvp(true);
        }
        if (vsList != null && vsList.size() > 0) {
            vsUser = vsList.get(0);
            vsUser.setMvp(true);
        }

        if (myUser != null && vsUser != null) {
            if (myUser.getScore() >= vsUser.getScore()) {
                myUser.setMvp(true);
                vsUser.setMvp(false);
            } else {
                vsUser.setMvp(true);
                myUser.setMvp(false);
            }
        }

        // The adapters are only updated when the room owner is one of the two PK ids; otherwise
        // they keep their previous lists.
        if (LiveCommonData.getOwnerId() == myPkId) {
            leftAdapter.setData(dataMap.get(myPkId + ""));
            rightAdapter.setData(dataMap.get(vsPkId + ""));
        } else if (LiveCommonData.getOwnerId() == vsPkId) {
            leftAdapter.setData(dataMap.get(myPkId + ""));
            rightAdapter.setData(dataMap.get(vsPkId + ""));
        }
    }

    /**
     * Reacts only to stage 3. An empty top list returns early: the text is cleared, a draw (0) is
     * broadcast, and no countdown starts. Two ids mean a draw and show the draw icon. One id is
     * the winner: the left icon wins when it equals myInviteId, and the broadcast result is 1 when
     * it equals the current user's id and 2 otherwise.
     */
    private void onStageResult(Message.LianMaiTimePkStage lianMaiTimePkStage) {
        int stage = lianMaiTimePkStage.getmData().getStage();
        if (stage != 3) {
            return;
        }
        List<Long> tops = lianMaiTimePkStage.getmData().getmTopList();
        if (CheckUtils.isEmpty(tops)) {
            //平局
            mPunishContent.setText("");
            notifyAnniversaryResult(0);
            return;
        }
        // Shows the layout for the cached session type before the result icons and text are set on
        // it.
        refreshStatus();
        if (tops.size() == 2) {
            // 平局

            dogfall_result.setVisibility(View.VISIBLE);


            mPunishContent.setText("");
            if (Cache.getLianMaiStatus().getPunish() != null) {
                mPunishContent.setText(Cache.getLianMaiStatus().getPunish().getContent());
            } else {
                mPunishContent.setText("");
            }

            notifyAnniversaryResult(0);
        } else {

            // With one id the list is taken as a single winner; only its first element is read.
            long top = tops.get(0);
            dogfall_result.setVisibility(View.GONE);

            notifyAnniversaryResult(top == UserUtils.getUserId() ? 1 : 2);

            if (top == myInviteId) {
                left_result.setImageResource(R.drawable.winer_icon);
                right_result.setImageResource(R.drawable.faild_icon);
            } else {
                left_result.setImageResource(R.drawable.faild_icon);
                right_result.setImageResource(R.drawable.winer_icon);
            }

            left_result.setVisibility(View.VISIBLE);
            right_result.setVisibility(View.VISIBLE);

            if (Cache.getLianMaiStatus().getPunish() != null) {
                mPunishContent.setText(Cache.getLianMaiStatus().getPunish().getContent());
            } else {
                mPunishContent.setText("");
            }
        }

        // The duration is in seconds; 60 starts a 60000 ms countdown for the punishment stage.
        long duration = lianMaiTimePkStage.getmData().getDuration();

        startCountDown(duration * 1000);
    }

    /**
     * A null result is ignored. Otherwise the layout is shown with the game view, the cached topic
     * text is set if present, and the result is handed to PKGameManager to start the battle.
     */
    public void showBattleKings(BattleKingsResult result) {

        if (null != result) {
            showPkResult();
            if (pkGamePopWindow == null && context != null) {
                pkGamePopWindow = new PKGamePopWindow(context);
            }

            LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
            if (lianMaiStatusResult != null && lianMaiStatusResult.getType() != null && lianMaiStatusResult.getTopic() != null && lianMaiStatusResult.getTopic().getContent() != null) {
                mPunishContent.setText(lianMaiStatusResult.getTopic().getContent());
            }
            PKGameManager.getInstance().startBattle(result);
        }
    }

    /**
     * Full PK layout plus the battle-game view, with the first-double marker hidden.
     */
    private void showPkResult() {
        showPkLayout();
        mPkLGZView.setVisibility(VISIBLE);
        ivFirstDouble.setVisibility(INVISIBLE);
    }

    /**
     * The margin is applied in a posted runnable so it runs after a layout pass, when measured
     * heights are known. With a 300px result area and a 60px counter the top margin becomes 240;
     * if either height is still 0, it falls back to 59dp.
     */
    private void showPkLayout() {
        setVisibility(View.VISIBLE);
        mCounterDownLayout.setVisibility(View.VISIBLE);
        mPunishContent.setVisibility(VISIBLE);
        mCounterDownTxt.setVisibility(VISIBLE);

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout view = mCounterDownLayout;
                    if (view == null) {
                        return;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    int mPkResultLayoutHeight = mPkResultLayout.getMeasuredHeight();
                    int counterDownTxtHeight = mCounterDownLayout.getMeasuredHeight();
                    if (mPkResultLayoutHeight > 0 && counterDownTxtHeight > 0) {
                        layoutParams.topMargin = mPkResultLayout.getMeasuredHeight() - mCounterDownLayout.getMeasuredHeight();
                    } else {
                        layoutParams.topMargin = DisplayUtils.dpToPx(59);
                    }
                    mCounterDownLayout.setLayoutParams(layoutParams);
                }
            });
        }


        mPkDetailBarLayout.setVisibility(View.VISIBLE);
        mPkResultLayout.setVisibility(View.VISIBLE);
        mPkMvpLayout.setVisibility(View.VISIBLE);
        ivMask.setVisibility(View.VISIBLE);
        mPkJuiceNumLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Broadcasts only when LiveCommonData reports an interruption and the cached game is the
     * anniversary type. The value is 0 for a draw, 1 when the current user's id won, and 2
     * otherwise.
     */
    private void notifyAnniversaryResult(int result) {
        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
        if (LiveCommonData.isInterrupted() && ANNIVERSARY_PK_TYPE.equals(lianMaiStatusResult.getGame())) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_2018YEAR_PK_RESULT, result);
        }
    }

    /**
     * Does nothing when no session type is cached. For the anniversary game the fixed label
     * replaces the topic text.
     */
    public void showPkTopic() {
        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
        if (lianMaiStatusResult == null || lianMaiStatusResult.getType() == null) {
            return;
        }

        showPkLayout();

        LianMaiStatusResult.Content content = lianMaiStatusResult.getTopic();

        if (ANNIVERSARY_PK_TYPE.equals(lianMaiStatusResult.getGame())) {
            mPunishContent.setText("庆典PK");
            return;
        }

        if (null != content && null != content.getContent()) {
            mPunishContent.setText(content.getContent());
        }
    }

    /**
     * Like showPkLayout but with the countdown text gone, leaving only the topic line positioned
     * by COUNTER_TOP_OFFSET.
     */
    private void showPunishLayout() {
        setVisibility(View.VISIBLE);
        mCounterDownLayout.setVisibility(View.VISIBLE);
        mPunishContent.setVisibility(VISIBLE);
        mCounterDownTxt.setVisibility(GONE);

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout view = mCounterDownLayout;
                    if (view == null) {
                        return;
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.topMargin = DisplayUtils.dpToPx(COUNTER_TOP_OFFSET) - mCounterDownLayout.getMeasuredHeight();
                    mCounterDownLayout.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Damage events are applied by the shared PKGameManager, not by this view.
     */
    private void onBattleDamage(Message.BattleDamage event) {
        PKGameManager.getInstance().applyDamage(event);
    }

    /**
     * Shows a reward dialog only when the award's room id equals the current star id; a new dialog
     * is created for each award.
     */
    private void onBattleAward(Message.BattleAward event) {
        if (null != context) {
            if (event.getData().getRoom_id() == LiveCommonData.getStarId()) {
                PKRawardDialog pkRawardDialog = new PKRawardDialog(context);
                pkRawardDialog.showRaward(event);
            }
        }
    }

    /**
     * With no cached status or type, nothing happens. INVITE with game TIMING_PK shows the full PK
     * layout and its topic. INVITE with another game shows the punishment layout, but only when
     * the topic content is non-null. Any other type goes to requestBattleKings, which is
     * asynchronous, so the layout changes later.
     */
    private void refreshStatus() {
        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
        if (lianMaiStatusResult != null && lianMaiStatusResult.getType() != null) {
            if (lianMaiStatusResult.getType().equals("INVITE")) {
                if (lianMaiStatusResult.getGame() != null && lianMaiStatusResult.getGame().equals(TIMING_PK_TYPE)) {
                    showPkLayout();
                    if (lianMaiStatusResult.getPunish() != null || lianMaiStatusResult.getTopic() != null) {
                        mPunishContent.setVisibility(VISIBLE);
                        if (lianMaiStatusResult.getTopic() != null) {
                            if (lianMaiStatusResult.getTopic().getContent() != null) {
                                mPunishContent.setText(lianMaiStatusResult.getTopic().getContent());
                            }
                        }
                    }
                } else {
                    if (lianMaiStatusResult.getTopic() != null) {
                        if (lianMaiStatusResult.getTopic().getContent() != null) {
                            showPunishLayout();
                            mPunishContent.setText(lianMaiStatusResult.getTopic().getContent());
                        }
                    }
                }
            } else {
                requestBattleKings();
            }
        }
    }

    /**
     * On failure it falls back to showPkTopic. On success, status 0 shows the topic and status 1
     * shows the battle; any other status or a null result changes nothing.
     */
    private void requestBattleKings() {
        Request request = MobileLiveAPI.getBattleKingsRooms(LiveCommonData.getStarId());
        requests.add(request);
        request.execute(new RequestCallback<BattleKingsResult>() {
            @Override
            public void onRequestFailure(BattleKingsResult result) {
                removeRequest(request);
                showPkTopic();
            }

            @Override
            public void onRequestSuccess(BattleKingsResult result) {
                removeRequest(request);

                if (!isActivityAlive()) {
                    return;
                }

                if (null != result) {
                    int status = result.getStatus();
                    if (status == 0) {
                        showPkTopic();
                    } else if (status == 1) {
                        showBattleKings(result);
                    }
                }
            }
        });
    }

    /**
     * Called by every request callback so that resetPk does not cancel a request that has already
     * finished.
     */
    public void removeRequest(Request r) {
        if (requests != null) {
            requests.remove(r);
        }
    }

    /**
     * True only for a cached INVITE session with a topic whose game is not TIMING_PK; a null game
     * also counts.
     */
    private boolean isFreedomMode() {
        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
        if (lianMaiStatusResult == null || lianMaiStatusResult.getType() == null) {
            return false;
        }

        if (TYPE_INVITE.equals(lianMaiStatusResult.getType())) {
            if (!TIMING_PK_TYPE.equals(lianMaiStatusResult.getGame()) && (lianMaiStatusResult.getTopic() != null)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fetches both sides' entries for the session id in the status. The ids and the juice totals
     * drive the bar, the stage-3 rebuild and the rank lookup.
     */
    private void requestLianInfo(LianMaiStatusResult status) {
        Request request = MobileLiveAPI.getLianMaiInfo(status.getId());
        requests.add(request);
        request.execute(new RequestCallback<LianMaiInviteResult>() {
            @Override
            public void onRequestFailure(LianMaiInviteResult result) {
                removeRequest(request);
                LogUtils.info(TAG, "requestLianInfo err result=" + result.getServerMsg());
            }

            @Override
            public void onRequestSuccess(LianMaiInviteResult result) {

                removeRequest(request);

                if (!isActivityAlive()) {
                    return;
                }

                // With fewer than two entries the previous ids and totals stay as they were.
                if (result.getDataList().size() < 2) {
                    LogUtils.info(TAG, "requestLianInfo result.getDataList().size() <= 2");
                    return;
                }

                LogUtils.info(TAG, "requestLianInfo" + result.getDataList().get(0).getInvite_id());

                inviteResult = result;
                // The ids come from one entry and the totals are read crosswise. For example,
                // entries [{invite 5, star 5, total 10}, {invite 5, star 8, total 20}]: entry 0
                // has invite equal to star, so myPkId=5, vsPkId=8, myJuice=10 and vsJuice=20.
                if (inviteResult.getDataList().get(0).getInvite_id() == inviteResult.getDataList().get(0).getStar_id()) {
                    myInviteId = inviteResult.getDataList().get(1).getInvite_id();
                    myStarId = inviteResult.getDataList().get(1).getStar_id();

                    myPkId = inviteResult.getDataList().get(1).getInvite_id();
                    vsPkId = inviteResult.getDataList().get(1).getStar_id();

                    myJuice = inviteResult.getDataList().get(0).getTiming_pk_total();
                    vsJuice = inviteResult.getDataList().get(1).getTiming_pk_total();

                } else {
                    myInviteId = inviteResult.getDataList().get(0).getInvite_id();
                    myStarId = inviteResult.getDataList().get(0).getStar_id();

                    myPkId = inviteResult.getDataList().get(0).getInvite_id();
                    vsPkId = inviteResult.getDataList().get(0).getStar_id();

                    myJuice = inviteResult.getDataList().get(1).getTiming_pk_total();
                    vsJuice = inviteResult.getDataList().get(0).getTiming_pk_total();
                }

                // Reached when the status response recorded stage 3, which it does not act on
                // itself. The remaining seconds come from the cached status.
                if (pkStage == 3) {
                    LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
                    if (lianMaiStatusResult != null &&
                            lianMaiStatusResult.getGame_status() != null &&
                            lianMaiStatusResult.getGame_status().getStatus() != null) {

                        // rebuild the punishment stage from the current juice totals
                        Message.LianMaiTimePkStage lianMaiTimePkStage = new Message.LianMaiTimePkStage();
                        lianMaiTimePkStage.setAction("lian_mai_v2.timing_pk.stage_change");

                        Message.LianMaiTimePkStage.Data data = new Message.LianMaiTimePkStage.Data();
                        data.setStage(pkStage);
                        data.setName("惩罚阶段");
                        data.setDuration(lianMaiStatusResult.getGame_status().getStatus().getSurplus());

                        // A larger total wins alone; equal totals put both ids in the list, which
                        // onStageResult treats as a draw. For example, 30 vs 30 gives [myPkId,
                        // vsPkId].
                        if (myJuice > vsJuice) {
                            List<Long> topList = new ArrayList<>();
                            topList.add(myPkId);
                            data.setmTopList(topList);
                        } else if (myJuice < vsJuice) {
                            List<Long> topList = new ArrayList<>();
                            topList.add(vsPkId);
                            data.setmTopList(topList);
                        } else {
                            List<Long> topList = new ArrayList<>();
                            topList.add(myPkId);
                            topList.add(vsPkId);
                            data.setmTopList(topList);
                        }

                        lianMaiTimePkStage.setmData(data);
                        onStageResult(lianMaiTimePkStage);
                    }
                }

                // From stage 3 on, the totals are only drawn and not broadcast as
                // ISSUE_NOTIFY_LIANMAI_PK_INFO.
                if (pkStage >= 3) {
                    updateJuice(myPkId, myJuice, vsPkId, vsJuice, false);
                } else {
                    updateJuice(myPkId, myJuice, vsPkId, vsJuice, true);
                }

                // Requested after the ids are set, because onRankUpdate looks lists up by these
                // ids.
                requestRank();

                LogUtils.info(TAG, "mMyStarId=" + myInviteId + ",mVsStarId=" + myStarId);
            }
        });
    }

    /**
     * Asks for the top three per side of the cached session. On success the rank map is decoded
     * from LianMaiRankResult.jsonString into lists keyed by id string and passed to onRankUpdate.
     */
    private void requestRank() {
        LianMaiStatusResult lianMaiStatusResult = Cache.getLianMaiStatus();
        if (lianMaiStatusResult == null || lianMaiStatusResult.getType() == null) {
            return;
        }

        Request request = MobileLiveAPI.getLianMaiRankBySize(lianMaiStatusResult.getId(), 3);
        requests.add(request);
        request.execute(new RequestCallback<LianMaiRankResult>() {
            @Override
            public void onRequestFailure(LianMaiRankResult result) {
                removeRequest(request);
            }

            @Override
            public void onRequestSuccess(LianMaiRankResult result) {
                removeRequest(request);

                if (!isActivityAlive()) {
                    return;
                }

                Map rankList = (Map) JSONUtils.fromJson(LianMaiRankResult.jsonString, new TypeToken<Map<String, List<LianMaiRankResult.User>>>() {
                }.getType());
                onRankUpdate(rankList);
            }
        });
    }

    /**
     * Entry point of the status chain. An id that is null or shorter than 2 characters ends it.
     * Otherwise the status is cached before any branch, because isFreedomMode, refreshStatus and
     * later pushes read it from the cache.
     */
    private void requestLianStatus(long starId) {
        Request request = MobileLiveAPI.getLianMaiStatus(starId);
        requests.add(request);
        request.execute(new RequestCallback<LianMaiStatusResult>() {
            @Override
            public void onRequestFailure(LianMaiStatusResult result) {
                removeRequest(request);
                LogUtils.info(TAG, "requestLianStatus err result=" + result.getServerMsg());
            }

            @Override
            public void onRequestSuccess(LianMaiStatusResult result) {
                removeRequest(request);

                if (!isActivityAlive()) {
                    return;
                }

                if (result.getId() == null || result.getId().length() < 2) {
                    return;
                }

                Cache.saveLianMaiStatus(result);

                // Freedom mode comes first; the game stage is only checked for sessions that are
                // not in freedom mode.
                if (isFreedomMode()) {
                    setFreedomViewStyle(true);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_LIANMAI_MODE_FREEDOM_NOTIFY);
                } else if (result.getGame_status() != null && result.getGame_status().getStatus() != null && (result.getGame_status().getStatus().getStage() == 2)) {
                    //pk
                    pkStage = 2;
                    refreshStatus();
                    // The remaining time is given in seconds, so 45 starts a 45000 ms countdown.
                    startCountDown(result.getGame_status().getStatus().getSurplus() * 1000);
                } else if (result.getGame_status() != null && result.getGame_status().getStatus() != null && (result.getGame_status().getStatus().getStage() == 3)) {
                    //惩罚
                    pkStage = 3;
                } else if (result.getGame_status() != null && result.getGame_status().getStatus() != null && (result.getGame_status().getStatus().getStage() == 4)) {
                    //结束
                    pkStage = 4;
                    // The end stage is replayed as a synthetic stage-4 message, so it goes through
                    // the same onStageEnd reset as a push.
                    Message.LianMaiTimePkStage lianMaiTimePkStage = new Message.LianMaiTimePkStage();
                    lianMaiTimePkStage.setAction("lian_mai_v2.timing_pk.stage_change");

                    Message.LianMaiTimePkStage.Data data = new Message.LianMaiTimePkStage.Data();
                    data.setStage(pkStage);
                    data.setName("结束阶段");
                    data.setDuration(result.getGame_status().getStatus().getSurplus());
                    data.setmTopList(result.getStar_ids());

                    lianMaiTimePkStage.setmData(data);

                    onStageEnd(lianMaiTimePkStage);
                }

                // Runs after every branch, including stage 4, so a new info request is issued even
                // after resetPk has cancelled the earlier ones.
                requestLianInfo(result);
            }
        });
    }

    /**
     * Returns at once after detach, when unbinder is null. The parameters shadow the fields of the
     * same name, so resetPk can draw zeros without changing the stored ids or totals. The labels
     * depend on whether the owner is the first or the second id.
     */
    private void updateJuice(long myPkId, long myPkNum, long vsPkId, long vsPkNum, boolean isNotify) {

        if (unbinder == null) {
            return;
        }

        LianmaiPKInfo lianmaiPKInfo = new LianmaiPKInfo();
        lianmaiPKInfo.setInviteStarId(myPkId);
        lianmaiPKInfo.setVsStarId(vsPkId);

        lianmaiPKInfo.setInviteStarJuice((int) myPkNum);
        lianmaiPKInfo.setVsStarJuice((int) vsPkNum);

        if (isNotify) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_PK_INFO, lianmaiPKInfo);
        }

        if (LiveCommonData.getOwnerId() == myPkId) {
            mMyJuiceNum.setText("我方 " + myPkNum + " ml");
            mVsJuiceNum.setText(vsPkNum + " ml 对方");
        } else if (LiveCommonData.getOwnerId() == vsPkId) {
            mMyJuiceNum.setText("对方 " + myPkNum + " ml");
            mVsJuiceNum.setText(vsPkNum + " ml 我方");
        }

        // No totals or a missing id gives an even split at half the screen, with the first-double
        // marker shown unless PKGameManager holds a battle result with status 1.
        if ((myPkNum == 0 && vsPkNum == 0) || (myPkId == 0) || (vsPkId == 0)) {
            int screenWidth = DisplayUtils.getScreenWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftStarLayout.getLayoutParams();
            layoutParams.width = screenWidth / 2;
            mLeftStarLayout.setLayoutParams(layoutParams);

            ivFirstDouble.setVisibility(VISIBLE);

            if (PKGameManager.getInstance().getBattleResult() != null && PKGameManager.getInstance().getBattleResult().getStatus() == 1) {
                ivFirstDouble.setVisibility(GONE);
            }

            // The mask is shifted to the bar boundary less 10dp, which centres a 20dp-wide mask on
            // the seam.
            float marginWidth = DisplayUtils.dpToPx(20) / 2.0f;
            ivMask.setTranslationX(layoutParams.width - marginWidth);
        } else {
            int screenWidth = DisplayUtils.getScreenWidth();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLeftStarLayout.getLayoutParams();
            // Width is proportional to this side's share: 30 vs 90 on a 1080px screen gives 270.
            // With 1 vs 999 the raw width of 1 is raised to the 20dp margin (60px at 3x density).
            int w = (int) ((float) myPkNum / (float) (myPkNum + vsPkNum) * screenWidth);

            if (w >= screenWidth - juiceMargin) {
                w = (int) (screenWidth - juiceMargin);
            } else if (w <= juiceMargin) {
                w = (int) juiceMargin;
            }

            layoutParams.width = w;
            mLeftStarLayout.setLayoutParams(layoutParams);

            ivFirstDouble.setVisibility(GONE);

            float marginWidth = DisplayUtils.dpToPx(20) / 2.0f;
            ivMask.setTranslationX(layoutParams.width - marginWidth);
        }
    }

    /**
     * The dialog is created once and reused. The owner's id is bound first; when the owner matches
     * neither id, the dialog shows whatever it was last bound to.
     */
    private OnItemClickListener rankItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(int position, RecyclerView.ViewHolder vh) {
            if (null == rankDialog) {
                rankDialog = new PKRankDialog(context);
            }
            if (LiveCommonData.getOwnerId() == myPkId) {
                rankDialog.bindPKId(myPkId, vsPkId);
            } else if (LiveCommonData.getOwnerId() == vsPkId) {
                rankDialog.bindPKId(vsPkId, myPkId);
            }
            rankDialog.show();
        }
    };

    /**
     * Any running timer is cancelled first, so the field is null and a new timer is always built.
     * It ticks once per second.
     */
    private void startCountDown(long millisInFuture) {
        cancelCountDown();

        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Whole seconds remaining, truncated: 59999 ms shows as 59.
                    int diff = (int) millisUntilFinished / 1000;
                    String str = TimeUtils.formatSecondsCompact(diff);
                    // seconds only: prefix the minutes
                    if (str.length() == 2) {
                        str = "00:" + str;
                    }
                    mCounterDownTxt.setText(str);
                }

                @Override
                public void onFinish() {
                    // The field is cleared on finish so that the next startCountDown builds a
                    // fresh timer.
                    mCounterDownTxt.setText("00:00");
                    cancelCountDown();
                }
            }.start();
        }
    }

    /**
     * Cancels and drops the pending requests and posted margin runnables, then resets the shared
     * battle. Zeros are drawn and broadcast, which gives the half-split bar, before the view hides
     * and PK stop is announced. The countdown is stopped by callers such as onStageEnd and
     * onDetachedFromWindow, not here.
     */
    private void resetPk() {

        if (requests != null) {
            for (Request r : requests) {
                if (r != null) {
                    r.cancel();
                }
            }
            requests.clear();
        }

        if (mCounterDownLayout != null && handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        pkState = -1;
        running = false;

        PKGameManager.getInstance().resetBattle();

        updateJuice(0, 0, 0, 0, true);

        setVisibility(View.GONE);

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_LIANMAI_PK_STOP);
    }

    /**
     * Does nothing after detach. INVISIBLE keeps each child's layout space. Children that
     * showPkLayout or showPunishLayout do not set visible again stay invisible after the next
     * show.
     */
    public void hideChildren() {

        if (unbinder == null) {
            return;
        }

        if (childContainer != null && childContainer.getChildCount() > 0) {
            ViewGroup parent = (ViewGroup) childContainer.getChildAt(0);
            for (int i = 0; i < parent.getChildCount(); i++) {
                parent.getChildAt(i).setVisibility(View.INVISIBLE);
            }

            ivFirstDouble.setVisibility(INVISIBLE);
            dogfall_result.setVisibility(INVISIBLE);

            left_result.setVisibility(INVISIBLE);
            right_result.setVisibility(INVISIBLE);
        }
    }

    /**
     * Nulls the field so that startCountDown and a later finish see no live timer.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Rebinds the views, since onDetachedFromWindow unbinds them, and restores the handler. It
     * then subscribes nine keys, broadcasts SWITCH_STAR_IN_LIVE and initialises PKGameManager's
     * listeners.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        unbinder = ButterKnife.bind(this);

        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_TIMEING_PK_STAGE, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_TIMEPK_NUMBER_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LIANMAI_STOP, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_TIMEPK_PK_RANK_NOTIFY, this);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_BATTLE_DAMAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_BATTLE_AWARD, this);

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SWITCH_STAR_IN_LIVE, true);
        PKGameManager.getInstance().initListeners();

        // The left list is reverse-laid, so its items fill from the right edge toward the centre
        // seam, mirroring the right list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true);
        leftPkList.setLayoutManager(layoutManager);
        leftPkList.setAdapter(leftAdapter);
        leftAdapter.notifyDataSetChanged();

        layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        rightPkList.setLayoutManager(layoutManager);
        rightPkList.setAdapter(rightAdapter);
        rightAdapter.notifyDataSetChanged();

    }

    /**
     * Each key's value is cast to the type that key carries; a value of another type for that key
     * would throw.
     */
    @Override
    public void onDataChanged(IssueKey key, final Object value) {

        if (IssueKey.ISSUE_NOTIFY_LIANMAI_START_VIDEO.equals(key)) {
            requestLianStatus(LiveCommonData.getStarId());
        } else if (IssueKey.ISSUE_NOTIFY_LIANMAI_STOP.equals(key)) {

            if (isFreedomMode()) {
                setFreedomViewStyle(false);
            } else {
                resetPk();
            }

        } else if (IssueKey.ISSUE_LIANMAI_TIMEING_PK_STAGE.equals(key)) {


            Message.LianMaiTimePkStage lianMaiTimePkStage = (Message.LianMaiTimePkStage) value;
            // Stage 1 needs no change on this view.
            if (lianMaiTimePkStage.getmData().getStage() == 1) {
                // nothing to update for stage 1
            } else if (lianMaiTimePkStage.getmData().getStage() == 2) {
                //pk
                pkStage = 2;
                long duration = lianMaiTimePkStage.getmData().getDuration();
                refreshStatus();
                startCountDown(duration * 1000);
            } else if (lianMaiTimePkStage.getmData().getStage() == 3) {
                //惩罚
                pkStage = 3;
                onStageResult(lianMaiTimePkStage);
                // Entering the punishment stage also asks other listeners to hide the video wave.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_HIDDEN_VIDEO_WAVE);
            } else if (lianMaiTimePkStage.getmData().getStage() == 4) {
                //结束
                pkStage = 4;
                onStageEnd(lianMaiTimePkStage);
            }
        } else if (IssueKey.ISSUE_LIANMAI_TIMEPK_NUMBER_NOTIFY.equals(key)) {
            Message.LianMaiTimePkSndGift event = (Message.LianMaiTimePkSndGift) value;
            if (event != null) {
                onSndGift(event);
            }

        } else if (IssueKey.ISSUE_LIANMAI_TIMEPK_PK_RANK_NOTIFY.equals(key)) {
            Message.LianMaiPkRank event = (Message.LianMaiPkRank) value;
            if (event != null) {
                onRankUpdate(event.getmData());
            }

        } else if (IssueKey.ISSUE_LIANMAI_BATTLE_DAMAGE.equals(key)) {
            Message.BattleDamage event = (Message.BattleDamage) value;
            if (null != event) {
                onBattleDamage(event);
            }
        } else if (IssueKey.ISSUE_LIANMAI_BATTLE_AWARD.equals(key)) {
            Message.BattleAward event = (Message.BattleAward) value;
            if (null != event) {
                onBattleAward(event);
            }
        } else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(key)) {
            // The reset runs first so the old room's requests and timer state are gone before the
            // new room's status is fetched with pkStage back at 2.
            resetPk();
            pkStage = 2;

            RoomListResult.Data data = (RoomListResult.Data) value;
            if (null != data) {
                requestLianStatus(data.getId());
            }

        } else if (IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW.equals(key)) {
            // Only a true value resets; false or null leaves the PK as it is.
            if (value != null && (Boolean) value) {
                resetPk();
            }
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            requestLianStatus(LiveCommonData.getStarId());
        }
    }

    /**
     * Unsubscribes first so no push reaches views that are about to be unbound. resetPk runs
     * before unbind because updateJuice and hideChildren return early once unbinder is null.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
        cancelCountDown();
        resetPk();

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }

        // The shared PKGameManager instance is released along with this view.
        PKGameManager.getInstance().releaseInstance();
    }

    /**
     * The view starts hidden until a status or stage shows it, and it announces
     * SWITCH_STAR_IN_LIVE.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setVisibility(View.GONE);

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SWITCH_STAR_IN_LIVE, true);
    }

    /**
     * GONE also sets each child invisible, so every caller that hides this view, resetPk included,
     * clears the result icons and markers as well.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            hideChildren();
        }
    }
}
