/*
 * Shows a "request failed" hint. initView inflates its layout and sets the default failure text,
 * and setHint later replaces that text on the same TextView.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class RequestFailHintView extends AbsHintView {
    private static final int defaultHintRes = R.string.default_request_failed_hint;
    private TextView hintText;

    public RequestFailHintView(Context context) {
        super(context);
    }

    public RequestFailHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        View.inflate(context, R.layout.hint_view_request_fail, this);
        hintText = (TextView) this.findViewById(R.id.txt_hint_view_request_fail);
        // The default failure message is shown until setHint supplies another one.
        hintText.setText(defaultHintRes);
    }

    @Override
    public TextView getHintTextView() {
        return this.hintText;
    }

    @Override
    public void setHint(String strHint) {
        // hintText is only assigned in initView, so this call needs initView to have run.
        this.hintText.setText(strHint);
    }

}
