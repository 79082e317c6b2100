/*
 * Lists the action entries held in the IDataPoolHandleImpl singleton's action cache, on a shared
 * recycler layout that also carries a search box and a menu. onCreateView only inflates the
 * layout; onViewCreated then wires every control, because initRecyclerView looks views up through
 * requireView(). actionList is the single backing list. addData refills it with every cached
 * entry, the find button refills it with the matches only, and both hand it to the adapter.
 * Tapping a row opens a dialog with that entry's content, and the menu button empties the pool and
 * reloads.
 */
package com.welnotix.android.framework.utils.okhttp.ui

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
import com.welnotix.android.framework.utils.okhttp.adapter.ActionAdapter
import com.welnotix.android.framework.utils.okhttp.data.ActionData
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import java.util.concurrent.ConcurrentHashMap

class ActionListFragment : Fragment() {
    /**
     * Each refill clears this list before adding to it. Row positions reported by the adapter
     * therefore index the same entries that were last passed to setData.
     */
    val actionList: MutableList<ActionData> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.request_recycler_view, container, false)
    }

    /**
     * This must run only after the view exists, because every lookup goes through requireView().
     * onViewCreated guarantees that.
     */
    private fun initRecyclerView(view: View) {
        val mEasyWindowLayoutManagerII =
            requireView().findViewById<View>(R.id.recyclerView) as RecyclerView
        mEasyWindowLayoutManagerII.layoutManager = LinearLayoutManager(activity)
        val adapter = ActionAdapter(activity)

        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Here position indexes actionList, so after a search it points into the filtered
                // matches, not the full cache.
                val url = actionList[position]
                val str = url.content
                val dialog = NetInfoUrlDialog(context)
                dialog.withContent(str)
                dialog.withTitle("复制Action数据")
                dialog.show()
            }

        })

        (requireView().findViewById<View>(R.id.tvMore) as TextView).text = "清空"
        // Fills the list and the count title before the adapter is attached to the RecyclerView.
        addData(adapter)

        mEasyWindowLayoutManagerII.adapter = adapter;
        (requireView().findViewById<View>(R.id.editSearch) as EditText).hint = "请输入搜索内容，支持全文搜索"

        requireView().findViewById<LinearLayout>(R.id.llMenu).visibility = View.VISIBLE

        (requireView().findViewById<View>(R.id.tvMore) as TextView).setOnClickListener(View.OnClickListener {
            // Clears the pool's action data first, then re-reads the cache through addData so the
            // list and the count follow the cleared pool.
            if (null != IDataPoolHandleImpl.getInstance()) {
                IDataPoolHandleImpl.getInstance().clearActionData()
            }
            addData(adapter)
        });

        (requireView().findViewById<View>(R.id.editSearch) as EditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The clear button shows while the search box holds any text.
                if (!s.isNullOrEmpty()) {
                    (requireView().findViewById<View>(R.id.imgClear) as TextView).visibility = View.VISIBLE
                } else {
                    (requireView().findViewById<View>(R.id.imgClear) as TextView).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        (requireView().findViewById<View>(R.id.imgClear) as TextView).setOnClickListener(View.OnClickListener {
            // Restores the full list first. setText("") then fires onTextChanged with empty text,
            // which hides the clear button.
            addData(adapter)
            (requireView().findViewById<View>(R.id.editSearch) as EditText).setText("");
        });


        (requireView().findViewById<View>(R.id.tvFind) as TextView).setOnClickListener(View.OnClickListener {
            // An empty query shows a toast and leaves the current list as it is.
            val text = (requireView().findViewById<View>(R.id.editSearch) as EditText)?.text.toString()
            if (text.isEmpty()) {
                PromptUtils.showToast("请输入搜索内容！");
                return@OnClickListener
            }
            // Filtering is a case-sensitive substring match on content. For example, "login"
            // matches "user_login" but not "LOGIN". The map's values are copied into a list first,
            // and that copy is what gets iterated. The count title is not updated here, so it
            // keeps the total from the last addData.
            actionList.clear()
            val actionDataCache: ConcurrentHashMap<String, ActionData>? = IDataPoolHandleImpl.getInstance().actionDataCache
            if (actionDataCache != null) {
                val values: List<ActionData> = ArrayList(actionDataCache.values)
                val filterActionBuffers: MutableList<ActionData> = ArrayList()
                for (iterator in values) {
                    val s: String = iterator.content
                    if (s.contains(text)) {
                        filterActionBuffers.add(iterator)
                    }
                }
                actionList.addAll(filterActionBuffers)
                adapter.setData(actionList)
            }
        });
    }

    /**
     * Refills actionList with every cached entry, in the map's iteration order. It then sets the
     * title to the entry count, for example "Action数量：3" for three entries, and pushes the list to
     * the adapter.
     */
    private fun addData(adapter: ActionAdapter) {
        actionList.clear()
        val actionData = IDataPoolHandleImpl.getInstance().getActionDataCache();
        if (null != actionData) {
            actionList.addAll(actionData.values)
            (requireView().findViewById<View>(R.id.tvTitle) as TextView).setText("Action数量：" + actionList.size)
            adapter.setData(actionList);
        }
    }


    /**
     * Defers all wiring to this point because initRecyclerView needs the inflated view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRecyclerView(view)
    }

}
