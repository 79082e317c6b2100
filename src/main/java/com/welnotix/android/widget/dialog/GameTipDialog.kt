/*
 * Shows one equipment entry in a dialog in one of three modes: exchange (show), decomposition
 * (showWeaponDecomposition) and equip (showWeaponry). Each mode calls super.show(), fills the
 * shared views from an EquipsEntity and stores a per-mode click handler in tvEnter's tag. The data
 * and isWeaponDecomposition fields are shared with listener, whose callbacks end in close. On
 * success, close sends data to GameUtil.updateEquips, so data must already be set by one of the
 * first two modes.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bonree.sdk.agent.engine.external.Instrumented
import com.welnotix.android.cloudapi.data.EquipsEntity
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.GameUtil
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class GameTipDialog @JvmOverloads constructor(
    context: Context,
    layoutResID: Int? = R.layout.dialog_weapon_exchange
) :
    BaseDialog(context, layoutResID!!) {
    /**
     * show sets this to false and showWeaponDecomposition sets it to true; showWeaponry leaves
     * whatever the previous call set.
     */
    var isWeaponDecomposition: Boolean = false
    /**
     * Set by show and showWeaponDecomposition but not by showWeaponry, so after only showWeaponry
     * a success either reuses the earlier entity or throws in close.
     */
    var data: EquipsEntity? = null
    /**
     * Public and mutable, so a caller can read it to pass into a request or replace it; init
     * assigns the default callback.
     */
    var listener: RequestCallback<BaseResult>? = null

    init {
        findViewById<ImageView>(R.id.imgClose).setOnClickListener { dismiss() }
        // tvEnter forwards its click to the listener stored in its tag
        findViewById<RoundTextView>(R.id.tvEnter)
            .setOnClickListener { if (findViewById<RoundTextView>(R.id.tvEnter).tag != null) (findViewById<RoundTextView>(R.id.tvEnter).tag as View.OnClickListener).onClick(it) }
        // Both callbacks end in close, so any request result dismisses the dialog.
        listener = object :
            RequestCallback<BaseResult> {
            // A failure dismisses without calling GameUtil.updateEquips, and the server message is shown only
            // when one is present.
            override fun onRequestFailure(result: BaseResult?) {
                close(false)
                result?.getServerMsg()?.let { PromptUtils.showToast(it) }
            }

            override fun onRequestSuccess(result: BaseResult?) {
                if (!isWeaponDecomposition) {
                    // The price is shown as a spent amount; a price of 30 gives "-30碎片".
                    PromptUtils.showToast("-" + this@GameTipDialog.data?.getPrice() + "碎片")
                }
                close(true)
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    fun show(data: EquipsEntity) {
        super.show()
        this.data = data
        isWeaponDecomposition = false
        // Icon is an 80dp square with icon_error as the fallback image.
        ImageUtils.loadImage(
            findViewById<ImageView>(R.id.imgIcon),
            data.getIcon(),
            DisplayUtils.dpToPx(80),
            DisplayUtils.dpToPx(80),
            R.drawable.icon_error
        )
        findViewById<TextView>(R.id.tvName).setText(data.getName())
        // Only stats above zero get a row. Rows from an earlier call are removed from llProperty
        // before the new ones are appended.
        findViewById<LinearLayout>(R.id.llProperty).removeAllViews()
        if (data.getAtp() > 0) {
            // The attack text is a range built from base attack plus each luck bound; atp 10, luck
            // min 2 and max 5 give "攻击力：12-15".
            creatShowView().setText("攻击力：" + (data.getAtp() + data.getAtp_luck_min()) + "-" + (data.getAtp() + data.getAtp_luck_max()))
        }
        if (data.getAim() > 0) {
            creatShowView().setText("命中：" + data.getAim())
        }
        if (data.getSpeed() > 0) {
            creatShowView().setText("攻击速度：" + data.getSpeed())
        }
        if (data.getSdr() > 0) {
            creatShowView().setText("暴击伤害：" + data.getSdr())
        }
        // The full price is shown here, while decomposition shows half of it in tvNumber.
        findViewById<TextView>(R.id.tvMoney).setText(data.getPrice().toString())
        // Replacing the tag on every show call means a tvEnter tap runs only the handler of the
        // most recently shown mode.
        findViewById<RoundTextView>(R.id.tvEnter)
            .setTag(@Instrumented object :
                View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                }
            })
    }

    //武器分解
    fun showWeaponDecomposition(data: EquipsEntity) {
        super.show()
        this.data = data
        // True makes success skip the price toast and passes true to GameUtil.updateEquips.
        isWeaponDecomposition = true
        findViewById<TextView>(R.id.tvTitle).setText("武器分解")
        findViewById<TextView>(R.id.tvName).setText(data.getName())
        findViewById<TextView>(R.id.tvSubTitle).setVisibility(View.VISIBLE)
        (findViewById<TextView>(R.id.tvSubTitle).getLayoutParams() as LinearLayout.LayoutParams).bottomMargin =
            DisplayUtils.dpToPx(16)
        findViewById<TextView>(R.id.tvSubTitle).setText("您确定要回收碎片吗（回收率50%）")
        findViewById<RoundTextView>(R.id.tvEnter)
            .setText("确定回收")
        // Integer division rounds down, so a price of 25 shows 12 as the 50% return.
        findViewById<TextView>(R.id.tvNumber).setText((data.getPrice() / 2).toString())
        // This mode uses a larger 90dp icon and default_user_bg as its fallback.
        ImageUtils.loadImage(
            findViewById<ImageView>(R.id.imgIcon),
            data.getIcon(),
            DisplayUtils.dpToPx(90),
            DisplayUtils.dpToPx(90),
            R.drawable.default_user_bg
        )
        findViewById<ImageView>(R.id.imgRight).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tvNumber).setVisibility(View.VISIBLE)
        hideProperty()
        findViewById<RoundTextView>(R.id.tvEnter)
            .setTag(@Instrumented object :
                View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View?) {
                }
            })
    }

    //武器装备
    fun showWeaponry(data: EquipsEntity) {
        // Neither data nor isWeaponDecomposition is updated here, unlike the other two modes.
        super.show()
        findViewById<TextView>(R.id.tvTitle).setText("武器装备")
        findViewById<TextView>(R.id.tvSubTitle).setVisibility(View.VISIBLE)
        findViewById<RoundTextView>(R.id.tvEnter)
            .setText("立即装备")
        findViewById<TextView>(R.id.tvName).setText(data.getName())
        hideProperty()
        ImageUtils.loadImage(
            findViewById<ImageView>(R.id.imgIcon),
            data.getIcon(),
            DisplayUtils.dpToPx(80),
            DisplayUtils.dpToPx(80),
            R.drawable.icon_error
        )
        findViewById<RoundTextView>(R.id.tvEnter)
            .setTag(@Instrumented object :
                View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                }
            })
    }

    /**
     * Only a successful request passes data to GameUtil.updateEquips; data!! throws if no show call has set
     * it.
     */
    private fun close(isSuccess: Boolean) {
        if (isSuccess) {
            GameUtil.updateEquips(data!!, isWeaponDecomposition)
        }
        dismiss()
    }

    /**
     * Builds one grey 12sp stat row with a 4dp top margin, appends it to llProperty and returns it
     * for the caller to fill, so rows appear in call order.
     */
    private fun creatShowView(): TextView {
        val view = TextView(getContext())
        val layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = DisplayUtils.dpToPx(4)
        view.layoutParams = layoutParams
        view.setTextColor(Color.parseColor("#ff999999"))
        view.textSize = 12f
        findViewById<LinearLayout>(R.id.llProperty).addView(view)
        return view
    }

    private fun hideProperty() {
        // Only llAmount is affected; GONE removes its space from the layout, and llProperty keeps
        // its rows.
        findViewById<LinearLayout>(R.id.llAmount).setVisibility(View.GONE)
    }
}
