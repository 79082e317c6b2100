/*
 * Base screen for paged lists: once the activity is created it finds the refresh layout, styles
 * it, and wires pull-to-refresh and load-more to the subclass's pullData with a page number.
 * Refresh resets page to 1 and load-more increments it first, so the field always holds the page
 * last requested. If autoPull is set, a refresh starts at once. After each load the subclass
 * passes the new rows to chekNoMoreData, which compares their count with pageSize to show or
 * remove the end-of-list footer and to turn load-more on or off.
 */
package com.welnotix.android.activity.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.base.BaseActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zallevan.android.R

abstract class BaseAutoPullActivity : BaseActivity() {
    open var refreshLayout: SmartRefreshLayout? = null
    open var adapter: BaseQuickAdapter<Any, BaseViewHolder>? = null
    open var autoPull:Boolean=true
    open var page = 1
    open var pageSize = 30
    open var needFotter = true

    private var footView: View? = null

    open var noMoreViewId: Int = R.layout.include_no_more;

    abstract fun pullData(page: Int)

    private fun addFotterView() {
        val rvFootView = getRvFootView()
        // 只在未添加过且需要时添加底部视图
        if (rvFootView.parent == null && needFotter) {
            adapter?.addFooterView(rvFootView);
        }
    }

    /**
     * Inflates the footer once and caches it, so adding and removing in chekNoMoreData always act
     * on the same view instance.
     */
    private fun getRvFootView(): View {
        if (footView == null) {
            val inflater = LayoutInflater.from(this)
            footView = inflater?.inflate(noMoreViewId, null)
        }
        return footView!!
    }

    private fun initRefreshLayOut() {
        refreshLayout = findViewById(R.id.refreshLayout)
        setRefreshStyle()
        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            // Reset before the call so the next load-more asks for page 2.
            page = 1
            pullData(1)
        })
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            // Incremented before the request, e.g. after a refresh (page 1) the first load-more
            // fetches page 2.
            page += 1
            pullData(page)
        })
        if (autoPull) {
            refreshLayout?.autoRefresh()
        }
    }

    /**
     * With pageSize 30: 0 rows shows the footer, disables load-more and marks no more data; 12
     * rows shows the footer and disables load-more; 30 rows removes the footer and enables
     * load-more again.
     */
    fun chekNoMoreData(datas: MutableList<Any>) {
        if (datas.size == 0) {
            addFotterView();
            refreshLayout?.setEnableLoadMore(false);
            refreshLayout?.finishLoadMoreWithNoMoreData();
        } else if (datas.size < pageSize) {
            addFotterView();
            refreshLayout?.setEnableLoadMore(false);
        } else {
            adapter?.removeFooterView(getRvFootView());
            refreshLayout?.setEnableLoadMore(true);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so R.id.refreshLayout is found only if the content view is
        // already set by then; otherwise refreshLayout stays null and all calls on it are skipped.
        initRefreshLayOut()

    }

    // 是否为黑色样式的刷新
    fun setRefreshStyle(isDark: Boolean = true) {
        refreshLayout?.setRefreshHeader(ClassicsHeader(this))//传入刷新头
        if (isDark) {
            // Called with the default from initRefreshLayOut, so the dark style is used unless a
            // subclass calls this again.
            refreshLayout?.setPrimaryColorsId(R.color.transparent, android.R.color.white)
        } else {
            refreshLayout?.setPrimaryColorsId(R.color.white, android.R.color.black)
        }
        refreshLayout?.setRefreshFooter(ClassicsFooter(this).setDrawableSize(20f))//传入加载尾
    }
}
