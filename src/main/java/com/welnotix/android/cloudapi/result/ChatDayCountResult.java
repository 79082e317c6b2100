/*
 * Parses the daily private-chat quota: the recharged amount, the current tier index limit_key, the
 * tier table limit_infos, today's new-contact count and the ids already contacted. The current
 * tier is getLimit_infos().get(getLimit_key()), e.g. limit_key 1 picks the second LimitInfosBean.
 * ChatInfo is a separate record pairing a target id string with a message count. The list getters
 * never return null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日私聊人数限制：按充值档位
 */
public class ChatDayCountResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 当前档位（limit_infos 的下标）
     */
    @SerializedName("limit_key")
    private int limit_key;
    /**
     * 已充值金额
     */
    @SerializedName("recharge")
    private double recharge;
    /**
     * Tiers are reached by index from limit_key, so index 0 is the first tier. Check limit_key
     * against the list size before calling get.
     */
    @SerializedName("limit_infos")
    private List<LimitInfosBean> limit_infos;
    /**
     * 今日已私聊的新用户数
     */
    @SerializedName("day_new_count")
    private int day_new_count;
    /**
     * 今日已私聊过的用户 id
     */
    @SerializedName("contacted")
    private List<Long> contacted;

    /**
     * The setter changes only this in-memory copy of today's new-contact count.
     */
    public int getDay_new_count() {
        return day_new_count;
    }

    public void setDay_new_count(int day_new_count) {
        this.day_new_count = day_new_count;
    }

    public List<Long> getContacted() {
        // When contacted is missing, stores an empty list, so contains checks work and local adds
        // persist on this object.
        if (contacted == null) {
            contacted = new ArrayList<>();
        }
        return contacted;
    }

    /**
     * 与单个用户的今日私聊信息 (kept locally per target; count is the messages sent today)
     */
    public static class ChatInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("target_id")
        private String targetId;
        @SerializedName("count")
        private int count;

        public ChatInfo() {
        }

        public ChatInfo(String targetId, int count) {
            this.targetId = targetId;
            this.count = count;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    public List<LimitInfosBean> getLimit_infos() {
        if (limit_infos == null) {
            limit_infos = new ArrayList<>();
        }
        return limit_infos;
    }

    /**
     * 一个档位
     */
    public static class LimitInfosBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 解锁该档位需要的充值金额
         */
        @SerializedName("recharge")
        private double recharge;
        /**
         * 每日可发消息数，-1 不限
         */
        @SerializedName("day_msg_limit")
        private int day_msg_limit;
        /**
         * 每日可新聊人数，-1 不限
         */
        @SerializedName("day_new_limit")
        private int day_new_limit;
        /**
         * has_limit defaults to false when absent and is separate from the -1 convention of the
         * two limit fields.
         */
        @SerializedName("has_limit")
        private boolean hasLimit;
        /**
         * 在弹窗中标记为下一档，本地使用
         */
        private transient boolean support;

        /**
         * support is transient, so Gson neither reads nor writes it, and it is false after every
         * parse. setSupport marks the next tier for the dialog.
         */
        public boolean isSupport() {
            return support;
        }

        public double getRecharge() {
            return recharge;
        }

        public int getDay_msg_limit() {
            return day_msg_limit;
        }

        /**
         * The setters overwrite the parsed limits locally; a value of -1 still means unlimited.
         */
        public void setDay_msg_limit(int day_msg_limit) {
            this.day_msg_limit = day_msg_limit;
        }

        public int getDay_new_limit() {
            return day_new_limit;
        }

        public void setDay_new_limit(int day_new_limit) {
            this.day_new_limit = day_new_limit;
        }

        public boolean isHasLimit() {
            return hasLimit;
        }

        public void setHasLimit(boolean hasLimit) {
            this.hasLimit = hasLimit;
        }

        public void setSupport(boolean support) {
            this.support = support;
        }
    }

    /**
     * limit_key defaults to 0 when absent, which selects the first tier.
     */
    public int getLimit_key() {
        return limit_key;
    }

    public double getRecharge() {
        return recharge;
    }
}
