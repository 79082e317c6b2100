/*
 * Reports a total prop count and a per-game breakdown read from the JSON key "detail". Each Data
 * holds one game name with its prop count. The class does not check that the entries add up to
 * total_prop_num.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GameStageInfoResult extends BaseResult implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * The fields are package-private, so classes in the same package can read and write them
     * without the accessors.
     */
    @SerializedName("total_prop_num")
    int total_prop_num;

    public int getTotal_prop_num() {
        return total_prop_num;
    }

    @SerializedName("detail")
    List<Data> mGameStageList;

    public void setTotal_prop_num(int total_prop_num) {
        this.total_prop_num = total_prop_num;
    }

    /**
     * Unlike the lazy list getters elsewhere in this package, this one returns the field as is. It
     * is null when "detail" was absent, so callers must check before iterating.
     */
    public List<Data> getmGameStageList() {
        return mGameStageList;
    }

    public void setmGameStageList(List<Data> mGameStageList) {
        this.mGameStageList = mGameStageList;
    }

    /**
     * A static accessor that exposes the fixed serialVersionUID.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    /**
     * A static nested class, so entries can be created without an outer result.
     */
    public static class Data implements Serializable {

        @SerializedName("prop_num")
        int prop_num;

        @SerializedName("game_name")
        String game_name;

        public String getGame_name() {
            return game_name;
        }

        public int getProp_num() {
            return prop_num;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public void setProp_num(int prop_num) {
            this.prop_num = prop_num;
        }

    }

}
