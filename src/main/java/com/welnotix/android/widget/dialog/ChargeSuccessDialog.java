/*
 * Fills the dialog's container with one row per earned gift, each showing the gift picture and
 * description, and closes on the OK button.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.ChargeGiftlResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

import java.util.List;

/**
 * After a recharge that earned gifts: lists the gifts (picture and description).
 */
public class ChargeSuccessDialog extends BaseDialog implements View.OnClickListener {

    public ChargeSuccessDialog(Activity activity, List<ChargeGiftlResult.GiftDetail> gifts) {
        super(activity, R.layout.dialog_charge_success);
        LinearLayout container = findViewById(R.id.llChargeSuccessGifts);
        // A null list leaves the container empty, so the dialog shows with no gift rows.
        if (gifts != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (ChargeGiftlResult.GiftDetail gift : gifts) {
                // Inflating against the container without attaching gives the row the container's
                // layout params; addView then attaches it once.
                View item = inflater.inflate(R.layout.item_charge_success_gift, container, false);
                ImageUtils.loadUrlWithMaxSize((ImageView) item.findViewById(R.id.ivChargeGift), gift.getGiftUrl(),
                        R.drawable.default_room_gift);
                ((TextView) item.findViewById(R.id.tvChargeGiftDesc)).setText(gift.getDesc());
                container.addView(item);
            }
        }
        findViewById(R.id.tvChargeSuccessOk).setOnClickListener(this);
    }

    /**
     * Only the OK button is wired to this listener, so any click closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
