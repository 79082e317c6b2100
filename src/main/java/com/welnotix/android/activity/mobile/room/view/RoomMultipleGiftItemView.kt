/*
 * Renders one gift cell in a room's gift picker from a GiftListResult.Gift and wires its tap
 * behaviour. The single bind method resets every optional widget to visible or gone on each call,
 * because a recycled view keeps whatever the previous gift left behind. Price text is written in
 * stages that can overwrite each other: the base price first, then the new-user bonus for bag
 * gifts, then a countdown for the guide gift. Corner badges come from updateCorner, and later
 * steps (selection, unseen bag count) can hide them again. A tap clears cache badge entries
 * through clearBagGift and clearPrivilegeGift before forwarding to the adapter's listener.
 */
package com.welnotix.android.activity.mobile.room.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.adapter.RoomMultipleGiftAdapte
import com.welnotix.android.cloudapi.result.GiftListResult
import com.welnotix.android.cloudapi.result.NewUserEnterInfo
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.createColorText
import com.welnotix.android.utils.getGiftCheckAwardFirst
import com.welnotix.android.utils.getGiftCheckAwardPending
import com.welnotix.android.utils.getGiftCheckBagLeft
import com.welnotix.android.utils.getGiftCheckNewUser
import com.welnotix.android.utils.getSendGiftStatus
import com.welnotix.android.utils.guide.SendGiftGuideManager
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.dialog.LoveGiftSendTipDialog
import com.zallevan.android.R

class RoomMultipleGiftItemView @JvmOverloads
/**
 * Inflates its layout into itself in init, so every findViewById below looks up children of this
 * frame.
 */
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.item_room_multiple_gift, this, true)
    }

    // A gift is locked only when all three hold: room mode is inactive, hasPrivilegeType accepts
    // its privilegeType, and the anchor love level is below the gift's needLoveGroupLevel. For
    // example, level 3 against a need of 5 locks it. The level lookup falls back to 0, so any
    // positive need then locks the gift. bind and the click handler both call this, so a locked
    // cell shows the lock overlay and also ignores taps.
    private fun isGiftLocked(data: GiftListResult.Gift): Boolean {
        val newJungleRoomGiftLock = LiveCommonData.getAnchorLoveLevel(LiveCommonData.getStarId(), 0)
        return !LiveCommonData.isRoomModeActive() &&
                hasPrivilegeType(data.privilegeType) &&
                newJungleRoomGiftLock < data.needLoveGroupLevel
    }

    // Must set or reset each widget it touches on every call, since the same view is rebound to
    // different gifts by the adapter; position and viewHolder are captured by the click listener
    // as they are at bind time.
    fun bind(
        data: GiftListResult.Gift,
        adapter: RoomMultipleGiftAdapte,
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        itemTouchListener: RoomMultipleGiftAdapte.OnGiftItemTouchListener?
    ) {
        val giftType = data.gift_type
        val giftPic: ImageView = findViewById(R.id.ivGiftPic)
        ImageUtils.preloadImage(giftPic.context, data.picPreUrl)
        ImageUtils.preloadImage(giftPic.context, data.picUrl)
        findViewById<TextView>(R.id.tvGiftName).text = data.name
        // Both corners are hidden before the cloud and local corner texts are applied. If both
        // texts share a position, the local one is bound last and wins.
        if (data.isCorner_enabled) {
            findViewById<RoomCornerView>(R.id.leftCorner).visibility = View.GONE
            findViewById<RoomCornerView>(R.id.rightCorner).visibility = View.GONE
            //云端角标显示
            if (!TextUtils.isEmpty(data.corner_text))
                updateCorner(false, data)
            if (!TextUtils.isEmpty(data.local_corner_text))
                updateCorner(true, data)
        } else {
            findViewById<RoomCornerView>(R.id.leftCorner).visibility = View.GONE
            findViewById<RoomCornerView>(R.id.rightCorner).visibility = View.GONE
        }

        //礼物选中
        if (data.isChecked) {
            val picPreUrl = data.picPreUrl
            // Hides the right corner even if updateCorner just showed it, so a selected gift never
            // shows a right badge.
            findViewById<RoomCornerView>(R.id.rightCorner).visibility = View.GONE
            // With a preview URL the static preview replaces the scale animation; without one the
            // normal picture pulses instead.
            if (!TextUtils.isEmpty(picPreUrl)) {
                giftPic.clearAnimation()
                ImageUtils.loadUrlWithMaxSize(giftPic, picPreUrl, -1)
            } else {
                ImageUtils.loadUrlWithMaxSize(giftPic, data.picUrl, -1)
                giftPic.startAnimation(AnimationUtils.loadAnimation(context, R.anim.unlimited_scale))
            }
            findViewById<ImageView>(R.id.bgCover).setImageResource(R.drawable.bg_sel_gift_item)
        } else {
            giftPic.clearAnimation()
            findViewById<ImageView>(R.id.bgCover).setImageResource(com.xiaoneng.xnchatui.R.drawable.transparent)
            ImageUtils.loadUrlWithMaxSize(giftPic, data.picUrl, R.drawable.default_room_gift)
        }
        //爱豆团等级锁
        if (isGiftLocked(data)) {
            findViewById<RelativeLayout>(R.id.flLock).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.flLock).visibility = View.GONE
        }

        //礼物价格显示

        var textView = findViewById<DinNumTextView>(R.id.tvGiftPrice)
        // The price branch order matters. A positive coin price wins, then the -100 value, then a
        // positive exp, and anything else falls through to the last text.
        if (data.coinPrice > 0)
            textView!!.text = data.coinPrice.toString() + "柠檬"
        else if (data.coinPrice == -100L) {
            textView!!.text = "敬请期待"
        } else {
            if (data.exp > 0)
                textView!!.text = data.exp.toString() + "经验值"
            else
                textView!!.text = "免费"
        }


        // 背包礼物显示
        if (giftType == GiftListResult.Gift.BagGift) {
            var tvBagNum = findViewById<TextView>(R.id.tvBagNum)
            tvBagNum.visibility = View.VISIBLE
            // Counts above 99999 are capped, so 100000 shows "99999+". A count of 0 or less hides
            // the badge entirely.
            if (data.bagNum > 99999)
                findViewById<TextView>(R.id.tvBagNum).text = "99999+"
            else if (data.bagNum > 0)
                findViewById<TextView>(R.id.tvBagNum).text = data.bagNum.toString()
            else
                findViewById<TextView>(R.id.tvBagNum).visibility = View.GONE
            //新用户额外经验值显示
            if (UserUtils.isLoggedInWithinDay()) {
                var newAddExp = data.newer_added_exp
                if (newAddExp > 0) {
                    var ssb = SpannableStringBuilder()
                    if (data.exp > 0) {
                        ssb.append(createColorText(data.exp.toString(), "#99ffffff"))
                    }
                    ssb.append(createColorText(("+${newAddExp}"), "#FFED15"))
                        .append(createColorText("经验值", "#99ffffff"))
                    findViewById<DinNumTextView>(R.id.tvGiftPrice).text = ssb
                }
            }



            //背包未查看数量
            if (data.unLookedCount > 0) {
                // The unseen-count badge takes the left corner's place, so that corner is hidden
                // even if a badge was bound earlier in this call.
                findViewById<TextView>(R.id.tvNewBagNum).visibility = View.VISIBLE
                findViewById<RoomCornerView>(R.id.leftCorner).visibility = View.GONE
                // For example, 50 unseen shows "+50" and 150 shows "99+".
                if (data.unLookedCount > 100)
                    findViewById<TextView>(R.id.tvNewBagNum).text = "99+"
                else
                    findViewById<TextView>(R.id.tvNewBagNum).text = "+" + data.unLookedCount
            } else {
                findViewById<TextView>(R.id.tvNewBagNum).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.tvNewBagNum).visibility = View.GONE
            findViewById<TextView>(R.id.tvBagNum).visibility = View.GONE
        }
        //爱心专属礼物显示送礼
        if (data.id.equals(SendGiftGuideManager.guideInterval)) {
            val sendGiftStatus = getSendGiftStatus(data)
            when (sendGiftStatus) {
                // A status that matches none of these four branches leaves the price and take
                // label as the earlier steps set them.
                getGiftCheckBagLeft() -> {
                    findViewById<DinNumTextView>(R.id.tvGiftPrice).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvLoveGiftTake).visibility = View.GONE
                    //倒计时过期显示
                    if (data.extraObj != null && data.extraObj is NewUserEnterInfo) {
                        val newUserEnterInfo = data.extraObj as NewUserEnterInfo
                        if (newUserEnterInfo.countdown > 0) {
                            // The countdown is multiplied by 1000 before formatting, so 90 is
                            // passed as 90000. A non-positive countdown keeps the earlier price
                            // text.
                            findViewById<DinNumTextView>(R.id.tvGiftPrice).text = TimeUtils.formatExpireTime(newUserEnterInfo.countdown * 1000)
                        }
                    }
                }
                getGiftCheckNewUser() -> {
                    findViewById<DinNumTextView>(R.id.tvGiftPrice).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLoveGiftTake).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvLoveGiftTake).text = "领礼物"
                }
                getGiftCheckAwardPending() -> {
                    findViewById<DinNumTextView>(R.id.tvGiftPrice).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLoveGiftTake).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvLoveGiftTake).text = "领取更多"
                }
                getGiftCheckAwardFirst() -> {
                    findViewById<DinNumTextView>(R.id.tvGiftPrice).visibility = View.GONE
                    findViewById<TextView>(R.id.tvLoveGiftTake).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tvLoveGiftTake).text = "明日继续领"
                }
            }

        } else {
            findViewById<DinNumTextView>(R.id.tvGiftPrice).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvLoveGiftTake).visibility = View.GONE
        }

        // A new listener replaces the previous one on every bind. It closes over this call's data,
        // adapter, viewHolder and position.
        setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isGiftLocked(data)) {
                    //背包赠品角标&特权礼物角标清除
                    clearBagGift(data)
                    clearPrivilegeGift(data)
                    // Badge caches are cleared before the adapter is notified. The flags they
                    // change on data only take effect on the next bind.
                    itemTouchListener?.onItemTouch(adapter, viewHolder, position)

                    if (data.id.equals(SendGiftGuideManager.guideInterval)) {
                        val sendGiftStatus = getSendGiftStatus(data)
                        when (sendGiftStatus) {
                            // The tip dialog opens for the three statuses that show the take
                            // label. The remaining-bag status only forwards the tap.
                            getGiftCheckNewUser(), getGiftCheckAwardPending(), getGiftCheckAwardFirst() -> {
                                LoveGiftSendTipDialog(this@RoomMultipleGiftItemView.context) .show()
                            }
                        }
                    }
                }
            }
        })
        //背包礼物到期天数显示
        if (giftType == GiftListResult.Gift.BagGift) {
            val bagGiftList = Cache.getBagGiftList()
            if (null != bagGiftList) {
                val remainDays =
                    bagGiftList.data.getRemainDay(data.id)
                // getRemainDay returning -1 hides the label. Otherwise 3 becomes "3" followed by
                // the fixed suffix. A missing cached bag list also hides it.
                if (remainDays == -1) {
                    findViewById<TextView>(R.id.dayRemain).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.dayRemain).text =
                        remainDays.toString() + "天后到期"
                    findViewById<TextView>(R.id.dayRemain).visibility = View.VISIBLE
                }
            } else {
                findViewById<TextView>(R.id.dayRemain).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.dayRemain).visibility = View.GONE
        }
        //进度条
        if (data.parentId.equals(22.toString())) {
            findViewById<ProgressBar>(R.id.luckyProgress).visibility = View.VISIBLE
            val info = Cache.getRoomLuckyGiftMap()[data.id]
            // The accumulated value is scaled by 100 and truncated, so 0.456 gives progress 45. A
            // gift with no cache entry is reset to 0 so a recycled bar shows no stale progress.
            if (null != info) findViewById<ProgressBar>(R.id.luckyProgress).setProgress((info.getAccunulate() * 100).toInt())
            else findViewById<ProgressBar>(R.id.luckyProgress).setProgress(0)
        } else {
            findViewById<ProgressBar>(R.id.luckyProgress).visibility = View.GONE
        }
        // This runs after the listener is attached, so a non-clickable gift ends up with no tap
        // handling at all.
        if (!data.isClick) {
            setOnClickListener(null)
        }
    }


    // Only acts for gifts on the tab named "背包" whose id is still in the new-gift cache. Removing
    // the entry means later taps do nothing. The corner flag is turned off only when
    // localCornerType is 4.
    private fun clearBagGift(selectedGift: GiftListResult.Gift) {
        if (selectedGift.tabName.equals("背包"))
            Cache.getNewGetGift()?.apply {
                if (this[selectedGift.id] != null) {
                    remove(selectedGift.id)
                    if (selectedGift.localCornerType == 4)
                        selectedGift.isCorner_enabled = false
                }
            }
    }

    // Same as clearBagGift, but for the "特权" tab and the newly unlocked cache, with
    // localCornerType 5.
    private fun clearPrivilegeGift(selectedGift: GiftListResult.Gift) {
        if (selectedGift.tabName.equals("特权"))
            Cache.getNewUnlockGift()?.apply {
                if (this[selectedGift.id] != null) {
                    remove(selectedGift.id)
                    if (selectedGift.localCornerType == 5)
                        selectedGift.isCorner_enabled = false
                }
            }
    }

    // isLocal picks local_corner_pos or corner_pos. Position 1 binds the left corner and 2 the
    // right; any other value leaves both corners as bind last set them.
    private fun updateCorner(isLocal: Boolean, data: GiftListResult.Gift) {

        //运营角标显示逻辑
        //位置1 =左角位置 2=右角位置
        val corner_pos = if (isLocal) data.local_corner_pos else data.corner_pos
        when (corner_pos) {
            1 -> {
                //左上角角标
                findViewById<RoomCornerView>(R.id.leftCorner).visibility = View.VISIBLE
                findViewById<RoomCornerView>(R.id.leftCorner).bindCorner(isLocal, data)
            }
            2 -> {
                //右上角角标
                findViewById<RoomCornerView>(R.id.rightCorner).visibility = View.VISIBLE
                findViewById<RoomCornerView>(R.id.rightCorner).bindCorner(isLocal, data)
            }
        }
    }
}
