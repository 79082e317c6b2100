/*
 * Help entries as a list of HelpBean carried by DataResult. Each bean holds an id, a title and a
 * click URL, each null when its key is absent.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.DataResult;
import java.io.Serializable;
import java.util.List;

/**
 * 帮助列表
 */
public class HelpListResult extends DataResult<List<HelpListResult.HelpBean>> {
    private static final long serialVersionUID = 1L;

    public static class HelpBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * The id is a String, not a number, so it is compared as text.
         */
        @SerializedName("_id")
        private String _id;
        @SerializedName("title")
        private String title;
        @SerializedName("click_url")
        private String click_url;

        public String get_id() {
            return _id;
        }

        public String getTitle() {
            return title;
        }

        public String getClick_url() {
            return click_url;
        }
    }
}
