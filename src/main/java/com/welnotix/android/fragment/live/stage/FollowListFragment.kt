/*
 * Shows a bottom-anchored dialog that lists the stars of one stage room and lets the user follow
 * them one at a time or all together. onViewCreated first runs initData, which sets up the
 * RecyclerView, the empty view and the row button clicks. It then runs initView, which binds the
 * refresh layout to AutoPullHelper, and every page the helper asks for goes to getUserRankData.
 * Results replace the adapter data on page 1 and are appended on any other page. While started,
 * the fragment listens for follow and unfollow notifications and redraws every row, so each button
 * matches FollowedStarUtils again.
 */
package com.welnotix.android.fragment.live.stage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.StageInfoStarWrap
import com.welnotix.android.cloudapi.result.StageStar
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.AutoPullHelper
import com.welnotix.android.utils.FollowedStarUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zallevan.android.R

/**
 * Implements OnDataChangeObserver so that the keys registered in onStart reach onDataChanged.
 */
class FollowListFragment : BaseDialogFragment(), OnDataChangeObserver {

    var canRefresh = false
    var autoPullHelper: AutoPullHelper = AutoPullHelper()

    /**
     * Typed with a star projection, so the code casts it back to FollowListAdapter wherever it
     * needs replaceData or addData with StageStar items.
     */
    var adapter: BaseQuickAdapter<*, BaseViewHolder> = FollowListAdapter()

    private fun initView() {
        autoPullHelper.refreshEnabled = false
        // fetchPage passes the helper's page number straight on, and getUserRankData uses it only
        // to choose between replacing and appending.
        autoPullHelper.bindTo(requireView().findViewById<SmartRefreshLayout>(R.id.srLayout), context, adapter, object : AutoPullHelper.DataFetch {
            override fun fetchPage(page: Int) {
                getUserRankData(page)
            }
        })

        view?.findViewById<ImageView>(R.id.imgClose)?.setOnClickListener {
            dismiss()
        }

        // Follows every listed star not yet followed. For example, with three stars of which one
        // is followed, this sends two ADD_FAV_STAR commands. The login check sits inside the loop
        // and returns from the whole click, so a logged-out user follows nothing.
        view?.findViewById<TextView>(R.id.tvFollow)?.setOnClickListener {
            adapter.data.forEach {
                if (it !is StageStar) {
                    return@forEach
                }
                if (!UserUtils.ensureLoggedIn()) {
                    return@setOnClickListener
                }
                if (!FollowedStarUtils.isFollowedStar(it.id.toLong())) {
                    CommandCenter.getInstance().execute(
                        Command(
                            CommandID.ADD_FAV_STAR, context, it.id!!.toLong(),
                            it.nickname, it.pic, it.pic, LiveCommonData.getVisitorCount(),
                            0L, true, Finance()
                        )
                    )
                }
            }
        }
    }


    /**
     * The request carries only the room id. pageCount has no part in what is fetched and only
     * decides how the result is merged into the adapter.
     */
    fun getUserRankData(pageCount: Int) {
        val apiService = RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
        // The room id is this fragment's own, from the arguments newInstance sets (they survive a
        // restore).
        apiService.getStageStarInfo(requireArguments().getString("roomId")!!).setTag(TAG).enqueue(object : RequestCallback<StageInfoStarWrap> {
            // A failed request ends the helper's loading state and leaves the current list as it
            // was.
            override fun onRequestFailure(result: StageInfoStarWrap?) {
                autoPullHelper.finishLoading()
            }

            override fun onRequestSuccess(result: StageInfoStarWrap?) {
                // A null result or null item list is handled like a failure. Only real items reach
                // the adapter and onDataLoaded.
                if (result != null && result.items != null) {
                    if (pageCount == 1) {
                        (adapter as? FollowListAdapter)?.replaceData(result.items)
                    } else {
                        (adapter as? FollowListAdapter)?.addData(result.items)
                    }
                    autoPullHelper.onDataLoaded(result.items)
                } else {
                    autoPullHelper.finishLoading()
                }
            }

        })
    }

    fun initData() {
        // The layout manager is set before the adapter is attached, so the list has a layout when
        // it first binds.
        requireView().findViewById<RecyclerView>(R.id.rvStartList).layoutManager = LinearLayoutManager(context)
        adapter?.onAttachedToRecyclerView(requireView().findViewById(R.id.rvStartList))
        requireView().findViewById<RecyclerView>(R.id.rvStartList).adapter = adapter
        // Inflated with no parent, so the empty view's own layout params are not applied until the
        // adapter places it.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.rv_empty_layout, null)
        adapter?.setEmptyView(emptyView)
        // Registers tvItemFollow for the child click listener below. Rows attach their child
        // listeners when they are created, so this comes before the first row.
        adapter?.addChildClickViewIds(R.id.tvItemFollow)
        // Toggles one row: it follows a star that is not followed and unfollows one that is. Both
        // actions require a logged-in user.
        adapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(quickAdapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
                if (!UserUtils.ensureLoggedIn()) {
                    return
                }
                // The position comes from the adapter that fired the click, so it indexes that
                // adapter's current data list.
                val item = quickAdapter.data.get(position)
                if (item is StageStar) {
                    if (!FollowedStarUtils.isFollowedStar(item.id.toLong())) {
                        CommandCenter.getInstance().execute(
                            Command(
                                CommandID.ADD_FAV_STAR, context, item.id!!.toLong(),
                                item.nickname, item.pic, item.pic, LiveCommonData.getVisitorCount(),
                                0L, true, Finance()
                            )
                        )
                    } else {
                        CommandCenter.getInstance().execute(Command(CommandID.DEL_FAV_STAR, item.id?.toLong()))
                    }
                }
            }
        })
    }

    /**
     * Makes the dialog cancelable by back press and by a tap outside. Its window sits at the
     * bottom with no dim and a transparent background, spans the full width and is 500dp tall.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
        window?.setDimAmount(0f)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            DisplayUtils.dpToPx(500)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_follow_list, container, false)
    }


    /**
     * Either observed key triggers a full redraw. convert then reads FollowedStarUtils again for
     * each row, which updates the button text and style.
     */
    override fun onDataChanged(key: IssueKey?, value: Any?) {
        adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // These registrations pair with the removal in onStop, so notifications arrive only while
        // the fragment is started.
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this)
    }

    override fun onStop() {
        super.onStop()
        // Removes this observer in one call, which covers both keys added in onStart.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData attaches the adapter and registers its child-click ids before initView binds
        // the helper that starts fetching rows.
        initData()
        initView()
    }

    companion object {
        /**
         * newInstance also stores the id here, but getUserRankData reads it from the arguments
         * bundle, not from this shared field.
         */
        private var roomId: String? = null;
        fun newInstance(roomId: String): FollowListFragment {
            setRoomId(roomId)
            return FollowListFragment().apply { arguments = bundleOf("roomId" to roomId) }
        }

        fun setRoomId(roomId: String?) {
            this.roomId = roomId
        }

        fun getRoomId(): String? {
            return this.roomId
        }
    }

    class FollowListAdapter() :
        BaseQuickAdapter<StageStar, BaseViewHolder>(R.layout.item_follow_list) {

        /**
         * Binds one star's name and avatar, then styles the follow button from its current
         * followed state.
         */
        override fun convert(helper: BaseViewHolder, item: StageStar) {
            helper.setText(R.id.tvUserName, item.nickname)
            ImageUtils.loadUrlWithMaxSize(
                helper.getView<ImageView>(R.id.imgUserIcon), item.pic,
                R.drawable.default_user_bg
            )
            // Not followed gives the white "关注" label on the follow background. Followed gives the
            // dimmed "已关注" label on the favourite icon.
            if (!FollowedStarUtils.isFollowedStar(item.id.toLong())) {
                helper.setText(R.id.tvItemFollow, "关注")
                helper.setTextColor(R.id.tvItemFollow, Color.WHITE)
                helper.setBackgroundResource(R.id.tvItemFollow, R.drawable.bg_follow_text_40)
            } else {
                helper.setText(R.id.tvItemFollow, "已关注")
                helper.setTextColor(R.id.tvItemFollow, Color.parseColor("#CCFFFFFF"))
                helper.setBackgroundResource(R.id.tvItemFollow, R.drawable.icon_room_fav)
            }

            // 自己不关注自己
            if (item.id.toLong() == UserUtils.getUserId()) {
                helper.getView<View>(R.id.tvItemFollow).setVisibility(View.GONE)
            } else {
                // Rows are recycled, so a button hidden for the user's own entry has to be shown
                // again when the row is bound to another star.
                helper.getView<View>(R.id.tvItemFollow).setVisibility(View.VISIBLE)
            }
        }
    }
}
