/*
 * Models a response with an action string and a nested data record carrying a code, a user id, a
 * float intimacy value, a level and a task string. The outer object only stores that record, read
 * through getmData and replaced through setmData.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class GroupFirstTalkResult extends BaseResult {

    @SerializedName("action")
    private String action;
    /**
     * Gson fills this field from the key Data_d, not from the field name mData.
     */
    @SerializedName("Data_d")
    private Data_d mData;

    public String getAction() {
        return action;
    }

    public Data_d getmData() {
        return mData;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setmData(Data_d mData) {
        this.mData = mData;
    }

    /**
     * Not static, so building it with new needs an enclosing GroupFirstTalkResult instance, as in
     * outer.new Data_d().
     */
    public class Data_d {
        @SerializedName("code")
        private int code;
        @SerializedName("user_id")
        private String user_id;
        @SerializedName("intimate")
        private float intimate;
        private int level;
        @SerializedName("task_col")
        private String task_col;

        public int getCode() {
            return code;
        }

        public float getIntimate() {
            return intimate;
        }

        public int getLevel() {
            return level;
        }

        public String getTask_col() {
            return task_col;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setIntimate(float intimate) {
            this.intimate = intimate;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setTask_col(String task_col) {
            this.task_col = task_col;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
