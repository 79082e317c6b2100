/*
 * Shows live rooms in a two-column staggered grid, either for the device's coordinates or for a
 * chosen area, and falls back to six latest rooms when the chosen area returns nothing. Every load
 * goes through requestRoomList, which picks one of three requests; each success handler refills
 * mRoomList in place, notifies the adapter and calls setDisplayState to show the list, the empty
 * message or the location error view. Location results arrive through the command ids mapped in
 * onLoadCommandMap: success stores coordinates and starts a refresh, failure shows the no-location
 * view. Settled scroll positions drive a home-button state broadcast through
 * DataChangeNotification, and preview playback starts only while visible and after a load.
 */
package com.welnotix.android.fragment.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baidu.location.BDLocation
import com.welnotix.android.activity.mobile.show.CityNameInterface
import com.welnotix.android.adapter.SearchCategoryRoomListAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.CityRoomResult
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.Updatable
import com.welnotix.android.helper.UpdateHomeIcon
import com.welnotix.android.helper.UpdatePreView
import com.welnotix.android.sdk.lib.request.Request
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.CityUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R

import java.lang.reflect.Method
import java.util.Random

/**
 * 同城通用界面
 */
class LBSCategoryRoomListFragment : BaseFragment(), OnDataChangeObserver, SwipeRefreshLayout.OnRefreshListener, OnSlidingUpListener, UpdateHomeIcon, UpdatePreView, Updatable, View.OnClickListener {

    /**
     * Area name sent to the room request; an empty value at setup becomes the NEARBY sentinel,
     * which routes requests to the coordinate lookup instead of the province lookup.
     */
    private var mCurrentProvince: String? = null

    /**
     * Longitude and latitude stay null until onLocationSuccess, and while either is null a nearby
     * refresh stops without sending a request.
     */
    private var mLongitude: String? = null

    private var mLatitude: String? = null

    /**
     * The same list instance is handed to the adapter at construction, so responses clear and
     * refill it in place rather than reassigning the field.
     */
    private val mRoomList = ArrayList<RoomListResult.Data>()

    private var mAdapter: SearchCategoryRoomListAdapter? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null

    private var rootView: View? = null
    private var mLayoutManager: NoScrollStaggeredGridLayoutManager? = null

    /**
     * Highest adapter position visible when scrolling last came to rest; stays -1 until the first
     * idle state.
     */
    internal var lastPosition = -1 //最后一个显示的条目
    private val columns = 2

    /**
     * Set after the first successful load while visible; it suppresses the progress dialog on
     * later requests and gates every startPreView call.
     */
    private var mAdapaterIsLoaded: Boolean = false

    /**
     * Last value broadcast as ISSUE_UPDATE_HOME_BUTTON, kept so the broadcast is sent only when
     * the value flips.
     */
    private var isRefreshState = false

    //无数据
    private var mNoDataStatelayout: LinearLayout? = null

    private var mTopTitle: TextView? = null

    /**
     * When true, requestRoomList asks for six latest rooms and the success handlers skip
     * setDisplayState, so an empty fallback cannot trigger another fallback.
     */
    private var mShowRandomRooms = false

    /**
     * Broadcasts only on transitions: lastPosition 35 with the flag false sets it true and
     * notifies once, a later stop at 40 sends nothing, and a stop at 10 flips it back to false and
     * notifies again.
     */
    private fun checkoutHomeButton() {
        //如果已经在刷新状态
        if (lastPosition < 30) {
            if (isRefreshState) {
                isRefreshState = false
                DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        } else {
            //如果不在刷新状态
            if (!isRefreshState) {
                isRefreshState = true
                DataChangeNotification.getInstance()
                        .notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
            }
        }
    }

    /**
     * A staggered grid reports one last-visible position per span, so the largest is taken; with
     * spans reporting 17 and 18 the result is 18, and an empty array would return
     * Integer.MIN_VALUE.
     */
    private fun findMax(lastPositions: IntArray): Int {
        var max = Integer.MIN_VALUE
        for (value in lastPositions) {
            if (value > max) {
                max = value
            }
        }
        return max
    }

    // RecyclerView throws if notified while it is computing layout, so the notify is posted
    // until that layout pass is over.
    private fun notifyRoomListChanged() {
        // Resolves the inner RecyclerView each time so a missing view simply falls through to a
        // direct notify.
        val recyclerView = mUltimateRecyclerView?.mRecyclerView
        if (recyclerView != null && recyclerView.isComputingLayout) {
            recyclerView.post { mAdapter?.notifyDataSetChanged() }
        } else {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * One-time setup, run only when the root view is first inflated: it hides the header views for
     * header-less instances, binds the adapter to mRoomList, installs the network error view and
     * chooses the mode. An empty area switches to nearby mode and waits for a location result,
     * while a named area starts refreshing right away.
     */
    private fun initView(view: View?, inflater: LayoutInflater) {
        mShowRandomRooms = false

        if (!isAddHeader) {
            view?.findViewById<View>(R.id.top_layout)?.visibility = View.GONE

            view?.findViewById<View>(R.id.big_title)?.visibility = View.GONE
        }
        mNoDataStatelayout = view?.findViewById<View>(R.id.id_no_data_state) as LinearLayout

        //初始化控件
        mUltimateRecyclerView = view.findViewById<View>(R.id.id_lbs_room_recycler_view) as UltimateRecyclerView
        mUltimateRecyclerView?.setHasFixedSize(false)
        mUltimateRecyclerView?.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))
        //设置两列布局
        mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
        // GAP_HANDLING_NONE keeps the staggered manager from moving items between spans to close
        // gaps after scrolling.
        mLayoutManager?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        mUltimateRecyclerView?.setLayoutManager(mLayoutManager)
        //用SpacesItemDecoration设置间距
        mUltimateRecyclerView?.addItemDecoration(SpacesItemDecoration(DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space)), DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_interval))))
        mAdapter = SearchCategoryRoomListAdapter(activity, mRoomList, true)
        mUltimateRecyclerView?.adapter = mAdapter
        // The retry button inside the network error view is routed through onClick to getLocation.
        mUltimateRecyclerView?.setErrorView(R.layout.network_error_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        mUltimateRecyclerView?.findViewById<View>(R.id.id_ob_btn_reget)?.setOnClickListener(this)
        LogUtils.debug("PreView", "LBS Fragment bindPreViewVideo")
        mAdapter?.bindPreViewVideo(mUltimateRecyclerView?.mRecyclerView)
        // Pull-to-refresh calls onRefresh on this fragment.
        mUltimateRecyclerView?.setDefaultOnRefreshListener(this)
        view.findViewById<View>(R.id.A018b001).setOnClickListener(this)
        view.findViewById<View>(R.id.A018b002).setOnClickListener(this)

        mTopTitle = view.findViewById<View>(R.id.top_title) as TextView
        if (StringUtils.isEmpty(mCurrentProvince)) {
            mCurrentProvince = NEARBY
            mAdapter?.setLocationMode(true)
            mAdapter?.setShowCorner(true)
        } else {
            mAdapter?.setLocationMode(false)
            mUltimateRecyclerView?.startRefresh()
        }

        mAdapter?.setNeedShowLocation(true)
        mTopTitle?.setText(mCurrentProvince)
        // Positions are read only when scrolling comes to rest, then fed to checkoutHomeButton.
        // GridLayoutManager is tested before LinearLayoutManager because it is a subclass of it.
        mUltimateRecyclerView?.mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                //newState是滑动状态，这里只有静止的时候才去判断
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = recyclerView.layoutManager//获取最后一个显示的itemPosition
                    if (manager is GridLayoutManager) {
                        lastPosition = manager.findLastVisibleItemPosition()
                    } else if (manager is LinearLayoutManager) {
                        lastPosition = manager.findLastVisibleItemPosition()
                    } else if (manager is StaggeredGridLayoutManager) {
                        val into = IntArray(manager.spanCount)
                        manager.findLastVisibleItemPositions(into)
                        lastPosition = findMax(into)
                    }
                    checkoutHomeButton()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * Results come back asynchronously as LOCATION_SUCCESS or LOCATION_FAIL, mapped in
     * onLoadCommandMap.
     */
    fun getLocation() {
        CommandCenter.getInstance().execute(Command(CommandID.LOCATION, null))
    }

    private fun requestNearbyRooms() {
        // Sends the stored coordinate strings with 0 and 600 as the last two arguments; the
        // response is handled here rather than in requestRoomList.
        PublicAPI.getNearbyRooms(mLongitude, mLatitude, 0, 60 * 10).execute(object : RequestCallback<RoomItemListResult> {
            override fun onRequestFailure(result: RoomItemListResult?) {
                // The error code is handled only while attached, visible and with a non-null
                // result, but the spinner and progress dialog are stopped in every failure case.
                if (!isDetached && result != null && getUserVisibleHint()) {
                    AppUtils.handleErrorCode(result.getCode(), false, 2, null)
                }
                mUltimateRecyclerView?.stopRefresh()
                PromptUtils.dismissProgressDialog()
            }

            override fun onRequestSuccess(roomListResult: RoomItemListResult?) {
                if (roomListResult == null) {
                    return
                }
                mRoomList.clear()
                mRoomList.addAll(roomListResult.getDataList())
                mUltimateRecyclerView?.stopRefresh()
                // The list is replaced, the adapter notified and the refresh spinner stopped even
                // when hidden; only the display-state change waits for visibility.
                if (!getUserVisibleHint()) {
                    notifyRoomListChanged()
                    PromptUtils.dismissProgressDialog()
                    return
                }
                // The notify is posted while RecyclerView is computing layout.
                notifyRoomListChanged()
                // Marking the adapter as loaded only on the visible path means a hidden load still
                // shows the progress dialog on the next request.
                mAdapaterIsLoaded = true
                // With zero rooms, state 2 shows the empty message and starts the fallback
                // request; otherwise state 3 hides the no-data layout.
                if (!mShowRandomRooms) {
                    if (mRoomList.size == 0) {
                        setDisplayState(2)
                    } else {
                        setDisplayState(3)
                    }
                }
                mAdapter?.stopPreview()
                MobclickAgent.onEvent(activity, "直播广场各页面加载", UmengConfig.LivePlazaPage.LBS_ROOM.getValue())
                PromptUtils.dismissProgressDialog()
            }
        })
    }

    /**
     * isRefresh only chooses which analytics event is sent and whether preview playback is
     * stopped; the list is replaced in both cases.
     */
    private fun requestRoomList(isRefresh: Boolean) {
        var request: Request<RoomListResult>? = null
        // The progress dialog appears only until the first visible load succeeds.
        if (!mAdapaterIsLoaded) {
            PromptUtils.showProgressDialog(context, com.xiaoneng.xnchatui.R.string.doing_loading)
        }
        //没有在广场找到附近主播时，随机显示6个主播
        if (mShowRandomRooms) {
            // The id stored under this key is generated once as the current time in milliseconds
            // plus a random 0 to 9999, saved, and reused on every later fallback request; a
            // logged-out user is sent as uid -1.
            val CACHE_KEY_FIRST_USER_CID = "first_user_no_login_cid"
            var firstUserCid = SecretFileUtil.getInstance().getLong(CACHE_KEY_FIRST_USER_CID, 0L)
            val uid = if (UserUtils.isLoggedIn()) UserUtils.getUserId() else -1L
            val cid = System.currentTimeMillis() + Random().nextInt(10000)
            if (firstUserCid <= 0) {
                SecretFileUtil.getInstance().putLong(CACHE_KEY_FIRST_USER_CID, cid)
                firstUserCid = cid
            }
            // Fallback request for page 1 with 6 rooms.
            request = PublicAPI.getFoundLatestRooms(uid, firstUserCid, 1, 6)
        } else {
            // Nearby mode returns early either way: without coordinates it just stops the spinner
            // and dialog, with them requestNearbyRooms sends its own request and handles the
            // reply.
            if (NEARBY == mCurrentProvince) {
                mAdapter?.setLocationMode(true)
                if (mLongitude == null || mLatitude == null) {
                    mUltimateRecyclerView?.stopRefresh()
                    PromptUtils.dismissProgressDialog()
                    return
                }
                requestNearbyRooms()
                return
            }
            mAdapter?.setLocationMode(false)
            // Province request for page 1 with 600 as the size argument.
            request = PublicAPI.getProvinceRoomList(mCurrentProvince, 1, 60 * 10)
        }
        request?.execute(object : RequestCallback<RoomListResult> {
            override fun onRequestFailure(result: RoomListResult?) {
                if (!isDetached && result != null && getUserVisibleHint()) {
                    AppUtils.handleErrorCode(result.getCode(), false, 2, null)
                }
                mUltimateRecyclerView?.stopRefresh()
                PromptUtils.dismissProgressDialog()
            }

            override fun onRequestSuccess(roomListResult: RoomListResult?) {
                if (roomListResult == null) {
                    return
                }
                // The page is forced to 1 before the result is passed to the recently-viewed and
                // followed-star helpers below.
                roomListResult.setPage(1)
                mRoomList.clear()
                mRoomList.addAll(roomListResult.getDataList())
                mUltimateRecyclerView?.stopRefresh()
                if (!getUserVisibleHint()) {
                    notifyRoomListChanged()
                    PromptUtils.dismissProgressDialog()
                    return
                }
                notifyRoomListChanged()
                mAdapaterIsLoaded = true
                if (!mShowRandomRooms) {
                    if (mRoomList.size == 0) {
                        setDisplayState(2)
                    } else {
                        setDisplayState(3)
                    }
                }

                ShowUtils.updateRecentlyViewStatus(roomListResult)
                FollowedStarUtils.syncLiveStatus(roomListResult)
                if (isRefresh) {
                    mAdapter?.stopPreview()
                    MobclickAgent.onEvent(activity, "直播广场各页面加载", UmengConfig.LivePlazaPage.LBS_ROOM.getValue())
                } else {
                    MobclickAgent.onEvent(activity, "直播广场各页面加载", UmengConfig.LivePlazaPage.LBS_ROOM_MORE.getValue())
                }
                PromptUtils.dismissProgressDialog()
            }
        })
    }

    /**
     * Type 1 means no location, 2 an empty list and 3 rooms present. The no-data layout is made
     * visible first, so an early return while hidden, refreshing or loading more leaves it
     * showing; type 2 also leaves it visible above the fallback rooms it requests.
     */
    private fun setDisplayState(type: Int) {
        mNoDataStatelayout?.visibility = View.VISIBLE
        mUltimateRecyclerView?.stopRefresh()
        // 处于刷新或加载时不切换界面
        if (!this.getUserVisibleHint() || this.mUltimateRecyclerView!!.isRefreshing() || this.mUltimateRecyclerView!!.isLoadingMore()) {
            return
        }
        when (type) {
            1 -> {
                mNoDataStatelayout?.visibility = View.GONE
                showNoLocationView()
            }
            2 -> {
                var v = mNoDataStatelayout?.findViewById<View>(R.id.id_desc_info) as TextView
                v.text = "抱歉，该城市当前无主播在线！\n可以观看以下主播哦！"
                mShowRandomRooms = true
                requestRoomList(true)
            }
            3 -> mNoDataStatelayout?.visibility = View.GONE
        }
    }

    /**
     * The location error layout replaces the network one, so its retry and permission buttons are
     * bound again before the empty state is redrawn.
     */
    private fun showNoLocationView() {
        mUltimateRecyclerView?.let {
            it.setErrorView(R.layout.location_error_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
            it.findViewById<View>(R.id.id_ob_btn_reget)?.setOnClickListener(this)
            it.findViewById<View>(R.id.id_req_location_permission)?.setOnClickListener(this)
            it.updateEmptyState()
        }
    }

    /**
     * Uses request code 3, and only the granted path continues to getLocation.
     */
    fun requestLocationPermission() {
        PermissionUtils.requestPermissions(context, PermissionUtils.LOCATION_PERMISSIONS, 3, object : PermissionUtils.PermissionRequestSuccessCallBack {
            override fun onHasPermission() {
                getLocation()
            }
        })
    }

    /**
     * Ignored while hidden or while a refresh or load-more is already running; otherwise it
     * scrolls to the top and leaves fallback mode before loading.
     */
    override fun onRefresh() {
        if (this.getUserVisibleHint()) {
            if (mUltimateRecyclerView!!.isRefreshing() || mUltimateRecyclerView!!.isLoadingMore()) {
                return
            }
            mUltimateRecyclerView?.scrollToPosition(0)
            mShowRandomRooms = false
            requestRoomList(true)
        }
    }

    /**
     * isAddHeader is a companion field, so reading the argument here overwrites the value seen by
     * every instance; a missing argument defaults to true.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            mCurrentProvince = arguments.getString(INTENT_CITY)
            isAddHeader = arguments.getBoolean(IS_ADD_HEADER, true)
        }
    }

    /**
     * The root view is kept across view recreation; on reuse only a new layout manager is attached
     * and layout refreshed, so the adapter, listeners and list contents carry over.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.lbs_room_list_fragment_layout, null)
            initView(rootView, inflater)
        } else {
            mLayoutManager = NoScrollStaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL)
            mLayoutManager?.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
            mUltimateRecyclerView?.setLayoutManager(mLayoutManager)
            mUltimateRecyclerView?.refreshLayout()
        }
        setAutoTrack()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends command delivery to this fragment; until then location results keep reaching its
        // handlers.
        CommandCenter.getInstance().unregister(this)
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        // Methods are bound by name, so the strings must match the public handlers below exactly
        // or NoSuchMethodException is thrown.
        CommandMapBuilder.create(this, commandMap).add(CommandID.LOCATION_SUCCESS, "onLocationSuccess").add(CommandID.LOCATION_FAIL, "onLocationFail")
    }

    fun onLocationFail() {
        setDisplayState(1)
    }

    /**
     * Coordinates are stored as strings because the nearby request takes them as strings, and the
     * refresh then reruns requestRoomList in nearby mode.
     */
    fun onLocationSuccess(bdLocation: BDLocation) {
        mLongitude = bdLocation.longitude.toString()
        mLatitude = bdLocation.latitude.toString()
        mUltimateRecyclerView?.startRefresh()
    }

    override fun onDataChanged(issue: IssueKey?, data: Any?) {
    }

    override fun onPause() {
        super.onPause()
        mAdapter?.stopPreview()
    }

    override fun onResume() {
        super.onResume()
        if (this.getUserVisibleHint()) {
            SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.NEARBY.getValue()
        }
    }

    /**
     * super runs first so that onRefresh, which checks getUserVisibleHint, sees the new
     * visibility. A header-less instance with an empty list loads on first becoming visible, and
     * preview starts only if a load already finished.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val vcType = SensorsConfig.VideoChannelType.NEARBY
            SensorsConfig.currentVideoChannel = vcType.value
            if (!isAddHeader && mRoomList.size <= 0) {
                onRefresh()
            }
            SensorsConfig.currentVideoChannel = vcType.value
            if (mRoomList.size > 0 && mAdapaterIsLoaded) {
                mAdapter?.startPreView()
            }

        }
    }
    override fun updatePreView() {
        if (this.getUserVisibleHint()) {
            if (mRoomList.size > 0 && mAdapaterIsLoaded) {
                mAdapter?.startPreView()
            }
        }
    }

    /**
     * The last branch opens this app's system details settings so the user can grant location
     * access by hand.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.A018b001) {
            val activity = activity ?: return
            activity.finish()
        } else if (id == R.id.A018b002) {
            onClickSwitchCity()
        } else if (id == R.id.id_ob_btn_reget) {
            getLocation()
        } else if (id == R.id.id_req_location_permission) {
            val packagename = Intent()
            packagename.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            packagename.data = Uri.fromParts("package", activity?.packageName, null)
            startActivity(packagename)

        }
    }

    /**
     * Cities with an empty id are dropped before the picker opens, and a failed request shows
     * nothing.
     */
    fun onClickSwitchCity() {
        PublicAPI.getRoomCities().execute(object : RequestCallback<CityRoomResult> {
            override fun onRequestFailure(result: CityRoomResult) {}
            override fun onRequestSuccess(result: CityRoomResult) {
                val dataList = ArrayList<CityRoomResult.City>()
                for (data in result.getData()) {
                    if (!StringUtils.isEmpty(data.getId())) {
                        dataList.add(data)
                    }
                }
                showSelectCity(dataList)
            }
        })
    }

    /**
     * A picked name, including one equal to NEARBY, becomes the current area and reloads in normal
     * rather than fallback mode.
     */
    private fun showSelectCity(mData: List<CityRoomResult.City>) {
        CityUtils.getInstance().showNearbyCityPicker(activity, mData, object : CityNameInterface {
            override fun onCitySelected(cityName: String?) {
                if (!TextUtils.isEmpty(cityName)) {
                    mCurrentProvince = cityName
                    mTopTitle?.text = mCurrentProvince
                    mShowRandomRooms = false
                    requestRoomList(true)
                }
            }
        })
    }

    /**
     * Resets the home-button flag without broadcasting the change.
     */
    override fun slidingUp() {
        if (mUltimateRecyclerView != null) {
            mUltimateRecyclerView?.startRefresh()
            isRefreshState = false
        }
    }

    /**
     * Same visibility and loaded-list checks as updatePreView before preview starts.
     */
    override fun update() {
        if (this.getUserVisibleHint()) {
            if (mRoomList.size > 0 && mAdapaterIsLoaded) {
                mAdapter?.startPreView()
            }
        }
    }

    /**
     * Rebroadcasts the current flag so listeners can resync on request.
     */
    override fun updateHomeIcon() {
        DataChangeNotification.getInstance()
                .notifyDataChanged(IssueKey.ISSUE_UPDATE_HOME_BUTTON, isRefreshState)
    }


    companion object {

        private val INTENT_CITY = "intent_city"
        private val IS_ADD_HEADER = "is_add_header"
        private val NEARBY = "附近"
        /**
         * Shared by all instances; newInstance and onCreate both write it, so the last written
         * value applies to every instance.
         */
        private var isAddHeader = true
        /**
         * Exposes the argument key that newInstance uses for the header flag.
         */
        val addHeaderKey: String
            get() = IS_ADD_HEADER

        /**
         * The header flag is written to the companion field and also stored in the arguments, from
         * which onCreate reads it back.
         */
        fun newInstance(addHeader: Boolean, city: String): LBSCategoryRoomListFragment {
            isAddHeader = addHeader
            val args = Bundle()
            args.putString(INTENT_CITY, city)
            args.putBoolean(IS_ADD_HEADER, isAddHeader)
            val fragment = LBSCategoryRoomListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
