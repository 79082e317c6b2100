/*
 * Parses the data array into a list of User entries, each holding a numeric id and a nickname. The
 * list has a getter and a setter and is null when data is absent.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.List;

/**
 * 最近连麦的主播
 */
public class LianmaiRecordsListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private List<User> list;

    /**
     * Keeps only an id and a nickname, with setters, so entries can also be built locally.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        @SerializedName("nick_name")
        private String nickName;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }

    public List<User> getList() {
        return list;
    }

    public void setList(List<User> list) {
        this.list = list;
    }
}
