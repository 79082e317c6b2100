/*
 * Shows the signed-in user's friends in two groups, users whose role is STAR and everyone else,
 * with a filter box above the list. onRefresh sends a REQUEST_FRIEND_LIST command, and the command
 * center routes the answer back through the command map to onRequestFriendListSuccess. From there
 * updateFriendList splits and sorts the users into mStarList and mUserList and calls
 * notifyAdapter. Typing in the search box filters copies of those lists into the adapter.
 * Observers added in onCreate are removed in onDestroy, and several paths cast the host activity
 * to FriendsListActivity.
 */
package com.welnotix.android.fragment.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welnotix.android.activity.friend.FriendsListActivity
import com.welnotix.android.adapter.FriendListAdapter
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.config.UserRole
import com.welnotix.android.cloudapi.result.FriendListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.ObserverGroup
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.RefreshDelayWithoutData
import com.welnotix.android.helper.Updatable
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.welnotix.android.widget.friend.MessageCenterHeaderView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager
import com.zallevan.android.R
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.Collections
import kotlin.jvm.Throws

class FriendsFragment : BaseFragment(), OnDataChangeObserver, RefreshDelayWithoutData, Updatable,
    SwipeRefreshLayout.OnRefreshListener {

    private var mNodataView: RelativeLayout? = null
    private var mMessageCenterHeaderView: MessageCenterHeaderView? = null
    private var mUltimateRecyclerView: UltimateRecyclerView? = null
    private var mSearchText: EditText? = null
    private var mSearchView: LinearLayout? = null
    /**
     * Holds the STAR-role users sorted by benefit level, while mUserList holds the rest sorted by
     * coin-spend level; both are cleared and refilled in place because the same instances are
     * passed to the adapter.
     */
    private val mStarList = mutableListOf<FriendListResult.User>()
    private val mUserList = mutableListOf<FriendListResult.User>()
    private var mRootView: View? = null
    private var mAdapter: FriendListAdapter? = null
    /**
     * Limits refreshDelayWithoutData to one refresh; onLogout resets it so the next call can
     * refresh again.
     */
    private var mHasRefreshWithNodata: Boolean = false


    companion object {
        private val TAG = FriendsFragment::class.java.simpleName
        fun newInstance(): Fragment {
            return FriendsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DataChangeNotification.getInstance().addObserver(
            IssueKey.FAMILY_DETAILS_TYPE_CHANGE,
            this,
            ObserverGroup.create()
        )
        DataChangeNotification.getInstance().addObserver(
            IssueKey.FAMILY_NEW_COMMENT_REPLY,
            this,
            ObserverGroup.create()
        )
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_ONKEY_BACK, this);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept and reused, so setup and the first load run only once per
        // fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_friend_layout, null)
            mNodataView = mRootView?.findViewById(R.id.nodata_view);
            mSearchView = mRootView?.findViewById(R.id.id_friend_top_layout)
            mUltimateRecyclerView = mRootView?.findViewById(R.id.id_friend_list_view)
            mUltimateRecyclerView?.setRecylerViewBackgroundColor(resources.getColor(com.xiaoneng.xnchatui.R.color.white))
            mUltimateRecyclerView?.setHasFixedSize(false)
            mMessageCenterHeaderView = activity?.let { MessageCenterHeaderView(it, true) }
            mUltimateRecyclerView?.setNormalHeader(mMessageCenterHeaderView)
            // Must run after mRootView is inflated, since it looks up the search field inside it.
            handleSearchView()
            mAdapter =
                FriendListAdapter(activity!!, mStarList, mUserList)
            mUltimateRecyclerView?.setAdapter(mAdapter)
            mUltimateRecyclerView?.setLayoutManager(BasicGridLayoutManager(inflater.context, 1, mAdapter))
            mUltimateRecyclerView?.setDefaultOnRefreshListener(this)
            mUltimateRecyclerView?.enableRefresh()
            // Starts the first load as soon as the list is wired up.
            onRefresh()
        } else {
            // On later calls the kept view still has its old parent; every child of that parent is
            // removed so the view can be attached again, because a view may have only one parent.
            val parent = mRootView?.parent as? ViewGroup
            parent?.removeAllViews()
        }
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These lookups go through this.view, which is only set once onCreateView has returned.
        this.view!!.findViewById<ImageView>(R.id.imgClear).setOnClickListener {
            mSearchText?.setText("")
        }
        this.view!!.findViewById<TextView>(R.id.tvReturnMain).setOnClickListener {
            cancel()
        }
    }

    /**
     * FAMILY_DETAILS_TYPE_CHANGE is registered in onCreate but has no branch here, so it is
     * ignored.
     */
    override fun onDataChanged(issueKey: IssueKey?, data: Any?) {
        if (IssueKey.FAMILY_NEW_COMMENT_REPLY == issueKey) {
            update()
        } else if (IssueKey.ISSUE_ONKEY_BACK == issueKey) {
            cancel()
        }
    }

    /**
     * Leaves search mode. Clearing the text fires the text watcher, which restores the unfiltered
     * lists, and then the keyboard is hidden, the activity's top bar is shown again and the return
     * button is hidden.
     */
    private fun cancel() {
        mSearchText?.setText("")
        InputMethodUtils.hideSoftInputForView(mSearchText)
        mSearchText?.setCursorVisible(false)
        (activity as FriendsListActivity).showTop(true)
        view!!.findViewById<TextView>(R.id.tvReturnMain).visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun handleSearchView() {
        mSearchText = mRootView?.findViewById<View>(com.xiaoneng.xnchatui.R.id.editSearch) as EditText
        // The first touch enters search mode; returning false lets the EditText still handle the
        // touch for focus and cursor placement.
        mSearchText?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    mSearchText?.isCursorVisible = true
                    (activity as FriendsListActivity).showTop(false)
                    view!!.findViewById<TextView>(R.id.tvReturnMain).visibility =
                        View.VISIBLE
                }
                return false
            }
        })

        // Each edit toggles the clear icon and filters the list again.
        mSearchText?.addTextChangedListener(object : BaseTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                view!!.findViewById<ImageView>(R.id.imgClear).visibility =
                    if (!s.isNullOrEmpty()) View.VISIBLE else View.GONE
                val search = mSearchText?.text.toString()
                search(search)
            }
        })
    }

    /**
     * 刷新
     */
    private fun notifyAdapter() {
        // Runs after new data arrives: it stops the refresh spinner and shows the search bar only
        // when either group has entries, for example 0 stars and 3 users still shows it.
        mUltimateRecyclerView?.stopRefresh()
        mAdapter?.notifyDataSetChanged()
        if (mStarList.size + mUserList.size > 0) {
            mSearchView?.visibility = View.VISIBLE
            mNodataView?.visibility = View.GONE;
        } else {
            mSearchView?.visibility = View.GONE
            mNodataView?.visibility = View.VISIBLE;
        }
    }


    /**
     * 搜索功能，可根据昵称和id去搜索
     */
    private fun search(query: String) {
        // Matches are case-sensitive substrings of the nickname or of the id as a decimal string,
        // so "12" matches id 3120. Results go into new lists so mStarList and mUserList stay
        // unfiltered, and an empty query hands the full lists back to the adapter.
        if (!StringUtils.isEmpty(query)) {
            //模糊搜索
            val temStarList = ArrayList<FriendListResult.User>()
            val temUserList = ArrayList<FriendListResult.User>()
            for (user in mStarList) {
                val findByName = user.nickName.indexOf(query) != -1
                val findById = ("" + user.id).indexOf(query) != -1 //可根据id搜索
                if (findByName || findById) {
                    temStarList.add(user)
                }
            }
            for (user in mUserList) {
                val findByName = user.nickName.indexOf(query) != -1
                val findById = ("" + user.id).indexOf(query) != -1 //可根据id搜索
                if (findByName || findById) {
                    temUserList.add(user)
                }
            }
            mAdapter?.updateData(temStarList, temUserList)
        } else {
            //直接设置成原来的列表
            mAdapter?.updateData(mStarList, mUserList)
        }
        mAdapter?.notifyDataSetChanged()
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(map: MutableMap<CommandID, Method>) {
        // Maps command ids to method names; the names are resolved to Method objects, so renaming
        // onRequestFriendListSuccess, onLogout or onLoginFinish must be mirrored here.
        CommandMapBuilder.create(this, map)
            .add(CommandID.REQUEST_FRIEND_LIST_FINISHED, "onRequestFriendListSuccess")
            .add(CommandID.LOGOUT, "onLogout")
            .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    fun onLoginFinish(result: CommonResult<*, *>) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            onRefresh()
        }
    }

    /**
     * Only changes visibility; the lists and adapter keep their old contents.
     */
    fun onLogout() {
        mHasRefreshWithNodata = false
        mSearchView?.visibility = View.GONE
        mNodataView?.visibility = View.VISIBLE
    }

    override fun onRefresh() {
        // Skips the request while a refresh or load-more is already running so duplicate commands
        // are not sent; the view must already be created. When logged out it only scrolls to the
        // top.
        if (!mUltimateRecyclerView?.isRefreshing()!! && !mUltimateRecyclerView?.isLoadingMore()!!) {
            mUltimateRecyclerView?.scrollToPosition(0)
            if (UserUtils.isLoggedIn()) {
                mUltimateRecyclerView?.setRefreshing(true)
                CommandCenter.getInstance().execute(Command(CommandID.REQUEST_FRIEND_LIST))
            }
        }
    }

    fun onRequestFriendListSuccess(data: CommonResult<*, *>?) {
        updateFriendList(data)
    }

    /**
     * Acts only while the fragment is visible. The flag is set even when onRefresh skipped the
     * request because another one was running.
     */
    override fun refreshDelayWithoutData() {
        LogUtils.debug(TAG, "refreshDelayWithoutData")
        if (!isVisible) {
            return
        }

        if (!mHasRefreshWithNodata) {
            onRefresh()
            mHasRefreshWithNodata = true
        }
    }

    /**
     * Called when a new comment reply arrives; ignored while the fragment is hidden.
     */
    override fun update() {
        if (!isVisible) {
            return
        }
        onRefresh()
    }

    fun updateFriendList(data: CommonResult<*, *>?) {
        // A null or failed result returns without touching the lists or calling notifyAdapter.
        if (data != null && data.getResultCode() == ResultCode.SUCCESS) {
            val friendListResult = data.getData() as FriendListResult

            val usersList = friendListResult.data.usersList
            // A null usersList clears both groups, which makes notifyAdapter show the no-data
            // view.
            if (usersList != null) {
                val temStarList = mutableListOf<FriendListResult.User>()
                val temUserList = mutableListOf<FriendListResult.User>()

                for (i in usersList.indices) {
                    val user = usersList[i]
                    // For example, users [A(STAR), B, C(STAR)] give stars [A, C] and users [B]
                    // before sorting.
                    if (UserRole.STAR == user.role) {
                        temStarList.add(user)
                    } else {
                        temUserList.add(user)
                    }
                }

                // Collections.sort is stable, so users with equal levels keep the server's order.
                Collections.sort(temStarList, UpdateFriendListByBenefitComparator)
                Collections.sort(temUserList, UpdateFriendListByCoinSpendComparator)
                mStarList.clear()
                mStarList.addAll(temStarList)

                mUserList.clear()
                mUserList.addAll(temUserList)
            } else {
                mStarList.clear()
                mUserList.clear()
            }
            notifyAdapter()
        }
    }
}
