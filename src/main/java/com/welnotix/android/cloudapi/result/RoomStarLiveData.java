/*
 * Holds live-session statistics for a room: audience, chat and support counts, new followers, the
 * popularity value vc, start and end times, and a list of new gift senders. Gson fills it, with
 * @SerializedName mapping several JSON keys onto differently named fields, and the gift sender
 * list is created lazily so callers always get a list.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人气参数以及登陆&在线人数
 */
public class RoomStarLiveData extends BaseResult {

    /**
     * A fixed version id keeps serialized instances compatible across compatible field changes.
     */
    private static final long serialVersionUID = -3604432100479489931L;

    /**
     * Field names do not follow the keys: new_audience fills sendUserCount and new_coin fills
     * newSendUserCount, so read each value through the getter of the field bound to the key you
     * need.
     */
    @SerializedName("total_audience")
    private long totalUserCount;
    @SerializedName("chat_audience")
    private long totalSpeakCount; //房间发言人数
    @SerializedName("support_audience")
    private long totalSendUserCount; //房间送花人数
    @SerializedName("new_audience")
    private long sendUserCount;
    @SerializedName("new_coin")
    private long newSendUserCount;
    private int new_follower_count; //新增粉丝数
    private int send_gift_user_count;
    private long vc; //人气值
    private long live_start_time;
    private long live_end_time;
    /**
     * Read from the new_users key by field name and exposed as getSendGiftUser.
     */
    private List<SendGiftUser> new_users;

    public long getLive_end_time() {
        return live_end_time;
    }

    public void setLive_end_time(long live_end_time) {
        this.live_end_time = live_end_time;
    }

    public long getLive_start_time() {
        return live_start_time;
    }

    public void setLive_start_time(long live_start_time) {
        this.live_start_time = live_start_time;
    }

    public long getTotalUserCount() {
        return totalUserCount;
    }

    public void setTotalUserCount(long totalUserCount) {
        this.totalUserCount = totalUserCount;
    }

    public long getTotalSpeakCount() {
        return totalSpeakCount;
    }

    public void setTotalSpeakCount(long totalSpeakCount) {
        this.totalSpeakCount = totalSpeakCount;
    }

    public long getTotalSendUserCount() {
        return totalSendUserCount;
    }

    public void setTotalSendUserCount(long totalSendUserCount) {
        this.totalSendUserCount = totalSendUserCount;
    }

    public long getNewSendUserCount() {
        return newSendUserCount;
    }

    public void setNewSendUserCount(long newSendUserCount) {
        this.newSendUserCount = newSendUserCount;
    }

    public int getNew_follower_count() {
        return new_follower_count;
    }

    public void setNew_follower_count(int new_follower_count) {
        this.new_follower_count = new_follower_count;
    }

    public long getSendUserCount() {
        return sendUserCount;
    }

    public void setSendUserCount(long sendUserCount) {
        this.sendUserCount = sendUserCount;
    }

    public List<SendGiftUser> getSendGiftUser() {
        // A null list is replaced by a stored empty ArrayList, so callers can iterate without a
        // null check and additions persist in this object.
        return new_users == null ? new_users = new ArrayList<>() : new_users;
    }

    public void setSendGiftUser(List<SendGiftUser> sendGiftUser) {
        this.new_users = sendGiftUser;
    }

    public int getSend_gift_user_count() {
        return send_gift_user_count;
    }

    public void setSend_gift_user_count(int send_gift_user_count) {
        this.send_gift_user_count = send_gift_user_count;
    }

    public long getVc() {
        return vc;
    }

    public void setVc(long vc) {
        this.vc = vc;
    }

    /**
     * One gift sender; its accessor names differ from the field names, getNickName for nickname
     * and getPic_url for avatar.
     */
    public static class SendGiftUser implements Serializable {
        private long uid;//用户ID
        private String nickname;
        /**
         * Starts as an empty string so getPic_url returns "" rather than null when no avatar is
         * given and the no-arg constructor runs.
         */
        private String avatar = "";
        private long lemon;//赠送礼物的荔枝(柠檬)数

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getNickName() {
            return nickname;
        }

        public void setNickName(String nickname) {
            this.nickname = nickname;
        }

        public long getLemon() {
            return lemon;
        }

        public void setLemon(long lemon) {
            this.lemon = lemon;
        }

        public String getPic_url() {
            return avatar;
        }

        public void setPic_url(String pic_url) {
            this.avatar = pic_url;
        }
    }
}
