/*
 * Carries a user type, a picture URL and a list of per-user score entries, each pairing a long uid
 * with a long score. Both the result and its entries implement Serializable with fixed version
 * ids, so a parsed list can travel through Java serialization.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class UserContributeInfoResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -6852742238250239212L;

    private int user_type;
    private String pic_url;
    /**
     * Left null when the JSON has no items key; an empty JSON array gives an empty list instead.
     */
    private List<UserScoreInfo> items;

    public List<UserScoreInfo> getItems() {
        return items;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setItems(List<UserScoreInfo> items) {
        this.items = items;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public static class UserScoreInfo implements Serializable {
        private static final long serialVersionUID = 8292939867081863090L;

        private long uid;
        private long score;

        public long getScore() {
            return score;
        }

        public long getUid() {
            return uid;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
