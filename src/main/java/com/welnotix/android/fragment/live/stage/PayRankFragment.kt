/*
 * Shows a live room's pay ranking as a horizontal row of stars to pick from above a paged list of
 * paying users. The room mode read at construction picks the sources: in link-mic mode stars come
 * from LiveCommonData's gift track members and ranks from the V5 base URL, otherwise stars come
 * from getStageStarInfo and ranks from the V1 base URL. A star click or a load-more page from
 * AutoPullHelper calls the matching rank request, which replaces the rows on page 1 and appends on
 * later pages. The chosen star lives in static companion fields, and rank requests force roomId
 * non-null, so newInstance has to run before any request.
 */
package com.welnotix.android.fragment.live.stage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.Application
import com.welnotix.android.adapter.FollowRankAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.StageInfoStarWrap
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.cloudapi.result.StageRoomInfoResult
import com.welnotix.android.cloudapi.result.StageStar
import com.welnotix.android.cloudapi.result.UserInfoRank
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.utils.AutoPullHelper
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zallevan.android.R

/**
 * Holds two adapters: starAdapter for the star picker and adapter for the rank rows. Views are
 * looked up by id through requireView each time, so every method touching them needs the view to
 * exist.
 */
class PayRankFragment : BaseFragment() {
    val TAG = "PayRankFragment"
    var autoPullHelper = AutoPullHelper()
    /**
     * Read once when the instance is built, so fetchPage and the click handlers never see a later
     * mode change, while onDestroy reads the mode afresh.
     */
    var type: Int = LiveCommonData.getRoomMode()
    var starAdapter = StarAdapter()
    /**
     * Declared with a wildcard type, so list updates cast it back to FollowRankAdapter; if the
     * cast fails the update is skipped.
     */
    var adapter: BaseQuickAdapter<*, BaseViewHolder> = FollowRankAdapter()
    var currentStarId = ""
    var selectName = ""

    /**
     * These fields are static, so they are shared by every instance. The selected star survives
     * recreation of the fragment unless onDestroy, or newInstance for another room, clears it.
     */
    companion object {
        var starId = "" //主播ID
        var roomId: String? = null //房间ID
        var starName = "" //主播昵称
        /**
         * Clears the stored star only when the room id differs, so reopening the same room keeps
         * the last selection; the first call, with roomId still null, always clears it.
         */
        fun newInstance(roomId: String): PayRankFragment {
            if (this.roomId != roomId) {
                starId = ""
                starName = ""
            }
            this.roomId = roomId
            return PayRankFragment()
        }
    }

    /**
     * Loads one page of the link-mic pay rank; an empty starId asks for the whole room, any other
     * value for that star. Page size comes from autoPullHelper, and roomId is forced non-null, so
     * a call before newInstance has set it throws.
     */
    fun getPkRank(page: Int, starId: String = "") {
        if (starId.isEmpty()) {
            RetrofitManager.getApiService(
                APIConfig.getCryoliteApiV5Url(),
                ApiV5Service::class.java
            ).getStagePayRank(roomId!!, autoPullHelper.pageSize, page)
                .setTag(
                    TAG
                ).enqueue(object : NetCallBack<StageInfoUserWrap>() {
                    override fun onRequestFailure(result: StageInfoUserWrap?) {
                        autoPullHelper.finishLoading()
                    }

                    override fun onRequestSuccess(result: StageInfoUserWrap?) {
                        if (result != null && result.items != null) {
                            // Page 1 replaces the rows so a new selection does not mix with the
                            // old list; later pages append. Either way onDataLoaded gets the new
                            // items, while a null result or null items only ends the loading
                            // state.
                            if (page == 1) {
                                (adapter as? FollowRankAdapter)?.replaceData(result.items)
                            } else {
                                (adapter as? FollowRankAdapter)?.addData(result.items)
                            }
                            autoPullHelper.onDataLoaded(result.items)
                        } else {
                            autoPullHelper.finishLoading()
                        }
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        LogUtils.error("request", "onError respon.body$error")
                    }
                })
        } else {
            // Same flow as the whole-room branch with the star id sent as an extra argument; a
            // picker placeholder carries id "0", which arrives here as a star id.
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
                .getStagePayRank(roomId!!, starId, autoPullHelper.pageSize, page)
                .setTag(
                    TAG
                ).enqueue(object : NetCallBack<StageInfoUserWrap>() {
                    override fun onRequestFailure(result: StageInfoUserWrap?) {
                        autoPullHelper.finishLoading()
                    }

                    override fun onRequestSuccess(result: StageInfoUserWrap?) {
                        if (result != null && result.items != null) {
                            if (page == 1) {
                                (adapter as? FollowRankAdapter)?.replaceData(result.items)
                            } else {
                                (adapter as? FollowRankAdapter)?.addData(result.items)
                            }
                            autoPullHelper.onDataLoaded(result.items)
                        } else {
                            autoPullHelper.finishLoading()
                        }
                    }
                })
        }
    }

    /**
     * Fills the star picker. In link-mic mode it builds the list synchronously from the gift track
     * list and returns early; otherwise it requests the list for roomId, or "0" when roomId is
     * null, and fills it on success. A failed request leaves the picker as it was.
     */
    fun getStarData() {
        if (type == LiveCommonData.modeLinkMic) {
            val starList = ArrayList<StageStar>()
            var hasStarId = false
            LiveCommonData.getGiftTrackList()?.let {
                for (bean in it) {
                    if (bean is StageRoomInfoResult.MembersBean) {
                        // Only MembersBean entries are considered, and members whose index is 0
                        // are left out.
                        if (bean.index != 0) {
                            starList.add(StageStar(bean.giftTrackId.toString(), bean.nickName, bean.picUrl, 0))
                            if (bean.giftTrackId.toString() == starId) {
                                hasStarId = true
                            }
                        }
                    }
                }
            }
            // Reloads page 1 for the stored star only if a name was stored and that star is still
            // among the members; otherwise no rank request is made here.
            if (starName.isNotEmpty() && hasStarId) {
                getPkRank(1, starId)
            }

            // addAll runs after the replace so it can prepend the whole-room entry and mark the
            // stored selection.
            starAdapter.replaceData(starList)
            addAll()
            return
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV1SerVice::class.java)
            .getStageStarInfo(roomId ?: "0")
            .setTag(TAG)
            .enqueue(object : RequestCallback<StageInfoStarWrap> {
                override fun onRequestSuccess(result: StageInfoStarWrap?) {
                    if (result != null && result.items != null) {
                        starAdapter.replaceData(result.items)
                        addAll()
                    }
                }

                override fun onRequestFailure(result: StageInfoStarWrap?) {

                }
            })
    }

    /**
     * Normalizes the star list in place. An empty list becomes the whole-room entry (empty id)
     * plus four placeholders with id "0", and the rank list gets a waiting empty view; a list
     * whose first id is non-empty gets the whole-room entry prepended. Example: [A "12", B "34"]
     * with starId "34" becomes [all "", A, B] with B marked. A list already starting with an empty
     * id is left as is, so repeated calls add no second entry.
     */
    fun addAll() {
        val datas = starAdapter.data
        if (datas.size == 0) {
            for (i in 0..4) {
                if (i == 0) {
                    datas.add(StageStar("", "全场","",0))
                } else {
                    datas.add(StageStar("0", "暂无主播","",0))
                }
            }
            val emptyView = LayoutInflater.from(context).inflate(R.layout.rv_empty_layout, null)
            val emptyText = emptyView.findViewById<TextView>(R.id.tips_text)
            emptyText.text = "- 主播正在赶来的路上 -"
            adapter?.setEmptyView(emptyView)
        }
        else if (datas[0].id.isNotEmpty()) {
            datas.add(0, StageStar("", "全场","",0))
        }

        // Only sets flags, never clears them; with a cleared starId the whole-room entry matches
        // and is marked.
        for (data in datas) {
            if (data.id == starId) {
                data.select = true
            }
        }
        starAdapter.replaceData(datas)
    }

    /**
     * Standard-mode counterpart of getPkRank with the same page handling against the V1 base URL;
     * a null or empty starId both mean the whole room.
     */
    private fun getUserRankData(page: Int, starId: String? = "") {
        if (starId.isNullOrEmpty()) {
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
                .getStagePayRank(roomId!!, autoPullHelper.pageSize, page)
                .setTag(TAG)
                .enqueue(object : NetCallBack<StageInfoUserWrap>() {
                    override fun onRequestFailure(result: StageInfoUserWrap?) {
                        autoPullHelper.finishLoading()
                    }
                    override fun onRequestSuccess(result: StageInfoUserWrap?) {
                        if (result!=null && result.items != null) {
                            if (page == 1) {
                                (adapter as? FollowRankAdapter)?.replaceData(result.items)
                            } else {
                                (adapter as? FollowRankAdapter)?.addData(result.items)
                            }
                            autoPullHelper.onDataLoaded(result.items)
                        } else {
                            autoPullHelper.finishLoading()
                        }
                    }

                    override fun onError(error: String) {
                        super.onError(error)
                        LogUtils.error("request", "onError respon.body$error")
                    }
                })
        } else {
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
                .getStagePayRank(roomId!!, starId, autoPullHelper.pageSize, page)
                .setTag(TAG)
                .enqueue(object : NetCallBack<StageInfoUserWrap>() {
                    override fun onRequestFailure(result: StageInfoUserWrap?) {
                        autoPullHelper.finishLoading()
                    }

                    override fun onRequestSuccess(result: StageInfoUserWrap?) {
                        if (result!=null && result.items != null) {
                            if (page == 1) {
                                (adapter as? FollowRankAdapter)?.replaceData(result.items)
                            } else {
                                (adapter as? FollowRankAdapter)?.addData(result.items)
                            }
                            autoPullHelper.onDataLoaded(result.items)
                        } else {
                            autoPullHelper.finishLoading()
                        }
                    }
                })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pay_rank, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static selection is cleared only in link-mic mode. In standard mode it carries over
        // to the next instance of the same room.
        if (LiveCommonData.getRoomMode() == LiveCommonData.modeLinkMic) {
            starId = ""
            starName = ""
        }
    }

    /**
     * initRv attaches the adapters and click handlers before initAutoPull binds the refresh layout
     * to the same rank adapter, and getStarData fills the picker last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LiveCommonData.getRoomMode()
        initRv()
        initAutoPull()
        getStarData()
    }

    /**
     * Only load-more is enabled. Each page request reads the static starId at that moment, so it
     * follows the last star clicked.
     */
    fun initAutoPull() {
        autoPullHelper.refreshEnabled = false
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        autoPullHelper.bindTo(refreshLayout, context, adapter, object : AutoPullHelper.DataFetch {
            override fun fetchPage(page: Int) {
                // For any mode other than standard or link-mic no request is made.
                if (type == LiveCommonData.modeStandard) {
                    getUserRankData(page, starId)
                } else if (type == LiveCommonData.modeLinkMic) {
                    getPkRank(page, starId)
                }
            }
        })
    }

    /**
     * Sets up both lists: the rank adapter gets rankType 2 and is told it is attached before being
     * set on its list, and the horizontal star picker is wired the same way.
     */
    fun initRv() {
        requireView().findViewById<RecyclerView>(R.id.rv_auto).layoutManager = LinearLayoutManager(context)
        (adapter as? FollowRankAdapter)?.rankType = 2
        adapter?.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_auto))
        requireView().findViewById<RecyclerView>(R.id.rv_auto).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_star_list).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        starAdapter.onAttachedToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rv_star_list))
        requireView().findViewById<RecyclerView>(R.id.rv_star_list).adapter = starAdapter
        // Clears selection flags on whatever the star adapter already holds so stale marks are not
        // shown; addAll marks the stored star again once the list loads.
        starAdapter.data.apply {
            for (data in this) {
                data.select = false
            }
        }
        starAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Items that are not StageStar are ignored.
                val data = adapter.data[position] as? StageStar ?: return
                currentStarId = data.id
                if (type == LiveCommonData.modeStandard) {
                    // This request starts the new selection from page 1.
                    getUserRankData(1, data.id)
                }else if (type == LiveCommonData.modeLinkMic) {
                    getPkRank(1, data.id)
                }
                // Resets the helper's page counter so paging restarts with the new star instead of
                // continuing the old star's page count.
                autoPullHelper.pageIndex = 1
                selectName = data.nickname
                // Writing the static fields lets fetchPage and a recreated fragment of the same
                // room use this selection.
                starId = data.id
                starName = data.nickname
                // Single selection: every item is cleared before the clicked one is marked, then
                // the whole picker is redrawn.
                adapter.data.apply {
                    for (data in this) {
                        (data as? StageStar)?.select = false
                    }
                }
                data.select = true
                starAdapter.notifyDataSetChanged()
            }
        })

        // Empty view for the rank list; addAll replaces it with a different text when no stars
        // exist.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.rv_empty_layout, null)
        val emptyText = emptyView.findViewById<TextView>(R.id.tips_text)
        emptyText.text = "快去支持你喜欢的主播吧"
        adapter?.setEmptyView(emptyView)
        adapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // The dialog is built before the row type is checked; a row that is not a
                // UserInfoRank opens nothing.
                val userInfoDialog = UserInfoDialogNew(requireContext())
                val data = adapter.data[position] as? UserInfoRank
                if (data != null) {
                    userInfoDialog.showOperatePanelWithUid(data.uid.toLong())
                }
            }
        })
        getStarData()
    }


    /**
     * Binds one star chip: nickname, avatar and selection mark. With no picture the whole-room
     * entry (empty id) gets bg_all and every other entry, placeholders included, gets the room
     * avatar placeholder; with a picture the URL is loaded with that placeholder as fallback.
     */
    class StarAdapter : BaseQuickAdapter<StageStar, BaseViewHolder>(R.layout.item_star_choose) {
        override fun convert(helper: BaseViewHolder, item: StageStar) {
            helper.setText(R.id.tvStar, item.nickname)
            if (item.pic.isEmpty()) {
                var all = item.id.isEmpty()
                helper.setImageDrawable(
                    R.id.img,
                    ContextCompat.getDrawable(Application.baseContext, if (all) R.drawable.bg_all else R.drawable.avatar_placeholder_room)
                )
            } else {
                ImageUtils.loadUrlWithMaxSize(helper.getView(R.id.img), item.pic, R.drawable.avatar_placeholder_room)

            }
            // The mark is shown only for the selected item; the safe call means a layout without
            // imSelect just skips this step.
            helper.getView<ImageView>(R.id.imSelect)?.apply {
                if (item.select) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }

    }
}
