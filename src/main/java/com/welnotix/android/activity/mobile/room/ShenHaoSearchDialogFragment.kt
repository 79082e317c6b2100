/*
 * Shows a full-screen, bottom-anchored dialog that lists followed stars and the viewers in the
 * current room, with local search and invite buttons on each row. Loading starts in onViewCreated
 * with startRefresh, which reaches onRefresh: it clears mData and sends the REQUEST_FAV_STAR_LIST
 * command. The success and failure handlers for that command are bound by method name, and both
 * end with requestUserInRoom(true), so the viewer section always comes after the followed section
 * in mData. The search action filters mData into searchTempList, and clearing the text shows mData
 * again. Invite responses and seat-refresh notifications tie the rows to LiveCommonData's seat
 * list.
 */
package com.welnotix.android.activity.mobile.room

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.FavStarInfo
import com.welnotix.android.cloudapi.result.BigrOnlineUserResult
import com.welnotix.android.framework.base.PageBean
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.PostJsonHelper
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.utils.MoreItem
import com.welnotix.android.utils.NormalItem
import com.welnotix.android.utils.TitleItem
import com.welnotix.android.utils.Top3Item
import com.welnotix.android.utils.TypeViewData
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.zallevan.android.R

/**
 * The fragment is its own refresh listener, load-more listener and data-change observer, so all
 * three kinds of callback land on the shared mData and adapter fields below.
 */
class ShenHaoSearchDialogFragment : BaseDialogFragment(),
    SwipeRefreshLayout.OnRefreshListener,
    UltimateRecyclerView.OnLoadMoreListener,
    OnDataChangeObserver {

    /**
     * Used as the request tag for the viewer-list calls, so onDestroyView can unregister them from
     * RetrofitManager under the same name.
     */
    override var TAG: String = "ShenHaoSearchDialogFragment"

    /**
     * Assigned in onViewCreated; it is null before that, which is why every use goes through a
     * safe call.
     */
    var adapter: ShenHaoSearchAdapter? = null

    /**
     * Master row list: the followed section first, then the viewer section, appended page by page.
     * The adapter copies it in setData, so later changes appear only after the next setData call.
     */
    val mData: MutableList<TypeViewData> = mutableListOf()
    /**
     * Holds every followed star, not only the visible ones, so loadMoreFavData can append the
     * entries from index 3 onward.
     */
    var tempFavStarsList: MutableList<FavStarInfo> = mutableListOf()
    /**
     * Reused for each search; it is cleared and refilled rather than reallocated.
     */
    var searchTempList: MutableList<TypeViewData> = mutableListOf()

    /**
     * Paging state for the viewer requests; requestUserInRoom reads the page and size from it and
     * feeds each result back into it.
     */
    var pageBean: PageBean<BigrOnlineUserResult.ViewersBean> = PageBean()
    /**
     * Sent as the "pos" field of every invite body; nothing here changes it from 0.
     */
    var pos = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        val window = dialog?.window
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
            // No dimming and a transparent background, together with MATCH_PARENT below, let the
            // layout itself draw the whole visible sheet.
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        // The search box is emptied each time the dialog is shown; the change fires
        // afterTextChanged, which restores the full mData list in the adapter.
        dialog?.setOnShowListener {
            val mEditText = requireView().findViewById<EditText>(R.id.etSearch)
            mEditText?.let {
                if (it.text.toString().isNotEmpty()) {
                    mEditText.setText("")
                }
            }
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shen_hao_search_dialog, container, false)
    }

    /**
     * A full redraw makes every row call checkUserStatus again against the current
     * LiveCommonData.getSeatList().
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        super.onDataChanged(key, value)
        key?.apply {
            when (this) {
                IssueKey.ISSUE_BIGR_REFRESH_SUCCESS -> {
                    // A full redraw makes every bound row run checkUserStatus again, so seat
                    // changes show without reloading the lists.
                    adapter?.notifyDataSetChanged()
                }
                else -> {

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the command handlers registered in onViewCreated, since they call requireView,
        // which throws once the view is gone.
        CommandCenter.getInstance().unregister(this)
        RetrofitManager.unregister(TAG)
    }

    override fun onRefresh() {
        // Clears first so the rebuilt sections replace the old rows instead of being appended
        // after them.
        mData.clear()
        // The answer comes back through the two command ids mapped in onViewCreated, not as a
        // return value.
        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FAV_STAR_LIST))
    }

    override fun loadMore(itemsCount: Int, maxLastVisiblePosition: Int) {
        // Passes false, so the next viewer page is appended without another title row.
        requestUserInRoom(false)
    }

    /**
     * Called by name through the CommandMapBuilder mapping, so renaming this method breaks the
     * binding without a compile error.
     */
    fun onRequestFavStarListSuccess() {
        tempFavStarsList.clear()
        // Replaces the list object, so the clear above empties only the previous list.
        tempFavStarsList = LiveUtils.getFavStarInfoList(true, 4)
        if (tempFavStarsList != null && !tempFavStarsList.isNullOrEmpty()) {
            val titleItem: TypeViewData = TypeViewData(TitleItem(), "我关注的人")
            mData.add(titleItem)
            val count: Int = tempFavStarsList.size
            var length: Int = 3
            var isShowMoreButton: Boolean = false
            // Example: with 5 stars, length stays 3 and the more button is added. With 2 stars,
            // length becomes 2 and no button is added.
            if (count > length) {
                isShowMoreButton = true
            } else {
                length = count
            }

            for (i in 0 until length) {
                val info: FavStarInfo? = tempFavStarsList[i]
                if (info != null) {
                    // Only live stars get a row, so fewer than length rows can appear while the
                    // more button still depends on the total count.
                    if (info.isLive) {
                        val item: Top3Item = Top3Item()
                        val typeViewData = TypeViewData(item, info)
                        mData.add(typeViewData)
                    }
                }
            }
            if (isShowMoreButton) {
                val moreItem: MoreItem = MoreItem()
                val typeViewData = TypeViewData(moreItem, "展开更多")
                mData.add(typeViewData)
            }

            adapter?.setData(mData)

        }
        // Runs on both paths, so the viewer section is always requested after the followed section
        // has been built.
        requestUserInRoom(true)
    }

    fun onRequestFavStarListFailed() {
        requestUserInRoom(true)
    }

    /**
     * 加载更多关注房间数据
     */
    fun loadMoreFavData() {
        // -1 means no MoreItem was found. If there were several, the last position would win.
        var index: Int = -1
        var repeat: Int = 3
        mData.forEachIndexed { position, typeViewData ->
            if (typeViewData.type is MoreItem) {
                index = position
            }
        }
        if (index != -1)
            mData.removeAt(index)

        // Example: with 5 stars, the loop below covers indexes 3 and 4, the ones the first three
        // rows left out. With 2 stars, repeat becomes 2 and the loop does nothing.
        val allSize: Int = tempFavStarsList.size
        if (allSize < repeat) {
            repeat = allSize
        }

        val moreList: MutableList<TypeViewData> = mutableListOf()

        for (i in repeat until allSize) {
            val info: FavStarInfo? = tempFavStarsList.get(i)
            if (info != null) {
                if (info.isLive) {
                    val item: Top3Item = Top3Item()
                    val typeViewData = TypeViewData(item, tempFavStarsList.get(i))
                    moreList.add(typeViewData)
                }
            }
        }
        // Inserts at the button's former position, so the extra followed rows land where the
        // button was, ahead of the viewer title.
        mData.addAll(index, moreList)
        adapter?.setData(mData)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binds the command result ids to handler method names. It must run before startRefresh so
        // the first result has somewhere to go.
        CommandMapBuilder.create(this)
            .add(CommandID.REQUEST_FAV_STAR_LIST_SUCCESS, "onRequestFavStarListSuccess")
            .add(CommandID.REQUEST_FAV_STAR_LIST_FAIL, "onRequestFavStarListFailed")
            .register()

        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).apply {
            setLayoutManager(LinearLayoutManager(view.context, RecyclerView.VERTICAL, false))
            // Created here as an inner class instance, so its rows can reach the fragment's lists,
            // pos and loadMoreFavData.
            this@ShenHaoSearchDialogFragment.adapter = ShenHaoSearchAdapter()
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView).recyclerView.setBackgroundColor(
                resources.getColor(com.faceunity.R.color.transparent)
            )
            setAdapter(this@ShenHaoSearchDialogFragment.adapter)
            // Pull-to-refresh is off, but startRefresh below still drives onRefresh through the
            // default listener set next.
            setEnableRefresh(false)
            enableLoadMore()
            enableLoadMore()
            setDefaultOnRefreshListener(this@ShenHaoSearchDialogFragment)
            setOnLoadMoreListener(this@ShenHaoSearchDialogFragment)
            // triggers onRefresh, which loads the initial data
            startRefresh()
        }

        // Filtering runs only on the keyboard search action; a blank query consumes the action
        // without searching.
        requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val mEditText = requireView().findViewById<EditText>(R.id.etSearch)
                val key = mEditText?.text.toString()
                if (TextUtils.isEmpty(key)) {
                    return@setOnEditorActionListener true
                }
                search(key, true)
                true
            } else {
                false
            }
        }
        requireView().findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Typing does not filter. Only an empty box acts here, restoring the unfiltered
                // mData rows.
                if ((s?.length ?: 0) <= 0) {
                    adapter?.setData(mData)
                }
            }
        })

        // Subscribes to the seat-refresh event handled in onDataChanged.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_BIGR_REFRESH_SUCCESS, this)
    }

    /**
     * Title rows are always kept, so a title stays visible even when no row under it matches. The
     * more-button row carries a String and is dropped. Matching is a case-sensitive substring test
     * on the nickname or the id text; for example, "12" matches uid 51234.
     */
    private fun search(keyWord: String, hideKeyBoard: Boolean) {
        searchTempList.clear()
        // Only mData is searched, so followed stars still behind the more button are not found
        // until it is expanded.
        mData.forEach {
            val title = it.type
            val data = it.data
            if (title is TitleItem) {
                searchTempList!!.add(it)
            } else if (data is FavStarInfo) {
                val name = data.nickName
                if (name.contains(keyWord) || data.starId.toString().contains(keyWord)) {
                    searchTempList.add(it)
                }
            } else if (data is BigrOnlineUserResult.ViewersBean) {
                val name = data.nickname
                if (name.contains(keyWord) || data.uid.toString().contains(keyWord)) {
                    searchTempList.add(it)
                }

            }
        }
        adapter?.setData(searchTempList)
        if (hideKeyBoard) {
            InputMethodUtils.hideSoftInputForActivity(activity)
        }
    }

    inner class ShenHaoSearchAdapter : BaseRecyclerViewAdapter() {
        val itemList = mutableListOf<TypeViewData>()

        override fun getAdapterItemCount(): Int {
            return itemList.size
        }

        override fun getItemViewType(position: Int): Int {
            // The view type comes from the row's type object. onExtendCreateView and
            // onExtendBindView switch on the same numbers.
            return itemList[position].type.getItemType()
        }

        override fun isFullItem(itemType: Int): Boolean {
            // Every row spans the full width whatever its type.
            return true
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Any view type not listed below falls back to the viewer row layout.
            var resId = R.layout.item_shenhao_onlineuser
            when (viewType) {
                // title row
                12 -> {
                    resId = R.layout.item_shenhao_title
                }
                // followed star row
                8 -> {
                    resId = R.layout.item_shenhao_onlineuser
                }
                // "show more" row
                15 -> {
                    resId = R.layout.item_shenhao_more
                }
                // viewer row
                6 -> {
                    resId = R.layout.item_shenhao_onlineuser
                }
            }
            val items = LayoutInflater.from(context).inflate(resId, parent, false)
            return ShenHaoSearchViewHolder(items)
        }

        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val data = itemList[position].data
            val type = itemList[position].type.getItemType()
            val holder = viewHolder as ShenHaoSearchViewHolder
            val itemView = holder.itemView
            when (type) {
                // title row
                12 -> {
                    if (data is String) {
                        itemView.findViewById<TextView>(R.id.tvTitle).text = data
                    }
                }
                // followed star row
                8 -> {
                    if (data is FavStarInfo) {
                        // Runs before the text is bound and sets the invite buttons and status
                        // views for this uid.
                        checkUserStatus(holder, data.starId)
                        ImageUtils.loadUrlWithMaxSize(
                            itemView.findViewById<RoundImageView>(R.id.rivHead),
                            data.userPicUrl,
                            R.drawable.default_room_user
                        )
                        itemView.findViewById<TextView>(R.id.tvNickname).text = StringUtils.truncate(data.nickName, 6)
                        itemView.findViewById<TextView>(R.id.tvHint).text = if (data.isLive) ("开播") else ("未开播")

                        // Listeners are set again on every bind, so a recycled row invites the
                        // star it now shows, not an earlier one.
                        itemView.findViewById<TextView>(R.id.tvInvite).setOnClickListener {
                            requestInvite(data.starId, flag_one)
                        }
                        itemView.findViewById<TextView>(R.id.tvAudioInvite).setOnClickListener {
                            requestInvite(data.starId, flag_zero)
                        }
                    }
                }
                // "show more" row
                15 -> {
                    itemView.findViewById<LinearLayout>(R.id.layoutMore).setOnClickListener {
                        // Expands the followed section in place; the row holding this button is
                        // removed by loadMoreFavData.
                        loadMoreFavData()
                    }
                }
                // viewer row
                6 -> {
                    if (data is BigrOnlineUserResult.ViewersBean) {
                        checkUserStatus(holder, data.uid)
                        ImageUtils.loadUrlWithMaxSize(
                            itemView.findViewById<RoundImageView>(R.id.rivHead),
                            data.pic,
                            R.drawable.default_room_user
                        )
                        itemView.findViewById<TextView>(R.id.tvNickname).text = StringUtils.truncate(data.nickname, 6)
                        itemView.findViewById<TextView>(R.id.tvHint).text = ("在我的直播间")
                        itemView.findViewById<TextView>(R.id.tvInvite).apply {
                            // The invite button is disabled for the current user's own uid; the
                            // audio invite button below has no such check.
                            this.isEnabled = data.uid != UserUtils.getUserId()
                            setOnClickListener {
                                requestInvite(data.uid, flag_one)
                            }
                        }
                        itemView.findViewById<TextView>(R.id.tvAudioInvite).setOnClickListener {
                            requestInvite(data.uid, flag_zero)
                        }
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Rows are recycled between binds, so every branch sets the invite buttons and status
         * views explicitly instead of relying on the inflated defaults. A uid missing from
         * LiveCommonData.getSeatList() gets the same state as an unrecognised status: both
         * invite buttons shown and the status layout hidden.
         */
        fun checkUserStatus(viewHolder: ShenHaoSearchViewHolder, uid: Long) {
            val itemView = viewHolder.itemView
            var hasFind = false
            // The whole seat list is scanned, so if a uid appears more than once, the last
            // matching seat decides the view state.
            LiveCommonData.getSeatList().forEach {
                if (it.uid == uid) {
                    hasFind = true
                    if (it.status == POS_ONE || it.status == POS_TWO) {
                        itemView.findViewById<TextView>(R.id.tvInvite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvAudioInvite).visibility = View.GONE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutStatus).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvHasOnMic).visibility = View.GONE
                        itemView.findViewById<SVGAImageView>(R.id.sivConnecting).visibility = View.VISIBLE

                        // Skips decoding while the animation is already running, so rebinding a
                        // row does not restart it.
                        if (!itemView.findViewById<SVGAImageView>(R.id.sivConnecting).isAnimating) {
                            val parser = SVGAParser.shareParser()
                            // Decoding completes in a callback that writes into the itemView
                            // captured here, whatever the row shows by then.
                            parser.decodeFromAssets("svga/wait_loading.svga", object : SVGAParser.ParseCompletion {
                                override fun onComplete(videoItem: SVGAVideoEntity) {
                                    val drawable = SVGADrawable(videoItem)
                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting).setImageDrawable(drawable)
                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting).setLoops(0)
                                    itemView.findViewById<SVGAImageView>(R.id.sivConnecting).startAnimation()
                                }

                                override fun onError() {
                                }

                            })
                        }

                    } else if (it.status == POS_SEVEN) {
                        itemView.findViewById<TextView>(R.id.tvInvite).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvAudioInvite).visibility = View.GONE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutStatus).visibility = View.VISIBLE
                        itemView.findViewById<SVGAImageView>(R.id.sivConnecting).stopAnimation()
                        itemView.findViewById<SVGAImageView>(R.id.sivConnecting).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tvHasOnMic).visibility = View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvInvite).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tvAudioInvite).visibility = View.VISIBLE
                        itemView.findViewById<RoundRelativeLayout>(R.id.layoutStatus).visibility = View.GONE
                        itemView.findViewById<SVGAImageView>(R.id.sivConnecting).stopAnimation()
                    }
                }
            }
            // Reached when no seat has this uid; it resets the row the same way as an unrecognised
            // status.
            if (!hasFind) {
                itemView.findViewById<TextView>(R.id.tvInvite).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvAudioInvite).visibility = View.VISIBLE
                itemView.findViewById<RoundRelativeLayout>(R.id.layoutStatus).visibility = View.GONE
                itemView.findViewById<SVGAImageView>(R.id.sivConnecting).stopAnimation()
            }
        }

        fun requestInvite(uid: Long, type: Int) {
            val postJsonHelper = PostJsonHelper()
            // pos defaults to 0. type is flag_one for the invite button and flag_zero for
            // the audio invite button.
            val body = postJsonHelper.put("room_id", LiveCommonData.getStarId())
                .put("user_id", uid)
                .put("type", type)
                .put("pos", pos)
                .create()
            // Retries up to 3 times. This call sets no tag, so the unregister in onDestroyView
            // does not cover it.
            RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
                .bigrInviteUser(UserUtils.getTokenKey(), body)
                .retry(3).setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("邀请发送成功")
                        // Posts ISSUE_BIGR_REFRESH; this fragment itself reacts only to
                        // ISSUE_BIGR_REFRESH_SUCCESS.
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_BIGR_REFRESH)
                    }

                    override fun onRequestFailure(result: BaseResult?) {
                        // Prefers the server's message, and falls back to a generic toast when the
                        // result or its message is missing.
                        if (result != null) {
                            if (!TextUtils.isEmpty(result.serverMsg)) {
                                PromptUtils.showToast(result.serverMsg)
                            } else {
                                PromptUtils.showToast("邀请发送失败")
                            }
                        } else {
                            PromptUtils.showToast("邀请发送失败")
                        }
                    }
                })
        }

        /**
         * Copies the given list, so passing mData or searchTempList never lets the adapter share
         * that list object.
         */
        fun setData(list: List<TypeViewData>) {
            this.itemList.clear()
            this.itemList.addAll(list)
            notifyDataSetChanged()
        }

        inner class ShenHaoSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    fun requestUserInRoom(isRefresh: Boolean) {

        // Marks the list as loading until finishLoading runs in either callback.
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            ?.setLoadingData(true)
        pageBean.setRefresh(isRefresh)
        if (isRefresh) {
            // A refresh re-enables load-more, which a previous last page may have turned off.
            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.enableLoadMore()
        }
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            .getShenHaoUsersInRoom(LiveCommonData.getStarId(), pageBean.getPage(), pageBean.getPageSize())
            .setTag(TAG).setClass(BigrOnlineUserResult::class.java).apply {
                retry(3).enqueue(object : RequestCallback<BigrOnlineUserResult> {
                    override fun onRequestSuccess(result: BigrOnlineUserResult?) {
                        if (result != null) {
                            // pageBean takes in each page; isLastPage then decides whether
                            // load-more stays on.
                            pageBean.addData(isRefresh, result.viewers)
                            if (pageBean.isLastPage()) {
                                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                                    ?.disableLoadMore()
                            }
                            requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                                ?.finishLoading()
                            // An empty page adds nothing, not even the title, and only the first
                            // page adds the title. The current user is skipped, so a first page
                            // holding only that user still adds the title with no rows under it.
                            if (result.viewers.size > 0) {
                                if (isRefresh) {
                                    mData.add(TypeViewData(TitleItem(), "房间内的观众"))
                                }
                                for (viewBean in result.viewers) {
                                    if (viewBean.uid != UserUtils.getUserId()) {
                                        mData.add(TypeViewData(NormalItem(), viewBean))
                                    }
                                }
                                adapter?.setData(mData)
                            }
                        }
                    }

                    // Failure only ends the loading state and adds no rows; a toast appears only
                    // when the server sent a message.
                    override fun onRequestFailure(result: BigrOnlineUserResult?) {
                        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                            ?.finishLoading()
                        if (result != null && !TextUtils.isEmpty(result.serverMsg)) {
                            PromptUtils.showToast(result.serverMsg)
                        }
                    }

                })
            }
    }
}
