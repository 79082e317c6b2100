/*
 * Models the god-of-wealth event payload: the summoner's name, the users who were hit along with
 * their coin awards, the ids of the other users hit, and the coin each of those got. setCoinOrigin
 * copies origin into every AwardUser. getOtherAward builds an extra AwardUser for the signed-in
 * user from a UserInfoResult, so both kinds of line share the AwardUser shape.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.From;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 财神爷砸中用户
 */
public class GodOfWealth extends DataResult<GodOfWealth.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 召唤财神的用户
         */
        @SerializedName("origin")
        private String origin;
        /**
         * Read through getAwardUser, which never returns null.
         */
        @SerializedName("award_user")
        private List<AwardUser> awardUser;
        /**
         * 其他被砸中的用户 id
         */
        @SerializedName("other_user")
        private int[] otherUserArray;
        /**
         * 其他用户每人获得的柠檬
         */
        @SerializedName("other_coin")
        private long otherCoin;

        /**
         * Replaces a missing award_user array with an empty list kept in the field, so
         * setCoinOrigin and callers can loop without a null check.
         */
        public List<AwardUser> getAwardUser() {
            if (awardUser == null) {
                awardUser = new ArrayList<>();
            }
            return awardUser;
        }

        /**
         * Writes the summoner's name into every award entry, so each chat line can name who brought
         * the god of wealth.
         */
        public void setCoinOrigin() {
            // Overwrites any current_user the server sent for each entry, even with null when
            // origin is absent; an empty list leaves nothing to do.
            for (AwardUser user : getAwardUser()) {
                user.setCurrentUser(origin);
            }
        }

        /**
         * The award line for the signed-in user when the user is one of the other users: the same
         * summoner and the shared coin amount.
         */
        public AwardUser getOtherAward(UserInfoResult userInfoResult) {
            // Builds a fresh AwardUser on each call; it is not added to awardUser.
            AwardUser award = new AwardUser();
            From user = new From();
            // Without user info, the From stays as newly constructed, with no id or nickname set
            // from the user.
            if (userInfoResult != null && userInfoResult.getData() != null) {
                user.setId(userInfoResult.getData().getId());
                user.setNickName(userInfoResult.getData().getNickName());
            }
            award.setUser(user);
            award.setCurrentUser(origin);
            // Example: with other_coin 30, the returned award shows 30 coins for the signed-in
            // user.
            award.setObtainCoin(otherCoin);
            return award;
        }

        public String getOrigin() {
            return origin;
        }

        /**
         * Null when other_user is absent from the response; unlike getAwardUser, it is not
         * replaced by an empty value.
         */
        public int[] getOtherUserArray() {
            return otherUserArray;
        }

        public long getOtherCoin() {
            return otherCoin;
        }
    }

    /**
     * 被砸中的用户
     */
    public static class AwardUser implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("user")
        private From user;
        /**
         * 召唤财神的用户名
         */
        @SerializedName("current_user")
        private String currentUser;
        /**
         * 获得的柠檬
         */
        @SerializedName("obtain_coin")
        private long obtainCoin;

        public From getUser() {
            return user;
        }

        public void setUser(From user) {
            this.user = user;
        }

        public String getCurrentUser() {
            return currentUser;
        }

        /**
         * Called by both setCoinOrigin and getOtherAward with the summoner's name.
         */
        public void setCurrentUser(String currentUser) {
            this.currentUser = currentUser;
        }

        public long getObtainCoin() {
            return obtainCoin;
        }

        public void setObtainCoin(long obtainCoin) {
            this.obtainCoin = obtainCoin;
        }
    }
}
