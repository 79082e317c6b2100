package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 神豪厅在线用户: the users on seats (on_pos) and the other viewers, one page at a time.
 */
public class BigrOnlineUserResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("total")
    private long total;
    @SerializedName("on_pos")
    private List<ViewersBean> on_pos;
    @SerializedName("viewers")
    private List<ViewersBean> viewers;

    /**
     * Never null. The title view pads this list in place with empty {@link ViewersBean}s.
     */
    public List<ViewersBean> getOn_pos() {
        if (on_pos == null) {
            on_pos = new ArrayList<>();
        }
        return on_pos;
    }

    /**
     * Never null.
     */
    public List<ViewersBean> getViewers() {
        if (viewers == null) {
            viewers = new ArrayList<>();
        }
        return viewers;
    }

    public long getTotal() {
        return total;
    }

    /**
     * One user in the room. A bean built with the no-arg constructor is an empty seat: uid 0,
     * empty nickname and pic, zero finance.
     */
    public static class ViewersBean implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long uid;
        @SerializedName("nick_name")
        private String nickname = "";
        @SerializedName("pic")
        private String pic = "";
        @SerializedName("finance")
        private Finance finance;

        public ViewersBean() {
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        /**
         * Never null.
         */
        public String getNickname() {
            return nickname == null ? "" : nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        /**
         * Never null; an empty string for an empty seat.
         */
        public String getPic() {
            return pic == null ? "" : pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * Never null.
         */
        public Finance getFinance() {
            if (finance == null) {
                finance = new Finance();
            }
            return finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        /**
         * Same user id: the title view skips viewers already seated.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ViewersBean)) {
                return false;
            }
            ViewersBean other = (ViewersBean) o;
            return uid != 0 && uid == other.uid;
        }

        @Override
        public int hashCode() {
            return (int) (uid ^ (uid >>> 32));
        }
    }
}
