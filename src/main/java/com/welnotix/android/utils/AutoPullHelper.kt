/*
 * Wires a SmartRefreshLayout and a BaseQuickAdapter to a paged data source. bindTo stores the
 * views, applies the header and footer style, and installs refresh and load-more listeners that
 * set pageIndex and call DataFetch.fetchPage; it may also fetch page 1 at once. The caller reports
 * each page's items through onDataLoaded, which compares the count with pageSize to decide whether
 * more pages can load and whether the no-more footer shows. It then ends the running refresh or
 * load-more, and pageIndex tells which of the two to end.
 */
package com.welnotix.android.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.base.ActivityManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zallevan.android.R


open class AutoPullHelper {
    open var pullEnabled = true
    open var pageIndex = 1
    var pageSize = 30
    var footerEnabled = true
    var footerLayoutRes = R.layout.include_no_more
    var refreshEnabled = true
    var loadMoreEnabled = true

    var refreshLayout: SmartRefreshLayout? = null
    var adapter: BaseQuickAdapter<*, BaseViewHolder>? = null
    var context: Context? = null
    private var footerView: View? = null
    open var dataFetch: DataFetch? = null

    /**
     * Returns early only when no footer is cached and the context has no activity, so
     * getFooterView is reached only with a cached view or an activity to inflate one. The footer
     * is added only while it has no parent, so it is never attached twice.
     */
    private fun addFooterIfNeeded() {
        if (footerView == null && context?.let { ActivityManager.getActivity(it) } == null) return
        val footer = getFooterView()
        if (footer.parent == null && footerEnabled) {
            adapter?.addFooterView(footer)
        }
    }

    private fun getFooterView(): View {
        if (footerView == null) {
            val activity = context?.let { ActivityManager.getActivity(it) }
            if (activity != null) {
                val inflater = LayoutInflater.from(activity)
                footerView = inflater?.inflate(footerLayoutRes, null)
            }
        }
        return footerView!!
    }

    /**
     * Returns without changes when context is null. Otherwise it sets a classic header, a classic
     * footer with 20f icons, and either transparent/white or white/black primary colors.
     */
    fun setRefreshStyle(isDark: Boolean = true) {
        val activity = context ?: return
        refreshLayout?.setRefreshHeader(ClassicsHeader(activity))
        if (isDark) refreshLayout?.setPrimaryColorsId(com.faceunity.R.color.transparent, android.R.color.white)
        else refreshLayout?.setPrimaryColorsId(com.xiaoneng.xnchatui.R.color.white, android.R.color.black)
        refreshLayout?.setRefreshFooter(ClassicsFooter(activity).setDrawableSize(20f))
    }


    /**
     * 用于处理请求后结束刷新or加载更多.
     */
    fun finishLoading() {
        if (pageIndex == 1) {
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * Ends a running refresh or load-more and goes back to page 1 (used after a whole-list reload,
     * success or failure).
     */
    fun reset() {
        pageIndex = 1
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    /**
     * Example with pageSize 30: 0 items shows the no-more state, 12 items adds the footer and
     * disables load-more, and 30 items removes the footer and re-enables load-more.
     */
    fun onDataLoaded(datas: List<Any>) {
        // An empty page returns early; a refresh is finished here instead of in finishLoading.
        if (datas.size == 0) {
            addFooterIfNeeded()
            refreshLayout?.setEnableLoadMore(false)
            refreshLayout?.finishLoadMoreWithNoMoreData() //切换到没有数据了状态
            if (pageIndex == 1) refreshLayout?.finishRefresh()
            return
        } else if (datas.size < pageSize) {
            addFooterIfNeeded()
            refreshLayout?.setEnableLoadMore(false)
        } else {
            footerView?.let { adapter?.removeFooterView(it) }
            refreshLayout?.setEnableLoadMore(true)
        }
        finishLoading()
    }

    /**
     * The fields are set before setRefreshStyle because it reads context and refreshLayout.
     * refreshEnabled, loadMoreEnabled and pullEnabled are read here, so change them before
     * calling.
     */
    fun bindTo(refreshLayout: SmartRefreshLayout, context: Context?, adapter: BaseQuickAdapter<*, BaseViewHolder>, dataFetch: DataFetch) {
        this.refreshLayout = refreshLayout
        this.adapter = adapter
        this.context = context
        setRefreshStyle()
        this.dataFetch = dataFetch

        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                pageIndex = 1
                dataFetch.fetchPage(1)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // Incremented before fetching, so finishLoading sees a value above 1 and ends the
                // load-more rather than the refresh.
                pageIndex++
                dataFetch.fetchPage(pageIndex)
            }
        })
        refreshLayout.setEnableRefresh(refreshEnabled)
        refreshLayout.setEnableLoadMore(loadMoreEnabled)
        if (pullEnabled) {
            dataFetch.fetchPage(1)
        }
    }

    interface DataFetch {
        fun fetchPage(page: Int)
    }

}
