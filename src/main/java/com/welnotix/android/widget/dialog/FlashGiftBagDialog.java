/*
 * A full-screen dialog selling a limited-time second-recharge gift bag with a live countdown.
 * showFlashBag registers it as a FlashCountDownManager listener and fetches flash bag data from
 * PublicAPI. Only when that response and the locally configured price list both parse does it fill
 * the view and show; each failure path unregisters the listener. The first price tier sets the
 * price and up to six gift slots, and the take button opens a CommonPayDialog for that amount
 * whose success closes this dialog, stamps the countdown manager and reports the payment.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.ChargeGiftlResult;
import com.welnotix.android.cloudapi.result.FlashGiftBagResult;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.helper.FlashCountDownManager;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * 秒杀礼包
 */
public class FlashGiftBagDialog extends BaseDialog implements FlashCountDownManager.CountDownListener {
    @BindView(com.xiaoneng.xnchatui.R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.ivGiftimg1)
    RoundImageView ivGiftimg1;
    @BindView(R.id.ivGiftimg2)
    RoundImageView ivGiftimg2;
    @BindView(R.id.ivGiftimg3)
    RoundImageView ivGiftimg3;
    @BindView(R.id.ivGiftimg4)
    RoundImageView ivGiftimg4;
    @BindView(R.id.ivGiftimg5)
    RoundImageView ivGiftimg5;
    @BindView(R.id.ivGiftimg6)
    RoundImageView ivGiftimg6;
    @BindView(R.id.tvGiftTxt1)
    TextView tvGiftTxt1;
    @BindView(R.id.tvGiftTxt2)
    TextView tvGiftTxt2;
    @BindView(R.id.tvGiftTxt3)
    TextView tvGiftTxt3;
    @BindView(R.id.tvGiftTxt4)
    TextView tvGiftTxt4;
    @BindView(R.id.tvGiftTxt5)
    TextView tvGiftTxt5;
    @BindView(R.id.tvGiftTxt6)
    TextView tvGiftTxt6;
    @BindView(R.id.but_take)
    Button butTake;
    @BindView(R.id.tvMoney)
    TextView tvMoney;
    @BindView(R.id.tvCountDown)
    RoundTextView tvCountDown;
    @BindView(R.id.gift_line1)
    LinearLayout giftLine1;
    @BindView(R.id.gift_line2)
    LinearLayout giftLine2;
    @BindView(R.id.money_line)
    LinearLayout moneyLine;
    @BindView(R.id.time_line)
    LinearLayout timeLine;
    @BindView(R.id.tvYuanjia)
    TextView tvYuanjia;
    @BindView(R.id.zj_layout)
    RelativeLayout zjLayout;
    @BindView(R.id.tvZjNum)
    TextView tvZjNum;
    @BindView(R.id.last_add)
    TextView lastAdd;
    @BindView(R.id.txt_remain)
    TextView txtRemain;
    /**
     * Held so that dismissal can cancel a fetch still in flight.
     */
    Request<FlashGiftBagResult> request;
    /**
     * Defaults to "1" until bindGift reads the first tier; it must parse as a BigDecimal because
     * onClick and the payment report both construct one from it.
     */
    private String mSelectedMoney = "1";

    public FlashGiftBagDialog(Context context) {
        super(context, R.layout.flash_gift_bag_dialog, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Binding follows the base constructor, which receives the layout id and full-screen size.
        ButterKnife.bind(this);
        // One pay dialog per flash dialog, flagged as a flash-bag payment.
        commonPayDialog = new CommonPayDialog(context);
        commonPayDialog.setFlashBag(true);
        commonPayDialog.setPaySuccessListener(new CommonPayDialog.PaySuccessListener() {
            @Override
            public void onSuccess() {
                FlashGiftBagDialog.this.dismiss();
                FlashCountDownManager.getInstance().stampCurrentTime();
                // The reported amount is the tier price held when the payment succeeds.
                SensorsUtils.getCurrentInstance().reportPaySuccess(false, new BigDecimal(mSelectedMoney), "二充限时礼包弹窗：开启神秘限时礼包", "Atc063");
            }
        });

        // Cancels the request, closes a pay dialog still open and unregisters from the countdown,
        // so no callbacks reach a dismissed dialog.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != request) {
                    request.cancel();
                }
                if (null != commonPayDialog && commonPayDialog.isShowing()) {
                    commonPayDialog.dismiss();
                }
                FlashCountDownManager.getInstance().removeListener(FlashGiftBagDialog.this);
            }
        });
        String str = "¥180";
        SpannableString spannableString = new SpannableString(str);
        // Strikes through the whole fixed original price, from index 0 to its length.
        spannableString.setSpan(new StrikethroughSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvYuanjia.setText(spannableString);
    }

    /**
     * Uses only the first tier; a null or empty list leaves the price and slots at their defaults.
     * Gifts map by index to six fixed slots, so four gifts fill slots 1 to 4 and leave 5 and 6
     * untouched, while a seventh gift is ignored.
     */
    private void bindGift(ChargeGiftlResult data) {
        List<ChargeGiftlResult.GiftInfo> giftInfos = data.getGiftInfo();
        if (giftInfos == null || giftInfos.size() <= 0) {
            return;
        }

        ChargeGiftlResult.GiftInfo giftinfo = giftInfos.get(0);
        mSelectedMoney = giftinfo.getKey();

        tvMoney.setText("￥" + mSelectedMoney);

        for (int i = 0; i < giftinfo.getGifts().size(); i++) {
            ChargeGiftlResult.GiftDetail item = giftinfo.getGifts().get(i);
            if (i == 0) {
                bindGiftDetail(item, ivGiftimg1, tvGiftTxt1);
            } else if (i == 1) {
                bindGiftDetail(item, ivGiftimg2, tvGiftTxt2);
            } else if (i == 2) {
                bindGiftDetail(item, ivGiftimg3, tvGiftTxt3);
            } else if (i == 3) {
                bindGiftDetail(item, ivGiftimg4, tvGiftTxt4);
            } else if (i == 4) {
                bindGiftDetail(item, ivGiftimg5, tvGiftTxt5);
            } else if (i == 5) {
                bindGiftDetail(item, ivGiftimg6, tvGiftTxt6);
            }
        }
    }

    /**
     * A null item leaves its slot unchanged; the image loads with default_badge_img as
     * placeholder.
     */
    private void bindGiftDetail(ChargeGiftlResult.GiftDetail data, RoundImageView iv, TextView tv) {
        if (data == null) {
            return;
        }
        ImageUtils.loadUrlWithMaxSize(iv, data.getGiftUrl(), R.drawable.default_badge_img);

        tv.setText(data.getDesc());
    }

    @OnClick(R.id.ivClose)
    public void close() {
        dismiss();
    }

    @Override
    public void countDownStatus(long timeStamp, int status) {
        //显示倒计时
        tvCountDown.setText(DateUtils.formatDuration(timeStamp));
    }

    CommonPayDialog commonPayDialog;

    @OnClick(R.id.but_take)
    public void onClick() {
        commonPayDialog.setMoney(new BigDecimal(mSelectedMoney));
        commonPayDialog.show();
    }

    /**
     * Returns null when the price list property is empty or fails to parse; showFlashBag treats
     * null as a reason not to show.
     */
    public static ChargeGiftlResult getData() {
        ChargeGiftlResult data = null;
        String secondRechargePriceList = PropertiesUtils.getSecondRechargePriceList();
        if (!TextUtils.isEmpty(secondRechargePriceList)) {
            try {
                data = JSONUtils.fromJson(secondRechargePriceList, ChargeGiftlResult.class);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        return data;
    }


    public void showFlashBag() {
        // The listener is added before the request, so every early return below must remove it
        // again.
        FlashCountDownManager.getInstance().addListener(this);
        request = PublicAPI.getFlashGiftBag();
        request.execute(new RequestCallback<FlashGiftBagResult>() {
            @Override
            public void onRequestSuccess(FlashGiftBagResult data) {
                if (data == null) {
                    FlashCountDownManager.getInstance().removeListener(FlashGiftBagDialog.this);
                    return;
                }
                ChargeGiftlResult data1 = getData();
                if (data1 == null) {
                    FlashCountDownManager.getInstance().removeListener(FlashGiftBagDialog.this);
                    return;
                }
                // A positive remaining count shows the count layout and its extra label, e.g. 3
                // becomes "3"; zero or less hides both.
                if (data.getHjmc_remaining() > 0) {
                    zjLayout.setVisibility(View.VISIBLE);
                    lastAdd.setVisibility(View.VISIBLE);
                    tvZjNum.setText("" + data.getHjmc_remaining());
                } else {
                    zjLayout.setVisibility(View.GONE);
                    lastAdd.setVisibility(View.GONE);
                }

                // Content is bound before show, so the dialog first appears with the fetched price
                // and gifts.
                bindGift(data1);
                show();
            }

            @Override
            public void onRequestFailure(FlashGiftBagResult data) {
                FlashCountDownManager.getInstance().removeListener(FlashGiftBagDialog.this);
            }
        });
    }
}
