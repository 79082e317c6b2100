/*
 * Search screen settings, each with a default that stays in place when the server omits its key:
 * the interval for rotating the search-field text, the number of hot streamers shown, and two
 * counts for the suggestions shown when a search finds nothing.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class SearchConfig implements Serializable {


    private static final long serialVersionUID = 8297763561689635049L;

    /**
     * 滚动展示搜索内容默认时间间隔
     */
    private long search_field_scroll_interval = 2;
    /**
     * 默认展示热门主播个数
     */
    private int search_rank_count = 5;
    /**
     * 搜索无结果时，展示的猜你喜欢第一阶段默认显示个数
     */
    private int search_like_count = 10;
    /**
     * 搜索无结果时，展示的猜你喜欢全部默认显示个数
     */
    private int search_like_page_count = 20;

    public long getSearch_field_scroll_interval() {
        return search_field_scroll_interval;
    }

    /**
     * search_like_count (default 10) is the first-stage count and search_like_page_count (default
     * 20) is the full count. Nothing here keeps the first from exceeding the second.
     */
    public int getSearch_like_count() {
        return search_like_count;
    }

    public int getSearch_like_page_count() {
        return search_like_page_count;
    }

    public int getSearch_rank_count() {
        return search_rank_count;
    }

    public void setSearch_field_scroll_interval(long search_field_scroll_interval) {
        this.search_field_scroll_interval = search_field_scroll_interval;
    }

    public void setSearch_like_count(int search_like_count) {
        this.search_like_count = search_like_count;
    }

    public void setSearch_like_page_count(int search_like_page_count) {
        this.search_like_page_count = search_like_page_count;
    }

    public void setSearch_rank_count(int search_rank_count) {
        this.search_rank_count = search_rank_count;
    }
}
