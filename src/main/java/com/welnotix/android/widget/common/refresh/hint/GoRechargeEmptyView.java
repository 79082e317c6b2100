/*
 * Shows the empty-list hint for recharge records, with a button that opens recharge and, when the
 * cached "first_charge_tip" property holds a '*', a clickable hint that opens a banner page.
 * initView inflates the layout, stores the hint TextView, wires the hint link and then wires the
 * button. getHintTextView and setHint both use that stored TextView, so they depend on initView
 * having run first.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.xiaoneng.xnchatui.R;

import java.util.Map;

public class GoRechargeEmptyView extends AbsHintView {
    private TextView hintText;

    public GoRechargeEmptyView(Context context) {
        super(context);
    }

    public GoRechargeEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The first charge tip holds the link to open after a '*' separator.
    private void bindFirstChargeTip() {
        Map<String, String> properties = Cache.getProperties();
        // Returns early when there are no cached properties, no tip, or no '*' in the tip, so the
        // hint stays unclickable.
        if (properties == null || properties.get("first_charge_tip") == null || !properties.get("first_charge_tip").contains("*")) {
            return;
        }
        // Element 1 of the split tip is used as the URL to open. If that element is empty, no
        // listener is set.
        final String clickUrl = StringUtils.split(properties.get("first_charge_tip"), "*").get(1);
        if (!clickUrl.equals("")) {
            this.hintText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The activity is looked up by name at run time, so when that class cannot
                        // be found the click only logs the exception instead of crashing.
                        Class<?> aClass = Class.forName("com.welnotix.android.activity.BannerActivity");
                        if (aClass != null) {
                            Intent intent = new Intent(getContext(), aClass);
                            intent.putExtra("click_url", clickUrl);
                            intent.putExtra("title", getContext().getString(R.string.recharge_award_title));
                            getContext().startActivity(intent);
                        }
                    } catch (ClassNotFoundException e) {
                        LogUtils.logException("exceptionStackTrace", e, true);
                    }
                }
            });
        }
    }

    @Override
    public void initView(Context context) {
        View.inflate(context, R.layout.hint_view_recharge_list_no_data, this);
        hintText = (TextView) this.findViewById(R.id.txt_recharge_no_data_hint);
        // This runs after hintText is assigned, because it puts the click listener on that view.
        bindFirstChargeTip();
        this.findViewById(R.id.btn_go_to_recharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The tracking event is recorded before recharge opens, so it is sent on every
                // button press.
                SensorsAutoTrackUtils.getInstance().trackEvent("A143b003");

                AppUtils.openRecharge(GoRechargeEmptyView.this.getContext());
            }
        });

    }

    @Override
    public TextView getHintTextView() {
        return this.hintText;
    }

    @Override
    public void setHint(String strHint) {
        this.hintText.setText(strHint);
    }


}
