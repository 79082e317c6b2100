/*
 * Shows a paged list of users ranked for one stage room, loaded from the follow-rank endpoint for
 * the room id stored in the fragment's arguments. onViewCreated reads the room mode before binding
 * AutoPullHelper, whose fetchPage calls getStageRank only in standard or link-mic mode. Page 1
 * replaces the adapter data, later pages append, and the helper is then told what arrived; a
 * failure or a missing list only ends loading. Tapping a row opens a user info panel, and tapping
 * its follow button adds or removes a favourite star through CommandCenter. While started, follow
 * and unfollow notifications redraw every row.
 */
package com.welnotix.android.fragment.live.stage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.adapter.FollowRankAdapter
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Finance
import com.welnotix.android.cloudapi.result.StageInfoUserWrap
import com.welnotix.android.cloudapi.result.UserInfoRank
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.AutoPullHelper
import com.welnotix.android.utils.FollowedStarUtils
import com.welnotix.android.widget.dialog.UserInfoDialogNew
import com.zallevan.android.R
import kotlinx.android.synthetic.main.fragment_follow_rank.*

class FollowRankFragment : BaseFragment(), OnDataChangeObserver {
    // Tag attached to every rank request this fragment sends.
    var TAG = "FollowRankFragment"
    companion object {
        /**
         * The last room id passed to newInstance. Each fragment reads its own from its arguments.
         */
        var roomId: String? = null
        fun newInstance(roomId: String): FollowRankFragment {
            this.roomId = roomId
            val fragment = FollowRankFragment()
            fragment.arguments = bundleOf("roomId" to roomId)
            return fragment
        }
    }

    // Declared with an out projection, so it is cast to BaseQuickAdapter<Any, ...> for bindTo and
    // to FollowRankAdapter for rankType and data updates.
    var adapter: BaseQuickAdapter<out Any, BaseViewHolder> = FollowRankAdapter()
    var autoPullHelper: AutoPullHelper = AutoPullHelper()

    // Room mode, read in onViewCreated; it decides whether fetchPage sends any request.
    var type = 0
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_follow_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before initAutoPull so that fetchPage already sees the current mode.
        type = LiveCommonData.getRoomMode();
        initRv()
        initAutoPull()
    }

    fun initAutoPull() {
        autoPullHelper.run {
            refreshEnabled = false
            //绑定加载刷新UI到列表 (the fragment's context and adapter: inside run the helper's own, still null, shadow them)
            bindTo(refresh_layout, this@FollowRankFragment.context, this@FollowRankFragment.adapter as BaseQuickAdapter<Any, BaseViewHolder>, object : AutoPullHelper.DataFetch {
                // Both listed modes fetch the same endpoint; in any other mode no request is made
                // and neither finishLoading nor onDataLoaded is called for that page.
                override fun fetchPage(page: Int) {
                    when (type) {
                        LiveCommonData.modeStandard -> getStageRank(page)
                        LiveCommonData.modeLinkMic -> getStageRank(page)
                        else -> {
                        }
                    }
                }
            })
        }
    }

    fun initRv() {
        // INVISIBLE hides the title but keeps its space in the layout.
        rlTitle.setVisibility(View.INVISIBLE)
        rv_auto.setLayoutManager(LinearLayoutManager(context))
        adapter.onAttachedToRecyclerView(rv_auto)
        rv_auto.setAdapter(adapter)
        (adapter as? FollowRankAdapter)?.rankType = 1
        // Inflated with no parent and shown by the adapter while the list has no rows.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.rv_empty_layout, null)

        adapter.setEmptyView(emptyView)
            // Each tap opens a new dialog for the tapped row's uid; rows that are not UserInfoRank
            // are ignored.
            adapter.setOnItemClickListener { adapter, view, position ->
                UserInfoDialogNew(requireContext()).run {
             (adapter.data.get(position) as? UserInfoRank)?.let { showOperatePanelWithUid(it.uid.toLong()) }
         }
        }
        // Only the follow button reacts. If the user is not yet followed, ADD_FAV_STAR is sent
        // with the nickname, the avatar twice, the room's visitor count, 0L, true and an empty
        // Finance; otherwise DEL_FAV_STAR is sent with the uid. The list is redrawn when
        // ADD_FOLLOWING_SUCCESS or DEL_FAVORITE_STAR is posted.
        adapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position ->
            if (view.getId() == R.id.tvItemFollow) {
                (adapter.data.get(position) as? UserInfoRank)?.run {
                    if (!FollowedStarUtils.isFollowedStar(uid.toLong())) {
                        CommandCenter.getInstance().execute(
                                Command(
                                        CommandID.ADD_FAV_STAR,
                                        context,
                                        uid.toLong(),
                                        nickname,
                                        avatar,
                                        avatar,
                                        LiveCommonData.getVisitorCount(),
                                        0L,
                                        true,
                                        Finance()
                                )
                        )
                    } else {
                        CommandCenter.getInstance().execute(Command(CommandID.DEL_FAV_STAR, this.uid?.toLong()))
                    }
                }
            }
        })
    }

    // Asks for one page of the size the helper uses. requireArguments and the !! throw if the
    // fragment has no roomId argument. For example, page 1 replaces whatever is shown and page 2
    // is appended below it.
    fun getStageRank(page: Int) {
        // The room id from the arguments newInstance sets.
        RetrofitManager.getApiService(APIConfig.getCryoliteApiV1Url(), ApiV1SerVice::class.java)
            .getStageFollowRank(requireArguments().getString("roomId")!!, autoPullHelper.pageSize, page).setTag(TAG).enqueue(object : RequestCallback<StageInfoUserWrap> {
                // Stops the loading state and leaves the rows already shown untouched.
                override fun onRequestFailure(result: StageInfoUserWrap?) {
                    autoPullHelper.finishLoading()
                }

                override fun onRequestSuccess(result: StageInfoUserWrap?) {
                    // A null result or a null item list is handled like a failure.
                    if (result != null && result!!.items != null) {
                        if (page == 1) {
                            (adapter as? FollowRankAdapter)?.replaceData(result!!.items!!)
                        } else {
                            (adapter as? FollowRankAdapter)?.addData(result!!.items!!)
                        }
                        // Passes the new items to the helper after the adapter has been updated.
                        autoPullHelper.onDataLoaded(result.items)
                    } else {
                        autoPullHelper.finishLoading()
                    }
                }
            })
    }

    // Ignores which issue fired and its data, and simply redraws all rows.
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        adapter?.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // Observed only between onStart and onStop, so notifications posted while stopped do not
        // reach this fragment.
        DataChangeNotification.getInstance().addObserver(IssueKey.ADD_FOLLOWING_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.DEL_FAVORITE_STAR, this)

    }

    override fun onStop() {
        super.onStop()
        // One call with no key, covering both registrations made in onStart.
        DataChangeNotification.getInstance().removeObserver(this)
    }
}
