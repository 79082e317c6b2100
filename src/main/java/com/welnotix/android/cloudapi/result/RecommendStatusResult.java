/*
 * Carries a parsed status response with two queue summaries, read from the keys neo and hot, plus
 * two unused counts. Each summary holds normal and high queue sizes and wait minutes. Both summary
 * getters return a fresh zero-filled Info when the key was absent, so callers never see null, but
 * changes made to that object are not kept.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class RecommendStatusResult extends BaseResult {

    private static final long serialVersionUID = 5554139919350819292L;

    @SerializedName("neo")
    private Info neoInfo;

    @SerializedName("hot")
    private Info hotInfo;

    @SerializedName("unused_count")
    private int unusedCount;

    @SerializedName("high_unused_count")
    private int highUnusedCount;

    public int getHighUnusedCount() {
        return highUnusedCount;
    }

    public Info getHotInfo() {
        return hotInfo == null ? new Info() : hotInfo;
    }

    public Info getNewInfo() {
        return neoInfo == null ? new Info() : neoInfo;
    }

    /**
     * Has no SerializedName key and starts at zero; setRecommendCont is how it gets filled here.
     */
    private int recommendCont = 0;

    public int getRecommendCont() {
        return recommendCont;
    }

    public int getUnusedCount() {
        return unusedCount;
    }

    public void setRecommendCont(int recommendCont) {
        this.recommendCont = recommendCont;
    }

    /**
     * Every field is an int, so a missing key reads as 0.
     */
    public static class Info implements Serializable {

        private static final long serialVersionUID = -628384564001857302L;

        @SerializedName("queue_size")
        private int queueSize;

        @SerializedName("wait_minutes")
        private int waitMinutes;

        @SerializedName("high_queue_size")
        private int highQueueSize;

        @SerializedName("high_wait_minutes")
        private int highWaitMinutes;

        public int getHighQueueSize() {
            return highQueueSize;
        }

        public int getHighWaitMinutes() {
            return highWaitMinutes;
        }

        public int getQueueSize() {
            return queueSize;
        }

        public int getWaitMinutes() {
            return waitMinutes;
        }
    }

}
