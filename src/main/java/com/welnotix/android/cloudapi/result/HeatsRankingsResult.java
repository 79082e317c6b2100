/*
 * Parses the heat-ranking entries from the items array; each RankingsData row carries an id,
 * title, icon, heat value and an optional link.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.List;

/**
 * 热度榜入口
 */
public class HeatsRankingsResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * Null when items is absent; getItems returns it unchanged, so callers check for null.
     */
    @SerializedName("items")
    private List<RankingsData> items;

    public static class RankingsData implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The id is a string here, unlike the numeric _id fields of the gift and user models.
         */
        @SerializedName("_id")
        private String id;
        @SerializedName("title")
        private String title;
        @SerializedName("icon")
        private String icon;
        @SerializedName("heat")
        private long heat;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public long getHeat() {
            return heat;
        }

        /**
         * 点击跳转的链接; empty when the row opens the rank list instead
         */
        @SerializedName("link")
        private String link;

        /**
         * Returned as parsed: null when the key is missing, or empty as the field comment
         * describes.
         */
        public String getLink() {
            return link;
        }
    }

    public List<RankingsData> getItems() {
        return items;
    }
}
