/*
 * Bid dialog for grabbing the sofa, starting at the given price. Each tap on A050b005 raises the
 * bid by COIN_STEP and redraws the amount. A050b007 passes liveId and the current amount to the
 * required listener and then closes; A050b006 only closes. Example: a starting price of 500 and
 * two raise taps submit 700.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * @description: 抢个沙发点击弹窗
 */
public class GrabSofaDialog extends BaseDialog {
    /**
     * Fixed increment per raise tap; there is no cap or decrement, so the amount only grows from
     * the starting price.
     */
    private static final long COIN_STEP = 100;
    private long coinAmount = 0; // 出价金额，每次点击增加COIN_STEP
    private int liveId;

    private OnGrabSofaRequestListener requestListener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.A050b005:
                    coinAmount += COIN_STEP;
                    TextView textView = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
                    textView.setText(getContext().getString(R.string.sofa_base_price, coinAmount));
                    break;

                case R.id.A050b007:
                    // The listener is notified first; then the sofa pay channel is stored in
                    // SensorsConfig and the dialog closes.
                    requestListener.onGrabRequest(liveId, coinAmount);
                    SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_SOFA.getValue();
                    dismiss();
                    break;

                case R.id.A050b006:
                    dismiss();
                    break;
                default:
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * @param context 上下文
     * @param liveId 直播ID
     * @param price 初始价格
     * @param listener 抢沙发请求的回调
     */
    public GrabSofaDialog(Context context, int liveId, long price, OnGrabSofaRequestListener listener) {
        super(context, R.layout.layout_grab_sofa_dialog);
        // Rejecting null here lets the submit click call the listener without a null check.
        if (listener == null) {
            throw new IllegalArgumentException("OnGrabSofaRequestListener must not be null!");
        }

        this.coinAmount = price;
        this.liveId = liveId;
        this.requestListener = listener;

        // 初始设置底价
        TextView textView = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
        textView.setText(context.getString(R.string.sofa_base_price, price));

        // 设置事件
        findViewById(R.id.A050b005).setOnClickListener(clickListener);
        findViewById(R.id.A050b007).setOnClickListener(clickListener);
        findViewById(R.id.A050b006).setOnClickListener(clickListener);

        // A touch outside closes the dialog without submitting.
        setCanceledOnTouchOutside(true);
    }

    public interface OnGrabSofaRequestListener {
        void onGrabRequest(int liveId, long amount);
    }
}
