/*
 * Configuration of special IM conversations, each entry a conversation-type name paired with a
 * target id. Both list getters fill in built-in defaults on first access when no list was set, and
 * keep them, so changes to the returned list persist. star_notifi_id starts with a default from
 * its initializer, and toString writes the object as JSON through JSONUtils.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.util.JSONUtils;

import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * im针对特殊会话的参数
 */
public class ImConversionIdConfig implements Serializable {

    /**
     * 单次过滤私信客户端 参数
     */
    private List<ConversionInfo> list_filter_ids;

    /**
     * star小管家参数
     */
    private List<ConversionInfo> meme_housemaid_ids;

    /**
     * Starts with a fixed default that setStar_notifi_id can replace.
     */
    private String star_notifi_id = "102895478";

    public List<ConversionInfo> getList_filter_ids() {
        // Only null triggers the defaults: a list set empty stays empty.
        if (list_filter_ids == null) {
            list_filter_ids = new ArrayList<>();
            // Both defaults use the SYSTEM conversation type name from the IM library, with two
            // different target ids.
            list_filter_ids.add(new ConversionInfo(Conversation.ConversationType.SYSTEM.getName(), "2339"));
            list_filter_ids.add(new ConversionInfo(Conversation.ConversationType.SYSTEM.getName(), "23391"));
        }
        return list_filter_ids;
    }

    public List<ConversionInfo> getMeme_housemaid_ids() {
        if (meme_housemaid_ids == null) {
            meme_housemaid_ids = new ArrayList<>();
            // One default entry, using the PRIVATE conversation type name.
            meme_housemaid_ids.add(new ConversionInfo(Conversation.ConversationType.PRIVATE.getName(), "102589184"));
        }
        return meme_housemaid_ids;
    }

    public String getStar_notifi_id() {
        return star_notifi_id;
    }

    public void setList_filter_ids(List<ConversionInfo> list_filter_ids) {
        this.list_filter_ids = list_filter_ids;
    }

    public void setMeme_housemaid_ids(List<ConversionInfo> meme_housemaid_ids) {
        this.meme_housemaid_ids = meme_housemaid_ids;
    }

    public void setStar_notifi_id(String star_notifi_id) {
        this.star_notifi_id = star_notifi_id;
    }

    /**
     * One conversation entry: target id, conversation type name and an optional role.
     */
    public static class ConversionInfo implements Serializable {
        /***
         * 用户id
         */
        private String targetId;
        /**
         * 会话type
         */
        private String conversionType;

        /**
         * 用户类型(待定)
         */
        private String role;

        /**
         * Takes the type first and the target id second, the reverse of the field order; role
         * stays null.
         */
        public ConversionInfo(String conversionType, String targetId) {
            this.conversionType = conversionType;
            this.targetId = targetId;
        }


        public ConversionInfo(String conversionType, String targetId, String role) {
            this.conversionType = conversionType;
            this.targetId = targetId;
            this.role = role;
        }

        public String getConversionType() {
            return conversionType;
        }

        public String getRole() {
            return role;
        }

        public String getTargetId() {
            return targetId;
        }

        public void setConversionType(String conversionType) {
            this.conversionType = conversionType;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public void setTargetId(String targetId) {
            this.targetId = targetId;
        }
    }

    /**
     * Returns JSONUtils.toJson(this). It reads the fields as they stand, so lazy defaults not yet
     * created are not filled in.
     */
    @Override
    public String toString() {
        return JSONUtils.toJson(this);
    }
}
