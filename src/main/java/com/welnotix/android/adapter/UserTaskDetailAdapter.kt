/*
 * Keeps task detail entries ordered by taskType and shows each as a row with an image, a name and
 * a hint, reporting row taps to listener. addData inserts or replaces one entry, removeByType
 * drops one, setData replaces everything and clear empties the list. Each of these changes the
 * list and then refreshes all rows, except removeByType when notify is false.
 */
package com.welnotix.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.widget.dialog.UserTaskDetailMenuDialog.UserTaskDetailBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.zallevan.android.R
import kotlinx.android.synthetic.main.item_task_detail.view.*

/**
 * 任务明细适配器
 */
class UserTaskDetailAdapter : BaseRecyclerViewAdapter() {

    private val tasks = mutableListOf<UserTaskDetailBean>()
    var listener : OnItemClickListener? = null


    // 添加数据（先添加数据，再进行比较排序）
    fun addData(data: UserTaskDetailBean) {
        // Matching relies on UserTaskDetailBean's equals via contains and indexOf. An equal entry
        // with the same taskHint makes the call return without any change or refresh. Otherwise
        // the old entry is removed and the new one appended.
        val isContains = tasks.contains(data)
        if (isContains) {
            // 拿到已存在的任务对象
            val task = tasks[tasks.indexOf(data)]
            if (task.taskHint == data.taskHint) return
            tasks.remove(task)
        }
        tasks.add(data)
        if (tasks.size > 1) {
            // sortBy is stable, so entries with the same taskType keep their insertion order.
            tasks.sortBy { it.taskType }
        }
        notifyDataSetChanged()
    }

    // 根据任务类型移除一条数据
    fun removeByType(taskType: Int, notify: Boolean = true) {
        var removeTarget: UserTaskDetailBean? = null
        // The scan covers the whole list, so the last match is the one kept as the target. If two
        // entries have taskType 3, only the later one is removed.
        tasks.forEach {
            if (it.taskType == taskType) {
                removeTarget = it
            }
        }

        removeTarget?.let {
            tasks.remove(it)
        }
        // Passing false skips the refresh, which leaves the caller to notify the adapter itself.
        if (notify) {
            notifyDataSetChanged()
        }
    }

    override fun getAdapterItemCount() = tasks.size

    override fun onExtendCreateView(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.item_task_detail, parent, false)
        return UserTaskDetailViewHolder(itemView)
    }

    override fun onExtendBindView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val holder = viewHolder as UserTaskDetailViewHolder
        val taskBean = tasks[position]
        taskBean.let { task ->
            with(holder.itemView) {
                // The click handler is set again on every bind so that a recycled row reports the
                // task it currently shows.
                this.rootlayout.setOnClickListener {
                    listener?.onItemClick(task)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
                task.taskImg?.apply {
                    ImageUtils.loadUrlWithMaxSize(mTaskImg, this, 0)
                }
                // When taskDrawable is positive, this load is issued after any URL load on the
                // same view, so both requests can target mTaskImg.
                if (task.taskDrawable > 0) {
                    ImageUtils.loadCircleResource(mTaskImg, task.taskDrawable)
                }
                task_tv.setText(task.taskName)
                mTaskHint.setText(task.taskHint)
            }
        }

    }
    override fun isFullItem(type: Int): Boolean {
      return false
    }
    inner class UserTaskDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    // The elements are copied into tasks, so later changes to the caller's list do not affect the
    // adapter.
    fun setData(list: MutableList<UserTaskDetailBean>) {
        tasks.clear()
        tasks.addAll(list)
        if (tasks.size > 1) {
            tasks.sortBy { it.taskType }
        }
        notifyDataSetChanged()
    }

    override fun clear() {
        tasks.clear()
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(data: UserTaskDetailBean)
    }

}
