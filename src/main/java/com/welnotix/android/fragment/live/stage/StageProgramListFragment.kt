/*
 * Shows a stage's program list: the fragment inflates a layout holding a RecyclerView, creates the
 * adapter in onViewCreated, then requests the stage's programs and fills the adapter when they
 * arrive. The stage id travels in the fragment arguments set by newInstance, while the companion
 * also keeps the last values passed in. The container layProgram is hidden when the returned list
 * is empty and shown otherwise. The request carries TAG so that onDestroyView can cancel it.
 */
package com.welnotix.android.fragment.live.stage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.adapter.StageProgramAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.StageInfoNoticeWrap
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.zallevan.android.R

class StageProgramListFragment:BaseFragment() {

    var adapter: StageProgramAdapter?=null
    /**
     * Tag attached to the program request; onDestroyView passes it to cancelWithTag.
     */
    val TAG = "StageProgramListFragment"

    companion object {
        /**
         * These companion fields are shared by every instance, so they hold whatever the most
         * recent newInstance call passed; of the three, only stageId is read in this file, in
         * onViewCreated.
         */
        var show_list:String = ""
        var stageId:String = ""
        var introduce:String = ""
        /**
         * The values are stored in the companion, and each call overwrites those of the previous
         * call. The stage id also goes in the fragment's arguments, so each instance requests its
         * own stage's programs.
         */
        fun newInstance(stageId:String, show_list:String, introduce:String): StageProgramListFragment {
            this.show_list = show_list
            this.stageId = stageId
            this.introduce = introduce
            return StageProgramListFragment().apply { arguments = bundleOf("stageId" to stageId) }
        }
    }

    /**
     * Delegates straight to getProgramData, which reads the stage id from the fragment arguments
     * rather than from this parameter.
     */
    fun getdata(stageId:String){
        getProgramData()
    }


    fun getProgramData(){
        // The !! on the argument throws when the fragment was created without the "stageId" entry
        // that newInstance puts in its arguments.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(),
                ApiV1SerVice::class.java)
                .getStageRoomShowInfo(requireArguments().getString("stageId")!!)
                .setTag(TAG).enqueue(object : RequestCallback<StageInfoNoticeWrap> {
                    override fun onRequestSuccess(result: StageInfoNoticeWrap?) {
                        result?.let {
                            // A null result or a null items list leaves the adapter and layProgram
                            // as they were, and failures are ignored as well.
                            if (it.items!=null){
                                adapter?.replaceData(it.items?:ArrayList())
                                // Example: an empty list clears the adapter and hides layProgram;
                                // a list of one or more items fills it and shows layProgram.
                                if (it.items?.size==0){
                                    requireView().findViewById<RelativeLayout>(R.id.layProgram).visibility = View.GONE
                                }else{
                                    requireView().findViewById<RelativeLayout>(R.id.layProgram).visibility = View.VISIBLE
                                }
                            }
                        }
                    }

                    override fun onRequestFailure(result: StageInfoNoticeWrap?) {

                    }
                })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stage_program,container,false)
    }

    //初始化RV
    fun initRv(){
        adapter = StageProgramAdapter()

        //配置RV
        requireView().findViewById<RecyclerView>(R.id.rvProgramList).layoutManager = LinearLayoutManager(context)
        adapter?.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rvProgramList))
        requireView().findViewById<RecyclerView>(R.id.rvProgramList).adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initRv has to run before the request, because until then adapter is null and the safe
        // call to replaceData would skip the data.
        initRv()
        getdata(stageId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a request still in flight, so its callback does not reach requireView after the
        // view is gone.
        RetrofitManager.cancelWithTag(TAG)
    }

}
