/*
 * Answers whether a pushed message should still be shown. DataResult carries one Data whose
 * display flag reads false when the key is missing, the same as an explicit false.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.result.DataResult;

import java.io.Serializable;

/**
 * 推送消息是否还需要展示
 */
public class LiveMessageCheckResult extends DataResult<LiveMessageCheckResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("display")
        private boolean display;

        public boolean isDisplay() {
            return display;
        }
    }
}
