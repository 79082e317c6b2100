/*
 * Wraps the horn count in Data; horn is parsed as an int and is 0 when the key is missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 喇叭个数
 */
public class HornResult extends DataResult<HornResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("horn")
        private int horn;

        public int getHorn() {
            return horn;
        }
    }
}
