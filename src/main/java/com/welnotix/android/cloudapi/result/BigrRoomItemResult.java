/*
 * Describes one 神豪厅 room: room_id, bigr_id and bigr_nickname, name, signature, mm_no and a live
 * flag, plus four fixed seats pos0 to pos3. Each seat is a PosBean holding the seated user, a
 * status code, camera and mic flags, and a PullUrl with RTMP, FLV and HLS addresses for that
 * seat's stream. Gson fills everything from the JSON keys, and a seat object missing from the
 * response stays null. The setters let callers patch a seat or the room text locally after
 * parsing.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;

/**
 * 神豪厅信息
 */
public class BigrRoomItemResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    @SerializedName("room_id")
    private long room_id;
    @SerializedName("bigr_id")
    private long bigr_id;
    @SerializedName("bigr_nickname")
    private String bigr_nickname;
    @SerializedName("name")
    private String name;
    @SerializedName("signature")
    private String signature;
    @SerializedName("mm_no")
    private long mm_no;
    @SerializedName("live")
    private boolean live;
    /**
     * 四个麦位
     */
    @SerializedName("pos0")
    private PosBean pos0;
    /**
     * Seats are separate fields, not a list, so code that walks the seats must call getPos0
     * through getPos3 in turn and null-check each one.
     */
    @SerializedName("pos1")
    private PosBean pos1;
    @SerializedName("pos2")
    private PosBean pos2;
    @SerializedName("pos3")
    private PosBean pos3;

    /**
     * Returns false when live is absent from the response.
     */
    public boolean isLive() {
        return live;
    }

    /**
     * 神豪厅麦位
     */
    public static class PosBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * uid stays 0 and the strings stay null when their keys are absent.
         */
        @SerializedName("uid")
        private long uid;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("pic")
        private String pic;
        @SerializedName("family")
        private Family family;
        /**
         * 麦位状态，见 ShenHaoRoomLiveManager.POS_SEVEN 等
         */
        @SerializedName("status")
        private int status;
        /**
         * Null when the server sends no pull_url, so callers must check it before reading a stream
         * address.
         */
        @SerializedName("pull_url")
        private PullUrl pull_url;

        /**
         * 拉流地址
         */
        public static class PullUrl implements Serializable {
            private static final long serialVersionUID = 1L;

            /**
             * These are three formats of the same stream, and any of them may be null. Which one
             * to play is left to the caller.
             */
            @SerializedName("rtmp_url")
            private String rtmp_url;
            @SerializedName("flv_url")
            private String flv_url;
            @SerializedName("hls_url")
            private String hls_url;

            public String getRtmp_url() {
                return rtmp_url;
            }

            public String getFlv_url() {
                return flv_url;
            }

            public String getHls_url() {
                return hls_url;
            }
        }

        public long getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public Family getFamily() {
            return family;
        }

        public void setFamily(Family family) {
            this.family = family;
        }

        public int getStatus() {
            return status;
        }

        public PullUrl getPull_url() {
            return pull_url;
        }

        /**
         * 麦位序号 (0 is the host seat)
         */
        @SerializedName("pos")
        private int pos;
        /**
         * 是否开了摄像头 (视频连麦)
         */
        @SerializedName("video")
        private boolean video;
        /**
         * 是否开了麦克风
         */
        @SerializedName("voice")
        private boolean voice;

        /**
         * The no-arg constructor lets a seat be built locally and filled through the setters, e.g.
         * setPos(2) and then setVideo(true).
         */
        public PosBean() {
        }

        public int getPos() {
            return pos;
        }

        public void setPos(int pos) {
            this.pos = pos;
        }

        public boolean isVideo() {
            return video;
        }

        public void setVideo(boolean video) {
            this.video = video;
        }

        public boolean isVoice() {
            return voice;
        }

        public void setVoice(boolean voice) {
            this.voice = voice;
        }

        /**
         * setUid and setStatus change only this in-memory seat; nothing is sent back to the
         * server.
         */
        public void setUid(long uid) {
            this.uid = uid;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * Room-level getters return the parsed values as they are. room_id, bigr_id and mm_no default
     * to 0 when missing.
     */
    public long getRoom_id() {
        return room_id;
    }

    public long getBigr_id() {
        return bigr_id;
    }

    public String getBigr_nickname() {
        return bigr_nickname;
    }

    public String getName() {
        return name;
    }

    /**
     * setName and setSignature overwrite the parsed text locally.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getMm_no() {
        return mm_no;
    }

    public PosBean getPos0() {
        return pos0;
    }

    public PosBean getPos1() {
        return pos1;
    }

    public PosBean getPos2() {
        return pos2;
    }

    public PosBean getPos3() {
        return pos3;
    }
}
