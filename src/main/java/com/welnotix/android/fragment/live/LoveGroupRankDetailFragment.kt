/*
 * Shows the fan ranking of the current star's love group as a single-column list, with a join bar
 * at the bottom for viewers who are not yet members. onViewCreated sets up the list, its empty
 * view and the adapter, then starts a refresh; onRefresh, also called when the join bar reports
 * its details loaded, runs requestList. A successful response replaces the adapter's rows with at
 * most 20 entries, plus an optional footer notice. Rank rows and the footer share one list, and
 * the adapter picks layout and binding by the element's type.
 */
package com.welnotix.android.fragment.live

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.welnotix.android.adapter.BaseRecyclerViewAdapter
import com.welnotix.android.cloudapi.LoveGroupApi
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.cloudapi.result.RankGroupResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.FooterItem
import com.welnotix.android.utils.getRankNumberColor
import com.welnotix.android.utils.getCrown
import com.welnotix.android.utils.getEmptyRankNotice
import com.welnotix.android.utils.getRankNotice
import com.welnotix.android.widget.JoinLoveGroupBottomView
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.welnotix.android.widget.live.LevelSpanUtils
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.NoScrollStaggeredGridLayoutManager
import com.zallevan.android.R

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.fragment_love_group_rank_detail.*
import kotlinx.android.synthetic.main.lovegroup_normal_item.view.*

class LoveGroupRankDetailFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    // Assigned in onViewCreated before the first refresh, so the request callbacks can read and
    // replace its rows.
    lateinit var adapter: LoveGroupRankAdapter

    companion object {
        @JvmStatic
        fun newInstance(): LoveGroupRankDetailFragment {
            // Takes no arguments; the star id is read from LiveCommonData each time a request is
            // made.
            return LoveGroupRankDetailFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_love_group_rank_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One span in a vertical staggered grid gives a plain single-column list.
        mUltimateRecyclerView.setLayoutManager(NoScrollStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL))
        mUltimateRecyclerView.setDefaultOnRefreshListener(this)
        // Pull-to-refresh is off for the user, so reloads come only from startRefresh and the join
        // bar's onDetailLoaded callback.
        mUltimateRecyclerView.setEnableRefresh(false)
        mUltimateRecyclerView
                .setEmptyView(R.layout.empty_rank_text, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY)
        // The empty view must be set first, because its text view is looked up from it and filled
        // with the love rank empty notice.
        val emptyView = mUltimateRecyclerView.emptyView
        val tvEmptyText = emptyView.findViewById<TextView>(R.id.tvEmptyText)
        tvEmptyText.text = getEmptyRankNotice(ExpenseType.LOVE_RANK)
        // Load-more is off because one request returns the whole ranking, which is then capped at
        // 20 rows.
        mUltimateRecyclerView.disableLoadMore()
        adapter = LoveGroupRankAdapter()
        mUltimateRecyclerView.setAdapter(adapter)
        // The 16dp top gap sits inside the list, and with clipToPadding off, rows can scroll
        // through that gap instead of being cut at it.
        mUltimateRecyclerView.recyclerView
                .setPadding(0, DisplayUtils.dpToPx(16), 0, 0)
        mUltimateRecyclerView.recyclerView
                .setClipToPadding(false)
        mUltimateRecyclerView.startRefresh()
        checkLoveGroupBottom()
        layoutBottom.joinId = "A148t01b002"
        layoutBottom.helpId = "A148t01b001"
        // The safe calls on layoutBottom allow these callbacks to arrive after the view is gone;
        // onJoined hides the bar and detaches its scroll listener.
        layoutBottom.joinListener = (object : JoinLoveGroupBottomView.OnJoinListener {
            override fun onJoined() {
                layoutBottom?.visibility = View.GONE
                layoutBottom?.removeScrollListener()
            }

            override fun onDetailLoaded() {
                onRefresh()
            }
        })
    }

    // The bar appears only when a love group exists and the viewer is not a member; it is then
    // given the inner RecyclerView.
    private fun checkLoveGroupBottom() {
        if (LiveCommonData.isExistLoveGroup() && !LiveCommonData.isLoveMember()) {
            layoutBottom.visibility = View.VISIBLE
            layoutBottom.setUpWithRecyclerView(mUltimateRecyclerView.mRecyclerView)
        } else {
            layoutBottom.visibility = View.GONE
        }
    }

    // Called by the refresh layout and by the join bar after its details load, so joining reloads
    // the ranking.
    override fun onRefresh() {
        requestList()
    }

    // Each request stays in requestList while in flight and is removed in both callbacks. A
    // failure leaves the current rows as they are and only stops the refresh indicator.
    fun requestList() {
        val request = LoveGroupApi.getFansRank(LiveCommonData.getStarId())
        requestList.add(request)
        request.execute(object : RequestCallback<RankGroupResult> {
            override fun onRequestFailure(result: RankGroupResult?) {
                requestList.remove(request)
                mUltimateRecyclerView?.stopRefresh()
            }

            override fun onRequestSuccess(result: RankGroupResult?) {
                requestList.remove(request)
                if (result != null) {
                    // A reload (after joining) replaces the rows. The ranking shows at most the first 20 entries
                    adapter.mData.clear()
                    // With 35 entries, subList(0, 20) keeps indices 0 to 19; with 12 entries, all
                    // 12 are kept.
                    if (result.dataList.size >= 20) {
                        adapter.mData.addAll(result.dataList.subList(0, 20))
                    } else {
                        adapter.mData.addAll(result.dataList)
                    }
                    // The notice depends on how many rows were kept. When it is not empty, a
                    // FooterItem is appended after the rows, so with 20 rows the footer sits at
                    // position 20.
                    val s = getRankNotice(ExpenseType.LOVE_RANK, adapter.mData.size)
                    if (!TextUtils.isEmpty(s)) {
                        val item = FooterItem()
                        item.text = s
                        adapter.mData.add(item)
                    }
                    adapter.notifyDataSetChanged()
                    mUltimateRecyclerView?.stopRefresh()
                }
            }
        })
    }

    // Each successful load rebuilds mData as rank rows first and at most one footer last;
    // onExtendBindView relies on that order to derive ranks.
    inner class LoveGroupRankAdapter : BaseRecyclerViewAdapter() {

        var mData: MutableList<Any> = ArrayList()

        override fun getAdapterItemCount(): Int {
            return mData.size
        }

        /**
         * Type 11 marks the footer and must match the check in onExtendCreateView.
         */
        override fun getItemViewType(position: Int): Int {
            return if (mData[position] is FooterItem) {
                11
            } else {
                super.getItemViewType(position)
            }
        }

        /**
         * The rank is the position plus one, which holds because every Data row comes before the
         * footer. For example, position 0 gets rank 1 and that rank's colour and crown.
         */
        override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
            val holder = viewHolder as LoveGroupViewHolder
            val item = mData[position]
            if (item is FooterItem) {
                val tvBottomTxt = holder.itemView.findViewById<TextView>(R.id.tvBottomTxt)
                tvBottomTxt.text = item.text
            } else if (item is RankGroupResult.Data) {
                with(holder) {
                    val rank = position + 1
                    // The intimacy value goes through Double to Long, so any fraction is dropped
                    // before formatting.
                    itemView.tvLemonNum.text = StringUtils.formatCount(item.loveGroupIntimate.toDouble().toLong())
                    LevelSpanUtils.setGroupLevel(itemView.context, itemView.tvLoveGroupIcon, item.loveGrouplevel, DisplayUtils.dpToPx(14), 8, LiveCommonData.getRoomTitle())
                    itemView.tvRank.text = StringUtils.formatRank(rank)
                    itemView.tvRank.setTextColor(rank.getRankNumberColor())
                    itemView.tvNickName.text = StringUtils.truncate(item.nickName, 6)
                    ImageUtils.loadUrlWithMaxSize(itemView.rivHead, item.getPicUrl(), R.drawable.default_user_bg)
                    ImageUtils.loadCircleResource(itemView.ivCrown, rank.getCrown())
                    val finance = item.finance
                    // The user level shown is derived from finance.coinSpendTotal, not taken from
                    // the item directly.
                    val info = LevelUtils.getLevelInfo(finance.coinSpendTotal)
                    LevelSpanUtils.setLevelSpan(itemView.context, itemView.tvLevelIcon, info.level.toInt(), DisplayUtils.dpToPx(14), 10)
                    // A click opens the user info panel for this row and records an event whose id
                    // ends with the formatted position.
                    itemView.setOnClickListener({
                        val dialog = UserInfoDialogNew(itemView.context)
                        dialog.showOperatePanel(item)
                        SensorsAutoTrackUtils.getInstance().trackEvent("A148t01l${StringUtils.formatIndex(position)}")
                    })
                }
            }
        }

        /**
         * Any type other than 11 gets the normal rank row layout; both layouts use the same plain
         * holder.
         */
        override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val layoutId = when {
                viewType != 11 -> R.layout.lovegroup_normal_item
                else -> R.layout.bottom_footer_item
            }
            val inflate = LayoutInflater.from(parent?.context).inflate(layoutId, parent, false)
            return LoveGroupViewHolder(inflate)
        }

        /**
         * Returning true for every type makes each item span the full width.
         */
        override fun isFullItem(type: Int): Boolean {
            return true
        }

        inner class LoveGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }
}
