/*
 * Shows a lucky-box dialog for the current live room: it counts down a cooldown, lets the user
 * grab a box and animates the reward before moving on to the next box. Callers must pass both the
 * all-box result and the opened-box info before show(), which displays the dialog only when both
 * are set and the activity is valid. show() registers for remaining-count notifications and sets a
 * pending state, and the dismiss listener undoes both. A Handler drives the per-second countdown,
 * grabLuckyBox sends the grab request, and onStop unbinds the views, clears queued messages and
 * cancels any request still in flight.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.data.Message.LuckyBoxCountInfo;
import com.welnotix.android.cloudapi.result.LuckyBoxAllResult;
import com.welnotix.android.cloudapi.result.LuckyBoxGrabResult;
import com.welnotix.android.cloudapi.result.LuckyBoxOpendInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.utils.LiveRoomDialogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class LuckyBoxDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {
    private Context mContext;

    @BindView(R.id.luck_box_close_btn)
    ImageView mCloseBtn;

    @BindView(R.id.luck_box_top)
    ImageView mLuckBoxTopImg;

    @BindView(R.id.luck_box_big_box)
    ImageView mLuckBoxImg;

    @BindView(R.id.luck_box_time_counter_down)
    TextView mCountDown;

    @BindView(R.id.luck_box_remain_tv)
    TextView mBoxRemainTv;

    @BindView(R.id.luck_box_bottom)
    ImageView mLuckBoxBottomImg;

    @BindView(R.id.luck_box_bottom_btn)
    Button mLuckBoxBottomBtn;

    @BindView(R.id.luck_box_bottom_tip)
    RelativeLayout mLuckBoxBottomTip;

    @BindView(R.id.luck_box_ret_layout)
    RelativeLayout mLuckBoxRetLayout;

    @BindView(R.id.luck_box_ret_tv)
    TextView mLuckBoxTopRetTv;

    /**
     * Drives the countdown on the thread that creates it; it is built once in the constructor and
     * reused, because initHandler only creates it when it is null.
     */
    private Handler mHandler;

    /**
     * Remaining cooldown in whole seconds, lowered by one on each handler tick.
     */
    private int mCounterTime;

    private final int REFREASH_COUNTER_MESSAGE = 1;

    private LuckyBoxAllResult mBoxInfoAll;

    /**
     * 正在已经开始倒计时
     */
    private boolean mIsInCountering = true;

    /**
     * ButterKnife 视图绑定
     */
    private Unbinder bind;

    /**
     * 当前宝箱类型
     */
    private int mBoxType = 0;

    /**
     * Kept so that onStop can cancel a grab that is still in flight.
     */
    private Request<LuckyBoxGrabResult> luckyBoxGrabResultRequest;

    public void setBoxAll(LuckyBoxAllResult boxInfoAll) {
        this.mBoxInfoAll = boxInfoAll;
    }

    private LuckyBoxOpendInfoResult mBoxInfoOpened;

    public void setOpenedBoxInfo(LuckyBoxOpendInfoResult boxInfoOpened) {
        this.mBoxInfoOpened = boxInfoOpened;
    }

    public LuckyBoxDialog(Context context) {
        super(context, R.layout.treasure_box_dlg);
        // Views are bound here at construction. show() binds again because onStop unbinds, which
        // nulls every bound field.
        bind = ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);
        this.mContext = context;

        initHandler();

        //设置取消事件
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the pending state and the observer that show() sets, on every dismiss path.
                LiveRoomDialogUtils.setPendingState(3, false);
                DataChangeNotification.getInstance().removeObserver(LuckyBoxDialog.this);
            }
        });

    }

    private void grabLuckyBox() {
        // Passes the current mIsInCountering flag as the last argument, together with the token,
        // the star id and the opened box id.
        luckyBoxGrabResultRequest = LiveAPI.grabLuckyBox(UserUtils.getTokenKey(),LiveCommonData.getStarId(),mBoxInfoOpened.getBox_id(),mIsInCountering);

        luckyBoxGrabResultRequest.execute(UserUtils.getTokenKey(), new RequestCallback<LuckyBoxGrabResult>() {

            @Override
            public void onRequestFailure(LuckyBoxGrabResult result) {
                // Callbacks can arrive after dismissal, so both of them return early when the
                // dialog is no longer showing, and no toast or view change happens.
                if (!LuckyBoxDialog.this.isShowing())return;
                // A toast appears only when handleErrorCode returns false. The server message is
                // preferred, and the fixed fallback text is used when that message is empty.
                if (!AppUtils.handleErrorCode(result.getCode())) {
                    if (!TextUtils.isEmpty(result.getServerMsg())) {
                        PromptUtils.showToast(result.getServerMsg());
                    } else {
                        PromptUtils.showToast("宝箱被抢完啦...");
                    }
                }
            }

            @Override
            public void onRequestSuccess(LuckyBoxGrabResult luckyBoxGrabResult) {
                if (!LuckyBoxDialog.this.isShowing())return;
                if (luckyBoxGrabResult != null) {
                    // A grab made during the countdown first removes the pending tick and the
                    // button animation, so the old countdown cannot call stopCounterDownAni over
                    // the new state.
                    if (mIsInCountering) {
                        mHandler.removeMessages(REFREASH_COUNTER_MESSAGE);
                        mCountDown.setVisibility(View.GONE);
                        mLuckBoxBottomBtn.clearAnimation();
                    }

                    mLuckBoxImg.clearAnimation();
                    mLuckBoxRetLayout.setVisibility(View.VISIBLE);
                    mLuckBoxTopImg.setVisibility(View.INVISIBLE);
                    // The reward label is the gift name, then " x", then the value from getV; for
                    // example, a gift name with 3 gives "name x3".
                    mLuckBoxTopRetTv.setText(luckyBoxGrabResult.getGift_info().getName() + " x" + luckyBoxGrabResult.getV());
                    //设置下一个宝箱消息
                    if (luckyBoxGrabResult.getRemaining() > 0) {
                        // setState rewrites the box images from the box level and restarts the
                        // countdown with the new cooldown. setBoxRetImageByType must come after it
                        // so that the opened-box image replaces the closed one setState just set.
                        setState(luckyBoxGrabResult.getCooldown_time(),luckyBoxGrabResult.getRemaining());
                        setBoxRetImageByType();

                        // The result panel slides up from 30dp below while fading from 0.4 to 1
                        // over 400 ms. When that ends it fades out over 500 ms, and then the top
                        // image and the closed box image for mBoxType are restored.
                        Animation animationSet = AnimationUtils.createAnimationSet(true,AnimationUtils.createTranslateAnimation(0,0,DisplayUtils.dpToPx(30),0,400,false),AnimationUtils.createAlphaAnimation(0.4f,1.0f,400));
                        //结果弹出动画
                        mLuckBoxRetLayout.startAnimation(animationSet);
                        animationSet.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // While the app is in the background the fade-out is skipped,
                                // which leaves the result panel visible and the opened image in
                                // place.
                                if (!ActivityManager.getInstance().isForeground()) {
                                    return;
                                }
                                AlphaAnimation animation1 = new AlphaAnimation(1, 0);
                                animation1.setDuration(500);
                                animation1.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation arg0) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation arg0) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation arg0) {
                                        if (!ActivityManager.getInstance().isForeground()) {
                                            return;
                                        }
                                        mLuckBoxTopImg.setVisibility(View.VISIBLE);
                                        mLuckBoxRetLayout.setVisibility(View.GONE);
                                        setBoxImageByType(mBoxType);
                                    }
                                });

                                mLuckBoxRetLayout.startAnimation(animation1);
                            }
                        });
                    } else {
                        // No boxes remain after this grab, so the dialog closes; the dismiss
                        // listener also removes the observer and clears the pending state.
                        dismiss();
                    }
                }
            }
        });

    }

    private void initHandler() {
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Ticks that arrive after dismissal are dropped and not scheduled again.
                    if (!LuckyBoxDialog.this.isShowing())return;
                    if (msg.what == REFREASH_COUNTER_MESSAGE) {
                        // Each tick shows the current value, lowers it by one and schedules the
                        // next tick 1000 ms later. For example, 3 shows 3, 2 and 1 a second apart,
                        // and the tick that sees 0 ends the countdown.
                        if (mCounterTime <= 0) {
                            stopCounterDownAni();
                        } else {
                            //刷新时间
                            mCountDown.setText(DateUtils.formatSeconds(mCounterTime));
                            mCounterTime--;
                            sendEmptyMessageDelayed(REFREASH_COUNTER_MESSAGE, 1000);
                        }
                    }
                }
            };
        }
    }

    /**
     * 对界面进行初始化
     *
     */
    private void initView() {
        //隐藏结果数据
        mLuckBoxRetLayout.setVisibility(View.GONE);
        mLuckBoxTopImg.setVisibility(View.VISIBLE);
        //设置事件
        mCloseBtn.setOnClickListener(this);
        mLuckBoxBottomTip.setOnClickListener(this);
        mLuckBoxBottomBtn.setOnClickListener(this);

        // The bottom tip hides itself 3 seconds after initView, unless the app is in the
        // background or the dialog is no longer showing; a click hides it sooner.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ActivityManager.getInstance().isForeground()) {
                    return;
                }
                if (!LuckyBoxDialog.this.isShowing() || mLuckBoxBottomTip ==null)return;
                mLuckBoxBottomTip.setVisibility(View.GONE);
            }
        }, 3 * 1000);

    }

    /**
     * 播放倒计时动画
     */
    private void playCounterDownAni() {
        Animation jumpAnimation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.lucky_box_bottom_ani);

        // Gives the bottom button its clear-time background and starts the lucky_box_bottom_ani
        // animation, which is cleared by stopCounterDownAni or by a grab made during the
        // countdown.
        mLuckBoxBottomBtn.setBackgroundResource(R.drawable.t_box_btn_clear_time);
        mLuckBoxBottomBtn.startAnimation(jumpAnimation);
    }

    /**
     * 计算当前宝箱展示的图片
     * 0:铜宝箱、1:银宝箱、2:金宝箱
     */
    private void setBoxImageByType(int boxType) {
        // The type is stored even for values outside 0 to 2, where no image changes. The fade-out
        // after a grab reuses it to restore the closed image.
        this.mBoxType = boxType;
        switch (boxType) {
            case 0: //铜
                mLuckBoxBottomImg.setImageResource(R.drawable.t_box_tong_bottom);
                mLuckBoxImg.setImageResource(R.drawable.t_box_tong);
                mCountDown.setBackgroundResource(R.drawable.t_box_tong_time_bg);
                break;
            case 1://银
                mLuckBoxBottomImg.setImageResource(R.drawable.t_box_yin_bottom);
                mLuckBoxImg.setImageResource(R.drawable.t_box_yin);
                mCountDown.setBackgroundResource(R.drawable.t_box_yin_time_bg);
                break;
            case 2://金色
                mLuckBoxBottomImg.setImageResource(R.drawable.t_box_jin_bottom);
                mLuckBoxImg.setImageResource(R.drawable.t_box_jin);
                mCountDown.setBackgroundResource(R.drawable.t_box_jin_time_bg);
                break;
        }

    }

    /**
     * 当前宝箱抢到后的结果
     */
    private void setBoxRetImageByType() {
        // Uses the type stored by the last setBoxImageByType call; any other value leaves the
        // image unchanged.
        switch (mBoxType) {
            case 0: //铜
                mLuckBoxImg.setImageResource(R.drawable.t_box_tong_ret);
                break;
            case 1://银
                mLuckBoxImg.setImageResource(R.drawable.t_box_yin_ret);
                break;
            case 2://金色
                mLuckBoxImg.setImageResource(R.drawable.t_box_jin_ret);
                break;
        }

    }

    /**
     * 根据数据状态,设置对应的控件显示
     * countdown > 0:代表计时
     *
     * @param countdown
     */
    private void setState(int countdown,int remaining) {
        //设置剩余宝箱数量
        setBoxImageByType(mBoxInfoAll.getBox_level());
        mBoxRemainTv.setText(mContext.getString(R.string.lucybox_remain_tip, "" + remaining));
        // Converts milliseconds to whole seconds by integer division. For example, 65000 gives 65
        // and starts the countdown, while 999 gives 0 and shows the grab view at once.
        mCounterTime = countdown / 1000;
        if (mCounterTime > 0) {
            mIsInCountering = true;
            //有冷却时间，显示时间
            initHandler();
            mCountDown.setVisibility(View.VISIBLE);
            mCountDown.setText(DateUtils.formatSeconds(mCounterTime));
            // The immediate message shows the same value again and then lowers it, so the first
            // visible change comes one second later.
            mHandler.sendEmptyMessage(REFREASH_COUNTER_MESSAGE);
            playCounterDownAni();
        } else {
            mCountDown.setVisibility(View.GONE);
            mIsInCountering = false;
            showCanQiangView();
        }
    }

    /**
     * 显示可以抢时候的UI界面显示
     */
    private void showCanQiangView() {
        // Ready state: the button gets its selector background and the box starts the rotate
        // animation, which a successful grab clears.
        mLuckBoxBottomBtn.setBackgroundResource(R.drawable.lucy_box_btn_selector);

        Animation animation = android.view.animation.AnimationUtils.loadAnimation(mContext, R.anim.lucky_box_center_rotate_ani);
        mLuckBoxImg.startAnimation(animation);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bind != null) {
            bind.unbind();
        }

        // Removes the queued ticks and the delayed tip runnable, since both would touch views that
        // unbind has just nulled.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (luckyBoxGrabResultRequest != null) {
            luckyBoxGrabResultRequest.cancel();
        }
    }

    @Override
    public void show() {
        bind = ButterKnife.bind(this);
        // Nothing is shown or registered unless the activity is valid and both setters have been
        // called. State is applied before super.show() so that the first frame already has the
        // right images and countdown.
        if (CheckUtils.isActivityValid(mContext) && mBoxInfoAll != null && mBoxInfoOpened !=null) {
            setState(mBoxInfoOpened.getCooldown_time(),mBoxInfoAll.getRemaining());

            initView();
            super.show();
            //注册事件通知
            DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_LUCKY_BOX_REMAINING, this);

            // Observer registration and the pending state happen only when the dialog is shown.
            LiveRoomDialogUtils.setPendingState(3,true);
        }
    }

    private void stopCounterDownAni() {
        // Setting the flag to false means the next grab request carries false, and a later grab
        // success will not touch the countdown views.
        mIsInCountering = false;
        mCountDown.setVisibility(View.GONE);
        mLuckBoxBottomBtn.clearAnimation();

        showCanQiangView();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The close button dismisses the dialog, the tip hides only itself, and the bottom button
        // sends a grab request, even while the countdown is running.
        if (v == mCloseBtn) {
            dismiss();
        } else if (v == mLuckBoxBottomTip) {
            mLuckBoxBottomTip.setVisibility(View.GONE);
        } else if (v == mLuckBoxBottomBtn) {
            grabLuckyBox();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // Acts only on remaining-count notifications while the dialog is showing. The data must be
        // a LuckyBoxCountInfo, and events for other box ids or with an empty id are ignored.
        if (IssueKey.ISSUE_NOTIFY_LUCKY_BOX_REMAINING.equals(key)&&isShowing()) {
            LuckyBoxCountInfo luckyBoxCountInfo = (LuckyBoxCountInfo) data;
            if (luckyBoxCountInfo == null)return;
            String boxId = luckyBoxCountInfo.getmData().getBox_id();
            if (TextUtils.isEmpty(boxId))return;
            if (mBoxInfoOpened !=null && boxId.equals(mBoxInfoOpened.getBox_id())){
                int count = luckyBoxCountInfo.getmData().getRemaining();
                // A count of 0 closes the dialog; any other count, negative ones included, only
                // updates the remaining-count text.
                if (count == 0){
                    dismiss();
                }else{
                    mBoxRemainTv.setText(mContext.getString(R.string.lucybox_remain_tip, "" + count));
                }
            }
        }
    }
}
