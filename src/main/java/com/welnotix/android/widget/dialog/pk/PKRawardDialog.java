/*
 * A dialog announcing a PK stage award. showRaward fills the image and text from a
 * Message.BattleAward and then shows the dialog. A gift award looks up the gift by id for its
 * picture and name, while any other type shows a lemon amount with a fixed icon. The title numbers
 * the stage from the PKGameManager status, and both the close and confirm buttons dismiss the
 * dialog.
 */
package com.welnotix.android.widget.dialog.pk;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.PKGameManager;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class PKRawardDialog extends BaseDialog {


    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.ivGift)
    ImageView ivGift;
    @BindView(R.id.tvKnow)
    RoundTextView tvKnow;
    @BindView(R.id.layout_rel)
    RoundRelativeLayout layoutRel;
    /**
     * Kept for the title string lookup in showRaward.
     */
    private Context context;

    public PKRawardDialog(Context context) {
        super(context, R.layout.pk_raward_dialog);
        this.context=context;
        // Views are bound once, here, so showRaward can be called at any time after construction.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.ivClose, R.id.tvKnow})
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Both buttons simply dismiss; the click is then reported to analytics.
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvKnow:
                dismiss();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void showRaward(Message.BattleAward awardMessage) {

        // The award type is matched against "GIFT" exactly, so any other value takes the lemon
        // branch.
        if(awardMessage.getData().getType().equals("GIFT")){
            // The gift id arrives as a string and is parsed to long; a non-numeric id throws
            // NumberFormatException.
            GiftListResult.Gift gift = GiftUtils.findGiftById(Long.parseLong(awardMessage.getData().getGift_id()));
            ImageUtils.loadUrlWithMaxSize(ivGift,gift.getPicUrl(),R.drawable.default_gift_icon);
            // The text joins the fixed prefix, the count and the gift name; for example, count 3
            // gives the prefix followed by 3 and the name.
            tvContent.setText("获得"+ awardMessage.getData().getCount()+gift.getName());
        }else{
            tvContent.setText("获得"+awardMessage.getData().getLemon()+"柠檬");
            ivGift.setImageResource(R.drawable.icon_gift_lemon);
        }
        // The default numeral is used for any status outside 2 to 4.
        String zhCe = "一";
        // Status minus one gives the finished stage: 2 gives one, 3 gives two and 4 gives three.
        if(PKGameManager.getInstance().getStatus()-1==1){
            zhCe = "一";
        }else if(PKGameManager.getInstance().getStatus()-1==2){
            zhCe = "二";
        }else if(PKGameManager.getInstance().getStatus()-1==3){
            zhCe = "三";
        }
        tvTitle.setText(String.format(context.getResources().getString(R.string.pk_raward_title),zhCe));
        // The dialog is shown only after the views are filled, so it never appears with stale
        // content.
        super.show();

    }

}
