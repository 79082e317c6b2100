/*
 * Confirms that a withdrawal request was received, showing an HTML-formatted message with the
 * waiting period in bold. Touches outside do not cancel it, so the view Atc029b001 closes it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class WithDrawSuccessDlg extends BaseDialog implements View.OnClickListener
{
    public WithDrawSuccessDlg(Context context) {
        super(context, R.layout.with_draw_success_dlg);
        this.setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.with_draw_detail)).setText(Html.fromHtml(
                "已经收到您的提现申请，这么“巨额”的现金提现，请容我们准备<b> 3 - 5</b> 天，届时会发放到您的微信零钱账户中。"));

        findViewById(R.id.Atc029b001).setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.Atc029b001)
        {
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
