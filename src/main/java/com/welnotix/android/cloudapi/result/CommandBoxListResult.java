/*
 * Maps a list of box items, each with an id string, a got flag and an int cd, from the items key.
 * getItems replaces a missing list with an empty one it stores, so callers can iterate without a
 * null check.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class CommandBoxListResult extends BaseResult {
    private static final long serialVersionUID = 1587736501323862727L;
    /**
     * {"status":200,"server_time":1530235671,"reason":"","signature":"<signature>",
     * "data":{"items":[{"id":"b0","got":true,"cd":10},{"id":"b1","got":false,"cd":30}]}}
     */
    @SerializedName("items")
    private List<Items> items;

    public List<Items> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    /**
     * A non-static inner class, so each Items instance is tied to an enclosing
     * CommandBoxListResult. Sample values for id, got and cd appear in the comment above the list
     * field.
     */
    public class Items {
        @SerializedName("id")
        private String id;
        @SerializedName("got")
        private boolean got;
        @SerializedName("cd")
        private int cd;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public boolean getGot() {
            return got;
        }

        public void setGot(boolean got) {
            this.got = got;
        }

        public int getCd() {
            return cd;
        }

        public void setCd(int cd) {
            this.cd = cd;
        }
    }
}
