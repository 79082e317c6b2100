/*
 * Wraps the is_friend flag in Data with a getter and a setter; a missing key reads as false, and
 * the setter lets the flag change locally after parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 好友关系确认
 */
public class FriendConfirmResult extends DataResult<FriendConfirmResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 是否已是好友
         */
        @SerializedName("is_friend")
        private boolean isFriend;

        public boolean getIsFriend() {
            return isFriend;
        }

        public void setIsFriend(boolean isFriend) {
            this.isFriend = isFriend;
        }
    }
}
