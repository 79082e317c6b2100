/*
 * Carries a gift id and count read by Gson from "gift_id" and "gift_num", plus the
 * "has_speak_gift" flag. hasSpeakGift reads that flag, and setSpeakGift can overwrite it after
 * parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class SendMessageInfoResult extends BaseResult implements Serializable{
    private static final long serialVersionUID = 3673096146704056527L;

    public long getGiftId() {
        return gift_id;
    }

    public int getGiftNum() {
        return gift_num;
    }
    
    public boolean hasSpeakGift() {
        return has_speak_gift;
    }
    
    public void setSpeakGift(boolean speakGift) {
        this.has_speak_gift = speakGift;
    }
    @SerializedName("gift_id")
    private long gift_id;
    @SerializedName("gift_num")
    private int gift_num;
    /**
     * Stays false when the response lacks the key.
     */
    @SerializedName("has_speak_gift")
    private boolean has_speak_gift = false;
}
