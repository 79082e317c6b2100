/*
 * Gson-mapped search ranking data: a top-level "list" array of RankInfo entries, each with a name,
 * url, id, platform and a "children" array of Children name/url pairs. The list getters never
 * return null. When the field is null on the first call, they store a new empty ArrayList. Later
 * calls return that same list, so anything a caller adds to it stays on the object.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表 排名数据
 */
public class SearchRankResult {

    /**
     * Holds whatever the "list" key held; it stays null until the JSON supplies it or getLists
     * fills it.
     */
    @SerializedName("list")
    private List<RankInfo> lists;

    /**
     * Creates and keeps an empty list when the field is null, so a response without "list" gives
     * size 0 rather than null.
     */
    public List<RankInfo> getLists() {
        if(lists == null) {
            lists = new ArrayList<>();
        }
        return lists;
    }

    public void setLists(List<RankInfo> lists) {
        this.lists = lists;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing SearchRankResult instance.
     */
    public class RankInfo {

        @SerializedName("rank_name")
        private String rank_name;

        @SerializedName("rank_url")
        private String rank_url;

        @SerializedName("rank_id")
        private String rank_id;

        @SerializedName("platform")
        private String platform;

        @SerializedName("children")
        private List<Children> children;

        /**
         * Same lazy empty-list rule as getLists, applied to each entry's "children".
         */
        public List<Children> getChildren() {
            if(children == null){
                children = new ArrayList<>();
            }
            return children;
        }

        public String getPlatform() {
            return platform;
        }

        public String getRank_id() {
            return rank_id;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getRank_url() {
            return rank_url;
        }

        public void setChildren(List<Children> children) {
            this.children = children;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setRank_id(String rank_id) {
            this.rank_id = rank_id;
        }

        public void setRank_name(String rank_name) {
            this.rank_name = rank_name;
        }

        public void setRank_url(String rank_url) {
            this.rank_url = rank_url;
        }
    }

    /**
     * Declared beside RankInfo, not inside it; RankInfo reaches it only through its children list.
     */
    public class Children {

        @SerializedName("name")
        private String name;

        @SerializedName("url")
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
