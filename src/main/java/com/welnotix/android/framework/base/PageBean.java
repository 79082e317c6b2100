/*
 * Keeps the paging cursor and the accumulated items for a list screen. A request starts with
 * setRefresh or setLoadMore, which mark loading and, on refresh, reset to the first page. The
 * caller then requests getPage with getPageSize, and addData stores the items, decides lastPage
 * from how many came back and advances the page. Nothing is synchronized, so one thread should
 * drive each instance.
 */
package com.welnotix.android.framework.base;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页加载的状态：当前页（从 1 开始）、每页条数、已加载的数据、是否加载中、是否已到最后一页
 * <pre>
 * pageBean.prepare(refresh);        // 刷新时回到第一页
 * request(pageBean.getPage(), pageBean.getPageSize());
 * pageBean.addData(refresh, items); // 刷新时清空旧数据；不足一页即为最后一页
 * </pre>
 * 开始/追加各有几个别名。
 */
public class PageBean<T> {
    public static final int FIRST_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 20;

    private final List<T> dataList = new ArrayList<T>();
    private int page = FIRST_PAGE;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private boolean loading = false;
    private boolean lastPage = false;
    /**
     * Records the mode of the latest setRefresh; addData takes its own flag rather than reading
     * this one.
     */
    private boolean refresh = true;
    private int totalCount = 0;

    public PageBean() {
    }

    // ---------------------------------------------------------------- 开始请求

    /** 开始一次请求：刷新时回到第一页 */
    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
        if (refresh) {
            page = FIRST_PAGE;
            lastPage = false;
        }
        // loading stays true until addData or onPageLoaded clears it, or until setLoading is
        // called.
        loading = true;
    }

    /** 加载更多：不回到第一页 */
    public void setLoadMore(boolean loadMore) {
        setRefresh(!loadMore);
    }

    public void resetPage() {
        page = FIRST_PAGE;
        lastPage = false;
    }

    // ---------------------------------------------------------------- 请求完成

    /** 请求完成：刷新时先清空；不足一页即为最后一页，否则页码加一 */
    public void addData(boolean refresh, List<? extends T> items) {
        if (refresh) {
            dataList.clear();
            // On refresh the page returns to 1, and setLoadedCount below moves it to 2 when items
            // arrived, ready for the next load more.
            page = FIRST_PAGE;
        }
        // A null list counts as zero items, which marks the last page and leaves the page number
        // unchanged.
        int count = items == null ? 0 : items.size();
        if (items != null) {
            dataList.addAll(items);
        }
        setLoadedCount(count);
        loading = false;
    }

    /** 一页加载完成，页码加一 */
    public void onPageLoaded() {
        nextPage();
        loading = false;
    }

    public void nextPage() {
        page++;
    }

    /** 按本次返回的条数判断是否最后一页，并翻到下一页 */
    public void setLoadedCount(int count) {
        // Example with pageSize 20: 20 items keep lastPage false and move page from 3 to 4; 7
        // items set lastPage true and still move to 4; 0 items set lastPage true and keep 3.
        lastPage = count < pageSize;
        if (count > 0) {
            page++;
        }
    }

    // ---------------------------------------------------------------- 状态

    public List<T> getDataList() {
        return dataList;
    }

    public int getPage() {
        return page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        // Values below 1 become 1; with a size of 0 no count could be below it, and lastPage could
        // never become true.
        this.pageSize = Math.max(1, pageSize);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    /** 还没有数据时需要刷新 */
    public boolean needsRefresh() {
        // Checks only the stored items, so a list whose first page came back empty still reports
        // true.
        return dataList.isEmpty();
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Stored as given; nothing in this class uses it for paging.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
