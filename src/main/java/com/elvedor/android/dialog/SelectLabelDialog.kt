/*
 * A dialog shows the given labels in a grid and lets the user pick up to three, starting from an
 * optional preselection, then hands the picked list to a callback on confirm. The adapter draws
 * each label and toggles its highlight on tap. selectedLabels is the shared state that the
 * adapter, the title counter and the confirm button all read. The init block copies the
 * preselection, attaches the adapter and sets the title before any tap can happen.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.welnotix.android.adapter.SimpleBaseAdapter
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.widget.common.CompatibleGridView
import com.zallevan.android.R

/**
 * The width is 78.66% of the screen, so a 1080px screen gives (1080 * 0.7866).toInt() = 849px.
 */
class SelectLabelDialog(
    context: Context?,
    onConfirm: ((ArrayList<String>?) -> Unit)? = null,
    var labels: ArrayList<String>,
    var preselected: ArrayList<String>?,
) : BaseDialog(context, R.layout.dialog_pp_select_label, (DisplayUtils.getScreenWidth() * 0.7866).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT) {
    private val adapter: BaseAdapter = object : SimpleBaseAdapter() {
        override fun getCount() = labels?.size ?: 0

        override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
            var convertView = _convertView
            if (null == convertView) {
                convertView = View.inflate(this@SelectLabelDialog.context, R.layout.item_layout_pp_label, null)
                convertView.tag = ViewHolder(convertView)
            }
            val c = this@SelectLabelDialog.labels!![position]
            val holder = convertView!!.tag as ViewHolder
            holder.textView.text = c
            // The listener is set again on every bind so that it captures this row's label and
            // holder, and a recycled view never acts on an earlier row's label.
            convertView.setOnClickListener { view ->
                if (holder.textView.isSelected) {
                    holder.textView.isSelected = false
                    selectedLabels.remove(c)
                    updateTitle()
                } else {
                    // at most three labels can be selected
                    if (selectedLabels.size >= 3) {
                        PromptUtils.showToast("最多选择三个标签")
                        return@setOnClickListener
                    } else {
                        holder.textView.isSelected = true
                        selectedLabels.add(c)
                        updateTitle()
                    }
                }
            }
            // The highlight is restored from selectedLabels because a recycled view may still
            // carry another row's selected state.
            holder.textView.isSelected = selectedLabels.contains(c)

            return convertView
        }

        internal inner class ViewHolder(convertView: View) {

            val textView: TextView = convertView.findViewById<View>(R.id.tev_lable) as TextView


        }
    }

    /**
     * Labels are kept in tap order, and this same list is passed to onConfirm. Its initializer
     * runs before init, so the list exists when the preselection is copied into it.
     */
    var selectedLabels = ArrayList<String>()

    init {
        this.preselected?.let {
            if (it.isNotEmpty()) {
                selectedLabels.addAll(it)
            }
        }
        findViewById<CompatibleGridView>(R.id.album_grid_view)?.adapter = adapter
        adapter.notifyDataSetChanged()
        updateTitle()
        findViewById<TextView>(R.id.tev_center_confirm)?.setOnClickListener {
            // With nothing selected, a toast is shown and the dialog stays open. Otherwise the
            // dialog is dismissed before the callback runs.
            if (selectedLabels.isEmpty()) {
                PromptUtils.showToast("你还没有选择标签")
                return@setOnClickListener
            }
            dismiss()
            onConfirm?.invoke(selectedLabels)
        }
    }

    private fun updateTitle() {
        findViewById<TextView>(R.id.tev_title)?.let {
            it.text = "请选择你的个性标签 (" + selectedLabels.size + "/3)"
        }
    }

}
