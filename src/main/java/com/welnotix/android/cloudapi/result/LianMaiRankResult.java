/*
 * Groups users into named ranking lists: a map from a string key to an ordered ArrayList of User
 * entries, created empty on first access if it was never set. Each User carries the parsed
 * nickname, avatar, score and user_id. It also has rank, MVP and placeholder values that no JSON
 * key is declared for; these start as -1, false and false until their setters are called.
 */
package com.welnotix.android.cloudapi.result;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LianMaiRankResult extends BaseResult {

    private Map<String, ArrayList<User>> mRankMap;

    public Map<String, ArrayList<User>> getmRankMap() {
        // Creates the map once and stores it, so entries put into the returned map persist. After
        // getmRankMap().put(key, list), a later getmRankMap().get(key) returns that list.
        if (mRankMap == null) {
            mRankMap = new HashMap<>();
        }
        return mRankMap;
    }

    public void setmRankMap(Map<String, ArrayList<User>> mRankMap) {
        this.mRankMap = mRankMap;
    }

    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }

    /**
     * Static, so a single value is shared by every instance rather than belonging to one result.
     */
    public static String jsonString;

    public static class User implements Serializable {
        @SerializedName(value = "nick_name")
        private String nickname;
        @SerializedName(value = "avatar")
        private String avatar;
        @SerializedName(value = "score")
        private long score;
        @SerializedName(value = "user_id")
        private long user_id;

        /**
         * Starts at -1, so a User whose rank was never assigned reads -1 rather than 0.
         */
        private int rank = -1;
        private boolean isMvp = false;

        //是否占位
        private boolean isPlaceHolder = false;

        @NonNull
        @Override
        public String toString() {
            return JSONUtils.toJson(this);
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public long getScore() {
            return score;
        }

        public long getUser_id() {
            return user_id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public boolean isMvp() {
            return isMvp;
        }

        public void setMvp(boolean mvp) {
            isMvp = mvp;
        }

        public boolean isPlaceHolder() {
            return isPlaceHolder;
        }

        public void setPlaceHolder(boolean placeHolder) {
            isPlaceHolder = placeHolder;
        }
    }
}
