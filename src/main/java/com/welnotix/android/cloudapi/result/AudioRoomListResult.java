/*
 * Gson-mapped list of audio rooms under JSON "items". Each AudioRoom holds server fields plus
 * isLast, currentSingSongName, index and roomType, which have no SerializedName, so Gson maps them
 * by their Java names. getAudince_count is the only derived value; the rest are plain getters and
 * setters.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class AudioRoomListResult extends BaseResult {
    private static final long serialVersionUID = -203411420376052990L;

    @SerializedName("items")
    List<AudioRoom> mAudioRoomList;


    /**
     * Returns the stored list, null when "items" was absent.
     */
    public List<AudioRoom> getmAudioRoomList() {
        return mAudioRoomList;
    }

    public void setmAudioRoomList(List<AudioRoom> mAudioRoomList) {
        this.mAudioRoomList = mAudioRoomList;
    }

    public static class AudioRoom implements Serializable {

        @SerializedName("id")
        private String id;
        /**
         * 房间名称
         */
        @SerializedName("live_title")
        private String live_title;
        /**
         * 封面地址
         */
        @SerializedName("pic_url")
        private String pic_url;
        /**
         * 观众数
         */
        @SerializedName("visiter_count")
        private int visiter_count;
        /**
         * 时间戳
         */
        @SerializedName("timestamp")
        private long timestamp;
        /**
         * 昵称
         */
        @SerializedName("nick_name")
        private String nick_name;
        /**
         * 公告
         */
        @SerializedName("notice")
        private String notice;
        @SerializedName("chating")
        private boolean chating;
        @SerializedName("star_id")
        private long star_id;
        @SerializedName("v_type")
        private int mVtype;
        /**
         * Defaults to false and changes only through setLast.
         */
        private boolean isLast = false;
        @SerializedName("live_state")
        private boolean live_state;
        private String currentSingSongName; // 当前演唱歌曲
        /**
         * Index and roomType start at 0 and are set only through their setters.
         */
        private int index = 0;
        private int roomType = 0;

        /**
         * Scales visiter_count by 68: 10 visitors give 680; counts above 31,580,641 leave the int
         * range and wrap.
         */
        public int getAudince_count() {
            return visiter_count * 68;
        }

        public String getCurrentSingSongName() {
            return currentSingSongName;
        }

        public String getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public String getLive_title() {
            return live_title;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getNotice() {
            return notice;
        }

        public String getPic_url() {
            return pic_url;
        }

        public int getRoomType() {
            return roomType;
        }

        public long getStar_id() {
            return star_id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getVisiter_count() {
            return visiter_count;
        }

        /**
         * Both getVtype and getmVtype return mVtype.
         */
        public int getVtype() {
            return mVtype;
        }

        public int getmVtype() {
            return mVtype;
        }

        public boolean isChating() {
            return chating;
        }

        public boolean isLast() {
            return isLast;
        }

        public boolean isLive_state() {
            return live_state;
        }

        /**
         * Writes the raw visitor count, so after setAudince_count(5) getAudince_count returns 340
         * and getVisiter_count returns 5.
         */
        public void setAudince_count(int visiter_count) {
            this.visiter_count = visiter_count;
        }

        public void setChating(boolean chating) {
            this.chating = chating;
        }

        public void setCurrentSingSongName(String currentSingSongName) {
            this.currentSingSongName = currentSingSongName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLast(boolean last) {
            isLast = last;
        }

        public void setLive_state(boolean live_state) {
            this.live_state = live_state;
        }

        public void setLive_title(String live_title) {
            this.live_title = live_title;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRoomType(int roomType) {
            this.roomType = roomType;
        }

        public void setStar_id(long star_id) {
            this.star_id = star_id;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setVisiter_count(int visiter_count) {
            this.visiter_count = visiter_count;
        }

        public void setmVtype(int mVtype) {
            this.mVtype = mVtype;
        }
    }
}
