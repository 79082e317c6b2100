/*
 * Holds login-check settings that Gson reads from JSON: a scene type, an agreement version, a
 * phone-number length, minimum lengths for memeNumber and memePassword, and a nested
 * PPChannelConfigInfo. Each scalar field starts with a default. When Gson builds the object
 * through the implicit no-argument constructor, any key missing from the JSON keeps that default.
 * Nothing here validates or clamps the values, and the setters accept any number.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

public class PPLoginCheckFlint {

    /**
     * sceneType : 2
     * agreement_version : 1.0
     * phoneNumberLength : 11
     * memeNumberMinLength : 1
     * memePasswordMinLength : 6
     */
    @SerializedName("sceneType")
    private int sceneType = 2;

    @SerializedName("agreement_version")
    private float agreement_version = 1.0f;

    @SerializedName("phoneNumberLength")
    private int phoneNumberLength = 11;

    @SerializedName("memeNumberMinLength")
    private int memeNumberMinLength = 1;

    @SerializedName("memePasswordMinLength")
    private int memePasswordMinLength = 6;

    /**
     * pp安卓渠道账号配置
     */
    private PPChannelConfigInfo channel_config;

    public float getAgreement_version() {
        return agreement_version;
    }

    /**
     * channel_config has no initializer, so it stays null when the JSON has no "channel_config"
     * key. Callers must null-check the returned value before using it.
     */
    public PPChannelConfigInfo getChannel_config() {
        return channel_config;
    }

    public int getMemeNumberMinLength() {
        return memeNumberMinLength;
    }

    public int getMemePasswordMinLength() {
        return memePasswordMinLength;
    }

    public int getPhoneNumberLength() {
        return phoneNumberLength;
    }

    public int getSceneType() {
        return sceneType;
    }

    public void setAgreement_version(float agreement_version) {
        this.agreement_version = agreement_version;
    }

    public void setChannel_config(PPChannelConfigInfo channel_config) {
        this.channel_config = channel_config;
    }

    public void setMemeNumberMinLength(int memeNumberMinLength) {
        this.memeNumberMinLength = memeNumberMinLength;
    }

    public void setMemePasswordMinLength(int memePasswordMinLength) {
        this.memePasswordMinLength = memePasswordMinLength;
    }

    public void setPhoneNumberLength(int phoneNumberLength) {
        this.phoneNumberLength = phoneNumberLength;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    @Override
    public String toString() {
        // String concatenation turns a null channel_config into the text "null" and otherwise uses
        // that object's own toString, so a missing nested config does not make this method throw.
        return "PPLoginCheckFlint{" +
                "sceneType=" + sceneType +
                ", agreement_version=" + agreement_version +
                ", phoneNumberLength=" + phoneNumberLength +
                ", memeNumberMinLength=" + memeNumberMinLength +
                ", memePasswordMinLength=" + memePasswordMinLength +
                ", channel_config=" + channel_config +
                '}';
    }
}
