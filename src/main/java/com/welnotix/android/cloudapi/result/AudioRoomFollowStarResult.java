/*
 * Parses the is_follow flag saying whether the voice room's host is followed.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 语音房是否关注了主播
 */
public class AudioRoomFollowStarResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("is_follow")
    private boolean is_follow;

    /**
     * Reads false when the response omits is_follow, Java's boolean default.
     */
    public boolean isIs_follow() {
        return is_follow;
    }
}
