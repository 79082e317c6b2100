/*
 * Shows a paged, pull-to-refresh list of posts in a RecyclerView and handles the taps on each row:
 * like, delete, open the video, open the profile, and greet or chat up the poster. Pages of ten
 * are fetched with the fragment itself as the callback, and currentPage decides whether a result
 * replaces the list or extends it. Like and delete requests don't edit the list directly. On
 * success they broadcast through DataChangeNotification, and onDataChanged applies the change by
 * post id; that observer is registered in onInitFastData and removed in onDestroyView. type, from
 * and userId must be set before the adapter is first used, as newInstance does.
 */
package com.elvedor.android.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.viewmodel.RefreshMMCircleViewModel
import com.elvedor.android.PPAPIService
import com.elvedor.android.activity.VideoDetailActivity
import com.elvedor.android.adapter.PPDynamicListAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPChatUpData
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.bean.PPDYNAMICTYPE
import com.elvedor.android.bean.PPDynamicDataInfo
import com.elvedor.android.bean.PPDynamicInfo
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.dialog.PPTipDialog
import com.elvedor.android.dialog.PPUnifyPayDialog
import com.elvedor.android.manager.PPUIManager
import com.elvedor.android.view.PPRoomListMoreView
import com.elvedor.android.widget.PPWatchHeadView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sensetime.utils.NetworkUtils
import com.zallevan.android.R
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.pp_fragment_dynamic_list.*

/**
 * 动态列表
 **/
class PPDynamicListFragment : LocalFragment(), OnRefreshListener, RequestCallback<PPDynamicDataInfo>,
    OnLoadMoreListener, OnDataChangeObserver {


    // The class simple name plus an identity hash, so each instance of this fragment has its own
    // tag; all requests here use it so that onDestroyView covers them.
    val TAG = PPDynamicListFragment::class.java.simpleName + "@" + System.identityHashCode(this)

    // Built on first access with the values of from, userId and type at that moment. Setting those
    // fields later doesn't reach the adapter, so newInstance assigns them before the fragment is
    // shown.
    val mAdapter: PPDynamicListAdapter by lazy { PPDynamicListAdapter(from, userId, type) }
    // The adapter's own load-more module; initRV configures it, and the request callbacks end,
    // complete or fail each page through it.
    val loadMoreModule: BaseLoadMoreModule by lazy { mAdapter.loadMoreModule }

    // 1-based page index sent with every list request. A value of 1 makes the next result replace
    // the list, and anything above appends to it. onRequestFailure steps it back after a failed
    // load-more.
    var currentPage = 1

    // Scoped to the activity, so every fragment in that activity shares this model and its refresh
    // state.
    val mRefreshMMCircleViewModel: RefreshMMCircleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(
            RefreshMMCircleViewModel::class.java
        )
    }

    // Cleared by the first refresh-state value of 1, which is otherwise ignored; only later values
    // of 1 reload the list.
    private var isInitLazy = true

    // Source screen; it chooses the tracking events, the empty hint text and the empty-view
    // gravity.
    var from = PPDYNAMICTYPE.DEFAULT

    // List kind. It is sent to the server as its enum name and decides whether the watch header is
    // added. It also decides whether an empty first page shows an empty view.
    var type = PPDYNAMICTYPE.DEFAULT

    // Created only when type is DEFAULT; otherwise it stays null and the calls on it in
    // requestData and onDestroyView do nothing.
    var mWatchHeadView: PPWatchHeadView? = null

    // Passed unchanged to the page request; it stays null when newInstance gets no user.
    var userId: Long? = null

    /*是否动画在播放*/
    var isAnimPlaying = false

    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_dynamic_list
    }

    // Sets up the RecyclerView, then registers for like and delete notifications and for
    // refresh-state changes. The notification observer registered here is removed in
    // onDestroyView.
    override fun onInitFastData() {
        initRV()
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.PP_DYNAMIC_USER_THUMB, this)
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.PP_DYNAMIC_DELETE, this)
        // This observer is bound to the fragment's lifecycle.
        mRefreshMMCircleViewModel.getRefreshState().observe(this, object : Observer<Int> {
            override fun onChanged(value: Int?) {
                // Only the value 1 asks for a reload; null and every other value are ignored.
                if (value == null || value != 1) {
                    return
                }
                if (isInitLazy) {
                    isInitLazy = false
                    return
                }
                // A refresh signal that arrives while this fragment isn't resumed is dropped, not
                // queued. The list stays as it is until the user refreshes or pages.
                if (!isResumed) {
                    return
                }
                // Resetting to page 1 makes onRequestSuccess replace the list instead of appending
                // to it.
                currentPage = 1
                requestData()
            }
        })
    }

    // Loads the first page, since currentPage starts at 1.
    override fun onInitLazyData() {
        requestData()
    }

    private fun initRV() {
        mSmartDynamic.setOnRefreshListener(this)
        mRVDynamic.setLayoutManager(LinearLayoutManager(requireContext()))
        // Auto load-more calls onLoadMore when the list is scrolled to its end.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this)
        loadMoreModule.isEnableLoadMore = true
        // With this off, a first page that doesn't fill the screen won't trigger loading the next
        // one.
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        loadMoreModule.loadMoreView = PPRoomListMoreView("已经到底了哦~")
        // Only these child ids are routed to the item-child click listener below.
        mAdapter.addChildClickViewIds(
            R.id.mIVThumb,
            R.id.mIVVideoCover,
            R.id.mIVAvatar,
            R.id.mIVDelete,
            R.id.img_anchor_action
        )
        mRVDynamic.setAdapter(mAdapter)
        addWatchHeadView()

        /**
         * 打招呼或者搭讪
         */
        mAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            // position is used as an index into adapter.data. Row refreshes started from here
            // therefore add headerLayoutCount to reach the adapter position.
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val list = adapter.data as kotlin.collections.MutableList<PPDynamicInfo>
                when (view.id) {
                    R.id.img_anchor_action -> {
                        if (view.isSelected()) { //选中状态时，点击打开私聊。
                            // Opens a private conversation keyed by the poster's user_id as a
                            // string and titled with the nickname.
                            RongIM.getInstance().startConversation(
                                getContext(),
                                Conversation.ConversationType.PRIVATE,
                                list[position].user_id.toString(),
                                list[position].nickname
                            )

                        } else {
                            // The pick-star flag chooses the action: exactly 1 sends a hello,
                            // while null or any other value sends a chat-up.
                            val starStatus = UserUtils.getPickStar()
                            if (starStatus == null || starStatus != 1) { //状态为1时打招呼，否则为搭讪。
                                // While img_anim's gift animation runs, isAnimPlaying is true and
                                // a chat-up tap returns here without a request.
                                if(isAnimPlaying){
                                    return
                                }
                                chatUpToAnchor(list[position],position,view)

                            } else {
                                sayHelloToUser(list[position], position,view)
                            }
                        }
                    }
                    R.id.mIVAvatar -> {
                        //跳转个人信息
                        val userId = list[position].user_id
                        // 1-based row number formatted with the pattern "000", appended to the
                        // tracking event names.
                        val posStr: String = StringUtils.formatNumber("000", position + 1)
                        // Tracking fires only when from is DEFAULT, and then only for the DEFAULT
                        // and FOLLOW types.
                        if(from == PPDYNAMICTYPE.DEFAULT){
                            when(type){
                                PPDYNAMICTYPE.DEFAULT ->{
                                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t04l+${posStr}",userId)
                                }
                                PPDYNAMICTYPE.FOLLOW ->{
                                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t08l+${posStr}",userId)
                                }
                                else -> {}
                            }
                        }
                        // Every user id in list order goes to the profile screen, together with
                        // the tapped position.
                        val idList = arrayListOf<String>()
                        list.forEach {
                            idList.add(it.user_id.toString())
                        }
                        PPUIManager.openPersonInfo(idList, requireContext(), position = position)
                    }
                    R.id.mIVThumb -> {
                        //点赞
                        onDynamicThumb(list[position], position,view)
                    }
                    R.id.mIVVideoCover -> {
                        //跳转视频播放界面
                        val files = list[position].files
                        // A post without files can't open the player, so the tap is ignored.
                        if (files == null || files.size == 0) {
                            return
                        }
                        val posStr: String = StringUtils.formatNumber("000", position + 1)
                        // Personal lists report their own event whatever from is.
                        if(type == PPDYNAMICTYPE.PERSONAL){
                            SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af004t02l+${posStr}",list[position].user_id)
                        }
                        if(from == PPDYNAMICTYPE.DEFAULT){
                            when(type){
                                PPDYNAMICTYPE.DEFAULT ->{
                                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t01l+${posStr}",list[position].user_id)
                                }
                                PPDYNAMICTYPE.FOLLOW ->{
                                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t05l+${posStr}",list[position].user_id)
                                }
                                else -> {}
                            }
                        }
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        // Only the first file's url is sent, so the player starts at index 0 of a
                        // one-item list.
                        intent.putExtra("EXTRA_VIDEO_POSITION", 0)
                        intent.putStringArrayListExtra("EXTRA_VIDEO_DATA", arrayListOf(files[0]?.url!!))
                        startActivity(intent)
                    }
                    // The delete request is sent at once, with no confirmation. The row disappears
                    // only when the delete notification reaches onDataChanged.
                    R.id.mIVDelete -> {
                        //删除
                        deleteDynamic(list[position])
                    }
                }
            }
        })

        //说hello对方，搭讪成功动画
        img_anim.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // End and cancel both hide the overlay and clear isAnimPlaying, which lets chat-up
            // taps through again.
            override fun onAnimationEnd(animation: Animator?) {
                img_anim?.setVisibility(View.GONE)
                //动画结束
                isAnimPlaying = false
            }

            override fun onAnimationCancel(animation: Animator?) {
                img_anim?.setVisibility(View.GONE)
                //动画结束
                isAnimPlaying = false

            }

            override fun onAnimationStart(animation: Animator?) {
                //动画在播放
                isAnimPlaying = true

            }

        })
    }

    // Only DEFAULT lists get the watch header, which shifts adapter positions by
    // headerLayoutCount.
    private fun addWatchHeadView() {
        if (type == PPDYNAMICTYPE.DEFAULT) {
            mWatchHeadView = PPWatchHeadView(requireContext())
            mAdapter.addHeaderView(mWatchHeadView!!)
        }
    }

    // Pull-to-refresh restarts from page 1; both request callbacks close the refresh indicator.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        currentPage = 1
        requestData()
    }

    // The page is advanced before the request. If the request fails, onRequestFailure steps the
    // page back, so the next attempt asks for the same page.
    override fun onLoadMore() {
        currentPage += 1
        requestData()
    }

    /**
     * 请求动态列表
     */
    private fun requestData() {
        // Asks for 10 items per page, the same size the success callback compares against to
        // detect the last page. The request is tagged with TAG for unregistering, and the fragment
        // itself receives the result.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getDynamicPage(userId, currentPage, 10, type.name).setClass(PPDynamicDataInfo::class.java).setTag(TAG)
            .enqueue(this)
        // The header's list is reloaded on every page request, load-more included.
        mWatchHeadView?.loadWatchList()
    }

    override fun onRequestSuccess(result: PPDynamicDataInfo?) {
        mSmartDynamic?.finishRefresh()
        // A null result or null items count as an empty page.
        val dynamicListInfo = result?.data
        val dataInfos = dynamicListInfo?.items
        if (currentPage == 1) {
            // Page 1 always replaces the whole list, even with null or empty items, which clears
            // the old rows.
            mAdapter.setList(dataInfos)
            if (dataInfos == null || dataInfos.isEmpty()) {
                // A DEFAULT list gets no empty view when its first page is empty.
                if (type != PPDYNAMICTYPE.DEFAULT) {
                    //设置空
                    val emptyView = createEmptyView(
                        R.drawable.pp_icon_dynamic_empty,
                        getEmptyHitText(),
                        requireContext()
                    )
                    mAdapter.setEmptyView(emptyView)
                }
            } else {
                // A short first page means nothing follows. For example, 7 items end load-more at
                // once, while exactly 10 leave it enabled for another request.
                if (dataInfos.size < 10) {
                    loadMoreModule.loadMoreEnd()
                }
            }
        } else {
            // An empty later page ends paging and leaves the list unchanged. For example, if page
            // 3 returns 4 items, they are appended and loadMoreEnd stops further requests. If it
            // returns 10, loadMoreComplete lets scrolling fetch page 4.
            if (dataInfos == null || dataInfos.isEmpty()) {
                loadMoreModule.loadMoreEnd()
            } else {
                mAdapter.addData(dataInfos)
                if (dataInfos.size < 10) {
                    loadMoreModule.loadMoreEnd()
                } else {
                    loadMoreModule.loadMoreComplete()
                }
            }
        }
    }

    // This when covers DEFAULT, FOLLOW and PERSONAL without an else, so any new PPDYNAMICTYPE
    // value needs a branch here before it compiles.
    private fun getEmptyHitText(): String {
        return when (from) {
            PPDYNAMICTYPE.DEFAULT, PPDYNAMICTYPE.FOLLOW -> {
                "没有发现任何动态"
            }
            PPDYNAMICTYPE.PERSONAL -> {
                "Ta还没有发布动态"
            }
        }
    }

    /**
     * 点赞动态
     */
    private fun onDynamicThumb(info: PPDynamicInfo, position: Int,view: View) {
        // Uses the same row-number format and source and type checks as the other tracked taps.
        val posStr: String = StringUtils.formatNumber("000", position + 1)
        if(from == PPDYNAMICTYPE.DEFAULT){
            when(type){
                PPDYNAMICTYPE.DEFAULT ->{
                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t03l+${posStr}",info.user_id)
                }
                PPDYNAMICTYPE.FOLLOW ->{
                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t07l+${posStr}",info.user_id)
                }
                else -> {}
            }
        }
        // The same likeDynamic call both likes and unlikes. The toasts and the choice of animation
        // depend on info.self_like as it was before the request.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .likeDynamic(info.id).setTag(TAG).setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    if (result != null && result.isSuccess()) {
                        //取消点赞
                        if (info.self_like == true) {
                            PromptUtils.showToast("取消成功")
                            // Unliking updates the row at once; onDataChanged flips self_like and
                            // lowers likes_count for the matching id.
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_DYNAMIC_USER_THUMB, info)
                        } else {
                            PromptUtils.showToast("点赞成功")
                            //执行一个点赞扩散动画
                            val mScaleAnim = AnimationUtils.loadAnimation(
                                requireContext(),
                                R.anim.anim_scale_dynamic_like
                            )
                            // The scale animation plays on the tapped thumb view. The like
                            // notification is sent only when it ends, so the count changes after
                            // the animation.
                            view.startAnimation(mScaleAnim)
                            mScaleAnim.setAnimationListener(object : Animation.AnimationListener{
                                override fun onAnimationEnd(animation: Animation?) {
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_DYNAMIC_USER_THUMB, info)
                                }

                                override fun onAnimationRepeat(animation: Animation?) {
                                }

                                override fun onAnimationStart(animation: Animation?) {
                                }

                            })

                        }
                    } else {
                        //取消点赞
                        if (info.self_like == true) {
                            PromptUtils.showToast("取消失败")
                        } else {
                            PromptUtils.showToast("点赞失败")
                        }
                    }
                }

                // A failed request leaves self_like and the count untouched; only a toast reports
                // it.
                override fun onRequestFailure(result: BaseResult?) {
                    //取消点赞
                    if (info.self_like == true) {
                        PromptUtils.showToast("取消失败")
                    } else {
                        PromptUtils.showToast("点赞失败")
                    }
                }
            })
    }

    /**
     * 删除动态
     */
    private fun deleteDynamic(item: PPDynamicInfo) {
        // On success PP_DYNAMIC_DELETE is broadcast with the item. onDataChanged then removes the
        // row by id, as does every other registered observer that holds it.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .deleteDynamic(item.id).setTag(TAG).setClass(BaseResult::class.java)
            .enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestSuccess(result: BaseResult?) {
                    if (result != null && result.isSuccess()) {
                        DataChangeNotification.getInstance()
                            .notifyDataChanged(IssueKey.PP_DYNAMIC_DELETE, item)
                    } else {
                        PromptUtils.showToast("删除失败")
                    }
                }

                override fun onRequestFailure(result: BaseResult?) {
                    PromptUtils.showToast("删除失败")
                }
            })
    }

    override fun onRequestFailure(result: PPDynamicDataInfo?) {
        // The refresh indicator is closed first, whatever the failure.
        mSmartDynamic?.finishRefresh()
        if (this.currentPage == 1) {
            //设置空
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                val noNetworkHitView = createEmptyView(
                    R.drawable.pp_icon_friends_no_network,
                    "网络开小差啦",
                    requireContext()
                )
                mAdapter.setEmptyView(noNetworkHitView)
                return
            }
            // Code 1 shows the getEmptyHitText hint for every type, DEFAULT included. Any other
            // code, or a null result, shows an error hint.
            if (result != null && result.code == 1) {
                val emptyView = createEmptyView(
                    R.drawable.pp_icon_dynamic_empty,
                    getEmptyHitText(),
                    requireContext()
                )
                mAdapter.setEmptyView(emptyView)
            } else {
                //异常提示
                val emptyView = createEmptyView(
                    R.drawable.pp_icon_dynamic_empty,
                    "加载出错，请稍后重试",
                    requireContext()
                )
                mAdapter.setEmptyView(emptyView)
            }
        } else {
            // On later pages, code 1 ends paging, and any other failure rolls the page back. For
            // example, a failure on page 3 leaves currentPage at 2, so the next onLoadMore asks
            // for page 3 again.
            if (result != null && result.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                if (this.currentPage > 1) this.currentPage -= 1
                loadMoreModule.loadMoreFail()
            }
        }
    }

    /**
     * 打招呼 & 搭讪
     */
    private fun sayHelloToUser(info: PPDynamicInfo, position: Int,view: View) {
        // Reports the same tracking events as chatUpToAnchor.
        val posStr: String = StringUtils.formatNumber("000", position + 1)
        if(from == PPDYNAMICTYPE.DEFAULT){
            when(type){
                PPDYNAMICTYPE.DEFAULT ->{
                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t02l+${posStr}",info.user_id)
                }
                PPDYNAMICTYPE.FOLLOW ->{
                    SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t06l+${posStr}",info.user_id)
                }
                else -> {}
            }
        }
        // The user_id is sent as a string; the fragment's TAG lets onDestroyView unregister the
        // request.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .sayHello(info.user_id.toString()).setClass(PPSayHelloResult::class.java).setTag(TAG)
            .enqueue(object : RequestCallback<PPSayHelloResult> {
                override fun onRequestSuccess(result: PPSayHelloResult?) {
                    /**
                     *播放打招呼成功的动画
                     */
                    if (view is LottieAnimationView) {
                        // Clearing the static image lets the pp_home_hello composition take over
                        // the view.
                        view.setImageResource(0)
                        view.setImageAssetsFolder("pp_home_hello/images")
                        view.setAnimation("pp_home_hello/pp_home_hello.json")
                        //监听动画
                        view.addAnimatorListener(object : AnimatorListenerAdapter() {
                            // The listener removes itself so it won't run on a later playback. It
                            // then sets say_hello and rebinds the row at its adapter position so
                            // the new state is drawn.
                            override fun onAnimationEnd(animation: Animator?) {
                                view.removeAnimatorListener(this)
                                info.say_hello = true
                                mAdapter?.notifyItemChanged(position + mAdapter.headerLayoutCount)
                            }
                        })
                        view.playAnimation() //播放
                    }
                }

                override fun onRequestFailure(result: PPSayHelloResult?) {
                    // A null result or a missing server message falls back to a default toast.
                    val serverMsg = result?.serverMsg ?: "网络请求错误"
                    PromptUtils.showToast(serverMsg)
                }

            })
    }

    /**
     * 打招呼 & 搭讪
     */
   private fun chatUpToAnchor(info: PPDynamicInfo, position: Int,view: View) {
       // Reports the same tracking events as sayHelloToUser.
       val posStr: String = StringUtils.formatNumber("000", position + 1)
       if(from == PPDYNAMICTYPE.DEFAULT){
           when(type){
               PPDYNAMICTYPE.DEFAULT ->{
                   SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t02l+${posStr}",info.user_id)
               }
               PPDYNAMICTYPE.FOLLOW ->{
                   SensorsAutoTrackUtils.getInstance().trackEvent(view,"Af006t06l+${posStr}",info.user_id)
               }
               else -> {}
           }
       }
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .chatUp(info.user_id.toString()).setTag(TAG).setClass(PPChatUpResult::class.java)
            .enqueue(object : RequestCallback<PPChatUpResult> {
                override fun onRequestSuccess(result: PPChatUpResult?) {
                    // A null result or null data gives a null gift name, which plays the default
                    // animation.
                    val data: PPChatUpData? = result?.data
                    val gift_name: String? = data?.gift_name
                    //根据礼物名称，播放不同的动画。
                    showUserSayHelloAnim(gift_name)
                    if (view is LottieAnimationView) {
                        view.setImageResource(0)
                        view.setImageAssetsFolder("pp_home_strike/images")
                        view.setAnimation("pp_home_strike/pp_home_strike.json")
                        //监听搭讪动画
                        view.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // After the strike animation, the listener removes itself, sets
                                // chat_up and rebinds the row, adding headerLayoutCount for the
                                // header.
                                view.removeAnimatorListener(this)
                                info.chat_up = true
                                mAdapter?.notifyItemChanged(position + mAdapter.headerLayoutCount)
                            }
                        })
                        view.playAnimation() //播放搭讪动画
                    }
                }

                override fun onRequestFailure(result: PPChatUpResult?) {
                    // Failure code 100004 opens a tip dialog whose confirm button calls
                    // showPayLiveDialog. Every other failure just shows the server message as a
                    // toast.
                    if (result != null && result.code == 100004) {
                        // The Aftc005 screen start reported here is ended by the dialog's dismiss
                        // listener.
                        SensorsUtils.getSharedInstance().reportScreenStart("Aftc005")
                        val chatUpDialog = PPTipDialog.DialogStepBuilder.createSteps().setContext(context)
                            .setTitle("您的余额不足")
                            .setContent("充值后就可以立即发起搭讪别让ta等太久哦~")
                            .setConfirmText("立即充值").setCancelListener {
                                SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b002")//取消
                            }.setConfirmListener {
                                //立即充值
                                SensorsAutoTrackUtils.getInstance().trackEvent("Aftc005b001")//充值
                                showPayLiveDialog()
                            }.build()
                        chatUpDialog.setCanceledOnTouchOutside(true) //设置点击屏幕其他地方弹框消失
                        chatUpDialog.setCancelable(true) //设置点击返回键弹框消失
                        chatUpDialog.setOnDismissListener {
                            SensorsUtils.getSharedInstance().reportScreenEnd("Aftc005")
                        }
                        chatUpDialog.show()
                    } else {
                        val serverMsg = result?.serverMsg ?: "网络请求错误"
                        PromptUtils.showToast(serverMsg)
                    }
                }
            })
    }

    /**
     * 播放说hello动画
     */
    private fun showUserSayHelloAnim(gift_name: String?) {
        // Cancelling first stops any gift animation still running before the new one is loaded.
        img_anim.cancelAnimation()
        img_anim.setVisibility(View.VISIBLE)
        //通过礼物名称获取动画名称
        var anim_name = "love_paper" //默认
        // An unknown or null name keeps love_paper. For example, 千纸鹤 loads crane/images and
        // crane/data.json.
        when (gift_name) {
            "情书" -> {
                anim_name = "love_paper"
            }
            "千纸鹤" -> {
                anim_name = "crane"
            }
            "幸运星" -> {
                anim_name = "star"
            }
            "蓝色妖姬" -> {
                anim_name = "flower"
            }
        }
        img_anim.setImageAssetsFolder("${anim_name}/images")
        img_anim.setAnimation("${anim_name}/data.json")
        img_anim.playAnimation()
    }

    /**
     * 显示余额不足去充值的对话框
     */
    var mPayLiveDialog: PPUnifyPayDialog? = null
    private fun showPayLiveDialog() {
        // Only one recharge dialog at a time: one that is showing is kept, and a dismissed one is
        // replaced by a new instance.
        if (mPayLiveDialog != null && mPayLiveDialog!!.isShowing) {
            return
        }
        mPayLiveDialog = PPUnifyPayDialog(context)
        mPayLiveDialog?.show()
    }

    // Releases what this fragment registered: the header's requests, the requests tagged TAG and
    // this data-change observer.
    override fun onDestroyView() {
        super.onDestroyView()
        mWatchHeadView?.cancelRequests()
        RetrofitManager.unregister(TAG)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * 创建空布局
     */
    fun createEmptyView(img: Int, text: String, context: Context): View {
        // Inflated without a parent so it can be passed to setEmptyView.
        val view = View.inflate(context, R.layout.pp_user_friends_empty, null)
        val mLLEmptyRoot = view.findViewById<LinearLayout>(R.id.mLLRootView)
        // DEFAULT centers the content both ways and PERSONAL only horizontally, while FOLLOW keeps
        // the layout's own gravity.
        when (from) {
            PPDYNAMICTYPE.DEFAULT -> {
                mLLEmptyRoot.gravity = Gravity.CENTER
            }
            PPDYNAMICTYPE.PERSONAL -> {
                mLLEmptyRoot.gravity = Gravity.CENTER_HORIZONTAL
            }
            else -> {
            }
        }
        // The image view is looked up with a safe call, but the hint text view is not.
        view.findViewById<ImageView>(R.id.mIVFriendsEmpty)?.setImageResource(img)
        val tvContent = view.findViewById<TextView>(R.id.mTVHint)
        tvContent.text = text
        return view
    }

    // Rows are found by post id, not by object. An item sent from another list therefore still
    // updates the matching row here, and ids absent from this list are ignored.
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (key == null)
            return
        when (key) {
            IssueKey.PP_DYNAMIC_USER_THUMB -> {
                //点赞UI刷新
                val selectedSuggest = value as PPDynamicInfo
                var position = -1
                val data = mAdapter.data
                position = data?.indexOfFirst { it.id == selectedSuggest.id } ?: -1
                // The post isn't in this list, so there is nothing to refresh.
                if (position == -1) return
                val result = data.get(position)
                // A null self_like counts as not liked. For example, unliked with likes_count 5
                // becomes liked with 6, and liked with 5 becomes 4. A null count becomes 0 on
                // unlike and 1 on like.
                val selfLike = result.self_like ?: false
                result.self_like = !selfLike
                if (selfLike) {
                    result.likes_count = (result.likes_count ?: 1) - 1
                } else {
                    result.likes_count = (result.likes_count ?: 0) + 1
                }
                // The "PP_DYNAMIC_THUMB" payload lets the adapter rebind the row partially instead
                // of fully. The row's adapter position comes after the header (mWatchHeadView).
                mAdapter.notifyItemChanged(position + mAdapter.headerLayoutCount, "PP_DYNAMIC_THUMB")
            }
            IssueKey.PP_DYNAMIC_DELETE -> {
                //删除UI刷新
                val item = value as PPDynamicInfo
                var position = -1
                val data = mAdapter.data
                position = data?.indexOfFirst { it.id == item.id } ?: -1
                // An absent post is ignored; otherwise the row is removed by its index in
                // mAdapter.data.
                if (position == -1) return
                mAdapter.removeAt(position)
            }
            else -> {
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Stops the gift overlay animation when the fragment stops.
        img_anim?.cancelAnimation()
    }

    override fun onResume() {
        super.onResume()
        // Paired with onPause, so the Af006 screen span covers only the time the fragment is
        // resumed.
        SensorsUtils.getSharedInstance().reportScreenStart("Af006")
    }

    override fun onPause() {
        super.onPause()
        SensorsUtils.getSharedInstance().reportScreenEnd("Af006")
    }

    companion object {
        /**
         * @param from 来源，用于埋点和空布局
         */
        fun newInstance(
            type: PPDYNAMICTYPE,
            userId: Long? = null,
            from: PPDYNAMICTYPE
        ): PPDynamicListFragment {
            // The three fields are set before the fragment is used, so the lazily built adapter
            // sees them.
            val fragment = PPDynamicListFragment()
            fragment.type = type
            fragment.userId = userId
            fragment.from = from
            return fragment
        }
    }
}
