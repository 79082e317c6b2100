/*
 * Shows the live room's administrators as a one-column list with an optional notice row at the
 * end, and reloads that list whenever an admin is set. onCreateView subscribes to the admin-change
 * notice, and onDestroyView drops that subscription. onViewCreated builds the list, its adapter
 * and its empty view, sets this fragment as the refresh listener and then starts a refresh.
 * updateList does the loading: it fetches the admins for the current star id and fills the
 * adapter's single mData list, which both the request callbacks and the adapter share.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.LiveAPI
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.data.Audience
import com.welnotix.android.cloudapi.data.ChatUserInfo
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.AudienceListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.common.RoundImageView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

/**
 * 管理员排行
 */
class ManagementRankFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    OnDataChangeObserver {
    /**
     * Assigned in onViewCreated, so updateList, whether reached through onRefresh or
     * onDataChanged, must not run before the view is built.
     */
    lateinit var adapter: ManagementAdapter

    /**
     * Both factories return a new fragment with no arguments, so nothing is carried in through a
     * Bundle.
     */
    companion object {
        @JvmStatic
        fun create(
        ): ManagementRankFragment {
            return ManagementRankFragment()
        }

        @JvmStatic
        fun  newInstance(): ManagementRankFragment {
            return ManagementRankFragment.create()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This subscription is paired with removeObserver in onDestroyView, so it lasts only as
        // long as the view does.
        DataChangeNotification.getInstance()
            .addObserver(IssueKey.ISSUE_NOTIFY_SET_AS_ADMIN, this)
        return inflater.inflate(R.layout.fragment_management_rank, container, false)
    }

    /**
     * Only the set-as-admin notice causes a reload; its payload is ignored and the whole list is
     * fetched again.
     */
    override fun onDataChanged(issueKey: IssueKey?, any: Any?) {
        when(issueKey){
            IssueKey.ISSUE_NOTIFY_SET_AS_ADMIN ->{
                updateList()
            }
            else ->{

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onRefresh() {
        this.updateList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
            .setLayoutManager(NoScrollStaggeredGridLayoutManager(1, 1))
        requireView().findViewById<TextView>(R.id.tvTitleSpend).setText("")
        val mUltimateRecyclerView = requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
        // A 16dp top padding with clipToPadding turned off leaves a gap above the first row while
        // rows can still scroll through that gap.
        mUltimateRecyclerView.recyclerView.setPadding(0, DisplayUtils.dpToPx(16), 0, 0)
        mUltimateRecyclerView.recyclerView.setClipToPadding(false)
        adapter = ManagementAdapter()
        mUltimateRecyclerView.setAdapter(adapter)
        mUltimateRecyclerView.setEmptyView(
            R.layout.empty_rank_text,
            UltimateRecyclerView.EMPTY_VIEW_POLICY,
            UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY
        )
        // The empty view's text is set once here from the management-rank notice, not on each
        // load.
        mUltimateRecyclerView.emptyView.findViewById<TextView>(R.id.tvEmptyText)
            .setText(getEmptyRankNotice(ExpenseType.MANAGE_RANK))
        // The pull gesture is turned off, but the listener is still set before startRefresh so
        // that a refresh started in code can reach onRefresh and then updateList.
        mUltimateRecyclerView.setEnableRefresh(false)
        mUltimateRecyclerView.setDefaultOnRefreshListener(this)
        mUltimateRecyclerView.startRefresh()
    }


    /**
     * Clears the rows and redraws first, so old entries disappear while the request is running.
     * The request is added to requestList and taken off again in either callback.
     */
    fun updateList() {
        adapter.mData.clear()
        adapter.notifyDataSetChanged()
        val request = LiveAPI.getRoomAdmins(LiveCommonData.getStarId())
        requestList.add(request)
        request.execute(object :
            RequestCallback<AudienceListResult> {
            override fun onRequestSuccess(audienceResult: AudienceListResult?) {
                // Stops before any view lookup once the activity is finishing or the view is gone.
                if (activity?.isFinishing == true || view == null) return
                requestList.remove(request)
                // With a null result nothing in this block runs, so the list stays empty and
                // stopRefresh is not called.
                audienceResult?.let { result ->
                    LiveCommonData.setAudienceResult(result)
                    val size = result.getData().users.size
                    // With no users the title bar is hidden. With three users, for example, it is
                    // shown with the text "管理员 3 人".
                    if (size <= 0) {
                         requireView().findViewById<View>(R.id.layoutTitle)?.visibility = View.GONE
                    } else {
                         requireView().findViewById<View>(R.id.layoutTitle)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvStart)?.text =
                            "管理员 ${result.getData().users.size} 人"
                    }
                    adapter.mData.addAll(result.getData().users)

                    // The footer notice depends on the user count. If getRankNotice returns text,
                    // one FooterItem is added after the last user, so mData holds size + 1 items;
                    // otherwise it holds size items.
                    val footerType = ExpenseType.MANAGE_RANK
                    if (getRankNotice(footerType, size).isNotEmpty()) {
                        val footerItem = FooterItem()
                        footerItem.text = getRankNotice(footerType, size)
                        adapter.mData.add(footerItem)
                    }
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)
                        ?.stopRefresh()
                }
            }

            // The request is taken off requestList before the view check, so it is removed even
            // after the view is gone.
            override fun onRequestFailure(audienceResult: AudienceListResult?) {
                requestList?.remove(request)
                if (view == null) return
                // On failure the title is hidden; the emptied list was already shown.
                requireView().findViewById<View>(R.id.layoutTitle)?.visibility = View.GONE
                requireView().findViewById<UltimateRecyclerView>(R.id.mUltimateRecyclerView)?.stopRefresh()

            }
        })
    }

    /**
     * Holds user rows and at most one FooterItem in one mixed list. getItemViewType,
     * onExtendCreateView and onExtendBindView each tell the two kinds apart: the first two by view
     * type, the last by the item's class.
     */
    inner class ManagementAdapter : BaseRecyclerViewAdapter() {
        var mData: MutableList<Any> = ArrayList()

        inner class ManagementViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * A FooterItem gives its own itemType, and every other item falls back to the base
         * adapter's type.
         */
        override fun getItemViewType(position: Int): Int {
            val data = mData[position]
            return if (data is FooterItem) {
                data.itemType
            } else super.getItemViewType(position)

        }

        /**
         * The cast works for holders made by onExtendCreateView, which always wraps its view in
         * ManagementViewHolder. Items that are neither FooterItem nor Audience.User are not bound.
         */
        override fun onExtendBindView(holder: RecyclerView.ViewHolder?, position: Int) {
            val data = mData[position]
            val viewHolder = holder as ManagementViewHolder
            when (data) {
                is FooterItem -> {
                    val rankFoot = viewHolder.itemView.findViewById<TextView>(R.id.tvRankFoot)
                    rankFoot.text = data.text
                }
                is Audience.User -> {
                    // The click handler captures this bind's data and position. A tap opens the
                    // operate panel for that user and tracks an event whose name ends with the
                    // formatted position.
                    viewHolder.itemView.findViewById<RoundImageView>(R.id.rivHead)
                        .setOnClickListener {
                            val context = holder.itemView.context
                            UserInfoDialogNew(context).showOperatePanel(data as ChatUserInfo)
                            SensorsAutoTrackUtils.getInstance().trackEvent("A148t03l" + StringUtils.formatIndex(position))
                        }
                    ImageUtils.loadUrlWithMaxSize(
                        viewHolder.itemView.findViewById<RoundImageView>(R.id.rivHead),
                        data.picUrl,
                        R.drawable.default_user_bg
                    )
                    // Nicknames are cut to 6 by StringUtils.truncate before they are shown.
                    viewHolder.itemView.findViewById<TextView>(R.id.tvNickName).text =
                        StringUtils.truncate(data.nickName, 6)
                    val userInfo = data

                    val finance: Finance = userInfo.finance
                    // The level shown comes only from the user's total coin spend, and it is drawn
                    // as a span in tvLevelIcon at 14dp.
                    val levelInfo: LevelUtils.LevelInfo =
                        LevelUtils.getLevelInfo(finance.coinSpendTotal)

                    LevelSpanUtils.setLevelSpan(
                        holder.itemView.context,
                        viewHolder.itemView.findViewById<TextView>(R.id.tvLevelIcon),
                        levelInfo.getLevel().toInt(),
                        DisplayUtils.dpToPx(14),
                        10
                    )
                }
            }
        }

        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // The footer layout is used only when the view type equals 11, so a FooterItem gets it
            // only if its itemType has that value; every other type gets the admin row layout.
            val view = if (viewType == 11) {
                LayoutInflater.from(parent?.context).inflate(
                    R.layout.rank_footer_item,
                    parent,
                    false
                )
            } else {
                LayoutInflater.from(parent?.context).inflate(
                    R.layout.rank_management_item,
                    parent,
                    false
                )
            }
            return ManagementViewHolder(view)
        }

        /**
         * Every view type spans the full width, so each row and the footer take up a whole line of
         * the grid.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }
    }
}
