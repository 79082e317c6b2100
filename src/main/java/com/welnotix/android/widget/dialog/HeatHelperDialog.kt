/*
 * Shows a centered help dialog about heat ranking, with a close button and a link that opens the
 * rules page in BannerActivity. The explanatory text is built once in init, with a level badge
 * span standing in for a placeholder word. Each time the dialog is shown it requests the owner's
 * heat ranks and fills in the two rank lines, and dismissing unregisters requests tagged with TAG.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.request.StarHeatRankResult
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

class HeatHelperDialog(context: Context?) :
        BaseDialog(
                context,
                R.layout.dialog_heat_helper,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
        ) {
    var TAG = "HeatHelperDialog"

    init {
        this.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

        // The link passes a title, the action-bar and share flags, and the rules address as
        // extras, then closes the dialog; nothing starts if context is null.
        this.findViewById<TextView>(R.id.tvHeatLink).setOnClickListener {
            val intent = Intent(context, BannerActivity::class.java)
            intent.putExtra("title", "热度规则")
            intent.putExtra("show_action_bar", true)
            intent.putExtra("hide_share", true)
            intent.putExtra("click_url", "https://www.heat-rules.example/mobile/notice/10237")
            context?.startActivity(intent)
            dismiss()
        }

        // Requesting on show rather than in init refreshes the ranks on every display; the dismiss
        // hook pairs with setTag(TAG) in requestData.
        this.setOnShowListener { requestData() }
        this.setOnDismissListener { RetrofitManager.unregister(TAG) }

        this.findViewById<TextView>(R.id.tvHelperContent).text = getHeatHelpText()
    }

    /**
     * The word newUser is wrapped entirely in a level span from LevelSpanUtils so it renders as a
     * badge between the two text parts; the exclusive flags keep the appended text outside the
     * span.
     */
    private fun getHeatHelpText(): SpannableStringBuilder {
        val ssb = SpannableStringBuilder()
        val levelSpan = LevelSpanUtils.createLevelSpan(
                context, -0x1,
                null, DisplayUtils.dpToPx(13), -DisplayUtils.dpToPx(4))

        val newUser = SpannableStringBuilder("newUser")

        newUser.setSpan(levelSpan, 0, newUser.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val introBeforeTag = "1个热度2种排名，新算法区分新老用户推荐;\n" + "带有 "

        val introAfterTag =  " 的新注册用户为新人，3天后标签消失\n" + "大哥；\n" + "如果你新人池排名靠前则新用户越容易看到你;大哥\n池排名靠前则大哥越容易看到你;\n" + "请主播根据排名及时调整转化用户的方法。"

        return ssb.append(introBeforeTag).append(newUser).append(introAfterTag)
    }

    /**
     * Ranks of 100 or more display as 99+, so 150 shows 99+ while 42 shows 42. Views are looked up
     * nullably, and a failure leaves the rank lines as they were.
     */
    fun requestData() {
        val requestCallback = object : RequestCallback<StarHeatRankResult> {
            override fun onRequestSuccess(result: StarHeatRankResult?) {
                if (result != null) {
                    this@HeatHelperDialog.findViewById<TextView?>(
                            R.id.tvOldHeatRank)?.text =
                            "大哥池排名：${(if (result.bigr >= 100) "99+" else result.bigr)}名"
                    this@HeatHelperDialog.findViewById<TextView?>(
                            R.id.tvNewHeatRank)?.text =
                            "新人池排名：${(if (result.newX >= 100) "99+" else result.newX)}名"
                }

            }

            override fun onRequestFailure(result: StarHeatRankResult?) {
            }
        }
        // Retried up to 3 times; the tag lets the dismiss listener unregister the request.
        RetrofitManager
                .getApiService(APIConfig.getCryoliteApiV6Url(), ApiV6Service::class.java)
                .heatsRankDetails(LiveCommonData.getOwnerId())
                .retry(3)
                .setTag(TAG)
                .enqueue(requestCallback)
    }
}
