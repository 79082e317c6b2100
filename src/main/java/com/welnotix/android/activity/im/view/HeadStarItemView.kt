/*
 * Fills a horizontal list of users for the current live room, picking the data source by room
 * type. loadUserList sends stage and interactive rooms to the stage gift request, PK rooms to the
 * room member request, and SHENHAO rooms to the big gift user request. Other rooms that are
 * private query the lianmai status and then its info; those that are not get a single owner entry.
 * Every source ends in setUserList, which hands a copy to HeadStarAdapter. A hand tip animates for
 * two seconds, and detaching stops it and unregisters all requests tagged with TAG.
 */
package com.welnotix.android.activity.im.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotix.android.activity.im.adapter.HeadStarAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.data.GiftUserInfo
import com.welnotix.android.cloudapi.data.GiftUserInterface
import com.welnotix.android.cloudapi.result.BigrGiftUserResult
import com.welnotix.android.cloudapi.result.LianMaiInviteResult
import com.welnotix.android.cloudapi.result.LianMaiStatusResult
import com.welnotix.android.cloudapi.result.StageGiftUserResult
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.PreferenceUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_head_im_star.view.*

class HeadStarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Every request here is tagged with this value, so one unregister call in onDetachedFromWindow
    // cancels them all.
    val TAG = "HeadStarItemView"

    lateinit var adapter: HeadStarAdapter

    init {
        // Inflation must come first, because the synthetic views used below (recyclerView,
        // tvClearUnRead, ivHands, layoutTip, tvHomeCourt) are found in this inflated layout.
        LayoutInflater.from(context).inflate(R.layout.item_head_im_star, this, true)

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = HeadStarAdapter()
        recyclerView.adapter = adapter

        // The clear-unread button is hidden while UserUtils reports being inside the two-day
        // window, and shown otherwise.
        if (UserUtils.isWithinTwoDayWindow()) {
            tvClearUnRead.visibility = View.GONE
        } else {
            tvClearUnRead.visibility = View.VISIBLE
        }
    }


    // Replays the hand animation once a second
    val handTimeRunnable: Runnable = object : Runnable {
        override fun run() {
            animateHands()
            // Reposting the same instance keeps the loop going until removeCallbacks is called
            // with this exact object.
            ivHands.postDelayed(this, 1000)
        }
    }

    var clearUnReadListener: OnClickListener? = null
        set(value) {
            tvClearUnRead?.setOnClickListener(value)
        }

    private fun getMultiPkUserGiftList() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java
        ).getPkRoomInfo(LiveCommonData.getStarId()).setTag(TAG)
            .setClass(StageRoomInfoResult::class.java)
            .enqueue(object : RequestCallback<StageRoomInfoResult?> {
                override fun onRequestSuccess(result: StageRoomInfoResult?) {
                    // A null result or a failure leaves the adapter showing whatever it held
                    // before.
                    if (result == null) {
                        return
                    }

                    val members = result.members
                    if (members.size > 1) {
                        // Sorts in place, ascending by index; for example indexes 2, 0, 1 become
                        // 0, 1, 2.
                        members.sortBy { it.index }
                    }
                    val members1 = result.members
                    if(members1.size > 0) {
                        // The first member is flagged as host; an empty list gets no host and
                        // clears the adapter.
                        members1[0].isArehost = true
                    }

                    setUserList(members1.toMutableList())
                }

                override fun onRequestFailure(result: StageRoomInfoResult?) {

                }
            })
    }

    private fun getShenHaoUserInfo() {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java
        ).getBigrGiftUserList(LiveCommonData.getStarId()).setTag(TAG)
            .enqueue(object : RequestCallback<BigrGiftUserResult?> {
                override fun onRequestSuccess(result: BigrGiftUserResult?) {
                    if (result == null) {
                        return
                    }

                    // When items is null nothing changes; otherwise the list is both saved in
                    // LiveCommonData as the gift track list and shown.
                    result.items?.apply {
                        LiveCommonData.setGiftTrackList(this.toList())
                        setUserList(this.toMutableList())
                    }
                }

                override fun onRequestFailure(result: BigrGiftUserResult?) {

                }
            })
    }

    private fun getSingleUserList() {
        // Builds a one-entry list from the owner id and the star's nickname and picture.
        val list = ArrayList<GiftUserInterface>().apply {
            this.add(GiftUserInfo().apply {
                this.userId = LiveCommonData.getOwnerId()
                this.nickName = LiveCommonData.getStarNickName()
                this.picUrl = LiveCommonData.getStarPicUrl()
            })
        }
        setUserList(list)
    }

    private fun requestLianMaiInfo2(lianMai_id: String) {
        RetrofitManager.getApiService(
            APIConfig.getLavaApiV2Url(), ApiV2Service::class.java
        ).requestLianMaiInfo(lianMai_id).setTag(TAG).retry(3)
            .enqueue(object : NetCallBack<LianMaiInviteResult>() {
            override fun onRequestSuccess(result: LianMaiInviteResult?) {
                if (result == null) {
                    return
                }

                result.dataList?.apply {
                    val list = ArrayList<GiftUserInterface>()
                    // The owner's entry is moved to the front while the others keep their order;
                    // for example A, owner, B becomes owner, A, B.
                    this.forEach {
                        if (it.star_id == LiveCommonData.getOwnerId()) {
                            list.add(0, it)
                        } else {
                            list.add(it)
                        }

                    }

                    setUserList(list)
                    // The home-court label is shown only when dataList is non-null, after the list
                    // is set.
                    tvHomeCourt.visibility = View.VISIBLE
                }
            }

            override fun onRequestFailure(result: LianMaiInviteResult?) {

            }
        })
    }

    // The optional callback is called after the list has been updated, and success is forwarded
    // even when the result or its items are null.
    private fun requestStageUserGift(b: RequestCallback<StageGiftUserResult?>?) {
        RetrofitManager.getApiService(
            APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java
        ).getStageUserGift(LiveCommonData.getStarId()).setTag(TAG).retry(3)
            .setClass(StageGiftUserResult::class.java)
            .enqueue(object : RequestCallback<StageGiftUserResult?> {
                override fun onRequestSuccess(result: StageGiftUserResult?) {
                    result?.items?.apply {
                        setUserList(this.toMutableList())
                    }
                    b?.onRequestSuccess(result)
                }

                override fun onRequestFailure(result: StageGiftUserResult?) {
                    b?.onRequestFailure(result)
                }
            })
    }

    private fun animateHands() {
        // The pivot is the view's measured centre, so before layout it is 0,0 and the flip turns
        // about the top edge.
        ivHands.pivotX = (ivHands.measuredWidth / 2).toFloat()
        ivHands.pivotY = (ivHands.measuredHeight / 2).toFloat()

        val ani4 = ObjectAnimator.ofFloat(ivHands, "rotationX", 0f, 40f).setDuration(500)
        val ani4Back = ObjectAnimator.ofFloat(ivHands, "rotationX", 40f, 0f).setDuration(500)
        val set = AnimatorSet()
        // Tilts 0 to 40 degrees over 500 ms, then back over 500 ms, so one swing fills the 1000 ms
        // repost interval.
        set.play(ani4Back).after(ani4)
        set.start()
    }

    fun setUserList(users: List<GiftUserInterface>) {
        // A fresh mutable copy is passed, so the adapter never holds the caller's list.
        adapter.setData(users.toMutableList())
    }

    fun showHandTip() {
        // The tip appears only while this preference is false; this view reads the flag but never
        // sets it.
        if (!PreferenceUtils.getInstance().getBoolean("HAS_CLICK_STAR_HEAD_ITEM")) {
            layoutTip.visibility = View.VISIBLE
            // post starts the first swing at once, and the delayed runnable below hides the tip
            // after 2000 ms.
            ivHands.post(handTimeRunnable)
            ivHands.postDelayed(object : Runnable {
                override fun run() {
                    // Removing the pending hand callback ends the repeating hand loop, so the tip
                    // shows about two hand animations before hiding.
                    ivHands.removeCallbacks(handTimeRunnable)
                    layoutTip.visibility = View.GONE

                }
            }, 2000)
        } else {
            layoutTip.visibility = View.GONE
        }
    }

    fun loadUserList() {
        // The returns exit loadUserList from inside the inline let, so a handled room type skips
        // the private check; a null or unlisted type falls through to it.
        LiveCommonData.getRoomType()?.let {
            when (it) {
                RoomType.STAGE -> {
                    requestStageUserGift(null)
                    return
                }
                RoomType.INTERACTIVE -> {
                    requestStageUserGift(null)
                    return
                }
                RoomType.PK -> {
                    getMultiPkUserGiftList()
                    return
                }
                RoomType.SHENHAO -> {
                    getShenHaoUserInfo()
                    return
                }
                else -> {

                }
            }
        }

        if (LiveCommonData.isPrivate()) {
            // After up to three retries, a failure falls back to the single owner entry, as does a
            // null status.
            RetrofitManager.getApiService(
                APIConfig.getLavaApiV2Url(), ApiV2Service::class.java
            ).requestLianMaiStatus(LiveCommonData.getStarId()).retry(3)
                .setTag(TAG).enqueue(object : NetCallBack<LianMaiStatusResult>() {
                override fun onRequestSuccess(result: LianMaiStatusResult?) {
                    if (result != null) {
                        // The status id selects which lianmai session's participants are fetched.
                        requestLianMaiInfo2(result.id)
                    } else {
                        getSingleUserList()
                    }
                }

                override fun onRequestFailure(result: LianMaiStatusResult?) {
                    getSingleUserList()
                }
            })
        } else {
            getSingleUserList()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops any pending hand loop, and unregisters requests tagged with TAG so their callbacks
        // do not update a detached view.
        ivHands.removeCallbacks(handTimeRunnable)
        RetrofitManager.unregister(TAG)
    }
}
