/*
 * Holds a parsed list of reward tiers under the key cds. Each tier has a name, a fortune_limit, a
 * description and a list of contents entries, each pairing a type string with a max amount. getCds
 * falls back to an empty list, but the nested getters return fields as parsed.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class RedPacketStarConfig extends BaseResult {

    @SerializedName("cds")
    private List<Cds> cds;

    public static class Cds {

        @SerializedName("name")
        private String name;

        @SerializedName("fortune_limit")
        private int fortune_limit;

        @SerializedName("contents")
        private List<Contents> contents;


        @SerializedName("desc")
        private String desc;


        public String getName() {
            return name;
        }

        public int getFortune_limit() {
            return fortune_limit;
        }

        /**
         * May return null when contents is missing from the JSON.
         */
        public List<Contents> getContents() {
            return contents;
        }

        public String getDesc() {
            return desc;
        }

        public void setContents(List<Contents> contents) {
            this.contents = contents;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setFortune_limit(int fortune_limit) {
            this.fortune_limit = fortune_limit;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Unlike Cds, this is an inner class, so creating one in code needs an enclosing
     * RedPacketStarConfig instance.
     */
    public class Contents {

        @SerializedName("max")
        private double max;

        @SerializedName("type")
        private String type;

        public double getMax() {
            return max;
        }

        public String getType() {
            return type;
        }

        public void setMax(double max) {
            this.max = max;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * The empty fallback is new on every call and is not stored, so adding to it does not change
     * cds.
     */
    public List<Cds> getCds() {
        return cds == null ? new ArrayList<>() : cds;
    }

    public void setCds(List<Cds> cds) {
        this.cds = cds;
    }
}
