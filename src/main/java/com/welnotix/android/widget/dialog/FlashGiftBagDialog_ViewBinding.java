/*
 * Binds the flash gift bag dialog's six gift image and text slots, its layout rows, price and
 * countdown labels, and its two buttons to the dialog's fields, looking each view up under a root
 * view. Only the take button and the close icon get click listeners, which forward to the dialog's
 * onClick() and close(). The binding keeps the dialog and those two raw views so that unbind() can
 * clear every field and detach both listeners. unbind() must run at most once per binding.
 */
package com.welnotix.android.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class FlashGiftBagDialog_ViewBinding implements Unbinder {
    /**
     * The dialog being bound; set to null by unbind(), which also uses it to detect a second call.
     */
    private FlashGiftBagDialog target;

    /**
     * The raw take button and close icon are kept so unbind() can remove the listeners attached
     * here.
     */
    private View butTakeView;
    private View ivCloseView;

    @UiThread
    public FlashGiftBagDialog_ViewBinding(FlashGiftBagDialog target) {
        // Uses the dialog window's decor view as the search root, so the dialog's content must
        // already be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public FlashGiftBagDialog_ViewBinding(final FlashGiftBagDialog target, View source) {
        this.target = target;

        View view;
        // Each required lookup fails with an exception naming the field when the id is absent
        // under source or the view has another type, so a layout change that drops or retypes one
        // of these views breaks construction here.
        target.ivGiftimg1 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg1, "field 'ivGiftimg1'", RoundImageView.class);
        target.tvGiftTxt1 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt1, "field 'tvGiftTxt1'", TextView.class);
        target.ivGiftimg2 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg2, "field 'ivGiftimg2'", RoundImageView.class);
        target.tvGiftTxt2 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt2, "field 'tvGiftTxt2'", TextView.class);
        target.ivGiftimg3 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg3, "field 'ivGiftimg3'", RoundImageView.class);
        target.tvGiftTxt3 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt3, "field 'tvGiftTxt3'", TextView.class);
        target.giftLine1 = Utils.findRequiredViewAsType(source, R.id.gift_line1, "field 'giftLine1'", LinearLayout.class);
        target.ivGiftimg4 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg4, "field 'ivGiftimg4'", RoundImageView.class);
        target.tvGiftTxt4 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt4, "field 'tvGiftTxt4'", TextView.class);
        target.ivGiftimg5 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg5, "field 'ivGiftimg5'", RoundImageView.class);
        target.tvGiftTxt5 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt5, "field 'tvGiftTxt5'", TextView.class);
        target.lastAdd = Utils.findRequiredViewAsType(source, R.id.last_add, "field 'lastAdd'", TextView.class);
        target.ivGiftimg6 = Utils.findRequiredViewAsType(source, R.id.ivGiftimg6, "field 'ivGiftimg6'", RoundImageView.class);
        target.tvGiftTxt6 = Utils.findRequiredViewAsType(source, R.id.tvGiftTxt6, "field 'tvGiftTxt6'", TextView.class);
        target.txtRemain = Utils.findRequiredViewAsType(source, R.id.txt_remain, "field 'txtRemain'", TextView.class);
        target.tvZjNum = Utils.findRequiredViewAsType(source, R.id.tvZjNum, "field 'tvZjNum'", TextView.class);
        target.zjLayout = Utils.findRequiredViewAsType(source, R.id.zj_layout, "field 'zjLayout'", RelativeLayout.class);
        target.giftLine2 = Utils.findRequiredViewAsType(source, R.id.gift_line2, "field 'giftLine2'", LinearLayout.class);
        target.tvYuanjia = Utils.findRequiredViewAsType(source, R.id.tvYuanjia, "field 'tvYuanjia'", TextView.class);
        target.moneyLine = Utils.findRequiredViewAsType(source, R.id.money_line, "field 'moneyLine'", LinearLayout.class);
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", RoundTextView.class);
        target.timeLine = Utils.findRequiredViewAsType(source, R.id.time_line, "field 'timeLine'", LinearLayout.class);
        // The take button is found once and used both for the typed field and for the listener;
        // the description names both so a lookup failure reports them together.
        view = Utils.findRequiredView(source, R.id.but_take, "field 'butTake' and method 'onClick'");
        target.butTake = Utils.castView(view, R.id.but_take, "field 'butTake'", Button.class);
        butTakeView = view;
        // A debouncing listener suppresses extra clicks until the current one has been handled, so
        // a quick double tap calls onClick() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
        // The close icon follows the same pattern as the take button but routes to close().
        view = Utils.findRequiredView(source, R.id.ivClose, "field 'ivClose' and method 'close'");
        target.ivClose = Utils.castView(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
        ivCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.close();
            }
        });
        target.tvMoney = Utils.findRequiredViewAsType(source, R.id.tvMoney, "field 'tvMoney'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        FlashGiftBagDialog target = this.target;
        // A second unbind() on the same binding throws rather than silently passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields are reset means any later unbind() fails at the guard
        // above.
        this.target = null;

        target.ivGiftimg1 = null;
        target.tvGiftTxt1 = null;
        target.ivGiftimg2 = null;
        target.tvGiftTxt2 = null;
        target.ivGiftimg3 = null;
        target.tvGiftTxt3 = null;
        target.giftLine1 = null;
        target.ivGiftimg4 = null;
        target.tvGiftTxt4 = null;
        target.ivGiftimg5 = null;
        target.tvGiftTxt5 = null;
        target.lastAdd = null;
        target.ivGiftimg6 = null;
        target.tvGiftTxt6 = null;
        target.txtRemain = null;
        target.tvZjNum = null;
        target.zjLayout = null;
        target.giftLine2 = null;
        target.tvYuanjia = null;
        target.moneyLine = null;
        target.tvCountDown = null;
        target.timeLine = null;
        target.butTake = null;
        target.ivClose = null;
        target.tvMoney = null;

        // Removing the listeners drops the anonymous classes that capture the dialog, so the
        // buttons no longer reach it after unbind.
        butTakeView.setOnClickListener(null);
        butTakeView = null;
        ivCloseView.setOnClickListener(null);
        ivCloseView = null;
    }
}
