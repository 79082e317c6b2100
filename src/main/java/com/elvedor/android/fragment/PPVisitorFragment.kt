/*
 * Shows a paged list of visitors in a pull-to-refresh RecyclerView and lets the user open a
 * visitor's profile or chat, or greet them with a per-row action button. Lazy start fetches page 1
 * and separately marks visitors read. Refresh resets currentPage to 1 and load-more increments it;
 * both go through loadNewData, whose callback routes into setData or setErrorView depending on
 * currentPage. The action button sends a say-hello or a chat-up request depending on isPeiPei(),
 * animates on success, then flips the item's flag so later taps open a conversation.
 * isAnimPlaying, driven by the full-screen overlay listener, blocks action taps while that overlay
 * plays.
 */
package com.elvedor.android.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.effective.android.panel.utils.DisplayUtil
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPVisitorAdapter
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.bean.PPChatUpResult
import com.elvedor.android.bean.PPDataTabListUserInfo
import com.elvedor.android.bean.PPSayHelloResult
import com.elvedor.android.bean.PickStarInfo1
import com.elvedor.android.bean.isPeiPei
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
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

/**
 * Implements the refresh, load-more and data-change callbacks itself, so onInitRv registers `this`
 * with the refresh layout and the adapter's load-more module.
 */
class PPVisitorFragment : LocalFragment(), OnRefreshListener, OnLoadMoreListener, OnDataChangeObserver {

    companion object {
        private const val TAG = "PPVisitorFragment"
        private const val IM_SCREEN_TAG = "IM_SCREEN_TAG"

        @JvmStatic
        fun newInstance(imScreen: Int): PPVisitorFragment {
            return PPVisitorFragment().apply {
                arguments = bundleOf(IM_SCREEN_TAG to imScreen)
            }
        }
    }

    /**
     * True while the full-screen img_anim overlay plays; the listener installed in onInitRv sets
     * and clears it, and the action-button handler checks it first.
     */
    private var isAnimPlaying = false
    /**
     * Built at construction with the isPeiPei() flag; the row and child click handlers index into
     * this adapter's data list.
     */
    private val mAdapter = PPVisitorAdapter(isPeiPei())
    /**
     * First resolved in onInitRv, before the adapter is attached to the RecyclerView.
     */
    private val loadMoreModule by lazy { mAdapter.loadMoreModule }
    /**
     * Kept so showPayLiveDialog can avoid opening a second pay dialog while one is still showing.
     */
    var mPayLiveDialog: PPUnifyPayDialog? = null
    /**
     * Falls back to defaultImScreen() when arguments or the key are missing; the row click handler
     * compares it to that same default to choose between opening a profile and opening a chat.
     */
    private val imScreen by lazy {
        arguments?.getInt(IM_SCREEN_TAG, defaultImScreen()) ?: defaultImScreen()
    }
    /**
     * Page index sent to getVisitorList, starting at 1; setData and setErrorView treat page 1 as a
     * fresh load and any other page as an append.
     */
    private var currentPage = 1

    override fun getLayoutId(): Int {
        return R.layout.pp_fragment_anchor
    }

    /**
     * Only wires up views and listeners; no request is sent here.
     */
    override fun onInitFastData() {
        onInitRv()
    }

    /**
     * Starts the first page fetch and a separate readVisitor call; neither request waits on the
     * other.
     */
    override fun onInitLazyData() {
        loadNewData()
        readVisitor()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling fires onAnimationCancel in the listener from onInitRv, which hides the
        // overlay and clears isAnimPlaying, so taps are not left blocked when the user returns.
        requireView()
            .findViewById<LottieAnimationView>(R.id.img_anim)
            ?.cancelAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Every request in this fragment is tagged with TAG, so this one call covers the list,
        // read, say-hello and chat-up requests.
        RetrofitManager.unregister(TAG)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Resetting to 1 makes setData replace the list instead of appending.
        currentPage = 1
        loadNewData()
    }

    override fun onLoadMore() {
        // Incremented before the request; setErrorView rolls it back when an append fails, so the
        // next load-more asks for the same page again.
        currentPage++
        loadNewData()
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
    }

    private fun onInitRv() {
        requireView().findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)
            ?.setOnRefreshListener(this)
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor)
            .setLayoutManager(LinearLayoutManager(requireContext()))
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor)
            .addItemDecoration(
                PPFindItemDecoration(
                    DisplayUtil.dip2px(requireContext(), 10f),
                    DisplayUtil.dip2px(requireContext(), 10f)
                )
            )

        // Load-more fires as the list nears its end. With isEnableLoadMoreIfNotFullPage false, a
        // first page shorter than the screen does not trigger another request.
        loadMoreModule.isAutoLoadMore = true
        loadMoreModule.setOnLoadMoreListener(this)
        loadMoreModule.isEnableLoadMore = true
        loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Footer shown once loadMoreEnd is called.
        loadMoreModule.loadMoreView = PPRoomListMoreView("—— 已经到底了 ——")
        requireView().findViewById<RecyclerView>(R.id.mRVAnchor)
            .setAdapter(mAdapter)
        // Registers the action button so its taps reach the child-click listener below rather than
        // the row click listener.
        mAdapter.addChildClickViewIds(R.id.img_anchor_action)
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data as MutableList<PickStarInfo1>
            val item = data[position]
            // Marks the row read locally and passes "READ" as the change payload for just this
            // row.
            item.read = true
            mAdapter.notifyItemChanged(position, "READ")
            // On the default IM screen a tap opens profiles; any other screen value opens a
            // private chat directly.
            if (imScreen == defaultImScreen()) {
                // Rows without a user_id are left out of the list handed to the profile screen.
                val uidList = arrayListOf<String>()
                data.forEach {
                    val userId = it.user_id
                    if (userId != null) {
                        uidList.add(userId.toString())
                    }
                }
                // The position is shifted to match the filtered list by counting non-null ids
                // before the tapped row. Example: rows [A, null, B, C], tap C at 3 gives uidList
                // [A, B, C] and position 2.
                PPUIManager.openPersonInfo(uidList, requireContext(), position = data.take(position).count { it.user_id != null })
            } else {
                RongIM.getInstance().startConversation(
                    context,
                    Conversation.ConversationType.PRIVATE,
                    item.user_id?.toString(),
                    item.nickname
                )
            }
            // The position is formatted with the "000" pattern and appended to the event id.
            val index = StringUtils.formatNumber("000", position)
            SensorsAutoTrackUtils.getInstance().trackEvent(
                null, "Af002t08l+$index",
                item.user_id
            )
        }
        // Read once during setup, so every tap below uses the same mode.
        val peiPei = isPeiPei()
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PickStarInfo1
            if (view.id == R.id.img_anchor_action) {
                // Taps are ignored while a chat-up overlay plays, so requests and animations do
                // not pile up.
                if (isAnimPlaying) {
                    return@setOnItemChildClickListener
                }
                val index = StringUtils.formatNumber("000", position)

                // In isPeiPei mode the button works with say_hello, otherwise with chat_up. Once
                // the flag is true, the button opens a private conversation instead of sending
                // again.
                if (peiPei) {
                    if (item.say_hello == true) {
                        SensorsAutoTrackUtils.getInstance().trackEvent(
                            null, "Af002t10l+$index",
                            item.user_id
                        )
                        RongIM.getInstance().startConversation(
                            context,
                            Conversation.ConversationType.PRIVATE,
                            item.user_id?.toString(),
                            item.nickname
                        )
                    } else {
                        sayHelloToUser(item, position, view)
                    }
                } else {
                    if (item.chat_up == true) {
                        SensorsAutoTrackUtils.getInstance().trackEvent(
                            null, "Af002t10l+$index",
                            item.user_id
                        )
                        RongIM.getInstance().startConversation(
                            context,
                            Conversation.ConversationType.PRIVATE,
                            item.user_id?.toString(),
                            item.nickname
                        )
                    } else {
                        chatUpToAnchor(item, position, view)
                    }
                }

                // Recorded on every handled tap, whether it opened a chat or sent a request, and
                // before any request result arrives.
                SensorsAutoTrackUtils.getInstance().trackEvent(
                    null, "Af002t09l+$index",
                    item.user_id
                )
            }
        }
        // Listener on the shared overlay: it keeps isAnimPlaying in step and hides the overlay
        // when playback ends or is cancelled.
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)
            .addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    isAnimPlaying = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    requireView().findViewById<ImageView>(R.id.img_anim)
                        ?.visibility = View.GONE
                    isAnimPlaying = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    requireView().findViewById<ImageView>(R.id.img_anim)
                        ?.visibility = View.GONE
                    isAnimPlaying = false
                }

                override fun onAnimationRepeat(animation: Animator?) {
                }

            })
    }

    private fun readVisitor() {
        // No callback is passed, so the fragment does not react to the outcome of this call.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .readVisitors()
            .setTag(TAG)
            .setClass(BaseResult::class.java)
            .enqueue(null)
    }

    private fun loadNewData() {
        // Requests 20 per page; setData uses the same 20 as the threshold for deciding whether
        // more pages exist.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .getVisitorList(currentPage, 20)
            .setClass(PPDataTabListUserInfo::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<PPDataTabListUserInfo> {
                override fun onRequestSuccess(result: PPDataTabListUserInfo?) {
                    setData(result)
                }

                override fun onRequestFailure(result: PPDataTabListUserInfo?) {
                    setErrorView(result)
                }
            })
    }

    private fun setData(result: PPDataTabListUserInfo?) {
        // Stops the refresh spinner for first and later pages; view is null-checked because the
        // response can arrive after the view is gone.
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)
            ?.finishRefresh()
        val list = result?.data?.list
        // Page 1 replaces the whole list, so a refresh discards previously appended pages.
        if (currentPage == 1) {
            mAdapter.setList(list)
            // A null or empty list leaves the adapter empty with the empty view; the return skips
            // load-more handling.
            if (list.isNullOrEmpty()) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_empty, "暂时还没有人看过你",
                        requireContext()
                    )
                )
                return
            }
            // A short first page, for example 12 items, means there is no next page, so the footer
            // switches to its end state without another request.
            if (list.size < 20) {
                loadMoreModule.loadMoreEnd()
            }
        } else {
            // An empty later page ends paging without changing currentPage. Example: 20, then 20,
            // then 0 items gives three requests and 40 rows.
            if (list.isNullOrEmpty()) {
                loadMoreModule.loadMoreEnd()
                return
            }
            mAdapter.addData(list)
            if (list.size < 20) {
                loadMoreModule.loadMoreEnd()
            } else {
                // Exactly 20 items keeps load-more armed for the next page.
                loadMoreModule.loadMoreComplete()
            }
        }
    }

    private fun setErrorView(result: PPDataTabListUserInfo?) {
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartAnchor)
            ?.finishRefresh()
        // First-page failures show one of three empty views, checked in order: no network, then
        // code 1, then any other failure.
        if (currentPage == 1) {
            if (!NetworkUtils.isNetworkAvailable(requireContext())) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_no_network,
                        "网络开小差啦",
                        requireContext()
                    )
                )
            } else if (result?.code == 1) {
                mAdapter.setEmptyView(
                    createEmptyView(
                        com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_empty,
                        "暂时还没有人看过你", requireContext()
                    )
                )
            } else {
                mAdapter.setEmptyView(
                    createEmptyView(
                        com.xiaoneng.xnchatui.R.drawable.pp_icon_friends_empty,
                        "加载出错，请稍后重试", requireContext()
                    )
                )
            }
        } else {
            // On later pages code 1 ends paging, and any other failure rolls currentPage back.
            // Example: page 3 fails, currentPage returns to 2, and the retry increments it to 3
            // again.
            if (result?.code == 1) {
                loadMoreModule.loadMoreEnd()
            } else {
                if (currentPage > 1) {
                    currentPage--
                }
                loadMoreModule.loadMoreFail()
            }
        }
    }

    /**
     * say_hello is set only when the button's animation ends, so the row rebinds to its sent state
     * once playback is over.
     */
    private fun sayHelloToUser(item: PickStarInfo1, position: Int, view: View) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .sayHello(item.user_id.toString())
            .setClass(PPSayHelloResult::class.java)
            .setTag(TAG)
            .enqueue(object : RequestCallback<PPSayHelloResult> {
                override fun onRequestSuccess(result: PPSayHelloResult?) {
                    if (view is LottieAnimationView) {
                        // Clears the static icon so only the Lottie composition is drawn on the
                        // button.
                        view.setImageResource(0)
                        view.setImageAssetsFolder("pp_home_hello/images")
                        view.setAnimation("pp_home_hello/pp_home_hello.json")
                        view.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                // Detaches itself so this listener runs only once for this send.
                                view.removeAnimatorListener(this)
                                item.say_hello = true
                                // Rebinding the row shows the sent state; later taps go straight
                                // to the conversation.
                                mAdapter.notifyItemChanged(position)
                            }
                        })
                        view.playAnimation()
                    }
                }

                override fun onRequestFailure(result: PPSayHelloResult?) {
                    // Code 500102 updates the row the same way as success, without the animation.
                    // A toast is shown for every failure, using the server message when one is
                    // present.
                    if (result?.code == 500102) {
                        item.say_hello = true
                        mAdapter.notifyItemChanged(position)
                    }
                    PromptUtils.showToast(result?.serverMsg ?: "网络请求错误")
                }
            })
    }


    /**
     * Cancels any running overlay first, which briefly hides it through the cancel listener, then
     * makes it visible again. Four known gift names map to their own asset folders; null or
     * unknown names use love_paper.
     */
    private fun showUserSayHelloAnim(giftName: String?) {
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)
            .cancelAnimation()
        requireView().findViewById<ImageView>(R.id.img_anim)
            .visibility = View.VISIBLE
        val folderName = when (giftName) {
            "情书" -> {
                "love_paper"
            }
            "千纸鹤" -> {
                "crane"
            }
            "幸运星" -> {
                "star"
            }
            "蓝色妖姬" -> {
                "flower"
            }
            else -> {
                "love_paper"
            }
        }
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)
            .setImageAssetsFolder("$folderName/images")
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)
            .setAnimation("$folderName/data.json")
        requireView().findViewById<LottieAnimationView>(R.id.img_anim)
            .playAnimation()
    }

    /**
     * Follows the same flow as sayHelloToUser, but also starts the full-screen overlay for the
     * returned gift. The overlay's start sets isAnimPlaying, which blocks further action taps
     * until it ends or is cancelled.
     */
    private fun chatUpToAnchor(item: PickStarInfo1, position: Int, view: View) {
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .chatUp(item.user_id.toString())
            .setTag(TAG)
            .setClass(PPChatUpResult::class.java)
            .enqueue(object : RequestCallback<PPChatUpResult> {
                override fun onRequestSuccess(result: PPChatUpResult?) {
                    showUserSayHelloAnim(result?.data?.gift_name)
                    if (view is LottieAnimationView) {
                        view.setImageResource(0)
                        view.setImageAssetsFolder("pp_home_strike/images")
                        view.setAnimation("pp_home_strike/pp_home_strike.json")
                        view.addAnimatorListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator?) {
                                view.removeAnimatorListener(this)
                                item.chat_up = true
                                mAdapter.notifyItemChanged(position)
                            }
                        })
                        view.playAnimation()
                    }
                }

                override fun onRequestFailure(result: PPChatUpResult?) {
                    // Code 100004 opens the tip dialog that leads to the pay dialog; every other
                    // failure shows a toast.
                    if (result?.code == 100004) {
                        showPayTip()
                    } else {
                        PromptUtils.showToast(result?.serverMsg ?: "网络请求错误")
                    }
                }
            })
    }

    private fun showPayTip() {
        // Screen start is reported here and screen end in the dismiss listener, so the pair
        // brackets the dialog whichever way it closes.
        SensorsUtils.getSharedInstance().reportScreenStart("Aftc005")

        PPTipDialog.DialogStepBuilder.createSteps()
            .setContext(context)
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
            .build().apply {
                setCanceledOnTouchOutside(true)
                setCancelable(true)
                setOnDismissListener {
                    SensorsUtils.getSharedInstance().reportScreenEnd("Aftc005")
                }
            }.show()

    }

    private fun showPayLiveDialog() {
        // Blocks a second pay dialog while the previous one is still on screen; a dismissed one is
        // replaced by a new instance.
        if (mPayLiveDialog?.isShowing == true) {
            return
        }
        mPayLiveDialog = PPUnifyPayDialog(context)
        mPayLiveDialog?.show()
    }
}
