package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 神豪厅在线用户
 */
public class BigrOnlineUserResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("total")
    private long total;
    @SerializedName("on_pos")
    private List<Long> on_pos;
    @SerializedName("viewers")
    private List<Viewer> viewers;

    /**
     * Never null.
     */
    public List<Long> getOn_pos() {
        if (on_pos == null) {
            on_pos = new ArrayList<>();
        }
        return on_pos;
    }

    /**
     * Never null.
     */
    public List<Viewer> getViewers() {
        if (viewers == null) {
            viewers = new ArrayList<>();
        }
        return viewers;
    }

    public static class Viewer implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("uid")
        private long uid;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("pic")
        private String pic;

        public long getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }
    }

    public long getTotal() {
        return total;
    }
}
