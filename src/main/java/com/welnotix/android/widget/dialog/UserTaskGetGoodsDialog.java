/*
 * Shows the rewards of a completed task. The constructor binds the view fields, makes the
 * Atc020b016 and close_btn views dismiss the dialog, and renders the award items into at most
 * three rows. Each item is drawn according to its type string. Types other than GIFT, EXP and
 * EQUIP_FRAGMENT leave their row as laid out. dismiss unbinds the fields and show binds them
 * again.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.result.TaskAwardResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.GiftUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 获得奖品Dlg
 */
public class UserTaskGetGoodsDialog extends BaseDialog implements View.OnClickListener {
    @BindView(R.id.mGiftImg1)
    ImageView mGiftImg1;
    @BindView(R.id.mGiftImg2)
    ImageView mGiftImg2;
    @BindView(R.id.mGiftImg3)
    ImageView mGiftImg3;
    @BindView(R.id.mGiftDesc1)
    TextView mGiftDesc1;
    @BindView(R.id.mGiftDesc2)
    TextView mGiftDesc2;
    @BindView(R.id.mGiftDesc3)
    TextView mGiftDesc3;
    @BindView(R.id.mGiftLayout3)
    RelativeLayout mGiftLayout3;



    private Unbinder unbinder;


    public UserTaskGetGoodsDialog(Context context, TaskAwardResult result) {
        super(context, R.layout.task_goods_dlg);
        unbinder = ButterKnife.bind(this);
        this.setCanceledOnTouchOutside(true);
        this.findViewById(R.id.Atc020b016).setOnClickListener(this);
        this.findViewById(R.id.close_btn).setOnClickListener(this);
        showDetail(result);
    }

    /**
     * Only the third row's visibility is changed. Rows 1 and 2 keep their layout visibility.
     */
    private void showDetail(TaskAwardResult result) {
        // A null or empty result leaves the layout untouched. Item 1 is read only when it is
        // present. A third row appears only when there are
        // exactly three.
        if(result == null || result.getItems().isEmpty()) {
            return;
        }

        // With two items, rows 1 and 2 are filled and row 3 is hidden. With four items, row 3 is
        // also hidden, and only the first two items are rendered.
        mGiftLayout3.setVisibility(result.getItems().size() == 3? View.VISIBLE : View.GONE);
        showItem(result.getItems().get(0), mGiftDesc1, mGiftImg1);
        if(result.getItems().size() > 1) {
            showItem(result.getItems().get(1), mGiftDesc2, mGiftImg2);
        }
        if(result.getItems().size() == 3) {
            showItem(result.getItems().get(2), mGiftDesc3, mGiftImg3);
        }

    }

    /**
     * The parameters shadow the row-1 fields, so each call writes to whichever row's views it is
     * given.
     */
    private void showItem(TaskAwardResult.Items item, TextView mGiftDesc1, ImageView mGiftImg1) {
        // The gift lookup runs for every type but is used only for GIFT. An unknown gift id leaves
        // that row's text and image untouched.
        final GiftUtils.GiftBaseInfo giftInfo = GiftUtils.getGiftBaseInfo(item.getId());
        if ("GIFT".equals(item.getType())) { //礼物
            if (giftInfo != null) {
                mGiftDesc1.setText(giftInfo.getGiftName() + item.getNum() + "个");
                // Loads the gift's third picture URL and passes default_gift_icon as the default
                // drawable.
                ImageUtils.loadUrlWithMaxSize(mGiftImg1, giftInfo.getPicUrl3(), R.drawable.default_gift_icon);
            }
        }else if("EXP".equals(item.getType())) { //经验值
            mGiftDesc1.setText("经验值" + item.getNum());
            mGiftImg1.setImageResource(R.drawable.expericence_icon);
        }else if("VIP".equals(item.getType())) { //VIP 不显示

        }else if("EQUIP_FRAGMENT".equals(item.getType())) { //座驾
            mGiftDesc1.setText("碎片 " + item.getNum() + "个");
            mGiftImg1.setImageResource(R.drawable.equip_fragment);
        }
    }


    /**
     * unbinder is set to null after unbinding because the binding throws IllegalStateException on
     * a second unbind. A repeated dismiss therefore skips it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * 显示
     */
    @Override
    public void show() {
        super.show();
        // Binds again after showing, so fields cleared by an earlier dismiss point at views again.
        unbinder = ButterKnife.bind(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Atc020b016 || v.getId() == R.id.close_btn) {
            this.dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
