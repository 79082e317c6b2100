/*
 * Serializable holder for push custom content, filled by Gson from snake_case keys. The event
 * value decides which other fields matter: roomId and live_type for a live-start reminder, or
 * link_url for a link push.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推送消息（极光 / 厂商通道的自定义内容）
 */
public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 事件，例如 "system_live_open" 开播提醒
     */
    @SerializedName("event")
    public String event;

    /**
     * 开播提醒的房间 id
     */
    @SerializedName("room_id")
    public String roomId;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    /**
     * 开播提醒的直播类型
     */
    @SerializedName("live_type")
    public String live_type;

    /**
     * "system_linkurl" 推送要打开的链接
     */
    @SerializedName("link_url")
    public String link_url;
}
