/*
 * Base fragment that ties a SmartRefreshLayout to paged loading. Pull-to-refresh resets the page
 * counter to 1 and load-more increments it; both then call the subclass's pullData. After each
 * page arrives, the subclass should pass the returned items to chekNoMoreData, which decides
 * whether load-more stays enabled and whether the "no more" footer is shown. Setup runs in
 * onViewCreated, so the layout must contain a view with id refreshLayout.
 */
package com.welnotix.android.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.framework.base.BaseFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.zallevan.android.R

/**
 * 自动去拉取数据 页面属于这类
 */
abstract class BaseAutoPullFragment : BaseFragment() {
    open var page = 1
    open var pageSize = 30
    open var refreshLayout: SmartRefreshLayout? = null
    open var autoPull = true

    open var adapter: BaseQuickAdapter<Any, BaseViewHolder>? = null

    /**
     * 加载数据
     */
    abstract fun pullData(page: Int)

    private fun addFotterView() {
        getRvFootView()?.let {
            // The parent check keeps the footer from being added twice when several short pages
            // arrive in a row.
            if (it.parent == null && needFotter) {
                adapter?.addFooterView(it)
            }
        }
    }

    open var needFotter=true

    private var footView: View? = null
    /**
     * The footer is inflated once and then reused, so removeFooterView removes the same view that
     * was added.
     */
    private fun getRvFootView(): View {
        if (footView == null) {
            footView = LayoutInflater.from(activity)?.inflate(noMoreViewId, null)
        }
        return footView!!
    }
    open var noMoreViewId = R.layout.include_no_more
    /**
     * With pageSize 30, a page of 12 items adds the footer and disables load-more, while a page of
     * 30 removes the footer and re-enables it.
     */
    fun chekNoMoreData(datas : List<Any>) {
        // An empty page also ends the pending load-more in the no-more-data state.
        if(datas.size == 0){
            addFotterView()
            refreshLayout?.setEnableLoadMore(false)
            refreshLayout?.finishLoadMoreWithNoMoreData()
            return
        }
        if(datas.size < pageSize){
            addFotterView()
            refreshLayout?.setEnableLoadMore(false)
        }else{
            adapter?.removeFooterView(getRvFootView())
            refreshLayout?.setEnableLoadMore(true)
        }
    }

    fun initRefreshLayOut() {
        refreshLayout = view!!.findViewById(R.id.refreshLayout)
        setRefreshStyle()
        refreshLayout?.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                // Resetting here means the next load-more requests page 2.
                page = 1
                pullData(1)
            }
        })
        refreshLayout?.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // pullData receives the already incremented page number.
                page = page + 1
                pullData(page)
            }
        })
        // autoRefresh fires the refresh listener, so the first load goes through pullData(1).
        if (autoPull) {
            refreshLayout?.autoRefresh()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRefreshLayOut()
    }


    /**
     * 是否加黑背景
     */
    fun setRefreshStyle(isDark : Boolean = true){
        // A detached fragment gets no header, footer or colours.
        if(context==null){
            return
        }
        refreshLayout?.setRefreshHeader(ClassicsHeader(context))
        // A dark style uses a transparent background with white text; otherwise the background is
        // white and the text black.
        if(isDark){
            refreshLayout?.setPrimaryColorsId(R.color.transparent,android.R.color.white)
        }else{
            refreshLayout?.setPrimaryColorsId(R.color.white,android.R.color.black)
        }

        refreshLayout?.setRefreshFooter(ClassicsFooter(context).setDrawableSize(20f))

    }
}
