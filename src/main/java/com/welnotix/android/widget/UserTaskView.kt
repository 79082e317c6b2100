/*
 * Shows a user task list in a recycler view whose header holds the list's title, description,
 * overall status button and a progress bar of finished items. getTaskInfo loads data from
 * UserTaskManager, stores it, and has initRecyclerView rebuild the header and adapter. Later
 * updates through the manager's listener only rebind the header text and progress.
 * DataChangeNotification keys trigger a reload or a row refresh, but only between register() and
 * unregister(). Command registration is tied separately to attach and detach.
 */
package com.welnotix.android.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.welnotix.android.adapter.UserTaskListAdapter
import com.welnotix.android.cloudapi.result.TaskListResult
import com.welnotix.android.cloudapi.result.TaskListResult.Items
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.helper.UserTaskManager
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.refresh.UltimateRecyclerView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class UserTaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr),
    View.OnClickListener,
    OnDataChangeObserver,
    UserTaskManager.UserTaskChangeListener {

    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var wholeStateView: TextView? = null
    private var progressBar: RoundTextView? = null
    private var progressBarLayout: RoundRelativeLayout? = null
    private var wholeStateLayout: RoundRelativeLayout? = null
    private var taskIndexStateView: TextView? = null
    private var taskIndexStateLayout: RelativeLayout? = null
    /**
     * Latest list from UserTaskManager; the header methods dereference it with !!, so they run
     * only after getTaskInfo or onTaskListChanged has set it.
     */
    private var taskListResult: TaskListResult? = null
    private var adapter: UserTaskListAdapter? = null
    private val recyclerView: UltimateRecyclerView
    private var headRoot: RoundRelativeLayout? = null
    /**
     * Corner radii stored by setCornerRadii and passed to the header root's delegate in
     * initRecyclerView, so values set before the header exists still take effect.
     */
    var tl: Int = 0
    var tr: Int = 0
    var br: Int = 0
    var bl: Int = 0

    init {
        // Inflated with attachToRoot true, so the list layout becomes this view's child; the
        // header views are looked up later, in initRecyclerView.
        recyclerView = LayoutInflater.from(context).inflate(R.layout.task_list_layout, this, true).findViewById<View>(R.id.recycler_view) as UltimateRecyclerView
    }

    private fun bindHeader() {
        titleView!!.text = taskListResult!!.title
        descView!!.text = taskListResult!!.desc
        wholeStateView!!.text = UserTaskManager.getInstance().getStatusText(taskListResult!!.status)
        wholeStateLayout!!.delegate.setBackgroundColor(resources.getColor(UserTaskManager.getInstance().getStatusColor(taskListResult!!.status)))
        // The overall button is clickable only when status equals 1; any other value leaves it
        // disabled.
        wholeStateLayout!!.isEnabled = taskListResult!!.status == 1

        updateProgressBar()

        wholeStateLayout!!.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View) {
                // When the award is received, the button label and color are changed locally and
                // the button is disabled, without reloading the list.
                UserTaskManager.getInstance().receiveTaskAward(-1, context, object : UserTaskManager.OnGetAwardListener {
                    override fun onAwardReceived() {
                        wholeStateView!!.text = "已领取"
                        wholeStateLayout!!.isEnabled = false
                        wholeStateLayout!!.delegate.setBackgroundColor(resources.getColor(R.color.color_white_60))
                    }
                })
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
    }

    private fun getTaskInfo() {
        UserTaskManager.getInstance().loadTaskList(object : UserTaskManager.OnGetTaskListListener {
            override fun onTaskListResult(result: TaskListResult?) {
                // A null result is ignored, keeping whatever list and header are already shown.
                if (result != null) {
                    taskListResult = result
                    // Each successful load inflates a new header and creates a new adapter rather
                    // than updating the existing ones.
                    initRecyclerView()
                }
            }
        })
    }

    /**
     * 把签到项去掉
     */
    private fun removeCheckInItem() {
        // Only the first item whose type equals "QIAN_DAO" is removed, and it is removed from the
        // stored result's own list.
        val result = taskListResult ?: return
        if (!CheckUtils.isEmpty(result.items)) {
            var removeItem: Items? = null
            for (item in result.items) {
                if (TextUtils.equals(item.type, "QIAN_DAO")) {
                    removeItem = item
                    break
                }
            }
            if (removeItem != null) {
                result.items.remove(removeItem)
            }
        }
    }

    private fun updateProgressBar() {
        // Posted so the widths read below come from a laid-out header; it also runs after
        // initRecyclerView's removeCheckInItem, so the count excludes the removed item.
        progressBarLayout!!.post(object : Runnable {
            override fun run() {
                val layoutParams = progressBar!!.layoutParams
                var taskFinishedCount = 0
                for (item in taskListResult!!.items) {
                    if (item.status == 2) {
                        taskFinishedCount++
                    }
                }
                // The bar width is the finished share of the track. With a 600 px track and 3 of 4
                // items at status 2 it is 600 * 3 / 4 = 450, multiplying before the integer
                // division. An empty list gives 0 instead of dividing by zero.
                layoutParams.width = if (taskListResult!!.items.size == 0) 0 else progressBarLayout!!.width * taskFinishedCount / taskListResult!!.items.size
                progressBar!!.layoutParams = layoutParams

                val indexLayoutParams = taskIndexStateLayout!!.layoutParams as LayoutParams
                // Centers the count marker on the bar's end: the left margin is 28 dp plus the bar
                // width minus half the marker width, with a fixed 16 dp top margin.
                indexLayoutParams.setMargins(DisplayUtils.dpToPx(28) + layoutParams.width - taskIndexStateLayout!!.width / 2, DisplayUtils.dpToPx(16), 0, 0)
                taskIndexStateLayout!!.layoutParams = indexLayoutParams
                // Shows finished/total, e.g. "3/4", or "0/0" for an empty list.
                taskIndexStateView!!.text = taskFinishedCount.toString() + "/" + taskListResult!!.items.size
            }
        })
    }

    private fun initRecyclerView() {
        recyclerView.setHasFixedSize(false)
        recyclerView.setEnableRefresh(false)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.setEmptyView(R.layout.empty_view_met, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_POLICY)
        // The header is inflated without a parent, and its child views are found here; bindHeader
        // and onTaskListChanged need them before they can run.
        val view = LayoutInflater.from(context).inflate(R.layout.task_list_header_layout, null)
        recyclerView.setNormalHeader(view)
        wholeStateLayout = view.findViewById(R.id.mWholeStateLayout)
        titleView = view.findViewById(R.id.mTitleTv)
        descView = view.findViewById(R.id.mDescTv)
        wholeStateView = view.findViewById(R.id.mWholeState)
        progressBar = view.findViewById(R.id.mProgressBar)
        progressBarLayout = view.findViewById(R.id.mProgressBarLayout)
        taskIndexStateView = view.findViewById(R.id.mTaskIndexState)
        taskIndexStateLayout = view.findViewById(R.id.mTaskIndexStateLayout)
        headRoot = view.findViewById(R.id.HeadRoot)
        headRoot?.delegate?.setTopLeftRadius(tl)
        headRoot?.delegate?.setTopRightRadius(tr)
        headRoot?.delegate?.setBottomRightRadius(br)
        headRoot?.delegate?.setBottomLeftRadius(bl)
        bindHeader()
        adapter = UserTaskListAdapter(context)
        // Removal happens before setData, so the adapter never receives the check-in item.
        removeCheckInItem()
        adapter!!.setData(taskListResult)
        recyclerView.setAdapter(adapter)
        recyclerView.setDefaultOnRefreshListener(null)
        recyclerView.updateEmptyState()
    }

    override fun onTaskListChanged(result: TaskListResult) {
        // titleView is set only in initRecyclerView, so updates that arrive before the first load
        // has built the header are dropped.
        if (titleView == null) {
            return
        }
        taskListResult = result
        // Repeats bindHeader's text and status binding but keeps the existing adapter and its
        // data.
        removeCheckInItem()
        titleView!!.text = taskListResult!!.title
        descView!!.text = taskListResult!!.desc
        wholeStateView!!.text = UserTaskManager.getInstance().getStatusText(taskListResult!!.status)
        wholeStateLayout!!.delegate.setBackgroundColor(resources.getColor(UserTaskManager.getInstance().getStatusColor(taskListResult!!.status)))
        wholeStateLayout!!.isEnabled = taskListResult!!.status == 1
        updateProgressBar()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Maps the MOBILE_BIND_SUCCESS command to "onMobileBind" on this view while it is
        // attached; onDetachedFromWindow removes the registration.
        CommandMapBuilder.create(this).add(CommandID.MOBILE_BIND_SUCCESS, "onMobileBind").register()
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onDataChanged(key: IssueKey, value: Any?) {
        // A list refresh or a phone verification reloads the whole list, while a status notice
        // only redraws the existing rows.
        if (IssueKey.ISSUE_REFREASH_USER_TASK_LIST == key
                || IssueKey.ISSUE_VERIFY_PHONE_SUCCESS == key) {
            getTaskInfo()
        } else if (IssueKey.ISSUE_NOTIFY_USERTASK_STATUS == key) {
            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        CommandCenter.getInstance().unregister(this)
    }

    /**
     * 注册
     */
    fun register() {
        // These subscriptions are not tied to attach and detach, so callers must pair register
        // with unregister.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFREASH_USER_TASK_LIST, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VERIFY_PHONE_SUCCESS, this)
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_USERTASK_STATUS, this)
        UserTaskManager.getInstance().addListener(this)
    }

    /**
     * 取消注册
     */
    fun unregister() {
        // An adapter exists only after a successful load, hence the null check.
        if (adapter != null) {
            adapter!!.release()
        }
        DataChangeNotification.getInstance().removeObserver(this)
        UserTaskManager.getInstance().removeListener(this)
    }

    /**
     * Both public entry points start the same asynchronous load through getTaskInfo.
     */
    fun refreshTaskInfo() {
        getTaskInfo()
    }

    fun reloadTaskInfo() {
        getTaskInfo()
    }


    fun setCornerRadii(tl: Int, tr: Int, br: Int, bl: Int) {
        this.tl = tl
        this.tr = tr
        this.br = br
        this.bl = bl
        // If the header already exists the radii are applied now; otherwise initRecyclerView
        // applies the stored ones later.
        headRoot?.let {
            it.delegate.setTopLeftRadius(tl)
            it.delegate.setTopRightRadius(tr)
            it.delegate.setBottomRightRadius(br)
            it.delegate.setBottomLeftRadius(bl)
        }
    }
}
