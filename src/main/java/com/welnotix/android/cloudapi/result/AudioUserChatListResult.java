/*
 * Gson-mapped state of a multi-user audio chat: host id, nickname and picture, timestamp, gift
 * totals, chatting flag, star id and a seat map of AudioManyChat.AudioUser keyed by Integer. Only
 * getmSeatInfo goes beyond a plain getter or setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.HashMap;
import java.util.Map;

public class AudioUserChatListResult extends BaseResult {
    private static final long serialVersionUID = -203411420376052990L;

    @SerializedName("id")
    private String id;
    @SerializedName("nick_name")
    private String nick_name;
    @SerializedName("pic_url")
    private String pic_url;
    @SerializedName("timestamp")
    private long timestamp;
    @SerializedName("receive_gift_total")
    private int receive_gift_total;
    @SerializedName("chating")
    private boolean chating;
    @SerializedName("send_gift_user_count")
    private int send_gift_user_count;
    @SerializedName("star_id")
    private long star_id;

    /**
     * Gson turns each text key of the JSON object into an Integer key.
     */
    @SerializedName("seat_info")
    private Map<Integer, Message.AudioManyChat.AudioUser> mSeatInfo;


    public String getId() {
        return id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public int getReceive_gift_total() {
        return receive_gift_total;
    }

    public int getSend_gift_user_count() {
        return send_gift_user_count;
    }

    public long getStar_id() {
        return star_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Creates and stores an empty HashMap when none is set, so callers can iterate it or put seats
     * into it, and those entries are kept.
     */
    public Map<Integer, Message.AudioManyChat.AudioUser> getmSeatInfo() {
        if (mSeatInfo == null) {
            mSeatInfo = new HashMap<>();
        }
        return mSeatInfo;
    }

    public boolean isChating() {
        return chating;
    }

    public void setChating(boolean chating) {
        this.chating = chating;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public void setReceive_gift_total(int receive_gift_total) {
        this.receive_gift_total = receive_gift_total;
    }

    public void setSend_gift_user_count(int send_gift_user_count) {
        this.send_gift_user_count = send_gift_user_count;
    }

    public void setStar_id(long star_id) {
        this.star_id = star_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null passed here is replaced by an empty map on the next getmSeatInfo call.
     */
    public void setmSeatInfo(Map<Integer, Message.AudioManyChat.AudioUser> mSeatInfo) {
        this.mSeatInfo = mSeatInfo;
    }
}
