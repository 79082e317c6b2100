/*
 * Wraps one flag in Data; it has a getter but no setter, so only Gson sets it, and a missing flag
 * key reads as false.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 是否已首充
 */
public class FirstRecharge extends DataResult<FirstRecharge.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 已完成首充
         */
        @SerializedName("flag")
        private boolean flag;

        public boolean isFlag() {
            return flag;
        }
    }
}
