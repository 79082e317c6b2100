package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.cloudapi.data.To;
import com.zallevan.android.R;

import butterknife.BindView;

/**
 * Gift panel of the mobile rooms: the audio room's gift panel plus the game guide picture that
 * points at the game gifts. ButterKnife binds it through GiftListDialog_ViewBinding.
 */
public class GiftListDialog extends AudioRoomGiftListDialog {

    @BindView(R.id.ivGameGuide)
    ImageView ivGameGuide;

    public GiftListDialog(Context context) {
        super(context);
    }

    /**
     * Shows or hides the game guide picture.
     */
    public void showGameGuideImg(boolean show) {
        if (ivGameGuide != null) {
            ivGameGuide.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Preselects the receiver of the gift, as when picked in the panel.
     */
    public void setSelectedMessageFrom(To target) {
        setSelectedMessageFrom(target, false);
    }

    /**
     * Preselects a gift of the bag; the gift is found by its id.
     */
    public void setSelectGift(long categoryId, int giftId) {
        setSelectGift(giftId);
    }
}
