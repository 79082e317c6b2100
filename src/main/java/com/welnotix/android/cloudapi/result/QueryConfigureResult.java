/*
 * Response whose items list holds activity configs. Each ActData has an id, name, url, picture url
 * and an on/off switch from JSON, plus start and end times. The list is bound to the JSON key
 * items but exposed through getData and setData.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class QueryConfigureResult extends BaseResult {

    private static final long serialVersionUID = 6273868463923844938L;

    public static class ActData implements Serializable {

        private static final long serialVersionUID = -8043264415984178785L;
        /**
         * The id is read from the key activity_1. If the payload uses another key, the field stays
         * null without any error.
         */
        @SerializedName("activity_1")
        private String activetyId;
        @SerializedName("activity_name")
        private String activetyName;
        @SerializedName("activity_url")
        private String url;
        @SerializedName("picture_url")
        private String pictureUrl;
        /**
         * Defaults to false when the key is missing, so an absent switch reads as off.
         */
        @SerializedName("activity_switch")
        private boolean actSwitch;
        private int startTime;
        private int endTime;

        public String getActivetyId() {
            return this.activetyId;
        }

        public String getActivetyName() {
            return this.activetyName;
        }

        public int getEndTime() {
            return this.endTime;
        }

        public String getPictureUrl() {
            return this.pictureUrl;
        }

        public int getStartTime() {
            return this.startTime;
        }

        public String getUrl() {
            return this.url;
        }

        public boolean isActSwitch() {
            return this.actSwitch;
        }

        public void setActSwitch(boolean actSwitch) {
            this.actSwitch = actSwitch;
        }

        public void setActivetyId(String activetyId) {
            this.activetyId = activetyId;
        }

        public void setActivetyName(String activetyName) {
            this.activetyName = activetyName;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    @SerializedName("items")
    private List<ActData> data;

    /**
     * Returns null when the response has no items key.
     */
    public List<ActData> getData() {
        return this.data;
    }

    public void setData(List<ActData> data) {
        this.data = data;
    }
}
