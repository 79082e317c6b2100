/*
 * Asks the user to start a recommendation, paid for either with a privilege count or by sending a
 * gift. Only the default type layout sets hasPrivilege, and only then does fillContent build the
 * privilege/gift picker in initPrivilegeData. Each option's click listener restyles the two views
 * and sets usePrivilege. The one-key button reads usePrivilege to choose between a warning toast
 * and startRecommend. Screen views and every click are logged as tracking events.
 */
package com.welnotix.android.widget.dialog.shenhao

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.cloudapi.result.ShenHaoMessageResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.widget.DinProTextView
import com.welnotix.android.widget.NiceImageView
import com.zallevan.android.R

import kotlin.jvm.JvmOverloads

class StartRecommendDialog @JvmOverloads constructor(
    context: Context?,
    layoutResID: Int? = R.layout.shenhao_type_dialog,
    data: ShenHaoMessageResult? = null) : BaseShenhaoDialog(context, layoutResID!!){
    /**
     * This is the chosen payment mode, read by the one-key button. fillContent forces it to false
     * when the layout has no privilege option.
     */
    var usePrivilege = true
    var hasPrivilege = false
    init {
        // This is true only for the default layout, so any other layout passed in gets the
        // gift-only path.
        hasPrivilege = layoutResID == R.layout.shenhao_type_dialog
        this.data = data
        setQuestId("Atc079b004")
        val tvTitleTime: DinProTextView?= findViewById(R.id.tvTitleTime)
        if (tvTitleTime != null){
            tvTitleTime.text = "在全平台推荐本直播间${mShenHaoCongfig?.duration}秒"
        }
        val tvSendTip: TextView?= findViewById(R.id.tvSendTip)
        tvSendTip?.text = "送出即可推荐主播${mShenHaoCongfig?.duration}秒"
    }

    private fun initPrivilegeData(){
        findViewById<DinProTextView>(R.id.tv_privilege_count)?.also {
            it.text = context.resources.getString(R.string.shenhao_recommend_count, data?.leftCount)
        }
        // Selecting privilege gives privilege_view the selected border and shows its tag while
        // hiding the gift tag.
        findViewById<NiceImageView>(R.id.privilege_view).setOnClickListener {
            val privilegeView = findViewById<NiceImageView>(R.id.privilege_view)
            val giftView = findViewById<NiceImageView>(R.id.gift_view)
            val privilegeTagView = findViewById<ImageView>(R.id.privilege_select_tag)
            val giftTagView = findViewById<ImageView>(R.id.gift_select_tag)
            switchRecommendType(privilegeView, giftView, privilegeTagView, giftTagView)
            usePrivilege = true
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc079b001")
        }

        // The local tag names are swapped here, so gift_select_tag is the one shown and
        // privilege_select_tag the one hidden.
        findViewById<NiceImageView>(R.id.gift_view).setOnClickListener {
            val giftView = findViewById<NiceImageView>(R.id.gift_view)
            val privilegeView = findViewById<NiceImageView>(R.id.privilege_view)
            val privilegeTagView = findViewById<ImageView>(R.id.gift_select_tag)
            val giftTagView = findViewById<ImageView>(R.id.privilege_select_tag)
            switchRecommendType(giftView, privilegeView, privilegeTagView, giftTagView)
            usePrivilege = false
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc079b002")
        }
        // This preselects an option. With usePrivilege still true and leftCount null or at most 0
        // (for example leftCount = 0), the gift option is clicked; otherwise the privilege option
        // is. performClick runs the listeners above, so their tracking events fire too.
        if (usePrivilege) {
            if ((data?.leftCount ?: 0) <= 0) {
                findViewById<NiceImageView>(R.id.gift_view).performClick()
            } else {
                findViewById<NiceImageView>(R.id.privilege_view).performClick()
            }
        } else {
            findViewById<NiceImageView>(R.id.privilege_view).performClick()
        }

        findViewById<TextView>(R.id.gift_name_tv)?.also {
            // A null giftId is looked up as 0, and the name text becomes null when no gift is
            // found.
            val gift = GiftUtils.findGiftById(data?.giftId ?: 0)
            it.text = gift?.name
        }

        // The price text is set only when a matching gift is found.
        GiftUtils.findGiftById(data?.giftId ?: 0)?.also {
            val giftPrice = it.coinPrice

            findViewById<DinProTextView>(R.id.gift_value_count).text = context.resources.getString(R.string.shenhao_gift_value_count, StringUtils.formatCount(giftPrice))
        }
    }

    /**
     * The argument order decides the outcome: the first view and tag are styled as selected, the
     * second as unselected.
     */
    private fun switchRecommendType(selectView:NiceImageView, unSelectView:NiceImageView, selectTag: View, unSelectTag:View)
    {
        val context = context
        selectView.borderColor = context.resources.getColor(R.color.shenhao_select_border_color)
        unSelectView.borderColor = context.resources.getColor(R.color.shenhao_unselect_border_color)
        selectTag.visibility = View.VISIBLE
        unSelectTag.visibility = View.GONE
    }

    override fun fillContent() {
        super.fillContent()

        // Without the privilege layout, the picker is never set up and the button always calls
        // startRecommend(false).
        if (hasPrivilege) {
            initPrivilegeData()
        } else {
            usePrivilege = false
        }
        findViewById<TextView>(R.id.one_key_recommendation_view).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // In privilege mode with no remaining count, a toast appears instead of starting.
                // The click is tracked in every case.
                if (usePrivilege) {
                    if ((data?.leftCount ?: 0) <= 0) {
                        PromptUtils.showToast(R.string.shenhao_privilege_tip)
                    } else {
                        startRecommend(usePrivilege)
                    }
                } else {
                    startRecommend(usePrivilege)
                }
                SensorsAutoTrackUtils.getInstance().trackEvent("Atc079b003")
            }

        })

        SensorsUtils.currentInstance.reportScreenView("Atc079")
        // Closing dismisses the dialog and logs its own event.
        closeImg?.setOnClickListener {
            dismiss()
            SensorsAutoTrackUtils.getInstance().trackEvent("Atc080b004")
        }
    }

}
