/*
 * Lists the users holding a room's sofa seats. Each Data entry carries an id, a nickname and an
 * avatar URL from the JSON keys _id, nick_name and pic.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 房间沙发
 */
public class SofaListResult extends DataListResult<SofaListResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * This is a primitive long, so an absent _id reads as 0 rather than null.
         */
        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;
        @SerializedName("pic")
        private String pic;

        public long getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getPic() {
            return pic;
        }
    }
}
