/*
 * Wraps one URL string in Data, read from the gameurl key; it is null when the key is absent, and
 * there is no setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 游戏地址
 */
public class GameUrlResult extends DataResult<GameUrlResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("gameurl")
        private String gameurl;

        public String getGameurl() {
            return gameurl;
        }
    }
}
