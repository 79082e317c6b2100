/*
 * Shows recorded OkHttp trace entries from IDataPoolHandleImpl's trace cache in a RecyclerView,
 * newest id first, and lets the user filter them by URL substring. traceList is the one backing
 * list: addData and the find button refill it and pass it to TraceAdapter.setData, and the row
 * click listener reads it by position. Tapping a row looks up network feed entries whose URL
 * equals the trace's URL and opens OkHttpRequestDetailActivity for each one. The clear button
 * reloads the full list, so the list narrows only on an explicit search.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.okhttp.adapter.TraceAdapter
import com.welnotix.android.framework.utils.okhttp.data.OkHttpTraceData
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl

class OkHttpRequestTraceFragment : Fragment() {

    /**
     * Rows given to the adapter; click positions index into this list, so it must stay in the same
     * order that was passed to setData.
     */
    val traceList = mutableListOf<OkHttpTraceData?>()
    /**
     * Sorts by numeric id, descending: ids "3", "10", "7" give 10, 7, 3, where a string sort would
     * give 7, 3, 10. When the cache is null, the list stays empty and the adapter is not updated.
     */
    private fun addData(adapter: TraceAdapter) {
        traceList.clear()
        IDataPoolHandleImpl.getOkHttpTraceCache()?.let { traceCache ->
            traceList.addAll(traceCache.values.sortedByDescending { it!!.id.toInt() })
            adapter.setData(traceList)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment transaction adds the view to the container.
        return inflater.inflate(R.layout.request_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView(view)
    }

    private fun initRecyclerView(view: View) {
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
        }
        // One adapter instance is shared by the initial load, the clear button and the find
        // button, so each of them refreshes the same RecyclerView.
        val adapter: TraceAdapter = TraceAdapter(activity)
        addData(adapter)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Null entries are ignored; the lookup relies on traceList matching the rows the
                // adapter shows.
                traceList[position]?.let { data ->
                    // open the detail page of every recorded request with the same URL
                    IDataPoolHandleImpl.getNetworkFeedCache()?.values?.forEach { networkFeedData ->
                        if (networkFeedData!!.url == data.url) {
                            // Each match starts its own activity, so several feed entries with the
                            // same URL open several detail screens.
                            openDetail(view.context, networkFeedData.requestId)
                        }
                    }
                }
            }
        })
        view.findViewById<EditText>(R.id.editSearch)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                // Only toggles the clear button; typing does not filter, since filtering happens
                // on the find button.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!s.isNullOrEmpty()) {
                        view.findViewById<TextView>(R.id.imgClear).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.imgClear).visibility = View.GONE
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        // Restores the unfiltered list before emptying the search box.
        view.findViewById<TextView>(R.id.imgClear).setOnClickListener {
            addData(adapter)
            view.findViewById<EditText>(R.id.editSearch).setText("")
        }
        view.findViewById<TextView>(R.id.tvFind).setOnClickListener {
            val key =
                view.findViewById<EditText>(R.id.editSearch)?.text.toString()
            // An empty key shows a toast and leaves the current list untouched.
            if (key.isNotEmpty()) {
                traceList.clear()
                IDataPoolHandleImpl.getOkHttpTraceCache()?.let { traceCache ->
                    val filterList = mutableListOf<OkHttpTraceData?>()
                    // Matching is a case-sensitive substring test on url that keeps the descending
                    // id order; key "login" keeps ".../user/login" but not ".../Login".
                    traceCache.values.sortedByDescending { it!!.id.toInt() }.forEach { traceData ->
                        if (traceData!!.url.contains(key)) {
                            filterList.add(traceData)
                        }
                    }
                    traceList.addAll(filterList)
                    adapter.setData(traceList)
                }
            } else {
                PromptUtils.showToast("请输入搜索内容！")
            }

        }

    }


    /**
     * The id is passed under the "requestId" extra and may be null; here the context is the
     * clicked row's context.
     */
    fun openDetail(context: Context, requestId: String?) {
        val intent = Intent(
            context, OkHttpRequestDetailActivity::class.java
        )
        intent.putExtra("requestId", requestId)
        context.startActivity(intent)
    }

}
