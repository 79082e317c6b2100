/*
 * Supplies the first-step overlay view for the send-gift guide. getView inflates the step-one
 * layout and keeps it in guideView, so the start and stop animation methods only act once getView
 * has run. Tapping the gift image closes the step-one guide as a user dismissal and then asks,
 * through DataChangeNotification, for the gift dialog to open.
 */
package com.welnotix.android.utils.guide

import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView

import com.binioter.guideview.Component
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.utils.GiftUtils
import com.zallevan.android.R

/**
 * 送礼物引导动画控件
 */
class OneGiftGuideComponent : Component {
    /**
     * Null until getView runs; while it is null, startGuideAnimation and stopGuideAnimation do
     * nothing.
     */
    var guideView: View? = null
    override fun getAnchor(): Int {
        return 2
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getXOffset(): Int {
        return 4
    }

    override fun getYOffset(): Int {
        return 34
    }

    override fun getView(inflater: LayoutInflater): View {
        guideView = inflater.inflate(R.layout.guide_gift_one_step, null)
        guideView?.findViewById<ImageView>(R.id.ivGift)?.let {
            it.setOnClickListener {
                SendGiftGuideManager.oneStepGuide?.dismiss(false)
                // guideInterval is used here as a gift id. If GiftUtils finds no gift for it, the
                // dialog is opened with no gift; otherwise the found gift is sent with its tabName
                // set.
                val giftId = SendGiftGuideManager.guideInterval
                val gift = GiftUtils.findGiftById(giftId)
                if (gift == null) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG)
                } else {
                    gift.tabName = "背包"
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GIFT_DIALOG, gift)
                }
            }
        }
        return guideView!!
    }

    fun startGuideAnimation(tranAnim: TranslateAnimation) {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide)?.let {
                it.startAnimation(tranAnim)
            }
        }
    }

    fun stopGuideAnimation() {
        guideView?.let {
            it.findViewById<ImageView>(R.id.ivGuide)?.let {
                it.clearAnimation()
            }
        }
    }

}
