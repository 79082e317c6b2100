package com.elvedor.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.activity.im.halfImScreen
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.bean.PLATFORMROLE
import com.zallevan.android.R

class PPAnchorBottomControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), OnDataChangeObserver {

    var ppLiveUser: PPLiveUser? = null
    //是否是女神用户
    private var goddessMode = false

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_view_anchor_bottom_control, this, true)
        bindClickListeners()
        // The profile request starts at construction, so goddessMode stays false until a
        // successful response arrives.
        getDetailUserInfo()
    }


    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.mIVAnchorFaceUnity).setOnClickListener {
            // 美颜逻辑
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_BEAUTY_CONTROL_VIEW)
        }
        findViewById<ImageView>(R.id.mIVAnchorHangUp).setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PRIVATE_CHAT_HANG_UP, PLATFORMROLE.ANCHOR)
        }
        findViewById<ImageView>(R.id.mIVAnchorMessage).setOnClickListener {
            // The user id is null here until setUserInfo has supplied a user.
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b010", ppLiveUser?.user_id)
            // 消息逻辑
            LiveEventBus.get<Any>(PPConstant.showInputLayoutEvent).post("SHOW")
        }
        // 礼物
        findViewById<ImageView>(R.id.mIVGift).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af008b011", ppLiveUser?.user_id)
            // 礼物逻辑
            LiveEventBus.get("SHOW_GIFT_DIALOG", String::class.java).post("")
        }
        findViewById<ImageView>(R.id.mIVAnchorNews).setOnClickListener {
            if (goddessMode) {
                ImProviderManager.openConversationList(context, halfImScreen())
            } else {
                PromptUtils.showToast("魅力等级达到女神可解锁聊天中回复消息功能")
            }
        }
    }

    private fun getDetailUserInfo() {
        RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        ).getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId()).enqueue(object :
                RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(responseEntity: PersonInfoResult?) {
                    // Only an exact "GODDESS" charm level enables goddess mode. A null response or
                    // a failed request leaves it false, so the news button shows the unlock toast
                    // and the unread badge stays hidden.
                    goddessMode = responseEntity?.data?.charm_level == "GODDESS"
                    if (goddessMode) {
                        // The unread total is refreshed only after goddess mode is confirmed,
                        // because onDataChanged hides the badge until then.
                        ImProviderManager.refreshTotalUnreadCount()
                    }
                }

                override fun onRequestFailure(responseEntity: PersonInfoResult?) {
                }
            })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Unread-count updates are observed only from the time the view is attached to a window.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_UNREADCOUNT, this)
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        // Any notification received while not in goddess mode hides the badge, whatever the issue
        // or data.
        if (!goddessMode) {
            findViewById<TextView>(R.id.text_message_count)?.visibility = View.GONE
            return
        }
        when (issue) {
            IssueKey.ISSUE_CHAT_UNREADCOUNT -> {
                if (data is Int) {
                    if (data > 0) {
                        findViewById<TextView>(R.id.text_message_count)?.visibility = View.VISIBLE
                        // Counts are capped for display: 150 shows "99+", 42 shows "42". Zero or
                        // negative hides the badge, and non-Int data is ignored.
                        if (data > 99) {
                            findViewById<TextView>(R.id.text_message_count)?.text = "99+"
                        } else {
                            findViewById<TextView>(R.id.text_message_count)?.text = data.toString()
                        }
                    } else {
                        findViewById<TextView>(R.id.text_message_count)?.visibility = View.GONE
                    }
                }
            }

            else -> {}
        }
    }

    fun setUserInfo(user: PPLiveUser?) {
        ppLiveUser = user
        // With no user, the room owner id falls back to 0. The star id comes from the build id,
        // not from this user.
        val starId = ppLiveUser?.user_id ?: 0L
        LiveCommonData.setRoomOwnerId(starId)
        LiveCommonData.setStarNickName(ppLiveUser?.nickname)
        LiveCommonData.setStarId(APIConfig.getBuildId())
    }
}
