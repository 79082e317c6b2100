/*
 * Full-screen dialog announcing a game reward. showReward reads only the first entry of the award
 * list, picks an icon and display name by its type, and writes "name x count" plus a sentence with
 * the count and name highlighted, then shows itself. The close icon and the confirm button both
 * dismiss it.
 */
package com.welnotix.android.widget

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R

class LiveGameRewardDialog(context: Context) : BaseDialog(context, R.layout.dialog_live_game_reward, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), View.OnClickListener {
    init {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        findViewById<RoundTextView>(R.id.tvKnow).setOnClickListener(this)
    }

    fun showReward(award: Message.TopTenRankBean.ItemsBean) {
        // Reset on every call so a coupon panel from an earlier reward does not stay visible when
        // the dialog is reused.
        findViewById<RelativeLayout>(R.id.layoutCoupon).visibility = View.GONE
        if (award.awards[0] != null) {
            // Looked up by gift_id for every type, but only the "gift" and fallback branches use
            // it.
            val gift = GiftUtils.findGiftById(award.awards[0].gift_id)
            var name = "礼物"
            // A "coupon" reward keeps whatever image ivGift already holds. Unknown types are
            // treated like "gift", and a missing gift falls back to the name "礼物" and the default
            // icon.
            when( award.awards[0].type){
                "gift"->{
                    if (gift != null) {
                        name = gift.name ?: name
                    }
                    ImageUtils.loadUrlWithMaxSize(findViewById<ImageView>(R.id.ivGift), gift?.picUrl, R.drawable.default_gift_icon)
                }
                "coupon"->{
                    findViewById<RelativeLayout>(R.id.layoutCoupon).visibility = View.VISIBLE
                    name = "优惠券"
                }
                "fragment"->{
                    findViewById<ImageView>(R.id.ivGift).setImageResource(R.drawable.game_reward_desic)
                    name = "碎片"
                }
                else->{
                    if (gift != null) {
                        name = gift.name ?: name
                    }
                    ImageUtils.loadUrlWithMaxSize(findViewById<ImageView>(R.id.ivGift), gift?.picUrl, R.drawable.default_gift_icon)
                }
            }
            findViewById<TextView>(R.id.tvDebris).text = "${name}"+ "x${award.awards[0].count}"
            val giftName = "${award.awards[0].count}${name}"
            val s = SpannableString("成功击败敌人，您将获得${giftName}奖励")
            // Index 11 is the length of the fixed prefix before giftName. For count 3 and name
            // "碎片", giftName is "3碎片", so characters 11 to 14 are colored; changing the prefix
            // text means changing this offset.
            s.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_FF2339)), 11, 11+giftName.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            findViewById<TextView>(R.id.tvSubTitle).text = s
            show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivClose -> dismiss()

            R.id.tvKnow -> dismiss()
        }
    }
}
