/*
 * Shows the notices of one stage, each as its description and a time of day. The notices are
 * fetched once per view in onViewCreated, using the stage id stored in the arguments. A successful
 * reply replaces the list; a failure changes nothing and leaves the empty view shown. Requests
 * carry TAG and are cancelled with it in onDestroyView.
 */
package com.welnotix.android.fragment.live.stage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.StageInfoNoticeWrap
import com.welnotix.android.cloudapi.result.StageRoomNotice
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_stage_notice.*

class StageNoticeFragment : BaseFragment() {
    companion object {
        /**
         * The last stage id passed to newInstance, empty until one is made. Each fragment reads its
         * own from its arguments.
         */
        var mStageId:String=""
        /**
         * Stores the id in the arguments, which onViewCreated reads, and also in the shared
         * mStageId.
         */
        fun newInstance(stageId :String): StageNoticeFragment {
            val fragment = StageNoticeFragment()
            fragment.arguments = bundleOf("stageId" to stageId)
            this.mStageId=stageId
            return fragment
        }
    }
    // Used both to tag the notice request and to cancel it.
    val TAG = "StageNoticeFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stage_notice, container, false)
    }
    // Created with the fragment, so it outlives a destroyed view; each new view refills it through
    // getdata.
    var adapter:NoticeAdapter = NoticeAdapter()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRv()
        // Throws if the fragment was created without a stageId argument.
        getdata(requireArguments().getString("stageId")!!)
    }

    fun initRv() {
        rvNotice.setLayoutManager(LinearLayoutManager(context))
        adapter.onAttachedToRecyclerView(rvNotice)
        rvNotice.setAdapter(adapter)
        // Shown until notices arrive, and kept if the reply has none.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.rv_empty_layout, null)
        adapter.setEmptyView(emptyView )
    }

override fun onDestroyView() {
    super.onDestroyView()
    // Cancels pending notice requests so that their callbacks do not try to fill a view that has
    // been destroyed.
    RetrofitManager.cancelWithTag(TAG)
}
fun getdata(stageId: String){
    RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
        .getStageRoomNotice(stageId).setTag(TAG)
        .enqueue(object : RequestCallback<StageInfoNoticeWrap> {
            // Failures are ignored; the list keeps whatever it showed before.
            override fun onRequestFailure(result: StageInfoNoticeWrap?) {
            }

            override fun onRequestSuccess(result: StageInfoNoticeWrap?) {
                // Replaces the rows rather than appending, so a repeated fetch does not duplicate
                // notices.
                if(result!=null&&result!!.items!=null){
                    adapter.replaceData(result!!.items!!)
                }
            }
        })
}
    class NoticeAdapter : BaseQuickAdapter<StageRoomNotice, BaseViewHolder>(R.layout.item_stage_notice) {
        override fun convert(helper: BaseViewHolder, item: StageRoomNotice) {
            helper.setText(R.id.tvNotice, item.desc)
            // Only the hour and minute of the timestamp are shown; the date is dropped.
            helper.setText(R.id.tvTime,TimeUtils.formatTime(item.timestamp,TimeUtils.DateFormat.HHMM))
        }
    }
}
