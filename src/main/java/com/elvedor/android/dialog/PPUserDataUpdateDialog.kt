package com.elvedor.android.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.elvedor.android.adapter.UserDataUpdateAdapter
import com.zallevan.android.R

/**
 * Bottom sheet to pick one value of a profile category (vocation or character) from a fixed list.
 * Tapping a value tells the listener (with the category type) and closes the sheet; the current
 * value is shown selected.
 */
class PPUserDataUpdateDialog(context: Context?) :
    BaseDialog(context, R.layout.pp_dialog_user_data_update, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM) {

    interface OnSelectListener {
        fun onSelect(type: String?, select: String?)
    }

    private var listener: OnSelectListener? = null

    init {
        findViewById<View>(R.id.tv_cancel)?.setOnClickListener { dismiss() }
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.tv_title)?.text = title
    }

    /**
     * Fills the list with the values of the category; an unknown type shows an empty list.
     */
    fun setSelectData(type: String?, select: String?) {
        val adapter = UserDataUpdateAdapter(select)
        adapter.setList(OPTIONS[type] ?: emptyList())
        adapter.setOnItemClickListener { _, _, position ->
            listener?.onSelect(type, adapter.getItem(position))
            dismiss()
        }
        findViewById<RecyclerView>(R.id.rv_list)?.let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
    }

    companion object {
        private val OPTIONS: Map<String, List<String>> = mapOf(
            "vocation" to listOf(
                "学生", "IT/互联网", "金融", "教育", "医疗", "销售", "服务业", "设计",
                "传媒", "公务员", "自由职业", "其他"
            ),
            "character" to listOf(
                "开朗", "温柔", "安静", "幽默", "活泼", "成熟", "可爱", "直爽", "内向", "外向"
            )
        )
    }
}
