/*
 * Shows a header row of TextViews for a live game event, with a countdown, a title built from
 * award data and a rule link that opens a dialog. The layout is inflated into this RelativeLayout
 * and ButterKnife assigns the four TextView fields. Binding happens in the constructor and again
 * on each attach to a window, and detaching unbinds, which sets those fields to null. While
 * unbound, both setters return without touching any view. The rule dialog is created on the first
 * click and then reused.
 */
package com.welnotix.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.welnotix.android.cloudapi.result.GmTvActiveResult;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.GameTvRuleDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * 游戏TV直播GmTvShowView
 */
public class GmTvShowView extends RelativeLayout {

    /**
     * Non-null only while the views are bound. The setters use it to tell whether the TextView
     * fields are still set, because unbind clears them.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_kaijaing)
    TextView tvKaijaing;
    @BindView(R.id.tv_countdown)
    TextView tvCountdown;
    @BindView(com.sobot.chat.R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvRule)
    TextView tvRule;

    public GmTvShowView(Context context) {
        this(context, null);
    }

    public GmTvShowView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GmTvShowView(final Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // attachToRoot is true, so the layout's views become children of this view, and
        // ButterKnife.bind(this) on the next line can find them.
        LayoutInflater.from(context).inflate(R.layout.gm_tv_show_view, this, true);
        unbinder = ButterKnife.bind(this);

        tvRule.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog is built on the first click and kept, so later clicks show the same
                // instance again.
                if (ruleDialog == null) {
                    ruleDialog = new GameTvRuleDialog(context);
                }
                ruleDialog.show();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding again on every attach restores the fields cleared by onDetachedFromWindow, so
        // the setters work after a detach and reattach.
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null check and reset turn a second detach into a no-op, since unbind throws once the
        // bindings are already cleared.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    public void setCountDownText(String text) {
        // Returns silently while detached, because tvCountdown is null then.
        if (unbinder == null) {
            return;
        }

        tvCountdown.setText(text);
    }

    public void setTitle(GmTvActiveResult result) {
        if (unbinder == null) {
            return;
        }
        // Only the first item is shown; a null result or an empty item list leaves the title
        // unchanged.
        if (result != null && result.getItems().size() > 0) {
            GmTvActiveResult.ItemsBean itemsBean = result.getItems().get(0);
            String text = "";
            // COIN and VIP map to fixed labels; any other award type leaves the label empty.
            if (itemsBean.getAward_type().equals("COIN")) {
                text = "柠檬";
            } else if (itemsBean.getAward_type().equals("VIP")) {
                text = "VIP";
            }

            // The format string gets three values: the award amount formatted by
            // StringUtils.formatCount, the label, and the item's num as a string.
            tvTitle.setText(String.format(getResources().getString(R.string.gm_tv_show_title), StringUtils.formatCount(itemsBean.getAward_num()), text, itemsBean.getNum() + ""));
        }
    }

    /**
     * Stays null until the rule view is first clicked.
     */
    GameTvRuleDialog ruleDialog;

}
