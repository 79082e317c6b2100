/*
 * Wraps a verification payload under the JSON key "data". The payload holds two strings (gt and
 * challenge), an int success code and an is_open flag. The outer getters delegate through getData,
 * which substitutes an empty Data when none was received. As a result, they return null or 0
 * instead of throwing a NullPointerException.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class GeeTestInfoResult extends BaseResult {

    private static final long serialVersionUID = 8209255967608028411L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 8385410929456238154L;


        @SerializedName("gt")
        private String gt;

        @SerializedName("challenge")
        private String challenge;

        @SerializedName("success")
        private int success;

        /**
         * The JSON key is_open is stored as isOpen. It is read by both getIs_open and isOpen,
         * which return the same value.
         */
        @SerializedName("is_open")
        private boolean isOpen;

        public String getChallenge() {
            return challenge;
        }

        public String getGt() {
            return gt;
        }

        public boolean getIs_open() {
            return isOpen;
        }

        public int getSuccess() {
            return success;
        }

        public boolean isOpen() {return isOpen;}

        public void setChallenge(String challenge) {
            this.challenge = challenge;
        }

        public void setGt(String gt) {
            this.gt = gt;
        }

        public void setIs_open(boolean isOpen) {this.isOpen = isOpen;}

        public void setSuccess(int success) {
            this.success = success;
        }
    }

    @SerializedName("data")
    private Data mData;

    /**
     * Goes through getData rather than mData, so a missing payload yields null here, not an
     * exception.
     */
    public String getChallenge() {
        return getData().getChallenge();
    }

    /**
     * The empty Data created here is stored, so later calls and setters on it act on the same
     * object.
     */
    public Data getData() {
        if (mData == null) {
            mData = new Data();
        }
        return mData;
    }

    public String getGt() {
        return getData().getGt();
    }

    /**
     * With no payload, this returns 0, the default of the int field in a fresh Data.
     */
    public int getSuccess() {
        return getData().getSuccess();
    }

}
