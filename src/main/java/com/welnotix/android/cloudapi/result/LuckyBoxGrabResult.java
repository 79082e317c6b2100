/*
 * Describes the outcome of grabbing a lucky box, all parsed by Gson. It holds the gift won, the
 * cooldown and remaining counts, and a v value. The gift getter never hands back null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class LuckyBoxGrabResult extends BaseResult {

    @SerializedName("gift_info")
    private Gift_info gift_info;

    @SerializedName("cooldown_time")
    private int cooldown_time;
    @SerializedName("remaining")
    private int remaining;
    @SerializedName("v")
    private int v;

    public LuckyBoxGrabResult() {

    }

    public int getCooldown_time() {
        return cooldown_time;
    }

    /**
     * Never returns null: if the reply had no "gift_info", it creates an empty Gift_info with id 0
     * and name null, stores it, and returns that same object on later calls.
     */
    public Gift_info getGift_info() {
        if (gift_info == null) {
            gift_info = new Gift_info();
        }
        return gift_info;
    }

    public int getRemaining() {
        return remaining;
    }

    public int getV() {
        return v;
    }

    public void setCooldown_time(int cooldown_time) {
        this.cooldown_time = cooldown_time;
    }

    public void setGift_info(Gift_info gift_info) {
        this.gift_info = gift_info;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setV(int v) {
        this.v = v;
    }

    /**
     * An inner class, so the new Gift_info() in getGift_info binds it to this result.
     */
    public class Gift_info {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }


}
