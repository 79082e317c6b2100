/*
 * Lists captured network requests from the shared cache in
 * IDataPoolHandleImpl.instance.networkFeedCache and lets the user filter, search, clear and open
 * them. onAttach keeps the host Activity, onCreateView inflates the layout and onViewCreated calls
 * initRecyclerView, which builds the adapter and wires every control. Each action rebuilds
 * dataList from the cache and assigns it back to the adapter, while addData and the search also
 * refresh contentTyps for the long-press menu. initRecyclerView relies on requireView, so it must
 * run only after the view exists.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnotix.android.framework.R
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.okhttp.adapter.NetworkFeedAdapter
import com.welnotix.android.framework.utils.okhttp.data.NetworkFeedData
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import com.welnotix.android.framework.widget.dialog.ListBaseDialog
import java.util.ArrayList

class OkHttpRequestListFragment : Fragment() {

    private var activity: Activity? = null
    /**
     * Content types of the list last built by addData or the search; the long-press filter reads
     * this set but does not rebuild it.
     */
    private var contentTyps = hashSetOf<String>()
    /**
     * Rows in display order; click positions from the adapter index into this list.
     */
    var dataList: ArrayList<NetworkFeedData> = ArrayList()

    private fun addData(adapter: NetworkFeedAdapter) {
        val cacheNetworkFeedData: MutableMap<String, NetworkFeedData>? =
            IDataPoolHandleImpl.instance.networkFeedCache
        // With no cache the current list and title stay as they are.
        cacheNetworkFeedData ?: return
        dataList.clear()
        // image requests are left out of the list
        val data =
            cacheNetworkFeedData.values.sortedByDescending { it.requestId.toInt() }.filter {
                // Example: contentType "png", or a url ending ".../a.jpg", is dropped. The sort
                // parses requestId as an Int, so ids "3", "10", "7" show as 10, 7, 3.
                !(it.contentType == "gif"
                        || it.contentType == "png"
                        || it.contentType == "jpeg"
                        || (it.url ?: "").endsWith(".jpg")
                        )
            }
        dataList.addAll(data)

        contentTyps.clear()
        dataList.forEach {
            contentTyps.add(it.contentType)
        }

        // The title shows the count of rows left after filtering.
        requireView().findViewById<TextView>(R.id.tvTitle).text =
            "请求数量：${dataList.size}"
        adapter.data = dataList
    }

    @SuppressLint("SetTextI18n")
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<LinearLayout>(R.id.llMenu).setVisibility(View.VISIBLE)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager

        val adapter = NetworkFeedAdapter(requireContext())
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        addData(adapter)

        // 设置item的点击事件
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The adapter was given dataList, so position maps straight to this entry.
                val data = dataList[position]
                openDetail(activity!!, data.requestId)
            }
        })

        adapter.setOnItemLongClickListener(object : OnItemLongClickListener {
            override fun onItemLongClick(view: View?, position: Int): Boolean {
                // The menu offers only the content types found in the list that was last loaded or
                // searched.
                val items = contentTyps.toMutableList()
                // Slot 0 of the menu is the "filter by this URL" entry; every content type
                // follows it as a choice.
                items.add(0, "过滤当前链接")
                ListBaseDialog(requireContext()).withTitle("请选择过滤条件")
                    .withItems(items) { di, which ->
                        val data = dataList[position]
                        val currentUrl = data.url
                        val cacheNetworkFeedData: MutableMap<String, NetworkFeedData>? =
                            IDataPoolHandleImpl.instance.networkFeedCache
                        cacheNetworkFeedData?.let { cache ->
                            dataList.clear()
                            // This filter runs over the whole cache, so unlike addData it keeps
                            // image requests.
                            val collection = cache.values.filter {
                                if (which == 0) {
                                    it.url == currentUrl
                                } else {
                                    // Because of the slot added at 0, which indexes items
                                    // directly. Example: for types {json, html}, items is
                                    // [filter-by-link, json, html] and which 2 selects html.
                                    it.contentType == items[which]
                                }
                            }
                            dataList.addAll(collection.sortedByDescending { it.requestId.toInt() })
                            requireView().findViewById<TextView>(R.id.tvTitle).setText("请求数量：${dataList.size}")
                            adapter.data = dataList
                            di.dismiss()
                        }
                    }.show()

                return true
            }
        })

        // Tapping the title resets to the full non-image list and drops any filter or search.
        requireView().findViewById<TextView>(R.id.tvTitle).setOnClickListener {
            addData(adapter)
        }

        requireView().findViewById<TextView>(R.id.tvMore).setOnClickListener {
            ListBaseDialog(requireContext()).withTitle("操作选项")
                .withItems(arrayListOf("清除当前所有记录")) { d, which ->
                    if (which == 0) {
                        val cacheNetworkFeedData: MutableMap<String, NetworkFeedData>? =
                            IDataPoolHandleImpl.instance.networkFeedCache
                        // This empties the shared cache itself, so later reloads start with
                        // nothing as well.
                        cacheNetworkFeedData?.clear()

                        dataList.clear()
                        adapter.data = dataList
                        requireView().findViewById<TextView>(R.id.tvTitle).setText("请求数量：${dataList.size}")
                        d.dismiss()
                    }
                }.show()
        }

        requireView().findViewById<EditText>(R.id.editSearch).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Typing only toggles the clear button; the list is filtered only when tvFind is
                // tapped.
                if (!s.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.imgClear).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.imgClear).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // The full list is restored first, then the text is emptied, which fires onTextChanged and
        // hides this button.
        requireView().findViewById<TextView>(R.id.imgClear).setOnClickListener {
            addData(adapter)
            requireView().findViewById<EditText>(R.id.editSearch).setText("")
        }

        requireView().findViewById<TextView>(R.id.tvFind).setOnClickListener {
            val searchData = requireView().findViewById<EditText?>(R.id.editSearch)?.text.toString()

            // An empty query shows a toast and leaves the list untouched.
            if (searchData.isEmpty()) {
                PromptUtils.showToast("请输入搜索内容！")
                return@setOnClickListener
            }
            val cacheNetworkFeedData: MutableMap<String, NetworkFeedData>? =
                IDataPoolHandleImpl.instance.networkFeedCache
            cacheNetworkFeedData ?: return@setOnClickListener
            dataList.clear()
            val data =
                cacheNetworkFeedData.values.sortedByDescending { it.requestId.toInt() }
                    .filter {
                        // A case-sensitive substring match on the url; unlike addData, image
                        // requests are not excluded here.
                        it.url.contains(searchData)
                    }
            dataList.addAll(data)

            contentTyps.clear()
            dataList.forEach {
                contentTyps.add(it.contentType)
            }

            requireView().findViewById<TextView>(R.id.tvTitle).text =
                "请求数量：${dataList.size}"
            adapter.data = dataList
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an Activity; it is kept for the layout manager and for openDetail.
        activity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.request_recycler_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here and not in onCreateView, since initRecyclerView calls requireView.
        initRecyclerView()
    }

    fun openDetail(context: Context, requestId: String?) {
        val intent = Intent(context, OkHttpRequestDetailActivity::class.java)
        // The detail screen receives the id under the "requestId" key; a null id is passed through
        // as given.
        intent.putExtra("requestId", requestId)
        context.startActivity(intent)
    }
}
