/*
 * Shows one tab of a paged list of users and live rooms, chosen by the PPFRIENDTYPE in the
 * fragment arguments, and handles taps, greetings and paging on it. Every load goes through
 * loadNewData, guarded by the refreshing flag: it fetches a page with requestRecommend, merges in
 * rooms from requestTop8 for the first recommend page, and passes the result to setData, or to
 * setErrorView when the page request fails. currentPage is shared by all of these and decides
 * whether a result replaces or extends the adapter list. The first recommend page is also cached
 * to a file and shown from it while the list is empty. Follow changes, tab switches and refreshed
 * user ids reach the list through DataChangeNotification and the activity's view model.
 */
package com.elvedor.android.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PlazaData
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.cloudapi.result.HeatRoomData
import com.welnotix.android.cloudapi.result.StarRoomInfo
import com.welnotix.android.component.plaza.RecyclerViewComponent
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PermissionUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.utils.DialogQueueManager
import com.welnotix.android.utils.ShowUtils
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPNewUserAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.base.hasPermission
import com.elvedor.android.bean.PPAnchorTagsInfo
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.bean.PPFRIENDTYPE
import com.elvedor.android.bean.PPPickStarItemInfo
import com.elvedor.android.bean.PPRecommendRequest
import com.elvedor.android.bean.PickStarInfo
import com.elvedor.android.bean.PickStarListInfo
import com.elvedor.android.dialog.PPPermissionDialog
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPRoomListMoreView
import com.elvedor.android.widget.PPFindItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R
import com.zallevan.android.utils.toPickStarInfos

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Serves as the adapter's load-more listener, the pull-to-refresh listener of mSmartAnchor and a
 * DataChangeNotification observer; onInitRv and registerMessage register it, and onDestroy removes
 * the observer.
 */
class PPUserItemFragment : LocalFragment(), OnLoadMoreListener,
    OnRefreshListener, OnDataChangeObserver {

    companion object {
        private const val TYPE_TAG = "TYPE_TAG"
        private const val POSITION_KEY = "POSITION_KEY"
        private const val LIST_ITEM_UI_TYPE = "LIST_ITEM_UI_TYPE"
        const val LIST_ITEM_UI_TYPE_ONE = 1
        const val LIST_ITEM_UI_TYPE_TWO = 2

        private const val RECOMMEND_LIST_CACHE = "RECOMMEND_LIST_CACHE"

        @JvmStatic
        fun newInstance(type: PPFRIENDTYPE, position: Int, itemType: Int): PPUserItemFragment {
            return createInstance(type, position, itemType)
        }

        /**
         *
         * @param type PPFRIENDTYPE
         * @param position 当前页面position
         * @param itemType Int
         * @return PPUserItemFragment
         */
        @JvmStatic
        fun createInstance(type: PPFRIENDTYPE, position: Int, itemType: Int): PPUserItemFragment {
            // The three values go into the arguments bundle and are read back by the lazy type,
            // position and listItemUiType properties, which fall back to RECOMMEND, 0 and
            // LIST_ITEM_UI_TYPE_ONE when missing.
            val fragment = PPUserItemFragment()
            val bundle = Bundle()
            bundle.putSerializable(TYPE_TAG, type)
            bundle.putInt(POSITION_KEY, position)
            bundle.putInt(LIST_ITEM_UI_TYPE, itemType)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set and cleared by the img_anim listener in onInitRv; while true, taps on the chat and
     * avatar views of a row are ignored.
     */
    var isAnimPlaying = false
    private val type: PPFRIENDTYPE by lazy {
        arguments?.getSerializable(TYPE_TAG) as? PPFRIENDTYPE ?: PPFRIENDTYPE.RECOMMEND
    }
    private val position: Int by lazy {
        arguments?.getInt(POSITION_KEY, 0) ?: 0
    }
    var currentPosition = 0
   private val listItemUiType:Int by lazy{
       arguments?.getInt(LIST_ITEM_UI_TYPE, LIST_ITEM_UI_TYPE_ONE) ?: LIST_ITEM_UI_TYPE_ONE
   }

    /**
     * identityHashCode gives each instance its own tag, so onDestroy cancels only the requests
     * this fragment tagged.
     */
    private val TAG = "PPUserFragment@" + System.identityHashCode(this)
    /**
     * Scoped to the activity, so every fragment of that activity shares the same refreshUserIds
     * data.
     */
    private val model: RefreshMMCircleViewModel by lazy {
        ViewModelProvider(requireActivity())[RefreshMMCircleViewModel::class.java]
    }

    private val loadMoreModule: BaseLoadMoreModule by lazy {
        mAdapter.loadMoreModule
    }

    override fun getLayoutId() = R.layout.pp_fragment_anchor

    /**
     * One request object is reused for every page; requestRecommend overwrites all of its fields
     * before each call.
     */
    private val recommend = PPRecommendRequest()
    /**
     * Ids returned by the last recommend response that carried any; they are sent back with every
     * page after the first and reset on page 1.
     */
    private var recommendIds: List<String>? = null
    /**
     * One-based page number; set to 1 before each full reload, raised by onLoadMore and stepped
     * back by setErrorView when a later page fails.
     */
    private var currentPage = 1
    /**
     * Either fine or coarse location is enough to load; if both are refused, the settings dialog
     * is shown instead.
     */
    private val locationPermission = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        if (hasPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            currentPage = 1
            loadNewData()
        } else {
            showRequestLocation()
        }
    }

    /**
     * Whatever the settings screen returns, the list reloads from page 1 so a permission granted
     * there is picked up.
     */
    private val launchStartActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        currentPage = 1
        loadNewData()
    }
    var mPayLiveDialog: PPUnifyPayDialog? = null

    /**
     * True from the start of loadNewData until the page is shown or the page request fails;
     * onDestroyView resets it because a cancelled load never clears it.
     */
    private var refreshing = false
    private val mAdapter by lazy {
        PPNewUserAdapter(type, listItemUiType)
    }

    /**
     * Holds every load coroutine; only its children are cancelled in onDestroyView, so the scope
     * keeps working for a recreated view.
     */
    private val loadScope = MainScope()

    override fun onInitFastData() {
        Log.i(TAG, "TT_onInitFastData: ${System.currentTimeMillis()}")
        onInitRv()
        registerMessage()
        onInitViewModel()

        //根据需要延迟加载，此处提前加载
        if (type == PPFRIENDTYPE.RECOMMEND) {
            // The recommend tab starts loading here, and onInitLazyData skips that type so it does
            // not load twice.
            currentPage = 1
            loadNewData()
        }
        Log.i(TAG, "TT_onInitFastEnd:${System.currentTimeMillis()}")
    }


    override fun onInitLazyData() {
        Log.i(TAG, "TT_initLazyStart:${System.currentTimeMillis()}")
        // The nearby tab goes through the location check first; every other type except RECOMMEND
        // loads page 1 directly.
        if (PPFRIENDTYPE.SAME_CITY.index == type.index) { //附近
            requestLocation()
        } else if (type != PPFRIENDTYPE.RECOMMEND) {
            currentPage = 1
            loadNewData()
        }

        Log.i(TAG, "TT_initLazyEnd:${System.currentTimeMillis()}")
    }

    private fun requestLocation() {
        if (hasPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
            currentPage = 1
            loadNewData()
        } else {
            // The stored value is the day the system prompt was last launched; on a matching day
            // the app's own dialog is shown instead of prompting again.
            val requestLocation = Preferences.getString("PP_REQUEST_LOCATION", "")
            if (requestLocation == TimeUtils.getTodayString()) { //是否请求过
                showRequestLocation()
                return;
            }
            locationPermission.launch(PermissionUtils.LOCATION_PERMISSIONS)
            val editor = Preferences.getEditor()
            editor.putString("PP_REQUEST_LOCATION", TimeUtils.getTodayString())
            return
        }
    }

    private fun onInitRv() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)?.setOnRefreshListener(this)

        requireView().findViewById<RecyclerView>(R.id.mRVAnchor).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor).setHasFixedSize(true)
        // 分割线只创建，未添加到列表
        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.pp_friends_divider)?.let {
            itemDecoration.setDrawable(it)
        }
        val padding = DisplayUtil.dip2px(requireContext(), 12f)
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor).addItemDecoration(PPFindItemDecoration(padding.toInt(), 0))
        // Loading more starts automatically on scrolling to the end, but not while the items do
        // not fill the screen; the custom view shows the end-of-list text.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this)
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        loadMoreModule.loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")
        mAdapter.addChildClickViewIds(R.id.mIVToChat, R.id.mIVFaceUrl)
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor)?.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Live entries open the live room directly; any other entry is reported and opens
                // the profile pager with the ids of the whole list and the tapped position.
                val list = adapter.data as MutableList<PickStarInfo>
                val el = list[position]
                if (el.listType == PickStarInfo.PICK_LIVE) {
                    val starInfo = StarRoomInfo(true, el.id, el.id, el.pic, el.pic, el.nickname, 0, 0, "", 0, 0, 0, 0, 0, null, el.extension_type)
                    ShowUtils.startLiveActivity(context,starInfo, BroadCastRoomActivity::class.java)
                } else {
                    onItemClickReportSensData(position, el)
                    // The last argument is true when the first item of the list has listType 1,
                    // whatever the tapped item is.
                    val currentId = list[0].listType
                    val userIdList = list.map { it.id.toString() }
                    PPUIManager.openPersonInfo(userIdList as ArrayList<String>, requireContext(), 0, position, currentId == 1)
                }
            }
        })

        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val el = adapter.data[position] as PickStarInfo
                when (view.id) {
                    R.id.mIVToChat, R.id.mIVFaceUrl -> {
                        // A greeting animation is running, so a second request from a quick tap is
                        // not sent.
                        if (isAnimPlaying) {
                            return
                        }
                        //已chat_up
                        if (el.chat_up == true) {
                            RongIM.getInstance().startConversation(
                                context,
                                Conversation.ConversationType.PRIVATE,
                                el.id.toString(),
                                el.nickname
                            )
                        } else {
                            chatUpToAnchor(el, position, view)
                        }
                    }
                }

            }
        })
        // img_anim is looked up as both LottieAnimationView and ImageView, which works since the
        // former extends ImageView; ending or cancelling hides it and reopens taps.
        requireView().findViewById<LottieAnimationView>(R.id.img_anim).addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                isAnimPlaying = true
            }

            override fun onAnimationEnd(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.img_anim)?.visibility = View.GONE
                isAnimPlaying = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                requireView().findViewById<ImageView>(R.id.img_anim)?.visibility = View.GONE
                isAnimPlaying = false
            }

            override fun onAnimationRepeat(animation: Animator?) {

            }
        })
    }

    val currentTag = PPAnchorTagsInfo("全部", true, 0)
    private fun onInitTags(data:List<PPAnchorTagsInfo>){}

    /**
     * Only rows of view type 1 carry the mIVStatus animation; the assets are set the first time
     * and playback is posted so it starts after the row is laid out.
     */
    private fun onChildViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.itemViewType == 1) {
            //主播ITEM 项 判断播放状态

            val view = holder.itemView?.findViewById<LottieAnimationView>(R.id.mIVStatus)
            if (view != null) {
                if (!view.isAnimating()) {
                    if (view.imageAssetsFolder == null) {
                        view.setImageAssetsFolder("pp_friends/images")
                        view.setAnimation("pp_friends/pp_friends_live.json")
                    }
                    view?.post {
                        view?.playAnimation()
                    }
                }
            }
        }
    }

    /**
     * Stops the status animation of rows leaving the window so detached rows do not keep playing.
     */
    private fun onChildViewDetachedFromWindow(holder: RecyclerView.ViewHolder){
        if (holder.itemViewType == 1) {
            //主播ITEM 项 判断播放状态
            val view = holder.itemView.findViewById<LottieAnimationView>(R.id.mIVStatus)
            if (view != null) {
                if (view.isAnimating()) {
                    view.cancelAnimation()
                }
            }
        }
    }

    private fun getHintText(): String {
        return when (type) {
            PPFRIENDTYPE.RECOMMEND -> {
                "暂时还没有主播可以推荐哦"
            } PPFRIENDTYPE.SAME_CITY -> {
                "附近暂时还没有主播可以聊天哦"
            } PPFRIENDTYPE.NEW_PICK_STAR -> {
                "暂时还没有新人可以推荐哦"
            } else -> {
                "你还没有和人聊过哦"
            }
        }
    }

    private fun createEmptyView(img: Int, text: String) : View {
        val view = View.inflate(requireContext(), R.layout.pp_user_friends_empty, null)
        view.findViewById<ImageView>(R.id.mIVIcon).setImageResource(img)
        view.findViewById<TextView>(R.id.mTVHint).text = text
        return view
    }

    /**
     * item点击上报事件,从0开始
     */
    private fun onItemClickReportSensData(position: Int, el: PickStarInfo) {
        // Events use the 1-based position formatted with "000": the first row, position 0, is
        // reported as 1.
        val p = StringUtils.formatNumber("000", position + 1)
        when (type) {
            PPFRIENDTYPE.RECOMMEND -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t01l+$p", el.id)
            } PPFRIENDTYPE.SAME_CITY -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t02l+$p", el.id)
            } PPFRIENDTYPE.CHATED -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t03l+$p", el.id)
            } PPFRIENDTYPE.NEW_PICK_STAR -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t14l+$p", el.id)
            }
            else -> {}
        }
    }

    /**
     * 主播上报chat_up的神策数据
     * 从0开始计数
     */
    private fun onChatUpToAnchorReportSensData(position: Int, el: PickStarInfo) {
        // CHATED has no greeting event here, unlike the item click report; other types send
        // nothing.
        val p = StringUtils.formatNumber("000", position + 1)
        when (type) {
            PPFRIENDTYPE.RECOMMEND -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t06l+$p", el.id)
            } PPFRIENDTYPE.SAME_CITY -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t07l+$p", el.id)
            } PPFRIENDTYPE.NEW_PICK_STAR -> {
                SensorsAutoTrackUtils.getInstance().trackEvent(null, "Af001t15l+$p", el.id)
            }
            else -> {}
        }
    }

    private fun chatUpToAnchor(el: PickStarInfo, position: Int, view: View) {
        // The event is reported before the request, so it is sent even when the greeting fails.
        onChatUpToAnchorReportSensData(position, el)
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .chatUp(el.id.toString())
            .setTag(TAG)
            .setClass(PPChatUpResult::class.java)
            .enqueue(object : RequestCallback<PPChatUpResult> {
                override fun onRequestFailure(result: PPChatUpResult?) {
                    // Code 100004 opens the top-up tip; any other failure shows the server
                    // message, or a generic text when there is none.
                    if (result?.code == 100004) {
                        showPayTip()
                    } else {
                        PromptUtils.showToast(result?.serverMsg ?: "网络请求错误")
                    }
                }

                override fun onRequestSuccess(result: PPChatUpResult?) {
                    // The gift name only chooses the full-screen animation; a null or unknown name
                    // plays the love_paper one.
                    val giftName = result?.data?.gift_name
                    //触发Lottie动画
                    showUserSayHelloAnim(giftName)
                    // Only a Lottie view plays the strike animation; for any other clicked view
                    // the row is not marked as greeted.
                    if (view is LottieAnimationView) {
                        view.setImageResource(0)
                        view.setImageAssetsFolder("pp_home_strike/images")
                        view.setAnimation("pp_home_strike/pp_home_strike.json")
                        view.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // The listener removes itself so later plays of the same recycled
                                // view do not mark the item again; chat_up and the row refresh
                                // then switch the next tap to a chat.
                                view.removeAnimatorListener(this)
                                el.chat_up = true
                                mAdapter.notifyItemChanged(position)
                            }
                        })
                        view.playAnimation()
                    }
                }
            })
    }

    private fun showUserSayHelloAnim(giftName: String?) {
        // Cancelling first lets any cancel callback hide the view before it is made visible again,
        // not after.
        requireView().findViewById<LottieAnimationView>(R.id.img_anim).cancelAnimation()
        requireView().findViewById<ImageView>(R.id.img_anim).visibility = View.VISIBLE
        var animStr = "love_paper"
        // Each name maps to an asset folder holding images and data.json; "情书" and any unmatched
        // name both use love_paper.
        when (giftName) {
            "蓝色妖姬" -> {
                animStr = "flower"
            }"千纸鹤" -> {
            animStr = "crane"
            }"情书" -> {
            animStr = "love_paper"
            }"幸运星" -> {
            animStr = "star"

            }
        }
        requireView().findViewById<LottieAnimationView>(R.id.img_anim).setImageAssetsFolder("$animStr/images")
        requireView().findViewById<LottieAnimationView>(R.id.img_anim).setAnimation("$animStr/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.img_anim).playAnimation()
    }

    override fun onLoadMore() {
        // currentPage advances before loading. setData and setErrorView read it to decide between
        // appending and replacing, so it stays while a load runs (a first page's setList then
        // allows loading more again).
        if (refreshing) return
        currentPage++
        loadNewData()
    }

    /**
     * Pull-to-refresh always restarts from page 1; the call is dropped if a load is already
     * running.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        loadNewData()
    }

    override fun onStop() {
        super.onStop()
        // Stops the full-screen animation when the fragment stops; the cancel callback also hides
        // it and clears isAnimPlaying.
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)?.cancelAnimation()
    }

    /**
     * Resumes with the page on success and with null on failure, after setErrorView has run and
     * refreshing has been cleared; on success refreshing stays set for loadNewData to clear.
     */
    private suspend fun requestRecommend() = suspendCancellableCoroutine<PickStarListInfo?> { coroutine ->
        recommend.page_num = currentPage
        recommend.labels = null
        // Pages hold up to 30 items, while setData ends paging below 20; a page of 25 items still
        // allows another load.
        recommend.page_size = 30
        recommend.type = type.name
        // Page 1 drops the stored ids and sends none; later pages send whatever the last response
        // supplied.
        recommend.recommend_ids = if (currentPage == 1) {
            recommendIds = null
            recommendIds
        } else {
            recommendIds
        }
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getPickStarPage(recommend)
            .setTag(TAG)
            .setClass(PickStarListInfo::class.java)
            .enqueue(object : RequestCallback<PickStarListInfo> {
                override fun onRequestFailure(result: PickStarListInfo?) {
                    // Cancelled by onDestroyView, so the callback neither touches the old view nor
                    // resumes the coroutine.
                    if (coroutine.isCancelled) return
                    setErrorView(result)
                    refreshing = false
                    coroutine.resumeWith(Result.success(null))
                }

                override fun onRequestSuccess(result: PickStarListInfo?) {
                    if (coroutine.isCancelled) return

                    val recommendIdsResult = result?.data?.recommend_ids
                    // A response without ids keeps the earlier ones for the next page.
                    if (recommendIdsResult != null) {
                        recommendIds = recommendIdsResult
                    }
                    coroutine.resumeWith(Result.success(result))
                }
            })
    }

    /**
     * Chains two requests: the plaza recommendation list, then heat rooms 1 to 100, resuming with
     * plaza rooms followed by heat rooms, or with null when the heat room request fails.
     */
    private suspend fun requestTop8() = suspendCancellableCoroutine<PickStarListInfo?> { conti1 ->
        var plazaData:PlazaData? = null
        RetrofitManager.getApiService(APIConfig.getCryoliteApiBase(), ApiHostService::class.java)
            .xglOldUserRecom()
            .setTag(TAG)
            .setClass(PlazaData::class.java)
            .enqueue(object : NetCallBack<PlazaData>() {
                override fun onRequestFailure(result: PlazaData?) {
                    plazaData = result
                }

                override fun onRequestSuccess(result: PlazaData?) {
                    plazaData = result
                }

                // onComplete follows either plaza callback, so the heat room request runs even
                // when the plaza request failed and plazaData stays as that failure gave it.
                override fun onComplete() {
                    super.onComplete()
                    if (conti1.isCancelled) return
                    RecyclerViewComponent.getInstance().requestHeatRooms(1, 100, "")
                        .execute(object : RequestCallback<HeatRoomData> {
                            override fun onRequestFailure(result: HeatRoomData) {
                                if (conti1.isCancelled) return

                                conti1.resumeWith(Result.success(null))
                            }

                            override fun onRequestSuccess(dataResult: HeatRoomData) {
                                val pickStarListInfo = PickStarListInfo()
                                pickStarListInfo.data = PPPickStarItemInfo()
                                val recommend = plazaData?.recommandRoomList
                                // With no plaza data the merged list holds only the heat rooms
                                // converted by toPickStarInfos.
                                val recommendList = recommend.toPickStarInfos().toMutableList()
                                val resultList = dataResult.items.items.toPickStarInfos()
                                recommendList.addAll(resultList)
                                pickStarListInfo.data?.items = recommendList
                                conti1.resumeWith(Result.success(pickStarListInfo))
                            }
                        })
                }
            })
    }

    private fun loadNewData() {
        // Only one load runs at a time. The flag is cleared once the page is shown (or in a failed
        // page request's callback), so a load asked for in the meantime is dropped, not queued.
        if (refreshing) {
            return
        }
        refreshing = true
        loadScope.launch {
            Log.i(TAG, "TT_loadNew:${System.currentTimeMillis()}")
            //加入本地数据
            if (type == PPFRIENDTYPE.RECOMMEND) {
                // The cached first page is shown only while the list is empty, before any network
                // result; it is replaced when page 1 arrives.
                if (mAdapter.data == null || mAdapter.data.isEmpty()) {
                    val loadFile = getRecommendData()
                    Log.i(TAG, "TT_loadNewData: loadFile:${System.currentTimeMillis()}，c:${loadFile == null}")
                    if (loadFile != null) {
                        setData(loadFile)
                    }
                }
            }
            // the recommendation page the stand-in answers; a failed request ends the load here, as
            // setErrorView has already shown it (and stepped a later page back)
            val responseData = requestRecommend() ?: return@launch
            //加入网络数据
            if (type == PPFRIENDTYPE.RECOMMEND && currentPage == 1) {
                // Only the first recommend page mixes in these rooms; later pages and other tabs
                // use the page as returned.
                val responseTop8 = requestTop8()
                val list = responseTop8?.data?.items
                 val rl = ArrayList<PickStarInfo>()
                // In this channel the page items are replaced completely by the top rooms, so a
                // failed top request leaves the page empty.
                if (PropertiesUtils.isKuaiShouChannel()) {
                    if (list != null) {
                        rl.addAll(list)
                    }
                    responseData?.data?.items?.clear()
                    responseData?.data?.items?.addAll(rl)
                } else {
                    var i = 0
                    val itemList = responseData?.data?.items
                    if (itemList != null) {
                        // Before each element at index 0, 3, 6, … one top item is inserted while
                        // any remain; the top items left then follow the list (each user shows
                        // once). Top [T0, T1, T2] with items [a, b, c, d] gives T0, a, b, c, T1,
                        // d, T2.
                        //二级内容展示规则
                        itemList.forEachIndexed { index, a ->
                            if (index % 3 == 0) {
                                if (list != null && i < list.size) {
                                    rl.add(list[i])
                                    i++
                                }
                            }
                            rl.add(a)
                        }
                        list?.drop(i)?.let { rl.addAll(it) }
                    }
                    // When the page had no item list, this still sets an empty list of the top
                    // items' slots, so the page shows empty.
                    responseData?.data?.items = rl
                }
            }
            Log.i(TAG, "TT_loadNewData: loadNet:${System.currentTimeMillis()}")
            setData(responseData)
            // Cleared only after setData, so a load-more triggered by setList during the update is
            // still dropped.
            refreshing = false
            // The merged first page is what gets cached, so the next start shows it before the
            // network answers.
            if (type == PPFRIENDTYPE.RECOMMEND && currentPage == 1 && responseData != null) {
                saveRecommendData(responseData)
            }
        }
    }

    /**
     * Cache writes and reads run on the IO dispatcher; getRecommendData gives null when no page
     * was saved.
     */
    private suspend fun saveRecommendData(result: PickStarListInfo) {
        withContext(Dispatchers.IO) {
            Cache.saveObjectFile(RECOMMEND_LIST_CACHE, result)
        }
    }

    private suspend fun getRecommendData(): PickStarListInfo? = withContext(Dispatchers.IO) {
        Cache.loadObjectFile(RECOMMEND_LIST_CACHE, null) as PickStarListInfo?
    }

    /**
     * Ends the pull-to-refresh indicator on every result, whether the page replaces or extends the
     * list.
     */
    private fun setData(result: PickStarListInfo?) {
        Log.i(TAG, "TT_setData:${System.currentTimeMillis()}")
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)?.finishRefresh()
        val list = result?.data?.items

        // Page 1 replaces the list; an empty or null page shows the empty view with the tab's hint
        // text.
        if (currentPage == 1) {
            mAdapter.setList(list)
            //设置空白页
            if (list == null || list.isEmpty()) {
                val emptyView = createEmptyView(R.drawable.pp_icon_friends_empty, getHintText())
                mAdapter.setEmptyView(emptyView)
            } else if (list.size < 20) {
                loadMoreModule.loadMoreEnd()
            }
        } else {
            // A later page that is empty ends paging without changing the list; otherwise its
            // items are appended and the same 20 threshold applies.
            if (list == null || list.isEmpty()) {
                loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.addData(list)
                if (list.size < 20) {
                    loadMoreModule.loadMoreEnd()
                } else {
                    loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    /**
     * Runs only from the failed page request callback; page 1 clears the list and shows one of
     * three empty views, later pages only update the load-more footer.
     */
    fun setErrorView(result: PickStarListInfo?) {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)?.finishRefresh()
        if (this.currentPage == 1) {
            // Lost connectivity takes priority over whatever code the response carried.
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                val emptyView = createEmptyView(R.drawable.pp_icon_friends_no_network, "网络开小差啦")
                mAdapter.setList(null)
                mAdapter.setEmptyView(emptyView)
                return
            }
            // Code 1 is shown like an empty result, with the tab's hint text; any other code or a
            // null result shows the retry text.
            if (result != null && result.code == 1) {
                val emptyView = createEmptyView(R.drawable.pp_icon_friends_empty, getHintText())
                mAdapter.setList(null)
                mAdapter.setEmptyView(emptyView)
            } else {
                val emptyView = createEmptyView(R.drawable.pp_icon_friends_empty, "加载出错，请稍后重试")
                mAdapter.setList(null)
                mAdapter.setEmptyView(emptyView)
            }
        } else {
            if (result != null && result.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                // Steps back so the retry asks for the same page again: page 3 failing leaves
                // currentPage at 2, and the next onLoadMore asks for 3.
                if (currentPage > 1) {
                    currentPage--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun showRequestLocation() {
        // The dialog goes through DialogQueueManager with level 12 for MainActivity, and
        // dismissing it tells the manager so later queued dialogs can show.
        val config = DialogLevelConfig().setActivityName(MainActivity::class.java.simpleName).setLevel(12)
        // The first callback retries loading page 1; the second opens this app's details screen in
        // system settings and reloads on return through launchStartActivity.
        val dialog = PPPermissionDialog(
            requireActivity(), "我们需要定位功能，才能查看附近的人，点击前往，将转到应用的设置界面，请开启应用的相关权限。",
            {
                currentPage = 1
                loadNewData()
            },
            {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", requireContext().packageName, null)
                intent.data = uri
                launchStartActivity.launch(intent)
            }
        )
        dialog.setOnDismissListener {
            DialogQueueManager.instance.dismissDialog(config)
        }
        DialogQueueManager.instance.addQueue(dialog, config)
    }

    private fun showPayTip() {
        // The screen end report runs on dismiss, so each way of closing the tip ends the screen
        // that was started here.
        SensorsUtils.getSharedInstance().reportScreenStart("Aftc005")
        val dialog = PPTipDialog.DialogStepBuilder.createSteps().setContext(context)
            .setTitle("您的余额不足")
            .setContent("充值后就可以立即发起搭讪别让ta等太久哦~")
            .setConfirmText("立即充值")
            .setCancelListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b002")
            }
            .setConfirmListener {
                SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b001")
                showPayLiveDialog()
            }
            .build()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.setOnDismissListener {
            SensorsUtils.getSharedInstance().reportScreenEnd("Aftc005")
        }
        dialog.show()
    }

    private fun showPayLiveDialog() {
        // A pay dialog already on screen is kept; otherwise a new one replaces the stored
        // reference.
        if (mPayLiveDialog != null && mPayLiveDialog!!.isShowing) {
            return
        }
        mPayLiveDialog = PPUnifyPayDialog(context)
        mPayLiveDialog!!.show()
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        when (issue) {
            IssueKey.PP_ISSUE_ATTENTION_USER -> updateAttention(o, true)
            IssueKey.PP_ISSUE_CANCEL_ATTENTION_USER -> updateAttention(o, false)
            IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB -> {
                // Tab switch events are ignored while isFirstVisible is true; the payload is the
                // title of the selected tab.
                if (isFirstVisible) return
                if (o as String == type.title) {
                    // Only the matching tab reloads; the nearby tab goes through the location
                    // check again and may show the prompt or dialog.
                    if (type.title == PPFRIENDTYPE.SAME_CITY.title) {
                        requestLocation()
                    } else {
                        currentPage = 1
                        loadNewData()
                    }
                }
            }
            else -> {}
        }
    }

    private fun updateAttention(o: Any?, attention: Boolean) {
        // The payload must be a Long user id; anything else matches no row, so nothing changes.
        val userId = o as Long?

        val data = mAdapter.data
        val index = data?.indexOfFirst {
            (o is Long) && (userId == it.id)
        }

        if (index == null || index == -1) {
            return
        }

        data[index].follow = attention

        // The issue name is passed as a payload so the adapter can rebind only the follow state
        // instead of the whole row.
        mAdapter.notifyItemChanged(index, IssueKey.PP_ISSUE_ATTENTION_USER.name)

    }

    private fun registerMessage() {
        // Each observer added here is removed in onDestroy with removeObserver.
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_ATTENTION_USER, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_CANCEL_ATTENTION_USER, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.PP_ISSUE_SWITCH_FRIENDS_TAB, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        RetrofitManager.cancelWithTag(TAG)
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onDestroyView() {
        // Cancelling the children makes the suspended requests return early in their callbacks, so
        // no result reaches the destroyed view.
        loadScope.coroutineContext.cancelChildren()
        refreshing = false
        super.onDestroyView()
    }

    /**
     * Forwards attach and detach events of the list rows to the fragment methods that start and
     * stop the row status animation.
     */
    inner class ChildAttachStateListener : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            val holder = requireView().findViewById<RecyclerView>(R.id.mRVAnchor)?.findContainingViewHolder(view)
            if (holder != null) {
                this@PPUserItemFragment.onChildViewAttachedToWindow(holder)
            }
        }
        override fun onChildViewDetachedFromWindow(view: View) {
            val holder = requireView().findViewById<RecyclerView>(R.id.mRVAnchor)?.findContainingViewHolder(view)
            if (holder != null) {
                this@PPUserItemFragment.onChildViewDetachedFromWindow(holder)
            }
        }
    }

    private fun onInitViewModel() {
        // Each emitted id collection refreshes every row whose user_id it contains; a null
        // collection refreshes none.
        model.refreshUserIds.observe(this, {
            mAdapter.data.forEachIndexed { index, any ->
                //如果contains，则为需要刷新的列表
                if (it?.contains(any.user_id) == true) {
                    mAdapter.notifyItemChanged(index)
                }
            }

        })
    }
}
