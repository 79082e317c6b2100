/*
 * Shows a dialog with a group number that the user can copy; touching outside the dialog does not
 * close it. The number comes from a cached property, with a fixed fallback number used when that
 * property is null or empty. initView formats the number through a string resource and wires the
 * copy and close buttons. Copying puts the bare number, not the formatted text, on the clipboard,
 * then shows a toast and closes the dialog.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 显示QQ群号提示的对话框
 */
public class QQGroupTipDlg extends BaseDialog implements View.OnClickListener {
    private Context mContext;
    private RoundTextView mQQGroupNumber;
    private RoundTextView mCopyTv;
    private TextView mCloseTv;
    private String mQQGroupNum;
    
    public QQGroupTipDlg(Context context) {
        super(context, R.layout.qq_group_tip_dlg);
        mContext = context;
        this.setCanceledOnTouchOutside(false);
        mQQGroupNum = Cache.getProperties().get("qq_group_number");
        if(TextUtils.isEmpty(mQQGroupNum)){
            mQQGroupNum = "12345678";
        }
        initView();
    }
    
    private void initView() {
        mQQGroupNumber = (RoundTextView) findViewById(R.id.qq_group_tip_number);
        mCopyTv = (RoundTextView) findViewById(R.id.qq_group_tip_copy);
        String text = mContext.getString(R.string.qq_group_tip_number, mQQGroupNum);
        mQQGroupNumber.setText(text);
        mCloseTv = (TextView) findViewById(R.id.close_btn);
        mCopyTv.setOnClickListener(this);
        mCloseTv.setOnClickListener(this);
    }
    
    /**
     * The suppression covers the deprecated android.text.ClipboardManager, whose setText replaces
     * the current clipboard text.
     */
    @SuppressWarnings("deprecation")
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.close_btn:
            dismiss();
            break;
        
        case R.id.qq_group_tip_copy:
            ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(mQQGroupNum); 
            PromptUtils.showToast("复制成功！");
            dismiss();    
            break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
