/*
 * Shows four free-gift boxes for the current live room in a bottom dialog, drawing each box from
 * one item of a FreeGiftQueryResult. setResult draws a given result: items before the first
 * status-3 item go through showDetail, the status-3 item becomes the running countdown whose label
 * is kept in curCDTextView, and boxes after it are greyed with their own countdown values.
 * updateState asks the server again and redraws only the items whose status is not 3. A status-2
 * box's label turns into a claim button that calls receiveFreeGift, and a 2803 failure leads to
 * updateState. Call setCurCD before setResult to carry over a countdown; setTime then updates that
 * countdown's text.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import butterknife.ButterKnife
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.result.FreeGiftQueryResult
import com.welnotix.android.cloudapi.result.ReceiveFreeGiftResult
import com.welnotix.android.framework.base.ActivityManager
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.GiftUtils
import com.welnotix.android.widget.live.bottom.OperControlBottomVew
import com.zallevan.android.R
import org.json.JSONException
import org.json.JSONObject

/**
 * The dialog fills the screen width, wraps its content height and sits at the bottom. It handles
 * clicks itself only for the close view set up in init.
 */
class FreeGiftDialog(private val mContext: Context) : BaseDialog(mContext, R.layout.layout_freegift_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM), View.OnClickListener {
    /**
     * Holds the last result stored by setResult or a successful updateState. getFreeGiftIconByTime
     * reads its new-user flag to pick icons, and the claim-tracking code reads it too.
     */
    private var mQueryResult: FreeGiftQueryResult? = null
    /**
     * Holds the seconds shown by the running countdown. setResult uses it only while it is
     * positive and otherwise takes giftCountdownSeconds for that box. setTime never writes it.
     */
    private var mCounterTime: Int = 0
    /**
     * Holds the bao_xiang_id of the box that is counting down. Only setResult writes it.
     */
    private var mCurGiftId: Int = 0
    /**
     * Holds the label of the box that is counting down, or null until setResult meets a status-3
     * item. setTime writes into this view.
     */
    private var curCDTextView: TextView? = null

    /**
     * Maps box position 0..3 to an icon, taking the new-user set when mQueryResult says so. Any
     * other position, negatives included, falls to the fourth icon: level 7 for a returning user
     * gives free_gift_counterdown_4.
     */
    @IdRes
    private fun getFreeGiftIconByTime(level: Int): Int {
        if (mQueryResult != null && mQueryResult!!.isIs_new_user) {
            if (level == 0)
                return R.drawable.free_gift_new_1
            if (level == 1)
                return R.drawable.free_gift_new_2
            if (level == 2)
                return R.drawable.free_gift_new_3
            return if (level == 3) R.drawable.free_gift_new_4 else R.drawable.free_gift_new_4
        }

        if (level == 0)
            return R.drawable.free_gift_counterdown_1
        if (level == 1)
            return R.drawable.free_gift_counterdown_2
        if (level == 2)
            return R.drawable.free_gift_counterdown_3
        return if (level == 3) R.drawable.free_gift_counterdown_4 else R.drawable.free_gift_counterdown_4
    }

    /**
     * Binds ButterKnife fields and sets the window animation. Setting dimAmount to 0 keeps the
     * screen behind the dialog from darkening. The close view sends its clicks to onClick.
     */
    init {
        ButterKnife.bind(this)
        val window = this.window
        window?.setWindowAnimations(R.style.mobileGiftDialogWindowAnim)
        val lp = window?.attributes
        lp?.dimAmount = 0f
        window?.attributes = lp
        findViewById<View>(R.id.Atc44b005).setOnClickListener(this)
        // The Atc44 view is reported here when the dialog is built and again in show, so one build
        // followed by one show reports it twice.
        SensorsUtils.currentInstance.reportCustomView("Atc44")
    }

    /**
     * Draws one box from its item. Status 1 shows the gift picture and "name xN". Status 2 shows a
     * claim label. Any other status leaves both views as they were. pos picks the icon only on the
     * status-2 path.
     */
    private fun showDetail(pos: Int, iv: ImageView?, tv: TextView?, itemInfo: FreeGiftQueryResult.Items) {
        val i = itemInfo.status
        val info = GiftUtils.getGiftBaseInfo(itemInfo.gift_id.toLong())

        LogUtils.debug("json", "礼物名称=" + (info?.getGiftName() ?: "null"))

        if (i == 1) {
            // picUrl3 of the gift is loaded into the box, with free_gift_allready_get shown while
            // it loads or if it fails. For a gift named Rose with gift_num 3, the label below
            // reads "Rose x3".
            ImageUtils.loadUrlWithMaxSize(iv, info!!.getPicUrl3(), R.drawable.free_gift_allready_get)
            tv?.let {
                val giftInfo: GiftUtils.GiftBaseInfo = GiftUtils.getGiftBaseInfo(itemInfo.gift_id.toLong())
                tv.text = giftInfo.getGiftName() + " x" + itemInfo.gift_num
            }
            tv?.let {
                tv.setTextColor(mContext.resources.getColor(R.color.white))
            }
            tv?.let {
                tv.setBackgroundResource(R.drawable.transparent)
            }
        } else if (i == 2) {
            // A claimable box shows the position icon and not the gift picture. The gift picture
            // appears only after a successful claim.
            iv?.let { iv!!.setImageResource(getFreeGiftIconByTime(pos)) }

            tv?.let { tv!!.text = mContext.getString(R.string.freegift_canget) }
            tv?.let { tv.setTextColor(mContext.resources.getColor(R.color.white)) }
            tv?.let { tv.setBackgroundResource(R.drawable.free_gift_can_get_bg) }

            tv?.let {
                // Each tap sends a new receive request for this item's bao_xiang_id in the current
                // star's room. The listener stays set after the request.
                tv.setOnClickListener { view ->
                    LiveAPI.receiveFreeGift(UserUtils.getTokenKey(), itemInfo.bao_xiang_id, LiveCommonData.getStarId())
                            .execute(UserUtils.getTokenKey(), object : RequestCallback<ReceiveFreeGiftResult> {
                                override fun onRequestSuccess(result: ReceiveFreeGiftResult?) {
                                    // Drops the response once the activity is gone, so no toast or
                                    // view update runs against a dead screen.
                                    if (!ActivityManager.getInstance().isActivityAlive()) {
                                        return
                                    }
                                    PromptUtils.showToast(R.string.freegift_getsuccess)

                                    // Posts a general refresh first; the specific success notice
                                    // below follows only after the box is redrawn.
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NOTIFY_VIEWMODEL_REFRESH)


                                    // The box is redrawn from the response's gift_id and gift_num,
                                    // not from itemInfo, so the gift shown is the one the server
                                    // says it granted.
                                    ImageUtils.loadUrlWithMaxSize(iv, GiftUtils.getGiftPicUrl(result!!.gift_id.toLong()), R.drawable.free_gift_allready_get)

                                    val giftInfo = GiftUtils.getGiftBaseInfo(result.gift_id.toLong())
                                    tv.text = giftInfo!!.getGiftName() + " x" + result.gift_num
                                    tv.setTextColor(mContext.resources.getColor(R.color.white))
                                    tv.setBackgroundResource(R.drawable.transparent)

                                    //通知 礼包领取成功
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RECEIVE_FREE_GIFT_SUCCESS)

                                    // Compares by reference to find which of the four labels was
                                    // tapped, and sends tracking ids Atc44b001 to Atc44b004 for
                                    // boxes 1 to 4. Each branch tags the user as new or old from
                                    // mQueryResult's flag.
                                    if (tv === findViewById<TextView>(R.id.freeGiftBoxTv1)) {
                                        try {
                                            val jsonObject = JSONObject()
                                            jsonObject.put("\$element_id", "Atc44b001")
                                            jsonObject.put("display_contents_concretely", if (mQueryResult!!.isIs_new_user) "新用户" else "老用户")
                                            SensorsAutoTrackUtils.getInstance().trackViewClick(tv, jsonObject)
                                        } catch (e: JSONException) {
                                            // A JSON error only prints a stack trace. The claim
                                            // has already been shown as a success by this point.
                                            e.printStackTrace()
                                        }

                                    } else if (tv === findViewById<TextView>(R.id.freeGiftBoxTv2)) {
                                        try {
                                            val jsonObject = JSONObject()
                                            jsonObject.put("\$element_id", "Atc44b002")
                                            jsonObject.put("display_contents_concretely", if (mQueryResult!!.isIs_new_user) "新用户" else "老用户")
                                            SensorsAutoTrackUtils.getInstance().trackViewClick(tv, jsonObject)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }

                                    } else if (tv === findViewById<TextView>(R.id.freeGiftBoxTv3)) {
                                        try {
                                            val jsonObject = JSONObject()
                                            jsonObject.put("\$element_id", "Atc44b003")
                                            jsonObject.put("display_contents_concretely", if (mQueryResult!!.isIs_new_user) "新用户" else "老用户")
                                            SensorsAutoTrackUtils.getInstance().trackViewClick(tv, jsonObject)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }

                                    } else if (tv === findViewById<TextView>(R.id.freeGiftBoxTv4)) {
                                        try {
                                            val jsonObject = JSONObject()
                                            jsonObject.put("\$element_id", "Atc44b004")
                                            jsonObject.put("display_contents_concretely", if (mQueryResult!!.isIs_new_user) "新用户" else "老用户")
                                            SensorsAutoTrackUtils.getInstance().trackViewClick(tv, jsonObject)
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }

                                    }
                                }

                                override fun onRequestFailure(result: ReceiveFreeGiftResult?) {
                                    // The server message is toasted only when
                                    // AppUtils.handleErrorCode rejects the code and the message is
                                    // not empty.
                                    if (result != null && !AppUtils.handleErrorCode(result.code)) {
                                        if (!TextUtils.isEmpty(result.serverMsg)) {
                                            PromptUtils.showToast(result.serverMsg)
                                        }
                                    }
                                    // Code 2803 triggers a fresh query whether or not a toast was
                                    // shown above.
                                    if (result != null && result.code == 2803) {
                                        //服务器返回 2803 时重新查询礼包状态
                                        updateState()
                                    }
                                }
                            })
                }
            }
        }
    }

    /**
     * Only stores the seconds and does not redraw. setResult uses the value only while it is
     * positive.
     */
    fun setCurCD(countTime: Int) {
        mCounterTime = countTime
    }

    /**
     * Writes the formatted seconds into the active countdown label. It does nothing before
     * setResult has found a status-3 item, and it never changes mCounterTime.
     */
    fun setTime(time: Int) {
        if (curCDTextView != null) {
            curCDTextView!!.text = DateUtils.formatSeconds(time)
        }
    }

    /**
     * Marks a box that is still waiting. Its text is 70% white on bg2, while the active countdown
     * is full white on bg1. Both views must exist, because they are dereferenced with !!.
     */
    private fun showGreyCD(pos: Int, iv: ImageView?, tv: TextView?, cdtime: Int) {
        iv!!.setImageResource(getFreeGiftIconByTime(pos))
        tv!!.text = DateUtils.formatSeconds(cdtime)
        tv.setTextColor(mContext.resources.getColor(R.color.white_color_70))
        tv.setBackgroundResource(R.drawable.free_gift_counterdown_bg2)
    }

    override fun show() {
        super.show()
        SensorsUtils.currentInstance.reportCustomView("Atc44")
    }

    /**
     * Every dismiss call sends the Atc44b005 event, not only taps on the close view.
     */
    override fun dismiss() {
        super.dismiss()
        SensorsAutoTrackUtils.getInstance().trackEvent("Atc44b005")
    }

    override fun onClick(v: View) {
        if (v.id == R.id.Atc44b005) {
            dismiss()
        }
    }

    /**
     * Re-queries the box states for the current star. On success it redraws only the items that
     * are not status 3. It leaves the hint text, curCDTextView and the grey countdown boxes as
     * they were.
     */
    fun updateState() {
        LiveAPI.queryFreeGift(UserUtils.getTokenKey(), LiveCommonData.getStarId())
                .execute(UserUtils.getTokenKey(), object : RequestCallback<FreeGiftQueryResult> {
                    override fun onRequestSuccess(result: FreeGiftQueryResult?) {
                        if (!ActivityManager.getInstance().isActivityAlive()) {
                            return
                        }
                        // The result is stored before the size check, so a null or malformed
                        // result still replaces the previous one.
                        mQueryResult = result
                        // Exactly four items are required, one for each box. Any other count
                        // redraws nothing.
                        if (mQueryResult != null && mQueryResult!!.items.size == 4) {
                            var view: ImageView? = null
                            var tv: TextView? = null
                            // The four indices map in order to the fixed box ids Tv1/Img1 to
                            // Tv4/Img4.
                            for (i in mQueryResult!!.items.indices) {
                                if (i == 0) {
                                    tv = findViewById(R.id.freeGiftBoxTv1)
                                    view = findViewById(R.id.freeGiftBoxImg1)
                                } else if (i == 1) {
                                    tv = findViewById(R.id.freeGiftBoxTv2)
                                    view = findViewById(R.id.freeGiftBoxImg2)
                                } else if (i == 2) {
                                    tv = findViewById(R.id.freeGiftBoxTv3)
                                    view = findViewById(R.id.freeGiftBoxImg3)
                                } else if (i == 3) {
                                    tv = findViewById(R.id.freeGiftBoxTv4)
                                    view = findViewById(R.id.freeGiftBoxImg4)
                                }
                                val itemInfo = mQueryResult!!.items[i]
                                // Null items and status-3 items are skipped, so a running
                                // countdown box is not repainted here.
                                if (itemInfo != null && itemInfo.status != 3) {
                                    showDetail(i, view, tv, itemInfo)
                                }
                            }
                        }
                    }

                    // Failure shows the server message under the same rule as a failed claim.
                    // There is no retry.
                    override fun onRequestFailure(result: FreeGiftQueryResult?) {
                        if (result != null && !AppUtils.handleErrorCode(result.code)) {
                            if (!TextUtils.isEmpty(result.serverMsg)) {
                                PromptUtils.showToast(result.serverMsg)
                            }
                        }

                    }
                })
    }

    /**
     * Returns before storing anything if the activity is gone. A null result is stored and then
     * ends the call.
     */
    fun setResult(result: FreeGiftQueryResult?) {
        if (!ActivityManager.getInstance().isActivityAlive()) {
            return
        }
        mQueryResult = result
        if (mQueryResult == null) {
            return
        }
        // Nothing is drawn unless the items list exists and holds exactly four entries.
        if (mQueryResult != null && mQueryResult!!.items != null && mQueryResult!!.items.size == 4) {

            // The title text switches between the new-user and old-user strings on isIs_new_user.
            val freeGiftDialogHint = findViewById(R.id.freeGiftDialogHint) as TextView?
            freeGiftDialogHint?.text = if (mQueryResult != null && mQueryResult!!.isIs_new_user)
                mContext.getString(R.string.freegift_newuser_title)
            else
                mContext.getString(R.string.freegift_olduser_title)

            var view: ImageView? = null
            var tv: TextView? = null
            // Walks the boxes in order. Each item before the first status-3 item is drawn by
            // showDetail, and null items are skipped.
            for (i in mQueryResult!!.items.indices) {
                if (i == 0) {
                    tv = findViewById(R.id.freeGiftBoxTv1)
                    view = findViewById(R.id.freeGiftBoxImg1)
                } else if (i == 1) {
                    tv = findViewById(R.id.freeGiftBoxTv2)
                    view = findViewById(R.id.freeGiftBoxImg2)
                } else if (i == 2) {
                    tv = findViewById(R.id.freeGiftBoxTv3)
                    view = findViewById(R.id.freeGiftBoxImg3)
                } else if (i == 3) {
                    tv = findViewById(R.id.freeGiftBoxTv4)
                    view = findViewById(R.id.freeGiftBoxImg4)
                }
                val itemInfo = mQueryResult!!.items[i]
                if (itemInfo != null) {
                    if (itemInfo.status == 3) {
                        // With mCounterTime at 0 and i equal to 1, the countdown starts from
                        // giftCountdownSeconds[1]. If setCurCD(90) ran before, the label shows 90
                        // seconds instead. The value is not reset here, so a later setResult
                        // reuses it.
                        if (mCounterTime <= 0) {
                            mCounterTime = OperControlBottomVew.giftCountdownSeconds[i]
                        }
                        mCurGiftId = itemInfo.bao_xiang_id
                        curCDTextView = tv
                        if (curCDTextView != null) {
                            curCDTextView!!.text = DateUtils.formatSeconds(mCounterTime)
                        }
                        if (curCDTextView != null) {
                            curCDTextView!!.setTextColor(mContext.resources.getColor(R.color.white))
                        }
                        if (curCDTextView != null) {
                            curCDTextView!!.setBackgroundResource(R.drawable.free_gift_counterdown_bg1)
                        }
                        if (view != null) {
                            view.setImageResource(getFreeGiftIconByTime(i))
                        }

                        // Each box after the active one shows its own full wait from
                        // giftCountdownSeconds, greyed. When i is 1, boxes 3 and 4 show entries
                        // [2] and [3]. When i is 3, no box follows.
                        if (i == 0) {
                            showGreyCD(1, findViewById(R.id.freeGiftBoxImg2), findViewById(R.id.freeGiftBoxTv2),
                                    OperControlBottomVew.giftCountdownSeconds[1])
                            showGreyCD(2, findViewById(R.id.freeGiftBoxImg3), findViewById(R.id.freeGiftBoxTv3),
                                    OperControlBottomVew.giftCountdownSeconds[2])
                            showGreyCD(3, findViewById(R.id.freeGiftBoxImg4), findViewById(R.id.freeGiftBoxTv4),
                                    OperControlBottomVew.giftCountdownSeconds[3])
                        } else if (i == 1) {
                            showGreyCD(2, findViewById(R.id.freeGiftBoxImg3), findViewById(R.id.freeGiftBoxTv3),
                                    OperControlBottomVew.giftCountdownSeconds[2])
                            showGreyCD(3, findViewById(R.id.freeGiftBoxImg4), findViewById(R.id.freeGiftBoxTv4),
                                    OperControlBottomVew.giftCountdownSeconds[3])
                        } else if (i == 2) {
                            showGreyCD(3, findViewById(R.id.freeGiftBoxImg4), findViewById(R.id.freeGiftBoxTv4),
                                    OperControlBottomVew.giftCountdownSeconds[3])
                        }
                        // The loop stops at the first status-3 item. Later items never reach
                        // showDetail, even when their status is 1 or 2.
                        break
                    } else {
                        showDetail(i, view, tv, itemInfo)
                    }
                }
            }
        }
    }
}
