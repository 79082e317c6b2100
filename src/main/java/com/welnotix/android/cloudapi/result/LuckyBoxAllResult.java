package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

/**
 * Lucky box summary. Every counter is an int that stays 0 when its key is missing, so 0 also
 * stands for a value that was not sent.
 */
public class LuckyBoxAllResult extends BaseResult implements Serializable {
    @SerializedName("box_level")
    private int box_level;
    @SerializedName("cost")
    private int cost;
    @SerializedName("count")
    private int count;
    @SerializedName("limit")
    private int limit;
    @SerializedName("next")
    private int next;
    @SerializedName("remaining")
    private int remaining;

    /**
     * Changing this makes instances serialized before the change fail to deserialize.
     */
    private static final long serialVersionUID = 8729139671579829946L;

    /**
     * Explicit no-arg constructor, which Gson can use to create the instance.
     */
    public LuckyBoxAllResult() {

    }

    /**
     * @return the box_level
     */
    public int getBox_level() {
        return box_level;
    }

    /**
     * @return the cost
     */
    public int getCost() {
        return cost;
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * @return the next
     */
    public int getNext() {
        return next;
    }

    /**
     * @return the remaining
     */
    public int getRemaining() {
        return remaining;
    }

    /**
     * @param box_level the box_level to set
     */
    public void setBox_level(int box_level) {
        this.box_level = box_level;
    }

    /**
     * @param cost the cost to set
     */
    public void setCost(int cost) {
        this.cost = cost;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * @param next the next to set
     */
    public void setNext(int next) {
        this.next = next;
    }

    /**
     * @param remaining the remaining to set
     */
    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

}
