/*
 * Shows rooms in a two-column staggered grid, loaded from a location-based endpoint when
 * coordinates are known and from a general endpoint otherwise. A granted location permission
 * issues the LOCATION command, and its outcome comes back through the command map to
 * onLocationSuccess or onLocationFail. Pull-to-refresh and load-more both go through
 * requestRoomList, which tracks paging in pageBean and passes results to successCallBackAction to
 * fill NearByRoomListAdapter. After location fails or a nearby query returns nothing,
 * mShowRandomRooms sends every later request to the general endpoint. Login state switches the
 * screen between the content frame and a login prompt.
 */
package com.welnotix.android.fragment.main

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.baidu.location.BDLocation
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.config.EnterFromValue
import com.welnotix.android.cloudapi.result.RoomItemListResult
import com.welnotix.android.cloudapi.result.RoomItemsData
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.welnotix.android.widget.refresh.managers.SpacesItemDecoration
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

import java.lang.reflect.Method

/**
 * Views are found again with requireView().findViewById at each use, so every method that does
 * this needs the view to exist; only the request-failure callbacks use the nullable view.
 */
class NearByFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, UltimateRecyclerView.OnLoadMoreListener, OnDataChangeObserver {
    private lateinit var mAdapter: NearByRoomListAdapter
    val NEARBY: String = "附近"
    /**
     * Span count for the staggered grid; each item takes one span because isFullItem always
     * returns false.
     */
    private val columns = 2
    /**
     * Both coordinates stay null until the first onLocationSuccess, and requestRoomList needs both
     * before it uses the nearby endpoint.
     */
    private var mLongitude: String? = null
    private var mLatitude: String? = null
    /**
     * Nothing in this class sets this back to false, so once it is true every later refresh or
     * load-more uses the general endpoint.
     */
    private var mShowRandomRooms = false
    /**
     * Starts as NEARBY; onLocationSuccess replaces it with the stored province, which may be
     * empty.
     */
    private var mCurrentProvince = NEARBY
    /**
     * Holds the page number, page size and accumulated list shared by both endpoints.
     */
    var pageBean: PageBean<RoomListResult.Data> = PageBean<RoomListResult.Data>()


    /**
     * Request code 3 must match the code checked in onRequestPermissionsResult.
     */
    fun checkLocationPermission() {
        PermissionUtils.requestLocationPermission(context, 3)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are passed to super and otherwise ignored.
        if (requestCode == 3) {
            PermissionUtils.handlePermissionResult(context, permissions, object : PermissionUtils.PermissionCheckCallBack {
                // Permanent denial shows the tap-to-retry location bar and the settings dialog,
                // then falls back to the general list through state 1.
                override fun onPermissionDeniedForever(vararg permission: String) {
                    (requireView().findViewById<View>(R.id.layoutLocation) as LinearLayout?)?.setVisibility(View.VISIBLE)
                    PermissionUtils.showPermissionSettingDialog(context)
                    setDisplayState(1)
                }

                // Plain denial leaves the location bar visible so a tap on it calls
                // checkLocationPermission again.
                override fun onPermissionDenied(vararg permission: String) {
                    (requireView().findViewById<View>(R.id.layoutLocation) as LinearLayout?)?.setVisibility(View.VISIBLE)
                    setDisplayState(1)
                }

                override fun onHasPermission() {
                    hasPermissionAction()
                }
            })
        }
    }

    /**
     * Coordinates are not ready when this returns; they arrive later through LOCATION_SUCCESS or
     * LOCATION_FAIL.
     */
    fun hasPermissionAction() {
        CommandCenter.getInstance().execute(Command(CommandID.LOCATION, arrayOf<Class<*>>())) //获取定位
        (requireView().findViewById<View>(R.id.layoutLocation) as LinearLayout?)?.setVisibility(View.GONE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_near_by, container, false)
    }

    /**
     * Wires the list and then calls autoRefresh; at that point mLongitude is still null, so the
     * first refresh goes through requestRoomList to the general endpoint unless location has
     * already arrived.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with removeObserver in onDestroyView, so the fragment gets no login notifications
        // after its view is gone.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN, this)
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).setDefaultOnRefreshListener(this)
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.setOnLoadMoreListener(this)
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.setHasFixedSize(false)
        val staggeredGridLayoutManager: StaggeredGridLayoutManager = NoScrollStaggeredGridLayoutManager(
            columns, StaggeredGridLayoutManager.VERTICAL
        )
        // GAP_HANDLING_NONE stops the layout manager from moving items between columns, so the
        // mixed heights set by the adapter stay where they were laid out.
        staggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE)
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.setLayoutManager(
            staggeredGridLayoutManager
        )

        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.addItemDecoration(
            SpacesItemDecoration(
                DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space)),
                DisplayUtils.dpToPx(resources.getInteger(R.integer.recycle_view_margin_space))
            )
        )

        // The adapter must exist before any request completes, because successCallBackAction uses
        // mAdapter without a check.
        mAdapter = NearByRoomListAdapter(requireContext())
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).setAdapter(
            mAdapter
        )
        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.setEmptyView(
            R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_POLICY
        )


        (requireView().findViewById<View?>(R.id.layoutLocation) as LinearLayout).setOnClickListener(
            object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(v: View?) {
                    checkLocationPermission()
                    SensorsDataAutoTrackHelper.trackViewOnClick(v)
                }
            },
        )


        // Sets the visibility of the content and login frames before the first load so the right
        // frame shows from the start.
        showLoginView()
        (requireView().findViewById<View>(R.id.tvLogin) as TextView).setOnClickListener(LoginClickListener)

        (requireView().findViewById<View>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).autoRefresh()
    }


    /**
     * Each call of this BaseFragment hook asks for location permission again.
     */
    override fun loadData() {
        super.loadData()
        checkLocationPermission()
    }

    override fun onRefresh() {
        requestRoomList(true)
    }

    /**
     * Both counts are ignored; which page loads next depends only on pageBean.
     */
    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        requestRoomList(false)
    }

    /**
     * Sends the stored coordinate strings with the current page and page size.
     */
    private fun requestNearbyRooms(isRefresh: Boolean) {
        PublicAPI.getNearbyRooms(mLongitude, mLatitude, pageBean.page, pageBean.pageSize)
            .execute(object : RequestCallback<RoomItemListResult?> {
                override fun onRequestSuccess(result: RoomItemListResult?) {
                    if (null != result) {
                        successCallBackAction(isRefresh, result.dataList)
                    }
                }

                // Stops the refresh indicator and dismisses the progress dialog; the load-more
                // footer is not finished here.
                override fun onRequestFailure(result: RoomItemListResult?) {
                    (view?.findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.stopRefresh()
                    PromptUtils.dismissProgressDialog()
                }
            })
    }

    /**
     * Shared by both endpoints; isRefresh picks between replacing the adapter contents and
     * appending one page.
     */
    fun successCallBackAction(isRefresh: Boolean, list: List<RoomListResult.Data>) {
        // pageBean is updated first so that on refresh the adapter receives the whole accumulated
        // list, not just this page.
        pageBean.addData(isRefresh, list)
        if (isRefresh) {
            mAdapter.setData(pageBean.dataList)
        } else {
            mAdapter.appendData(list)
        }

        // The response may arrive after the view is destroyed; returning here avoids requireView
        // throwing, while the dialog is still dismissed.
        if (view == null) {
            PromptUtils.dismissProgressDialog()
            return
        }
        (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.finishLoading()
        (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.stopRefresh()


        // Skipped in general-list mode, because setDisplayState(2) would call autoRefresh again
        // and an empty general list would refresh without end.
        if (!mShowRandomRooms) {

            // With an empty nearby result, state 2 switches to the general list and refreshes;
            // state 3 only stops the refresh indicator.
            if (pageBean.dataList.size == 0) {
                setDisplayState(2)
            } else {
                setDisplayState(3)
            }
        }

        PromptUtils.dismissProgressDialog()
    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The event fires every time the fragment becomes visible, not just the first time.
            SensorsAutoTrackUtils.getInstance().trackEvent("A012b027")
        }
    }

    /**
     * A refresh first resets load-more on the list view, which requires the view to exist.
     */
    private fun requestRoomList(isRefresh: Boolean) {
        if (isRefresh) {
            (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).resetLoadMore()
        }
        // The refresh flag is set in pageBean before either request goes out.
        pageBean.setRefresh(isRefresh)
        // All three conditions must hold for the nearby endpoint; for example, with
        // mShowRandomRooms false and only mLatitude set, the general endpoint is used.
        if (!mShowRandomRooms && mLongitude != null && mLatitude != null) {
            requestNearbyRooms(isRefresh)
            return
        }
        // This request sends no page or coordinates.
        PublicAPI.getNearRooms().execute(object : RequestCallback<RoomItemsData?> {
            override fun onRequestSuccess(result: RoomItemsData?) {
                if (null != result) {
                    // The items are wrapped in a RoomListResult so the same object can go to the
                    // adapter path and to the two status helpers.
                    val roomListResult = RoomListResult()
                    roomListResult.dataList = result.items
                    successCallBackAction(isRefresh, roomListResult.dataList)
                    ShowUtils.updateRecentlyViewStatus(roomListResult)
                    FollowedStarUtils.syncLiveStatus(roomListResult)
                }
            }

            override fun onRequestFailure(result: RoomItemsData?) {
                (view?.findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.stopRefresh()
                PromptUtils.dismissProgressDialog()
            }
        })
    }

    /**
     * Mapped to LOCATION_SUCCESS in onLoadCommandMap and called through that map.
     */
    fun onLocationSuccess(bdLocation: BDLocation) {
        (requireView().findViewById<View?>(R.id.tvCity) as TextView).setVisibility(View.VISIBLE)
        // Coordinates are kept as strings in the form getNearbyRooms receives them.
        mLongitude = bdLocation.getLongitude().toString()
        mLatitude = bdLocation.getLatitude().toString()
        // The label comes from stored values, not from the BDLocation itself.
        mCurrentProvince = SecretFileUtil.getInstance().getString("last_province", "")
        val city = SecretFileUtil.getInstance().getString("last_city", "")
        // The city wins over the province; if both are empty, tvCity is hidden.
        if (city.length > 0) {
            (requireView().findViewById<View?>(R.id.tvCity) as TextView).setText(city)
        } else if (mCurrentProvince.length > 0) {
            (requireView().findViewById<View?>(R.id.tvCity) as TextView).setText(mCurrentProvince)
        } else {
            (requireView().findViewById<View?>(R.id.tvCity) as TextView).setVisibility(View.GONE)
        }
        (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.refreshDelayed(100)
    }

    /**
     * Mapped to LOCATION_FAIL; state 1 switches to the general list and starts a refresh.
     */
    fun onLocationFail() {
        setDisplayState(1)
        (requireView().findViewById<View?>(R.id.tvCity) as TextView).setVisibility(View.GONE)
    }

    /**
     * Called through the command map for LOGIN_FINISHED, as onLogout is for LOGOUT; both only
     * update the two frames.
     */
    fun onLoginFinish() {
        showLoginView()
    }

    fun onLogout() {
        showLoginView()
    }

    // 1: location unavailable, 2: no rooms returned, 3: rooms loaded
    private fun setDisplayState(showType: Int) {
        (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView?)?.stopRefresh()
        // Every call stops the refresh indicator first. States 1 and 2 turn on general-list mode
        // and refresh again. Any other value, such as 3, changes nothing more.
        if (showType == 1) {
            mShowRandomRooms = true
            (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).autoRefresh()
        } else if (showType == 2) {
            mShowRandomRooms = true
            (requireView().findViewById<View?>(R.id.mUltimateRecyclerView) as UltimateRecyclerView).autoRefresh()
        }
    }

    /**
     * Maps command IDs to methods by name, so the strings must match the names of the handler
     * methods.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID?, Method?>?) {
        super.onLoadCommandMap(commandMap)
        CommandMapBuilder.create(this, commandMap).add(CommandID.LOCATION_SUCCESS, "onLocationSuccess")
            .add(CommandID.LOCATION_FAIL, "onLocationFail").add(CommandID.LOGIN_FINISHED, "onLoginFinish")
            .add(CommandID.LOGOUT, "onLogout")
    }

    /**
     * Only the login-finished notification is handled; any other key, or null, is ignored.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        when (key) {
            IssueKey.ISSUE_LOGIN_FINISH_TO_MAIN -> {
                showLoginView()
            }

            else -> {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Reads the login state at each call, so it is called again after every login or logout event.
     */
    fun showLoginView() {
        if (UserUtils.isLoggedIn()) {
            (requireView().findViewById<View?>(R.id.frameContent) as ConstraintLayout).setVisibility(View.VISIBLE)
            (requireView().findViewById<View?>(R.id.frameNoLogin) as ConstraintLayout).setVisibility(View.GONE)
        } else {
            (requireView().findViewById<View?>(R.id.frameContent) as ConstraintLayout).setVisibility(View.GONE)
            (requireView().findViewById<View?>(R.id.frameNoLogin) as ConstraintLayout).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Keeps its own item list and gives each item an image height that makes the two-column grid
     * staggered.
     */
    class NearByRoomListAdapter(context: Context) : BaseRecyclerViewAdapter() {
        override fun isFullItem(type: Int): Boolean {
            return false
        }

        /**
         * All rows use one view type and one layout.
         */
        override fun onExtendCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_lbs_staggered, parent, false)
            viewHolder = LBSViewholder(view)

            return viewHolder
        }

        /**
         * Height, live badge and click behaviour are all set again on every bind, so a recycled
         * holder shows nothing left over from its last item.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val viewholder = holder as LBSViewholder
            val data = items[position]
            if (data != null) {
                // 房间号
                val id = data.id
                // Nicknames are cut to 7 by StringUtils.truncate before display.
                viewholder.itemView.findViewById<TextView>(R.id.tvNickName).setText(StringUtils.truncate(data.nickName, 7))
                ImageUtils.loadUrlWithMaxSize(viewholder.itemView.findViewById<RoundImageView>(R.id.rivHead), data.appCoverUrl, R.drawable.default_room_user)

                // The cover height comes from the height setData or appendData stored on the item,
                // which gives the staggered layout.
                var params = viewholder.itemView.findViewById<RoundImageView>(R.id.rivHead).getLayoutParams()
                params.height = data.height
                viewholder.itemView.findViewById<RoundImageView>(R.id.rivHead).setLayoutParams(params)

                // `or` on Booleans evaluates both sides; the badge shows when either flag is true.
                if (data.isLive or data.isShowing) {
                    viewholder.itemView.findViewById<FrameLayout>(R.id.frameLive).setVisibility(View.VISIBLE)
                    // The asset is decoded again on every bind of a live item; on error the
                    // animation view stays as it was.
                    svgaParser.decodeFromAssets(
                        "svga/live_white.svga",
                        object : SVGAParser.ParseCompletion {
                            override fun onError() {
                            }

                            override fun onComplete(videoItem: SVGAVideoEntity) {
                                viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.VISIBLE
                                val drawable = SVGADrawable(videoItem)
                                viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).setImageDrawable(drawable)
                                viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).setLoops(0)
                                viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).startAnimation()
                            }

                        })

                } else {
                    viewholder.itemView.findViewById<FrameLayout>(R.id.frameLive).setVisibility(View.GONE)
                }

                // The listener captures position and id at bind time.
                viewholder.itemView.setOnClickListener(object : View.OnClickListener {
                    @SensorsDataInstrumented
                    override fun onClick(v: View?) {
                        // The position is padded with the "000" pattern and appended to the event
                        // name.
                        var loc = StringUtils.formatNumber("000", position)
                        SensorsAutoTrackUtils.getInstance().trackEvent(null, "A018t01l" + loc, id)
                        SensorsConfig.currentVideoChannel = SensorsConfig.VideoChannelType.NEARBY.value
                        // The adapter's full item list is passed along with the clicked room.
                        LiveUtils.updateHotRoomList(data.isLive, id, items)
                        val extraInfo = StarRoomInfo.RoomExtraInfo()
                        val city = SecretFileUtil.getInstance().getString("last_city", "")
                        // enter_from joins the nearby-page value and the stored city with "/"; an
                        // empty city leaves a trailing "/".
                        extraInfo.setEnter_from(EnterFromValue.nearPage + "/" + city)
                        ShowUtils.enterRoomByIdWithExtra(
                            id,
                            viewholder.itemView.context, extraInfo
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                })
            }
        }

        /**
         * Filled only through setData and appendData.
         */
        private val items: MutableList<RoomListResult.Data> = ArrayList<RoomListResult.Data>()
        /**
         * The two candidate cover heights, 240dp and 180dp, converted to pixels.
         */
        private var heights: MutableList<Int> = mutableListOf(DisplayUtils.dpToPx(240), DisplayUtils.dpToPx(180))
        /**
         * Assigned in the init block from the constructor's context.
         */
        private var svgaParser: SVGAParser
        override fun getAdapterItemCount(): Int {
            return items.size
        }

        /**
         * Replaces all items. For four items the heights are 240dp, 180dp, then a random pick of
         * the two for each of the third and fourth, so the two columns start unevenly.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun setData(list: List<RoomListResult.Data>) {
            items.clear()
            items.addAll(list)
            var i = 0
            for (dataBean in items) {
                if (i == 0) {
                    dataBean.height = heights.get(0)
                } else if (i == 1) {
                    dataBean.height = heights.get(1)
                } else {
                    dataBean.height = heights.random()
                }

                i++
            }
            notifyDataSetChanged()
        }

        /**
         * Heights are picked at random for every appended item, with no fixed first two.
         */
        fun appendData(list: List<RoomListResult.Data>) {
            // The insertion start is the size before adding; for example, with 10 items and 6 new
            // ones, rows 10 to 15 are announced.
            val index = items.size
            for (dataBean in list) {
                dataBean.height = heights.random()
            }
            items.addAll(list)
            notifyItemRangeInserted(index, list.size)
        }

        init {
            svgaParser = SVGAParser(context)
        }

        /**
         * Decodes the live animation and starts it on every attach, whether the item is live or
         * not; onViewDetachedFromWindow stops it again.
         */
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
            super.onViewAttachedToWindow(holder)
            val viewholder = holder as LBSViewholder
            svgaParser.decodeFromAssets(
                "svga/live_white.svga",
                object : SVGAParser.ParseCompletion {
                    override fun onError() {
                    }

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).visibility = View.VISIBLE
                        val drawable = SVGADrawable(videoItem)
                        viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).setImageDrawable(drawable)
                        viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).setLoops(0)
                        viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).startAnimation()
                    }

                })
        }

        /**
         * Stops the animation when the row leaves the window, so off-screen rows do not keep
         * animating.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            val viewholder = holder as LBSViewholder
            viewholder.itemView.findViewById<SVGAImageView>(R.id.sivLive).stopAnimation(false)
        }

        /**
         * Holds only the item view; child views are looked up with findViewById each time they are
         * used.
         */
        inner class LBSViewholder(itemView: View) : RecyclerView.ViewHolder(
            itemView
        )
    }
}
