/*
 * Shows the coupon reminders from a QueryCouponRemindResult that have not been shown yet. It
 * offers a close button and a "use now" button that opens PayActivity. Through
 * DialogQueueManager.DialogController, a queue can show, check and dismiss it, and the
 * DialogLevelConfig it passes is ignored. Touching outside does not cancel it. The optional
 * dismiss listener fires on every dismissal, including the two button paths.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welnotix.android.adapter.CouponDlgAdapter;
import com.welnotix.android.cloudapi.result.DialogLevelConfig;
import com.welnotix.android.cloudapi.result.QueryCouponRemindResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.pay_platform.PayActivity;
import com.welnotix.android.utils.DialogQueueManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CouponDialog extends BaseDialog implements View.OnClickListener, DialogQueueManager.DialogController {

    private CouponDlgAdapter mAdapter;

    private ListView mListView;

    private QueryCouponRemindResult mResult;

    private Context mContext;

    private DialogInterface.OnDismissListener listener;

    public CouponDialog(Context context, QueryCouponRemindResult result, DialogInterface.OnDismissListener listener) {
        super(context, R.layout.coupon_dlg);
        // These lookups assume the layout passed to super is already the content view, and the
        // button ids double as the analytics identifiers checked in onClick.
        mListView = (ListView) this.findViewById(R.id.list_view);

        this.findViewById(R.id.Atc035b002).setOnClickListener(this);
        this.findViewById(R.id.Atc035b001).setOnClickListener(this);

        mContext = context;
        setCanceledOnTouchOutside(false);
        this.listener = listener;
        // A null listener is skipped, so no dismiss listener is installed.
        if(listener != null) {
            this.setOnDismissListener(listener);
        }
        mResult = result;
        initListView();
    }

    private void initListView() {
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mAdapter = new CouponDlgAdapter(mContext);
        mListView.setAdapter(mAdapter);

        /**
         * uCount>=3的这里需要加限制，会有滚动,过滤掉已经显示过的
         */
        List<QueryCouponRemindResult.Data> list = new ArrayList<>();
        // If the result or its list is null, setData is never called and the adapter keeps no
        // items.
        if(mResult != null && mResult.getDataList() != null) {
            for (QueryCouponRemindResult.Data coupon : mResult.getDataList()) {
                // Coupons already flagged as shown are filtered out, so only new reminders appear.
                if (!coupon.isHave_show()) {
                    list.add(coupon);
                }
            }

            // When three or more coupons remain, the list height is capped at 220dp so it scrolls;
            // for example, 5 coupons with 2 already shown leaves 3 and triggers the cap. The cast
            // requires the list's parent to be a RelativeLayout.
            if (list.size() >= 3) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
                params.height = DisplayUtils.dpToPx(220);
                mListView.setLayoutParams(params);
            }
            mAdapter.setData(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void doShowAction(@NotNull DialogLevelConfig dialogLevelConfig) {
        // The level config is not used, and the queue's request simply shows the dialog.
        show();
    }

    @Override
    public boolean checkIsShowing() {
        return isShowing();
    }

    @Override
    public void doDismissAction() {
        dismiss();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Both buttons dismiss, and the analytics call after the branch runs for every click,
        // including clicks on other views.
        if (v.getId() == R.id.Atc035b001) {
            dismiss();
        } else if (v.getId() == R.id.Atc035b002) {
            // 立即使用
            Intent intent = new Intent(mContext, PayActivity.class);
            mContext.startActivity(intent);
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
