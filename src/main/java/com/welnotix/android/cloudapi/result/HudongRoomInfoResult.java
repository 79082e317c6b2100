/*
 * Room info result: the JSON keys "voice_live", "title" and "notice" map to fields of the same
 * names, each exposed through a getter and setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class HudongRoomInfoResult extends BaseResult {

    private static final long serialVersionUID = 2390659288487481254L;

    /**
     * A missing key leaves this false, the Java default.
     */
    @SerializedName("voice_live")
    private boolean voice_live;
    @SerializedName("title")
    private String title;
    @SerializedName("notice")
    private String notice;

    public String getNotice() {
        return notice;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVoice_live() {
        return voice_live;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVoice_live(boolean voice_live) {
        this.voice_live = voice_live;
    }
}
