/*
 * Title and notice of a room's live configuration, read from the "title" and "notice" JSON keys,
 * with getters and setters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class HudongRoomLiveConfigResult extends BaseResult implements Serializable {

    private static final long serialVersionUID = 9020746562688583552L;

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

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
