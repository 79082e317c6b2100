/*
 * Parses chat_switch, whether private chat is turned on; it defaults to false when the key is
 * missing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 私聊开关
 */
public class ChatSwtichResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("chat_switch")
    private boolean chatSwitch;

    public boolean isChatSwitch() {
        return chatSwitch;
    }
}
