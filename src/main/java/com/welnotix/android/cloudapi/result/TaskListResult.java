/*
 * Represents a task list response: a title, a description and a status, plus a list of task items
 * that Gson fills from "items". getItems never returns null. On a call that finds no list, it
 * creates an empty one and stores it, so callers can iterate or add without checks. Items is a
 * non-static inner class, so each item is tied to an enclosing TaskListResult.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TaskListResult extends BaseResult implements Serializable{

    @SerializedName("desc")
    private String desc;

    /**
     * Null after parsing if the response has no "items" key. getItems covers that case.
     */
    @SerializedName("items")
    private List<Items> items;

    @SerializedName("status")
    private int status;

    @SerializedName("title")
    private String title;

    public String getDesc() {
        return desc;
    }

    public List<Items> getItems() {
        // The new list is kept in the field, so items added to the returned list stay in this
        // result. After setItems(null), the next call creates a fresh empty list.
        if (items == null)
            items = new ArrayList<Items>();
        return items;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Non-static inner class. In source it can only be created through an enclosing
     * TaskListResult. Java serialization of an item also writes that enclosing object, which is
     * Serializable as well.
     */
    public class Items implements Serializable{

        /**
         * award, complete and progress arrive as strings, so any numeric use needs parsing by the
         * caller.
         */
        @SerializedName("award")
        private String award;

        @SerializedName("complete")
        private String complete;

        @SerializedName("id")
        private int id;

        @SerializedName("name")
        private String name;

        @SerializedName("progress")
        private String progress;

        /**
         * Per-item status, kept apart from the list-level status of the enclosing result.
         */
        @SerializedName("status")
        private int status;

        @SerializedName("type")
        private String type;

        public String getAward() {
            return award;
        }

        public String getComplete() {
            return complete;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getProgress() {
            return progress;
        }

        public int getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public void setAward(String award) {
            this.award = award;
        }

        public void setComplete(String complete) {
            this.complete = complete;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setProgress(String progress) {
            this.progress = progress;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
