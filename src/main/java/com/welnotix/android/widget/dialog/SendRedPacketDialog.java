package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

/**
 * Sets up a red-packet gift: how many (50 at least), the packet type and who may grab it. Confirm
 * keeps the values and posts ISSUE_SEND_RED_PACKET, on which the gift panel sends the gift with
 * them; resetValue(0) clears the count after sending.
 */
public class SendRedPacketDialog extends BaseDialog implements View.OnClickListener {

    /** Least number of red-packet gifts in one packet. */
    private static final int MIN_COUNT = 50;

    /** Set when the red-packet gift was chosen by a tap, so the panel opens this dialog. */
    public static boolean IS_CLICK_SHOW = false;

    private final long mCoinPrice;
    private int mRedpacketCount;
    private int mRedpacketType;
    private int mPraiseRedPacketTarget;

    private final EditText mCountEdit;
    private final TextView mTotalText;

    public SendRedPacketDialog(Context context, long coinPrice) {
        super(context, R.layout.dialog_send_red_packet);
        mCoinPrice = coinPrice;
        mCountEdit = findViewById(R.id.etRedPacketCount);
        mTotalText = findViewById(R.id.tvRedPacketTotal);
        mCountEdit.setText(String.valueOf(MIN_COUNT));
        mCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showTotal();
            }
        });
        findViewById(R.id.tvRedPacketSend).setOnClickListener(this);
        findViewById(R.id.tvRedPacketCancel).setOnClickListener(this);
        showTotal();
    }

    private int inputCount() {
        String text = mCountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showTotal() {
        mTotalText.setText(getContext().getString(R.string.red_packet_total, inputCount() * mCoinPrice));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvRedPacketSend) {
            int count = inputCount();
            if (count < MIN_COUNT) {
                PromptUtils.showToast("红包礼物50个起送");
                return;
            }
            mRedpacketCount = count;
            // Type: 0 random amounts, 1 equal amounts. Target: 0 everyone, 1 followers only.
            mRedpacketType = ((RadioGroup) findViewById(R.id.rgRedPacketType)).getCheckedRadioButtonId()
                    == R.id.rbRedPacketEqual ? 1 : 0;
            mPraiseRedPacketTarget = ((RadioGroup) findViewById(R.id.rgRedPacketTarget)).getCheckedRadioButtonId()
                    == R.id.rbRedPacketFans ? 1 : 0;
            dismiss();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEND_RED_PACKET);
        } else {
            dismiss();
        }
    }

    public int getRedpacketCount() {
        return mRedpacketCount;
    }

    public int getRedpacketType() {
        return mRedpacketType;
    }

    public int getPraiseRedPacketTarget() {
        return mPraiseRedPacketTarget;
    }

    public void resetValue(int count) {
        mRedpacketCount = count;
    }
}
