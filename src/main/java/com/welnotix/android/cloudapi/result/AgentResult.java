/*
 * Wraps the list of selectable agencies read from the "data" array, each an Agent with an id, a
 * name and an official flag. Nothing is set after parsing; callers only read.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 可选的经纪公司
 */
public class AgentResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * Left null by Gson when the response has no "data" key, and getListData returns it unchanged,
     * so callers must check for null.
     */
    @SerializedName("data")
    private ArrayList<Agent> listData;

    public static class Agent implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("_id")
        private long id;
        @SerializedName("name")
        private String name;
        /**
         * 官方经纪公司
         */
        @SerializedName("official")
        private boolean official;

        public boolean isOfficial() {
            return official;
        }

        /** Same as {@link #getId()}; the agent screens call it by this name. */
        public long getID() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public ArrayList<Agent> getListData() {
        return listData;
    }
}
