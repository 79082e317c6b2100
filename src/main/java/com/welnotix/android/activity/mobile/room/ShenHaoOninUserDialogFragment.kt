package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.BigrOnlineUserResult
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.zallevan.android.R

/**
 * Bottom sheet listing room viewers page by page. A refresh starts over from the first page, and
 * load-more asks for the next one.
 */
class ShenHaoOninUserDialogFragment : BaseDialogFragment(),SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Holds the paging state and every row loaded so far. After each successful response the
     * adapter gets pageBean.dataList in full.
     */
    var pageBean: PageBean<BigrOnlineUserResult.ViewersBean> = PageBean()
    var adapter: ShenHaoOnlineUserAdapter? = null


    /**
     * The item counts are ignored. The next page number comes from pageBean alone.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        requestUserInRoom(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        canNotifyClose = true
        setCancelable(true)
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.AnimationDialog)
        // No dim and a transparent window, so only the layout's own background shows. The sheet
        // spans the full width and is fixed at 500dp high.
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DisplayUtils.dpToPx(500)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shen_hao_onin_user_dialog, container, false)
    }

    override fun onRefresh() {
        requestUserInRoom(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setLayoutManager(
             LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        )
        adapter = ShenHaoOnlineUserAdapter()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).recyclerView.setBackgroundColor(resources.getColor(R.color.transparent))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setAdapter(adapter)
        // The pull gesture is off, but onRefresh is the only place that calls
        // requestUserInRoom(true). The first page therefore depends on startRefresh reaching the
        // listener attached below.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setEnableRefresh(false)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).enableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).enableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setDefaultOnRefreshListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).setOnLoadMoreListener(this)

        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).startRefresh()
        requireView().findViewById<BottomDragLayout>(R.id.bottomDraglayout).slideListener = object :BottomDragLayout.OnSlideListener{
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {

            }

            override fun onSlideState(state: Int) {

            }

            override fun onSlideRelease(overSlop: Boolean) {
                // dragged down far enough closes the dialog
                if (overSlop){
                    dismiss()
                }


            }

        }
        requireView().findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * When refresh is true, paging restarts. Otherwise the next page is appended to what pageBean
     * already holds.
     */
    fun requestUserInRoom(refresh:Boolean){
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setLoadingData(true)
        pageBean.setRefresh(refresh)
        if (refresh){
            // A last page turns load-more off, so a refresh has to turn it back on or a reloaded
            // list could never page again.
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.enableLoadMore()
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(),
            ApiV1SerVice::class.java).getShenHaoUsersInRoom(LiveCommonData.getStarId(),pageBean.page,pageBean.pageSize)
            .setTag(TAG).setClass(BigrOnlineUserResult::class.java).retry(3).enqueue(object :
                RequestCallback<BigrOnlineUserResult>{
                override fun onRequestSuccess(result: BigrOnlineUserResult?) {
                    // A null result skips everything here, including finishLoading.
                    result?.run {
                        pageBean.addData(refresh,result.viewers)
                        // Load-more stays off until the next refresh.
                        if (pageBean.isLastPage) {
                            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.disableLoadMore()
                        }
                        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                        adapter?.setData(pageBean.dataList)
                    }
                }

                override fun onRequestFailure(result: BigrOnlineUserResult?) {
                    view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.finishLoading()
                }

            })
    }
    inner class ShenHaoOnlineUserAdapter:BaseRecyclerViewAdapter(){
        val viewerList : MutableList<BigrOnlineUserResult.ViewersBean> = ArrayList<BigrOnlineUserResult.ViewersBean>()
        inner class ShenHaoOnlineUserViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){

        }

         /**
          * Copies the list, so changes to the caller's list only show up after the next setData.
          * Every row is rebound.
          */
         fun setData(list:List<BigrOnlineUserResult.ViewersBean>){
            viewerList.clear()
            viewerList.addAll(list)
            notifyDataSetChanged()
        }
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_shenhao_online,parent,false)
            return ShenHaoOnlineUserViewHolder(view)
        }

        /**
         * Every row spans the full width.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        override fun getAdapterItemCount(): Int {
            return viewerList.size
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val holder = viewHolder as ShenHaoOnlineUserViewHolder
            val bean = viewerList[position]
            holder.itemView.run {
                ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead),bean.pic,R.drawable.default_room_user)
                // Nicknames are cut down to 8 with StringUtils.truncate.
                findViewById<TextView>(R.id.tvNickname).text = StringUtils.truncate(bean.nickname,8)
                LevelUtils.getLevelInfo(bean.finance.coinSpendTotal)
                // Tapping the avatar opens the user panel for that row's uid.
                findViewById<RoundImageView>(R.id.rivHead).setOnClickListener {
                    UserInfoDialogNew(context).showOperatePanelWithUid(bean.uid)
                }

            }
        }

    }


}
