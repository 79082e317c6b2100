/*
 * Announcement list: a DataListResult whose elements are Data entries, each read from the msg and
 * url keys and exposed through getters only. With no setters, every entry holds exactly what the
 * server sent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 公告
 */
public class PublicInformResult extends DataListResult<PublicInformResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("msg")
        private String msg;
        @SerializedName("url")
        private String url;

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }
    }
}
