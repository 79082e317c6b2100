/*
 * Home-list header view whose layout is chosen once, at construction, by a channel check. The
 * caller must then call setupHeadLayout, which repeats that check so it binds only the views that
 * exist in the inflated layout. loadPersonInfo fetches the user's profile asynchronously and
 * stores its risk flag. The welfare entry reads that flag on each tap, and unregisterRequests
 * cancels the pending request by tag.
 */
package com.zallevan.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.helper.HotPushHelper
import com.zallevan.android.R

class XglRecomHeadView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Tags the profile request so unregisterRequests can cancel it by the same value.
     */
    val TAG = "XglRecomHeadView"
    /**
     * Stays false until a profile response arrives, so a welfare tap before then opens the welfare
     * page.
     */
    private var riskUser = false
    var headItemClickListener: HomeHeadItemClickListener? = null

    interface HomeHeadItemClickListener {
        fun onHeadItemClick()
    }

    private fun getPersonInfo() {
        val apiService = RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        )
        apiService.getPersonInfo(UserUtils.getTokenKey(), UserUtils.getUserId())
            .setTag(TAG)
            .setClass(PersonInfoResult::class.java)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    // A null result, data or flag all count as not risky.
                    riskUser = result?.data?.risk_user ?: false
                }

                // A failed request leaves the flag at its previous value.
                override fun onRequestFailure(result: PersonInfoResult?) {
                }
            })
    }

    init {
        if (PropertiesUtils.isKuaiShouChannel()) {
            LayoutInflater.from(context).inflate(R.layout.item_xgl_kuaishou_recom_head, this, true)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_xgl_recom_head, this, true)
        }
    }

    fun setupHeadLayout() {
        if (PropertiesUtils.isKuaiShouChannel()) {
            bindKuaiShouWatchClick()
        } else {
            bindClickListeners()
        }
    }

    fun bindClickListeners() {
        if (UserUtils.isFeatureEnabled()) {
            // The entry is only hidden; its click listener below is still attached.
            findViewById<LinearLayout>(R.id.llFuli).visibility = GONE
        }
        findViewById<LinearLayout>(R.id.llVideo).setOnClickListener {
            headItemClickListener?.onHeadItemClick()
        }
        findViewById<LinearLayout>(R.id.llLive).setOnClickListener {
            HotPushHelper.openPushRoom(false, false)
        }
        findViewById<LinearLayout>(R.id.llFuli).setOnClickListener {
            // Risk users get a toast instead of the welfare page.
            if (riskUser){
                PromptUtils.showToast("福利中心暂未开放")
            }else{
                CommonWebActivity.open(context, PPConstant.welfareUrl)
            }
        }
    }

    fun bindKuaiShouWatchClick(){
        // The safe call skips binding when the inflated layout has no such view.
        findViewById<TextView>(R.id.tvWatch)?.setOnClickListener {
            HotPushHelper.openRandomRoom()
        }
    }

    fun unregisterRequests() {
        RetrofitManager.unregister(TAG)
    }

    fun loadPersonInfo() {
        getPersonInfo()
    }
}
