/*
 * Fills a two-column staggered list of recommended rooms and supports pull-to-refresh and
 * load-more. A refresh resets paging, then calls requestKuaishouList or requestMeet depending on
 * the channel. If that succeeds, requestWatch(true) runs, which stores the returned room ids in
 * filterIds, updates the adapter and then calls requestJingxuan. requestJingxuan fetches a page of
 * heat rooms, passing filterIds along with the request. Load-more calls only requestJingxuan,
 * which reads the page from the shared pageBean. Tapping the list header opens a web page once
 * camera and audio permissions have been checked.
 */
package com.zallevan.android.fragment

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.result.HeatRoomData
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.component.plaza.RecyclerViewComponent
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.HomeSpacesItemDecoration
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.elvedor.android.PPAPIService
import com.elvedor.android.PPConstant
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.base.hasPermission
import com.elvedor.android.base.hasPermissions
import com.elvedor.android.bean.H5Type
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPRecommendRequest
import com.elvedor.android.bean.PickStarListInfo
import com.zallevan.android.R
import com.zallevan.android.adapter.XglHomeAdapter
import com.zallevan.android.utils.toPickStarInfos
import com.zallevan.android.view.XglRecomHeadView

/**
 * 首页-推荐Fragment
 * */
class XglRecomFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener {
    /**
     * Set as the tag on every Retrofit request this fragment enqueues.
     */
    private val TAG = "XglRecomFragment"

    /**
     * One request object is reused by every requestMeet call, so each call overwrites all four
     * fields it sends.
     */
    private val recommend = PPRecommendRequest()
    private var mAdapter: XglHomeAdapter? = null
    private var mLayoutManager: NoScrollStaggeredGridLayoutManager? = null

    /**
     * Span count given to the staggered layout manager.
     */
    private val columns = 2

    // 解决权限
    private var wheatPermission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )
    // 初始化权限启动器
    private val requestPermission =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
            // 检查是否所有权限都被授予
            val allPermissionsGranted =
                hasPermission(requireContext(), Manifest.permission.CAMERA) &&
                    hasPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            // The web page has already been opened above whatever the user chose. Grant state is
            // read again from the context rather than from the result map, so a permission granted
            // before this request also counts.
            if (!allPermissionsGranted) {
                // 提示用户需要权限
                val cameraName = PermissionUtils.getPermissionName(Manifest.permission.CAMERA)
                val audioName = PermissionUtils.getPermissionName(Manifest.permission.RECORD_AUDIO)
                PromptUtils.showToast("我们需要${cameraName}和${audioName}权限才能进行${cameraName}和${audioName}的开关")
            }
        }

    /**
     * Holds the comma-joined ids from the last successful requestWatch and is passed as the filter
     * argument of every heat-room page request. It is public, so outside code can also set it.
     */
    var filterIds: String = "" // 过滤的Id集合
    /**
     * Tracks heat-room paging. requestRefreshData sets its refresh flag, requestJingxuan supplies
     * page and size, and addData receives each page's items.
     */
    private var pageBean = PageBean<RoomListResult.Data>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_xgl_recom, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment has no context, which does not happen during onViewCreated.
        mAdapter = XglHomeAdapter(context!!)
        mAdapter?.headItemClickListener = object :XglRecomHeadView.HomeHeadItemClickListener{
            override fun onHeadItemClick() {
                // With both permissions granted the page opens at once. Otherwise the launcher
                // asks for them, and its callback opens the page.
                if(hasPermissions(requireContext(), wheatPermission)){
                    CommonWebActivity.open(context, PPConstant.fateActUrl + "?from=home", H5Type.LOT_MATCHING)
                } else {
                    requestPermission.launch(wheatPermission)
                }
            }

        }

        // 设置 mLayoutManager
        mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
        // With no gap handling, the layout manager never moves items between spans to fill gaps
        // left by items of different heights.
        mLayoutManager?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE

        // Each of these steps looks the list up again through findViewById, and the safe calls
        // skip the step if the id is absent.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.layoutManager = mLayoutManager
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.enableLoadMore()
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setAdapter(mAdapter)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setDefaultOnRefreshListener(this)
        // Spacing values are stored as integer resources in dp and converted to pixels for the
        // item decoration.
        val home_margin_space =
            DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space))
        val home_margin_interval =
            DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            ?.addItemDecoration(HomeSpacesItemDecoration(home_margin_space, home_margin_interval))
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.setOnLoadMoreListener(this)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.resetLoadMore()
        // Called last, so the layout manager, adapter, decoration and both listeners are in place
        // before the first load begins.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.startRefresh()
    }

    override fun onRefresh() {
        // 下拉刷新
        requestRefreshData()
    }

    /**
     * Both arguments are ignored, because the next page is decided by pageBean alone.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // 底部加载数据
        requestJingxuan(null, false)
    }

    /**
     * 数据请求
     */
    // 精选话题房间(底部瀑布流)
    fun requestJingxuan(callback: RequestCallback<HeatRoomData>?, refresh: Boolean) {
        RecyclerViewComponent.getInstance().requestHeatRooms(pageBean.getPage(), pageBean.getPageSize(), filterIds)
            .execute(object : RequestCallback<HeatRoomData> {
                // A failure only ends the loading indicator. The page counter is left as it was,
                // so the next load-more asks for the same page.
                override fun onRequestFailure(result: HeatRoomData) {
                    callback?.onRequestFailure(result)
                    // The view may already be destroyed when the callback arrives, so view? is
                    // used here instead of requireView.
                    view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                        ?.finishLoading()
                }

                override fun onRequestSuccess(dataResult: HeatRoomData) {
                    callback?.onRequestSuccess(dataResult)
                    // Rooms are always appended to the adapter. The refresh flag goes only to
                    // pageBean.addData.
                    mAdapter?.appendRooms(dataResult.items.items)
                    pageBean.addData(refresh, dataResult.items.items)
                    // Once pageBean reports the last page, load-more is switched off.
                    // requestRefreshData calls resetLoadMore before the next chain starts.
                    if (pageBean.isLastPage()) {
                        view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                            ?.disableLoadMore()
                    }
                }
            })
    }

    // 推荐约会
    fun requestKuaishouList(callback: RequestCallback<PlazaData>? = null) {
        // 请求老用户推荐列表
        val cryoliteUrl = APIConfig.getCryoliteApiBase()
        // The returned recommandRoomList is converted with toPickStarInfos before it is shown as
        // star picks.
        RetrofitManager.getApiService(cryoliteUrl, ApiHostService::class.java).xglOldUserRecom()
                .setTag(TAG)
                .setClass(PlazaData::class.java)
                .enqueue(object : RequestCallback<PlazaData> {
                    override fun onRequestFailure(result: PlazaData?) {
                        callback?.onRequestFailure(result)
                    }

                    // The adapter is cleared before anything else, and the caller's callback runs
                    // last. So in a refresh, requestWatch starts only after the star picks are in
                    // place.
                    override fun onRequestSuccess(result: PlazaData?) {
                        // 清除数据
                        mAdapter?.clearItems()
                        // 添加大神约会数据
                        result?.let {
                            mAdapter?.addStarPicks(it.recommandRoomList.toPickStarInfos().toMutableList())
                        }
                        callback?.onRequestSuccess(result)
                    }
                })
    }


    // 推荐约会
    fun requestMeet(callback: RequestCallback<PickStarListInfo>? = null) {
        // Always asks for the first page of four RECOMMEND entries. labels is reset to null
        // because the shared request object may hold an earlier value.
        recommend.page_num = 1
        recommend.labels = null
        recommend.page_size = 4
        recommend.type = PPFRIENDTYPE.RECOMMEND.name

        val baseUrl = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(baseUrl, PPAPIService::class.java).getPickStarPage(recommend)
            .setTag(TAG)
            .setClass(PickStarListInfo::class.java)
            .enqueue(object : RequestCallback<PickStarListInfo> {
                override fun onRequestFailure(result: PickStarListInfo?) {
                    callback?.onRequestFailure(result)
                }

                override fun onRequestSuccess(result: PickStarListInfo?) {
                    // 清除数据
                    mAdapter?.clearItems()
                    // If the result or its items are null, the adapter stays cleared with no
                    // picks, yet the callback still reports success.
                    result?.let {
                        val items = it.data?.items
                        if (items != null) {
                            mAdapter?.addPickList(items.toMutableList())
                        }
                    }
                    callback?.onRequestSuccess(result)
                }
            })
    }

    // 下拉刷新数据批量回调
    fun requestRefreshData() {
        // The refresh flag is set before any request, so the heat-room page fetched at the end of
        // this chain counts as a refresh.
        pageBean.setRefresh(true)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.resetLoadMore()

        // The channel decides which request fills the top section. Both paths continue to
        // requestWatch(true) only on success.
        val isKuaiShouChannel = PropertiesUtils.isKuaiShouChannel()
        if (isKuaiShouChannel) {
            requestKuaishouList(object :RequestCallback<PlazaData>{
                override fun onRequestSuccess(result: PlazaData?) {
                    requestWatch(true)
                }

                // If the first step fails, the spinner stops and neither requestWatch nor the
                // heat-room request runs.
                override fun onRequestFailure(result: PlazaData?) {
                    view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                        ?.stopRefresh()
                }

            })
        } else {
            requestMeet(object :RequestCallback<PickStarListInfo>{
                override fun onRequestSuccess(result: PickStarListInfo?) {
                    requestWatch(true)
                }

                override fun onRequestFailure(result: PickStarListInfo?) {
                    view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                        ?.stopRefresh()
                }
            })
        }

    }

    // 观看列表
    fun requestWatch(refresh: Boolean) {
        // 请求新用户点播列表
        val cryoliteUrl = APIConfig.getCryoliteApiBase()
        RetrofitManager.getApiService(cryoliteUrl, ApiHostService::class.java).xglNewUserRecom()
                .setTag(TAG)
                .setClass(PlazaData::class.java)
                .enqueue(object : RequestCallback<PlazaData> {
                    // On failure, the progress dialog is dismissed, the list is redrawn and the
                    // spinner stops. No heat-room page is requested in this case.
                    override fun onRequestFailure(result: PlazaData?) {
                        PromptUtils.dismissProgressDialog()
                        mAdapter?.notifyDataSetChanged()
                        view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                            ?.stopRefresh()
                    }

                    override fun onRequestSuccess(result: PlazaData?) {
                        // A null result leaves filterIds at its previous value, and the heat-room
                        // request below still runs.
                        if (result != null) {
                            // 给filterId赋值
                            getFilterIds(result.recommandRoomList)
                            // 数据
                            mAdapter?.updateRoomList(result.recommandRoomList, refresh)
                        } else {
                            mAdapter?.notifyDataSetChanged()
                        }

                        view?.findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                            ?.stopRefresh()
                        // Called after getFilterIds, so this heat-room request filters by the
                        // rooms just returned.
                        requestJingxuan(null, refresh)
                    }
                })
    }

    /**
     * Joins the room ids with commas, stores the string in filterIds and returns it. For ids 5, 8
     * and 13 the result is "5,8,13". An empty list gives "". A comma is added after every id
     * except the last, so one id gives no comma.
     */
    fun getFilterIds(list: List<RoomListResult.Data>): String {
        var str = ""
        if (list.isNotEmpty()) {
            val stringBuilder = StringBuilder(str)
            for (i in list.indices) {
                stringBuilder.append(list[i].id)
                if (i != list.size - 1) {
                    stringBuilder.append(",")
                }
            }
            str = stringBuilder.toString()
            filterIds = str
        } else {
            filterIds = ""
        }
        return str
    }
}
