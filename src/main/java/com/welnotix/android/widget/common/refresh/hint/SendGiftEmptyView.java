/*
 * Uses the recharge empty view, with its layout, hint link and recharge button, but shows a
 * gift-log empty message instead.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class SendGiftEmptyView extends GoRechargeEmptyView {

    public SendGiftEmptyView(Context context) {
        super(context);
    }

    public SendGiftEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        // The call to super must come first, because the parent inflates the layout that the text
        // view below is looked up from.
        super.initView(context);
        ((TextView) this.findViewById(R.id.txt_recharge_no_data_hint)).setText(R.string.send_gift_log_empty);
    }


}
