/*
 * Shows the entries of the block data cache as a recycler list and puts their count in the title.
 * Tapping a row opens a copy dialog holding that row's content. Setup runs in onViewCreated. It
 * hides the layout's search bar and more button and shows the menu bar. It then fills the list
 * from the cache and attaches the adapter last.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welnotix.android.framework.R
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.okhttp.adapter.BlockAdapter
import com.welnotix.android.framework.utils.okhttp.data.BlockData
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl

import java.util.ArrayList

class BlockFragment : BaseFragment() {


    /**
     * A snapshot of the cache's values, refilled by addData. Click positions index straight into
     * it, so it must stay in the order the adapter was given.
     */
    val actionList: MutableList<BlockData> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.request_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView(view)
    }



    private fun initRecyclerView(view: View) {
        // requireView() works here because onViewCreated only runs after onCreateView has returned
        // the inflated view.
        val recyclerView: RecyclerView = requireView().findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val adapter = BlockAdapter(activity)
        //将搜索和菜单相反即可
        requireView().findViewById<LinearLayout>(R.id.llSearch).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llMenu).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvMore).visibility = View.GONE

        // The adapter position is used directly as an index into actionList, so row i must be
        // actionList[i].
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val info = actionList[position]
                val content = info.content
                val dialog = NetInfoUrlDialog(context)
                dialog.withContent(content)
                dialog.withTitle("复制卡顿数据")
                dialog.show()
            }

        })

        // Data is loaded before the adapter is attached, so the first layout pass already has the
        // rows.
        addData(adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    /**
     * Clearing first keeps repeated calls from duplicating entries. If the cache is null, the list
     * stays empty and the title and adapter are left untouched. A cache with 3 entries sets the
     * title count to 3 and passes those 3 items to the adapter.
     */
    private fun addData(adapter: BlockAdapter) {
        actionList.clear()
        val datas = IDataPoolHandleImpl.instance.getBlockDataCache()
        if (datas != null) {
            actionList.addAll(datas.values)
            val title = requireView().findViewById<TextView>(R.id.tvTitle)
            title.text = "卡顿数量：" + actionList.size
            adapter.setData(actionList)
        }
    }
}
