/*
 * A star's photo album. Each Data entry holds a string id and three image address strings from
 * thumbnail, short_url and url, returned exactly as parsed.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 主播相册
 */
public class StarPhotoListResult extends DataListResult<StarPhotoListResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Unlike most ids here this one is a String, so it stays null, not 0, when it is absent.
         */
        @SerializedName("_id")
        private String id;
        @SerializedName("thumbnail")
        private String thumbnail;
        @SerializedName("short_url")
        private String shortUrl;
        @SerializedName("url")
        private String url;

        public String getId() {
            return id;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public String getUrl() {
            return url;
        }
    }
}
