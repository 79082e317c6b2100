/*
 * Keeps a small search history in the object cache and shows it as tappable tags in a FlowLayout
 * under a header row. saveHistory appends to a LinkedHashSet stored under SEARCH_HISTORY, and
 * showHistory reads it back through loadHistory and builds one TextView per entry, newest first.
 * Tapping a tag puts its text into editText and broadcasts it through DataChangeNotification. The
 * three view fields are shared state that callers assign before showHistory: tags take their
 * Context from editText, and header wiring is skipped while headerLayout is null.
 */
package com.welnotix.android.activity

import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.widget.FlowLayout
import com.welnotix.android.widget.common.DinNumTextView
import com.zallevan.android.R
import org.json.JSONObject

class SearchHistoryHelper {

    /** 父布局 */
    var headerLayout: LinearLayout? = null

    /** 历史搜索 FlowLayout */
    var flowLayout: FlowLayout? = null
    /**
     * Supplies the Context for new tags and receives the text of a tapped tag.
     */
    var editText: EditText? = null

    /**
     * Builds one tag 32dp high with 18dp side padding and appends it to flowLayout; the click
     * handler reads the label from the view when clicked rather than capturing history.
     */
    private fun addHistoryTag(history: String) {
        val textView = TextView(editText?.context)
        textView.text = history
        textView.tag = ""
        textView.textSize = 13f
        textView.setTextColor(Color.parseColor("#ff666666"))
        textView.setBackgroundResource(R.drawable.search_category_bg)
        textView.gravity = Gravity.CENTER
        val layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            DisplayUtils.dpToPx(32)
        ).apply {
            setMargins(
                0,
                DisplayUtils.dpToPx(8),
                DisplayUtils.dpToPx(12),
                DisplayUtils.dpToPx(7)
            )
        }
        textView.setPadding(DisplayUtils.dpToPx(18), 0, DisplayUtils.dpToPx(18), 0)
        textView.setOnClickListener {
            val trim = textView.text.toString()
            fillSearchText(trim)
            //搜索历史标签点击
            trackEvent("A014b005", trim)
        }
        flowLayout?.addView(textView, layoutParams)
    }

    /**
     * 保存搜索历史
     * @param history
     */
    fun saveHistory(history: String) {
        // Empty input is ignored, so a blank tag is never stored.
        if (TextUtils.isEmpty(history)) return
        val cacheId = ObjectCacheID.SEARCH_HISTORY
        // A new empty set is the fallback when nothing is cached, so the first save creates the
        // entry.
        val valueSafe =
            Cache.getCachedValueSafe(cacheId.name, LinkedHashSet<String>()) as LinkedHashSet<String>
        // Drops the oldest entry, the first in insertion order, before adding; e.g. with 11
        // stored, one is removed and the new one appended, leaving 11.
        if (valueSafe.size > 10) {
            valueSafe.first().let {
                valueSafe.remove(it)
                LogUtils.debug(getSearchTag(), " addSearchHistoryRecord remove = $it")
            }
        }
        // Removing and then re-adding a repeated search moves it to the end of insertion order, so
        // it counts as the most recent instead of keeping its old place.
        if (valueSafe.contains(history)) {
            valueSafe.remove(history)
        }
        valueSafe.add(history)
        Cache.saveObject(cacheId.name, valueSafe)
    }

    /**
     * 搜索历史查询
     */
    fun loadHistory(): LinkedHashSet<String>? {
        // Gives null rather than an empty set when nothing is cached, e.g. after the delete button
        // has removed the key.
        val searchHistories = Cache.getCachedObject(ObjectCacheID.SEARCH_HISTORY.name)
        return if (searchHistories != null) {
            searchHistories as LinkedHashSet<String>
        } else {
            null
        }
    }

    /**
     * 显示搜索的历史记录
     */
    fun showHistory() {
        // Old tags are cleared first so repeated calls do not duplicate them; with empty history
        // the method returns right after clearing and leaves visibility as it was.
        flowLayout?.removeAllViews()
        val historyData = loadHistory()
        if (CheckUtils.isEmpty(historyData)) return
        flowLayout?.visibility = View.VISIBLE
        // Entries are stored oldest first, so reversing puts the latest search at the start.
        for (history in historyData!!.reversed()) {
            addHistoryTag(history.toString())
        }
        headerLayout?.let { headerLayout ->
            headerLayout.visibility = View.VISIBLE
            headerLayout.findViewById<TextView>(R.id.tvTitle).text = "历史搜索"
            headerLayout.findViewById<TextView>(R.id.tvTitle).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            headerLayout.findViewById<DinNumTextView>(R.id.tvRight).text = "删除记录"
            headerLayout.findViewById<DinNumTextView>(R.id.tvRight).visibility = View.GONE

            // Deleting takes two taps: the clear icon only swaps itself for the 删除记录 button, and
            // that button removes the cache key, clears the tags and hides the header.
            headerLayout.findViewById<ImageView>(R.id.img).visibility = View.VISIBLE
            headerLayout.findViewById<ImageView>(R.id.img).setImageResource(R.drawable.icon_search_history_clear)
            headerLayout.findViewById<ImageView>(R.id.img).setOnClickListener {
                headerLayout.findViewById<DinNumTextView>(R.id.tvRight).visibility = View.VISIBLE
                headerLayout.findViewById<ImageView>(R.id.img).visibility = View.GONE
                //历史搜索 删除
                trackEvent("A014b004", 0)
            }
            headerLayout.findViewById<DinNumTextView>(R.id.tvRight).setOnClickListener {
                Cache.removeCacheKey(ObjectCacheID.SEARCH_HISTORY.name)
                flowLayout?.removeAllViews()
                headerLayout.visibility = View.GONE
                //历史搜索 删除
                trackEvent("A014b004", 1)
            }
        }
        flowLayout?.keepFirstLines(3)
    }

    /**
     * 搜索后更新头布局展示
     */
    fun updateHeaderIcons() {
        // Returns the header to the first step of the two-tap delete flow by hiding the confirm
        // button and showing the icon again.
        headerLayout?.findViewById<DinNumTextView>(R.id.tvRight)?.visibility = View.GONE
        headerLayout?.findViewById<ImageView>(R.id.img)?.visibility = View.VISIBLE
    }

    /**
     * Wraps content as display_contents_concretely in a JSON object and reports it as a view
     * click; any exception, including one from JSONObject.put, is logged instead of thrown.
     */
    fun trackEvent(event: String?, content: Any?) {
        try {
            val childJson = JSONObject().apply {
                put("display_contents_concretely", content)
            }
            SensorsAutoTrackUtils.getInstance().trackViewClick(event, childJson)
        } catch (e: Exception) {
            LogUtils.error(getSearchTag(), Log.getStackTraceString(e))
        }
    }

    /**
     * Sets the text with the cursor at its end, then notifies ISSUE_SEARCH_CONTENT observers; the
     * notification is sent even when editText is null.
     */
    fun fillSearchText(searchText: String) {
        editText?.run {
            setText(searchText)
            isCursorVisible = true
            setSelection(this.text.length)
        }
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEARCH_CONTENT, searchText)
    }

}
