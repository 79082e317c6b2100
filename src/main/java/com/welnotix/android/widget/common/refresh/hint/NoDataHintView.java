/*
 * Shows a "no data" hint: initView inflates the layout, keeps its TextView and fills it with the
 * default text. setHint replaces that text, and setHintDrawable can add an icon above it.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.xiaoneng.xnchatui.R;

public class NoDataHintView extends AbsHintView {
    private static final int defaultHintRes = R.string.default_no_data_hint;
    private TextView hintText;

    public NoDataHintView(Context context) {
        super(context);
    }

    public NoDataHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        View.inflate(context, R.layout.hint_view_not_data, this);
        hintText = (TextView) this.findViewById(R.id.tv_hint_view_no_data);
        // The default string resource is shown until setHint is called.
        hintText.setText(defaultHintRes);
    }

    @Override
    public TextView getHintTextView() {
        return this.hintText;
    }

    @Override
    public void setHint(String strHint) {
        this.hintText.setText(strHint);
    }

    @Override
    public void setHintDrawable(Drawable drawable){
        if (drawable!= null){
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are sized to
            // the drawable's minimum width and height. A null drawable is ignored and the current
            // icon is kept.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // The drawable goes in the top slot, so the icon sits above the hint text.
            hintText.setCompoundDrawables(null, drawable, null, null);
        }
    }
}
