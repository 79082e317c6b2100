/*
 * Shows the result of a search by user id. The id comes from a PPSearchViewModel scoped to the
 * activity. Each observed value triggers a getPersonInfo request. The adapter then shows either a
 * one-row list or the empty-result layout. Requests are tagged with TAG so that onDestroyView can
 * unregister them. Tapping a row opens the person info screen, and tapping mIVToChat starts a
 * private Rong conversation with that user.
 */
package com.elvedor.android.fragment

import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPNewUserAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.model.PPSearchViewModel
import com.elvedor.android.widget.PPFindItemDecoration

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import com.zallevan.android.R

class PPSearchFragment: LocalFragment() {
    val TAG = "PPSearchFragment"
    /**
     * Taken from the activity's ViewModelProvider, so this fragment shares one view model instance
     * with whatever else in the activity sets the search id.
     */
    val viewModel by lazy {
        ViewModelProvider(requireActivity()).get(PPSearchViewModel::class.java)
    }

    /**
     * Created with the fragment and kept as a field, so the same adapter is attached again each
     * time onInitRV runs.
     */
    val mAdapter: PPNewUserAdapter = PPNewUserAdapter(PPFRIENDTYPE.FIND, 1)

    companion object{
        fun newInstance():PPSearchFragment{
            return PPSearchFragment()
        }
    }


    /**
     * The id text is parsed with toLong(); the search field (inputType number) takes digits only.
     */
    private fun getUserData(it: String) {
        // toLong() throws NumberFormatException before any request is sent when the text is empty
        // or falls outside the Long range.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPersonInfo(UserUtils.getTokenKey(), it.toLong())
            .setClass(PersonInfoResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                // Both failure and a null payload clear the list before showing the empty layout,
                // so a result from an earlier search does not stay on screen.
                override fun onRequestFailure(result: PersonInfoResult?) {
                    mAdapter.setList(null)
                    mAdapter.setEmptyView(R.layout.pp_fragment_search_empty_result)
                }

                override fun onRequestSuccess(result: PersonInfoResult?) {
                    var data = result?.getData()
                    if(data==null){
                        mAdapter.setList(null)
                        mAdapter.setEmptyView(R.layout.pp_fragment_search_empty_result)
                        return
                    }
                    // The single person in the response becomes the only row of the list.
                    var bean: PickStarInfo = PickStarInfo()
                    bean.coverPageInfo(data)
                    mAdapter.setList(mutableListOf(bean))
                }
            }
            )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with setTag(TAG) in getUserData, so requests from this fragment are unregistered
        // when its view is destroyed.
        RetrofitManager.unregister(TAG)
    }
    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_search
    }

    override fun onInitLazyData() {
    }

    override fun onInitFastData() {
        // Each id delivered by the view model starts a new lookup.
        viewModel.getSearchUserId().observe(this, Observer {
            getUserData(it)
        })
        onInitRV()
    }

    private fun onInitRV() {
        view!!.findViewById<RecyclerView>(R.id.mRVSearch).layoutManager = LinearLayoutManager(this.requireContext())

        val decoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(requireContext(), com.xiaoneng.xnchatui.R.drawable.pp_friends_divider)
        if (drawable != null) {
            decoration.setDrawable(drawable)
        }

        // Row spacing is 10 dp on both values, converted to pixels for this device.
        view!!.findViewById<RecyclerView>(R.id.mRVSearch).addItemDecoration(PPFindItemDecoration(DisplayUtil.dip2px(requireContext(),10f),DisplayUtil.dip2px(requireContext(),10f)))

        // Registering the id is needed for the child-click listener below to receive taps on
        // mIVToChat.
        mAdapter?.addChildClickViewIds(R.id.mIVToChat)

        view!!.findViewById<RecyclerView>(R.id.mRVSearch).adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Ids of every row are collected in list order, so the position passed along
                // indexes the same user in idList; a search result has one row, so that position
                // is 0.
                val data = adapter.data as MutableList<PickStarInfo>
                var idList = ArrayList<String>(data.size)
                for (info in data) {
                    idList.add(info.id.toString())
                }
                PPUIManager.openPersonInfo(idList, requireContext(), position = position)
            }

        })
        mAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val data = adapter.data
                var item: PickStarInfo = data[position] as PickStarInfo

                when(view.id){
                    R.id.mIVToChat ->{
                       // The conversation target is the user id as a string, with the nickname
                       // passed as the title.
                       RongIM.getInstance().startConversation(context,Conversation.ConversationType.PRIVATE,item.id.toString(),item.nickname)
                    }
                }
            }

        })
    }
}
