/*
 * Shows PK ladder results in a full-screen, undimmed dialog. addData stores the result before the
 * view exists. onViewCreated binds each item to a PKResultItemView child already in the layout and
 * records that row by uid. It then requests the current star's contribution list and shows each
 * returned score on the matching row.
 */
package com.welnotix.android.activity.mobile.room.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.MultiPkLadderResult
import com.welnotix.android.cloudapi.result.UserContributeInfoResult
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R
import kotlinx.android.synthetic.main.layout_pk_result_list_dialog.*

class PKResultListDialog : BaseDialogFragment() {

    var showData: MultiPkLadderResult? = null
    // Maps uid to its bound row so contribution replies can find it; a repeated uid keeps only the
    // last row.
    var starViews = mutableMapOf<Long, PKResultItemView>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        starViews.clear()
        val data = showData
        if (data != null) {
            data.items.forEachIndexed { index, ladderData ->
                val child = llContent.getChildAt(index + 1)
                if (child is PKResultItemView) {
                    starViews[ladderData.uid] = child
                    // Rank is the 1-based position in items, e.g. the first item is ranked 1.
                    child.bind(ladderData, index + 1)
                }
            }
            // The request is sent only when there is data; without showData nothing is bound and
            // nothing is requested.
            getUserContributeInfo()
        }
        imgClose.setOnClickListener { dismiss() }
    }

    private fun getUserContributeInfo() {
        val url = APIConfig.getCryoliteApiV5Url()
        RetrofitManager.getApiService(url, ApiV5Service::class.java).getUserContributeInfo(LiveCommonData.getStarId()).enqueue(object : RequestCallback<UserContributeInfoResult> {
            override fun onRequestSuccess(result: UserContributeInfoResult?) {
                if (result != null) {
                    result.items?.forEach {
                        // Replies for uids that have no row are ignored.
                        starViews[it.uid]?.showContribution(it.score)
                    }
                }
            }

            // Failures are ignored, so every contribution strip stays hidden.
            override fun onRequestFailure(result: UserContributeInfoResult?) {

            }
        })
    }
    // Must be called before the view is created; later calls do not rebind the rows.
    fun addData(data:MultiPkLadderResult){
        showData = data
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val window = dialog?.window
        window?.apply {
            setGravity(Gravity.CENTER)
            setDimAmount(0.0f)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pk_result_list_dialog, container, false)
    }
}
