/*
 * A singleton that controls one floating activity-entry image. It fetches entry settings from a
 * remote service, then either shows the first switched-on activity's picture or hides the view.
 * While a RecyclerView it listens to is dragged, it slides the image sideways and fades it, and it
 * restores the image when scrolling stops. Tapping the image opens BannerActivity with the stored
 * URL. Call bindEntry first, because checkData does nothing without a bound view; every caller
 * shares the same view and activity state.
 */
package com.welnotix.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.activity.BannerActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.QueryConfigureResult
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

@SuppressLint("ObjectAnimatorBinding")
object HomeActEntryHelper : RecyclerView.OnScrollListener(), View.OnClickListener {

    private var entryView: ImageView? = null
    private var entryVisible = true
    private var entryEnabled = true

    /**
     * Set by checkData to the first activity whose switch is on, and read on click; while it is
     * still null, the click sends an empty URL.
     */
    var actData: QueryConfigureResult.ActData? = null

    /**
     * Always animates translationX from 15dp to 51dp and alpha from 1.0 to 0.6 over 50 ms,
     * whatever the view's current position, so the view jumps to the start values first.
     */
    private fun hideEntry() {
        entryVisible = false
        val entryHideAnim = ObjectAnimator.ofFloat(entryView, "translationX", DisplayUtils.dpToPxFloat(15f), DisplayUtils.dpToPxFloat(51f))
        entryHideAnim.duration = 50L
        entryHideAnim.interpolator = LinearInterpolator()
        val entryHideAlphaAnim = ObjectAnimator.ofFloat(entryView, "alpha", 1.0f, 0.6f)
        entryHideAlphaAnim.duration = 50L
        entryHideAlphaAnim.interpolator = LinearInterpolator()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(entryHideAnim, entryHideAlphaAnim)
        animatorSet.start()
    }

    private fun showEntry() {
        if (entryView == null) return
        entryVisible = true
        // Starts at 51dp, the end value of hideEntry, and returns the view to translationX 0 and
        // full alpha.
        val entryShowAnim = ObjectAnimator.ofFloat(entryView, "translationX", DisplayUtils.dpToPxFloat(51f), 0f)
        entryShowAnim.duration = 50L
        entryShowAnim.interpolator = LinearInterpolator()
        val entryshowAlphaAnim = ObjectAnimator.ofFloat(entryView, "alpha", 0.6f, 1.0f)
        entryshowAlphaAnim.duration = 50L
        entryshowAlphaAnim.interpolator = LinearInterpolator()
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(entryShowAnim, entryshowAlphaAnim)
        animatorSet.start()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Other states, such as settling after a fling, change nothing, so the entry stays hidden
        // until the list becomes idle.
        when (newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                showEntry()
            }
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                hideEntry()
            }
        }
    }

    /**
     * Passing null unbinds the view, and the checkData call that follows then sends no request.
     */
    fun bindEntry(entry: ImageView?){
        entryView = entry
        entryView?.setOnClickListener(this)
        checkData()
    }

    fun checkData(){
        if (entryView != null) {
            val api = RetrofitManager.getApiService(APIConfig.getCryoliteBaseUrl(), ApiV2Service::class.java)
            // The callbacks read entryView when the response arrives, so they act on whichever
            // view is bound at that moment.
            api.getActEntryConfigure().enqueue(object : RequestCallback<QueryConfigureResult> {
                override fun onRequestFailure(result: QueryConfigureResult?) {
                    entryView?.visibility = View.GONE
                }

                override fun onRequestSuccess(result: QueryConfigureResult?) {
                    if (result != null) {
                        val list = result.data
                        if (list != null) {
                            // Only the first activity with its switch on is used. If none is on,
                            // or the result or its data is null, control falls through to hide the
                            // view.
                            for (act in list) {
                                if (act.isActSwitch) {
                                    actData = act
                                    entryView?.visibility = View.VISIBLE
                                    ImageUtils.loadUrlWithMaxSize(entryView, act.pictureUrl, 0)
                                    return
                                }
                            }
                        }
                    }
                    entryView?.visibility = View.GONE
                }
            })
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        v?.let {
            val intent = Intent(it.context, BannerActivity::class.java)
            intent.putExtra("show_action_bar", false)
            // The Elvis operator supplies an empty string when no activity is loaded or its URL is
            // null.
            intent.putExtra("click_url", actData?.url?:"")
            it.context.startActivity(intent)
        }
        // Tracking still runs when v is null, although in that case no activity is started.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
