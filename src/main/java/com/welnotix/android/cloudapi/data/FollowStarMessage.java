package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class FollowStarMessage implements Serializable {
    private static final long serialVersionUID = -3852970463756922648L;
    @SerializedName("list")
    private List<ListBean> list;
    private String followStr = null;

    /**
     * Returns the cached text once it passes StringUtils.isEmpty; otherwise picks one list message at
     * random and caches it. A null or empty list falls back to the fixed text. A null element at
     * the drawn index leaves followStr unchanged.
     */
    public String getFollowStr() {
        if (!StringUtils.isEmpty(followStr)) return followStr;
        if (list != null && list.size() > 0) {
            // A new Random is created only on a call that has no cached text.
            Random random = new Random();
            int index = random.nextInt(list.size());
            if (list.get(index) != null) {
                followStr = list.get(index).getMessage();
                return followStr;
            }
        } else {
            followStr = "点关注，不迷路";
        }
        return followStr;

    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }


    public static class ListBean {

        @SerializedName("message")
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
