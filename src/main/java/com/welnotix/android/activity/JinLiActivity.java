/*
 * Runs a timed draw screen: a per-second countdown, then a five-wheel slot-machine reveal of the
 * drawn ticket code. showState picks a waiting or countdown layout from TimeUtils and seeds
 * mCounterTime with the seconds left until TimeUtils.overtimeStart. The Handler ticks once a
 * second until the counter goes negative, then asks getWinResult for the drawn ticket. That result
 * fills the period and amount, records whether its uid matches the current user, and playAnimation
 * spins each wheel to one character of the ticket. When the fifth wheel stops, a win or no-win
 * image is shown, and clicks open BannerActivity with a page address in the "click_url" extra.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.GameAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.CurJinliWinResult;
import com.welnotix.android.sdk.lib.request.MyJinliQuanResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.widget.jinliwheel.OnWheelScrollListener;
import com.welnotix.android.widget.jinliwheel.WheelView;
import com.welnotix.android.widget.jinliwheel.adapters.AbstractWheelAdapter;
import com.zallevan.android.R;

import java.util.Arrays;
import java.util.Date;

public class JinLiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes for the Handler: one drives a countdown tick, the other fetches the draw
     * result.
     */
    private static final int REFREASH_COUNTER_MESSAGE = 1;
    private static final int REFREASH_GET_RESULT_MESSAGE = 2;
    private TextView mPeriodTv;
    private TextView mMyJinliQuan;

    private TextView mNextJiangTv;
    private TextView mHistoryPrixTv;
    private TextView mPlayRuleTv;
    private TextView mAmountTv;
    private ImageView mDaijiexiaoIv;

    /**
     * Seconds left before the draw; each tick decrements it, and a negative value means the draw
     * has started.
     */
    private int mCounterTime;

    private WheelView mSlot1;
    private WheelView mSlot2;
    private WheelView mSlot3;
    private WheelView mSlot4;
    private WheelView mSlot5;
    private ImageView mZhongResult;
    private String mTicketId;
    /**
     * Set by getWinResult and read by playResultImgAni to choose the result image.
     */
    private boolean mIsWin = false;
    /**
     * Each counter message shows the remaining time and posts the next one a second later, so a
     * single chain keeps itself going. Once the counter drops below zero, the chain stops and one
     * result request is posted instead. Example: starting at 2, the messages show 2, 1 and 0; the
     * fourth sees -1, switches to the reel layout and fetches the result a second later.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFREASH_COUNTER_MESSAGE:
                    if (mCounterTime < 0) {
                        mNextJiangTv.setText("开奖中...");
                        findViewById(R.id.default_result).setVisibility(View.GONE);
                        findViewById(R.id.laohu_num_layout).setVisibility(View.VISIBLE);
                        sendEmptyMessageDelayed(REFREASH_GET_RESULT_MESSAGE, 1000);
                    } else {
                        mNextJiangTv.setText("开奖倒计时 " + DateUtils.formatSeconds(mCounterTime));
                        mCounterTime--;
                        sendEmptyMessageDelayed(REFREASH_COUNTER_MESSAGE, 1000);
                    }
                    break;
                case REFREASH_GET_RESULT_MESSAGE:
                    getWinResult();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jinli_packet_dlg);
        mPeriodTv = (TextView) findViewById(R.id.index_perieod_tv);
        mNextJiangTv = (TextView) findViewById(R.id.next_jiang_tv);
        mHistoryPrixTv = (TextView) findViewById(R.id.history_prix);
        mPlayRuleTv = (TextView) findViewById(R.id.play_rule);
        mMyJinliQuan = (TextView) findViewById(R.id.my_quan_num_tv);
        mAmountTv = (TextView) findViewById(R.id.hongbao_amount);
        mDaijiexiaoIv = (ImageView) findViewById(R.id.img_daijiexiao);
        mZhongResult = (ImageView) findViewById(R.id.zhongjiang_result);

        findViewById(R.id.close_btn).setOnClickListener(this);
        findViewById(R.id.history_prix).setOnClickListener(this);
        findViewById(R.id.play_rule).setOnClickListener(this);
        findViewById(R.id.my_quan_num_tv).setOnClickListener(this);
        showState();

        getMyJinliQuan();

        initWheel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued tick and result request, so none of them touches views after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Clears pending ticks before showState starts a new chain; otherwise two chains would
        // each decrement mCounterTime every second.
        mHandler.removeMessages(REFREASH_COUNTER_MESSAGE);
        showState();
        getMyJinliQuan();
    }

    private void initWheel() {
        mSlot1 = (WheelView) this.findViewById(R.id.slot_1);
        mSlot2 = (WheelView) this.findViewById(R.id.slot_2);
        mSlot3 = (WheelView) this.findViewById(R.id.slot_3);
        mSlot4 = (WheelView) this.findViewById(R.id.slot_4);
        mSlot5 = (WheelView) this.findViewById(R.id.slot_5);

        initWheel(mSlot1);
        initWheel(mSlot2);
        initWheel(mSlot3);
        initWheel(mSlot4);
        initWheel(mSlot5);
    }

    /**
     * Wheels are disabled so the user cannot drag them, and cyclic so long scrolls wrap past the
     * last symbol; each shows three items at a time.
     */
    private void initWheel(WheelView slot) {
        SlotMachineAdapter adapter = new SlotMachineAdapter();
        slot.setViewAdapter(adapter);
        slot.setVisibleItems(3);
        slot.setCyclic(true);
        slot.setEnabled(false);
        slot.setDrawShadows(false);
    }

    /**
     * Passes the item count, the duration in milliseconds and the direction flag straight to
     * WheelView.scroll.
     */
    private void scrollWheel(WheelView slot, int scrollItem, int duration, boolean isRight) {
        //设置让滚轮直接滚到scrollItem个子项的距离
        slot.scroll(scrollItem, duration, isRight);
    }

    /**
     * Items reuse cachedView when the wheel supplies one and only inflate a new layout when it is
     * null, then set the symbol at the given index.
     */
    private class SlotMachineAdapter extends AbstractWheelAdapter {
        @Override
        public int getItemsCount() {
            return adapterData.length;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            if (cachedView == null) {
                cachedView = View.inflate(JinLiActivity.this, R.layout.item_dialog_tiger_img, null);
            }
            TextView view = (TextView) cachedView.findViewById(R.id.iv_number);
            view.setText(adapterData[index]);
            return cachedView;
        }

    }

    /**
     * 36 symbols, digits then uppercase letters; a symbol's index is its position on every wheel,
     * and the array length counts as one full turn in playAnimation.
     */
    private String[] adapterData = new String[]{
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N" ,"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};


    /**
     * Registered only on the fifth wheel, which has the longest duration (12000 ms), so the result
     * image appears after the last wheel stops.
     */
    OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingFinished(WheelView wheel) {
            playResultImgAni();
        }

        @Override
        public void onScrollingStarted(WheelView wheel) {

        }
    };

    /**
     * The ticket must be exactly five characters; otherwise a toast is shown and no wheel moves.
     * Wheel k makes k full turns plus an offset. Wheels 1, 3 and 5 move with isRight true by the
     * symbol's index, while wheels 2 and 4 move the other way by length minus index. Example: for
     * 'A' (index 10) wheel 1 scrolls 10 + 36 = 46 items; for '7' (index 7) wheel 2 scrolls 72 + 29
     * = 101 items. Each character is uppercased before lookup, so lowercase letters match.
     */
    private void playAnimation() {
        if(TextUtils.isEmpty(mTicketId))
        {
            PromptUtils.showToast("当期 中奖券 不存在！");
            return;
        }
        if(mTicketId.length() != 5)
        {
            PromptUtils.showToast("当期 中奖券 位数不对！");
            return;
        }

        // One full turn of a wheel, in items (36).
        int team = adapterData.length;
        String num = "" + mTicketId.charAt(0);
        int test = Arrays.asList(adapterData).indexOf(num.toUpperCase());
        scrollWheel(mSlot1, test + team, 4500, true);
        // After the exact-length check above, each of these branches runs.
        if(mTicketId.length() > 1) {
            num = "" + mTicketId.charAt(1);
            int res = team - Arrays.asList(adapterData).indexOf(num.toUpperCase());
            scrollWheel(mSlot2, 2 * team + res, 6500, false);
        }
        if(mTicketId.length() > 2) {
            num = "" + mTicketId.charAt(2);
            test = Arrays.asList(adapterData).indexOf(num.toUpperCase());
            scrollWheel(mSlot3, 3 * team + test, 8500, true);
        }
        if(mTicketId.length() > 3) {
            num = "" + mTicketId.charAt(3);
            int res = team - Arrays.asList(adapterData).indexOf(num.toUpperCase());
            scrollWheel(mSlot4, res + 4 * team, 10000, false);
        }
        if(mTicketId.length() > 4) {
            num = "" + mTicketId.charAt(4);
            test = Arrays.asList(adapterData).indexOf(num.toUpperCase());
            scrollWheel(mSlot5, test + 5 * team, 12000, true);
            // The listener goes on the slowest wheel only, so the result shows once.
            mSlot5.addScrollingListener(scrolledListener);
        }

    }

    /**
     * The image is chosen from mIsWin and scaled with factors from 1.6 down to 1 over 400. When
     * that animation ends, the status text changes to say the draw is done.
     */
    private void playResultImgAni() {
        mZhongResult.setImageResource(mIsWin ? R.drawable.jinli_zhongjiang : R.drawable.jinli_weizhongjiang);
        mZhongResult.setVisibility(View.VISIBLE);
        Animation resultAnim = AnimationUtils.createScaleAnimation(1.6f, 1f, 1.6f, 1f, 400);
        resultAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mNextJiangTv.setText("本期已开奖");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mZhongResult.startAnimation(resultAnim);
    }

    /**
     * Being overtime, and being in neither window, both give the waiting layout; only the
     * countdown window shows the prize amount. Every branch starts a counter chain and then
     * fetches the period info.
     */
    private void showState() {
        if(TimeUtils.isOvertime())
        {
            showWaitState();
        }
        else if(TimeUtils.isInCountdown())
        {
            mDaijiexiaoIv.setVisibility(View.GONE);
            findViewById(R.id.hongbao_prix).setVisibility(View.VISIBLE);
            findViewById(R.id.hongbao_amount).setVisibility(View.VISIBLE);
            findViewById(R.id.default_result).setVisibility(View.VISIBLE);
            findViewById(R.id.laohu_num_layout).setVisibility(View.INVISIBLE);

            // The counter is seeded from the same target time in both states, so the displayed
            // time and the tick chain always agree.
            mCounterTime = getCounterDownSeconds();
            mNextJiangTv.setText("开奖倒计时 " + DateUtils.formatSeconds(mCounterTime));
            // Sent with no delay, so the first tick shows the value just set and then decrements
            // it.
            mHandler.sendEmptyMessage(REFREASH_COUNTER_MESSAGE);
        } else {
            showWaitState();
        }

        getBaseJinliInfo();
    }

    /**
     * The waiting layout shows mDaijiexiaoIv and hides the prize label and amount; the reel layout
     * stays invisible until the counter runs out.
     */
    private void showWaitState() {
        mCounterTime = getCounterDownSeconds();
        mNextJiangTv.setText("开奖倒计时 " + DateUtils.formatSeconds(mCounterTime));
        mHandler.sendEmptyMessage(REFREASH_COUNTER_MESSAGE);

        mDaijiexiaoIv.setVisibility(View.VISIBLE);
        findViewById(R.id.hongbao_prix).setVisibility(View.GONE);
        findViewById(R.id.hongbao_amount).setVisibility(View.GONE);
        findViewById(R.id.default_result).setVisibility(View.VISIBLE);
        findViewById(R.id.laohu_num_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the current period number and money. On failure, the server message is toasted only
     * when AppUtils.handleErrorCode returns false and the message is not empty.
     */
    private void getBaseJinliInfo() {
        GameAPI.getKoiWinInfo().execute(new RequestCallback<CurJinliWinResult>() {
            @Override
            public void onRequestFailure(CurJinliWinResult result) {
                if(!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getMessage())) {
                    PromptUtils.showToast(result.getMessage());
                }
            }

            @Override
            public void onRequestSuccess(CurJinliWinResult result) {
                if(result!=null) {
                    mPeriodTv.setText("第 " + result.getPhase() + " 期");
                    // Money is divided by 100 before it is shown.
                    mAmountTv.setText(result.getMoney() / 100 + "");
                }
            }
        });
    }

    /**
     * Shows how many tickets the user holds this period, counted from the size of the result's
     * item list; failures leave the text unchanged.
     */
    private void getMyJinliQuan() {
        GameAPI.getMyKoiTicket().execute(new RequestCallback<MyJinliQuanResult>() {
            @Override
            public void onRequestFailure(MyJinliQuanResult result) {

            }

            @Override
            public void onRequestSuccess(MyJinliQuanResult result) {
                if(result!=null) {
                    mMyJinliQuan.setText("本期我的彩券：" + result.getItems().size() + " 张");
                }
            }
        });
    }

    /**
     * Called by the Handler once the counter is negative. On success it updates the period and
     * amount, stores the ticket, compares the winner uid with UserUtils.getUserId(), and starts
     * the wheels. On failure, mIsWin is cleared and the same error-toast rule as getBaseJinliInfo
     * applies.
     */
    private void getWinResult() {
        GameAPI.getKoiLuckyTicket().execute(new RequestCallback<CurJinliWinResult>() {
            @Override
            public void onRequestFailure(CurJinliWinResult result) {
                mIsWin = false;
                if(!AppUtils.handleErrorCode(result.getCode()) && !TextUtils.isEmpty(result.getMessage())) {
                    PromptUtils.showToast(result.getMessage());
                }
            }

            @Override
            public void onRequestSuccess(CurJinliWinResult result) {
                if(result!=null) {
                    mPeriodTv.setText("第 " + result.getPhase() + " 期");
                    mAmountTv.setText(result.getMoney() / 100 + "");
                    mTicketId = result.getTicket();
                    mIsWin = result != null && result.getUid() == UserUtils.getUserId();
                    playAnimation();
                }
            }
        });
    }

    /**
     * Milliseconds until TimeUtils.overtimeStart, truncated toward zero into seconds. For example,
     * 2500 ms gives 2, and -500 ms gives 0, so a draw time up to one second in the past still gets
     * one more tick before the result is fetched.
     */
    public int getCounterDownSeconds() {
        long counterMillis = TimeUtils.overtimeStart.getTime() - new Date().getTime();
        return (int) (counterMillis / 1000);
    }


    /**
     * Dispatches by view id: the close button finishes the activity, and the other three build a
     * URL from an APIConfig base plus a fixed path, then open it in BannerActivity.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_btn) {
            finish();
        } else if(v.getId() == R.id.history_prix) {
            Intent intent = new Intent(this, BannerActivity.class);
            intent.putExtra("click_url", APIConfig.getMobileBaseUrl() + "/redpacket/jinliquan-last");
            startActivity(intent);
        } else if(v.getId() == R.id.play_rule) {
            Intent intent = new Intent(this, BannerActivity.class);
            intent.putExtra("click_url", APIConfig.getWwwUrl() + "/mobile/notice/10067");
            startActivity(intent);
        } else if(v.getId() == R.id.my_quan_num_tv) {
            Intent intent = new Intent(this, BannerActivity.class);
            intent.putExtra("click_url", APIConfig.getMobileBaseUrl() + "/redpacket/jinliquan");
            startActivity(intent);
        }
    }
}
