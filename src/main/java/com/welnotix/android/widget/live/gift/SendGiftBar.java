/*
 * Lays out a gift-sending bar in which a count field, multiplied by the selected gift's coin
 * price, decides whether the marquee toggle can be used, and a charge prompt is swapped for a
 * looping SVGA animation when the cached pay count is zero. The count reaches the field in two
 * ways: straight from the count-selector popup, or from an amount keyboard that opens when the
 * popup reports a non-positive count. Both ways write the field and then notify the registered
 * listener. Views are bound in onFinishInflate, so methods that touch them need inflation first. A
 * TextWatcher re-runs the marquee check on every text change.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.PayCountResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.live.AmountInputKeyboard;
import com.welnotix.android.widget.live.SendGiftCountSelectorPopWindow;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 送礼条
 */
public class SendGiftBar extends RelativeLayout implements View.OnClickListener, SendGiftCountSelectorPopWindow.OnSendGiftCountSelectListener, AmountInputKeyboard.OnKeyboardDoneListener {

    private boolean countSelectorShown;
    private SendGiftCountSelectorPopWindow countSelectorPopup;
    private RoundTextView selectorAnchor; // 个数选择窗口的anchor
    private ImageView countEditIcon, marqueeCheckBox;
    private TextView countEdit;
    private Context context;
    private GiftListResult.Gift gift;
    private onGiftCountChangeListener countChangeListener;
    private View marqueeToggleArea;

    /**
     * Totals below this many coins disable the marquee toggle. For example, a price of 1000 with
     * count 4 gives 4000, which disables it, while count 5 gives 5000, which enables it.
     */
    private static final long MIN_AMOUNT_THRESHOLD = 5000L;


    public SendGiftBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The popup is given this bar as its listener, so selections and dismissals come back
        // through onGiftCountSelected and onPopWindowDismissed.
        countSelectorPopup = new SendGiftCountSelectorPopWindow(context, this);
    }

    /**
     * Does nothing when the context's activity is not valid or no pay count is cached. A count of
     * zero shows the animation instead of the text, and any other count shows the text.
     */
    private void updateFirstChargeView() {
        if (!CheckUtils.isActivityValid(context)) {
            return;
        }
        PayCountResult payCountResult = Cache.getUserPayCount();
        if (payCountResult != null) {
            if (payCountResult.getCount() == 0) { // 首充
                chargeText.setVisibility(GONE);
                firstChargeView.setVisibility(VISIBLE);
                SVGAParser parser = SVGAParser.Companion.shareParser();
                // If decoding fails, onError leaves the animation view without a drawable.
                parser.decodeFromAssets("svga/first_charge.svga", new SVGAParser.ParseCompletion() {

                    @Override
                    public void onComplete(SVGAVideoEntity videoEntity) {
                        SVGADrawable drawable = new SVGADrawable(videoEntity);
                        firstChargeView.setImageDrawable(drawable);
                        firstChargeView.setLoops(0); //循环次数 1、2、3  0为循环
                        firstChargeView.startAnimation();
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                chargeText.setVisibility(VISIBLE);
                firstChargeView.setVisibility(GONE);

            }
        }
    }

    private void notifyCountChanged(int count) {
        if (countChangeListener != null) {
            countChangeListener.onCountChanged(count);
        }
    }

    @Override
    public void onGiftCountSelected(int count) {
        // Positive counts are written directly. Zero or less opens the keyboard prefilled with the
        // current field value, or 0 if that text does not parse.
        if (count > 0) {
            countEdit.setText(count + "");
            notifyCountChanged(count);
        } else {
            int value = 0;
            try {
                value = Integer.parseInt(countEdit.getText().toString());
            } catch (Exception e) {
            }
            AmountInputKeyboard keyboard = new AmountInputKeyboard(getContext());
            keyboard.setInputValue(value);
            keyboard.setOnKeyboardDoneListener(this);
            // The keyboard's result comes back through onDone.
            keyboard.showAt(countEdit);
        }
    }

    @Override
    public void onDone(int amount) {
        // setText fires the TextWatcher, so the marquee state is recomputed before the listener
        // hears the new amount.
        countEdit.setText(amount + "");
        notifyCountChanged(amount);
    }

    @Override
    public void onPopWindowDismissed() {
        countSelectorShown = false;
    }

    public void setGift(Object obj) {
        // Objects of other types are ignored and the previous gift is kept.
        if (obj != null && obj instanceof GiftListResult.Gift) {
            this.gift = (GiftListResult.Gift) obj;
            updateSendButtonState();
        }
    }


    public int getCount() {
        // Integer.valueOf throws NumberFormatException when the field is empty or not a whole
        // number.
        return Integer.valueOf(countEdit.getText().toString());
    }


    public void dismissCountSelector() {
        // Dismisses only a popup that is currently showing, so calling this repeatedly has no
        // further effect.
        PopupWindow popup = countSelectorPopup;
        if (popup != null && popup.isShowing()) {
            countSelectorPopup.dismiss();
            countSelectorShown = false;
        }
    }

    public void resetCountToOne() {
        // Like any setText here, this also re-runs the marquee check through the TextWatcher.
        countEdit.setText("1");
        notifyCountChanged(1);
    }

    /**
     * Sets only the marquee toggle state; returns early until setGift has supplied a gift.
     */
    public void updateSendButtonState() {
        if (gift == null) {
            return;
        }
        long price = gift.getCoinPrice();
        long count = 0L;
        try {
            // Unparseable text leaves count at 0, so the total is 0 and the toggle is disabled.
            count = Integer.parseInt(countEdit.getText().toString());
        } catch (Exception e) {

        }
        // Both operands are long, so large counts times large prices do not wrap at the int range.
        long totalAmount = count * price;

        // 总价低于阈值时跑马灯选项不可用
        if (!LiveCommonData.isShowLiveBadge() && !LiveCommonData.isHostLinked()) {
            if (totalAmount < MIN_AMOUNT_THRESHOLD) {
                marqueeCheckBox.setSelected(false);
                marqueeCheckBox.setEnabled(false);
                marqueeToggleArea.setEnabled(false);
            } else {
                // Both branches clear the selection, so any count or gift change resets a marquee
                // choice the user made.
                marqueeCheckBox.setSelected(false);
                marqueeCheckBox.setEnabled(true);
                marqueeToggleArea.setEnabled(true);
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateFirstChargeView();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.Atc022b008) { // 选择按钮
            // Flips the flag and opens the popup near the anchor with sizes of 148 and 366 dp,
            // converted to pixels.
            countSelectorShown = !countSelectorShown;
            countSelectorPopup.showNearAnchor(selectorAnchor, DisplayUtils.dpToPx(148),
                    DisplayUtils.dpToPx(366));
        }
        // Reports every click routed here to analytics, not just the selector button.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        selectorAnchor = (RoundTextView) findViewById(R.id.Atc022b007);
        findViewById(R.id.Atc022b008).setOnClickListener(this);
        countEditIcon = (ImageView) findViewById(R.id.id_count_edit_icon);
        countEdit = (TextView) findViewById(R.id.count_edit);
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }
        });
        // Marquee defaults to unselected and enabled until a count and gift are known.
        countSelectorShown = false;
        marqueeCheckBox = (ImageView) findViewById(R.id.send_gift_marquee_checkbox);
        marqueeCheckBox.setSelected(false);
        marqueeCheckBox.setEnabled(true);
        marqueeToggleArea = findViewById(R.id.Atc022b006);
        if (LiveCommonData.isShowLiveBadge() || LiveCommonData.isHostLinked()) {
            marqueeToggleArea.setVisibility(View.INVISIBLE);
            // With the area invisible, the user cannot switch the marquee off, so it stays on.
            marqueeCheckBox.setSelected(true);
        }
        marqueeToggleArea.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Toggles the selection. While updateSendButtonState keeps the area disabled, it
                // does not deliver clicks.
                boolean next = !marqueeCheckBox.isSelected();
                marqueeCheckBox.setSelected(next);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // These are bound last, and they are also needed by updateFirstChargeView when the view is
        // attached.
        chargeText = (TextView) findViewById(R.id.charge_text);
        firstChargeView = (SVGAImageView) findViewById(R.id.first_charge_view);
    }

    private TextView chargeText;
    private SVGAImageView firstChargeView;

    public void setOnGiftCountChangeListener(onGiftCountChangeListener listener) {
        this.countChangeListener = listener;
    }

    /**
     * Receives each count written to the field by the popup, the keyboard or resetCountToOne.
     */
    public interface onGiftCountChangeListener {
        void onCountChanged(int count);
    }
}
