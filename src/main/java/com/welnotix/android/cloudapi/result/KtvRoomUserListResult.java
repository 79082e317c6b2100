/*
 * Describes a KTV room: title, picture, nickname, ids, timestamp, notice, a chatting flag, a seat
 * map and the song now playing. Each field maps to the JSON key of its own name, except mSeatInfo,
 * which reads "seat_info". CurrentSong nests an MV with the track's name, artists and video links;
 * HudongRoomListResult reads CurrentSong.getMv().getName() when converting KTV rooms. No getter
 * supplies a default, so absent values come back null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.Map;

public class KtvRoomUserListResult extends BaseResult {

    /**
     * Same serialVersionUID value as HudongRoomListResult and CurrentSong; it only has to stay
     * stable per class.
     */
    private static final long serialVersionUID = -203411420376052990L;

    @SerializedName("live_title")
    private String live_title;
    @SerializedName("pic_url")
    private String pic_url;
    @SerializedName("nick_name")
    private String nick_name;
    /**
     * id is a String while star_id is a long; they come from separate keys and are not converted
     * into each other.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("star_id")
    private long star_id;
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * Keyed by Integer: Gson parses each JSON object key as an Integer, so a non-numeric key fails
     * parsing.
     */
    @SerializedName("seat_info")
    private Map<Integer, Message.AudioRoomSeatInfo> mSeatInfo;
    @SerializedName("notice")
    private String notice;
    /**
     * A missing "chating" key leaves this false.
     */
    @SerializedName("chating")
    private boolean chating;

    /**
     * Null when "current_song" is absent; HudongRoomListResult checks it before calling getMv.
     */
    @SerializedName("current_song")
    private CurrentSong currentSong;

    public boolean isChating() {
        return chating;
    }

    public void setChating(boolean chating) {
        this.chating = chating;
    }

    public String getId() {
        return id;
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

    public long getStar_id() {
        return star_id;
    }

    public long getTimestamp() {
        return timestamp;
    }


    /**
     * Returns the stored map itself, possibly null; changes to it change this result.
     */
    public Map<Integer, Message.AudioRoomSeatInfo> getmSeatInfo() {
        return mSeatInfo;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setStar_id(long star_id) {
        this.star_id = star_id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public void setmSeatInfo(Map<Integer, Message.AudioRoomSeatInfo> mSeatInfo) {
        this.mSeatInfo = mSeatInfo;
    }

    /**
     * The current song entry: nickname and picture, room, user, join and live ids, and the MV
     * details.
     */
    public static class CurrentSong implements Serializable {

        private static final long serialVersionUID = -203411420376052990L;

        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("pic_url")
        private String pic_url;
        /**
         * room_id and user_id are longs, while id, join_id and live_id are Strings, so compare
         * each only with values of the same type.
         */
        @SerializedName("room_id")
        private long room_id;
        @SerializedName("id")
        private String id;
        @SerializedName("user_id")
        private long user_id;
        @SerializedName("join_id")
        private String join_id;
        @SerializedName("live_id")
        private String live_id;
        /**
         * Read by HudongRoomListResult through getMv().getName() whenever the song itself is
         * present.
         */
        @SerializedName("mv")
        private MV mv;


        public String getNick_name() {
            return nick_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public long getRoom_id() {
            return room_id;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public String getId() {
            return id;
        }

        public long getUser_id() {
            return user_id;
        }

        public String getJoin_id() {
            return join_id;
        }

        public String getLive_id() {
            return live_id;
        }

        public MV getMv() {
            return mv;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public void setJoin_id(String join_id) {
            this.join_id = join_id;
        }

        public void setLive_id(String live_id) {
            this.live_id = live_id;
        }

        public void setMv(MV mv) {
            this.mv = mv;
        }

        /**
         * Media details: numeric id, name, artists text and URLs for the video and its cover, each
         * from its same-named key.
         */
        public static class MV implements Serializable {
            private static final long serialVersionUID = -1L;

            @SerializedName("id")
            private long id;
            @SerializedName("name")
            private String name;
            @SerializedName("artists")
            private String artists;
            @SerializedName("mv_url")
            private String mv_url;
            @SerializedName("mv_cover_url")
            private String mv_cover_url;

            public String getArtists() {
                return artists;
            }

            public long getId() {
                return id;
            }

            public String getMv_cover_url() {
                return mv_cover_url;
            }

            public String getMv_url() {
                return mv_url;
            }

            public String getName() {
                return name;
            }

            public void setArtists(String artists) {
                this.artists = artists;
            }

            public void setId(long id) {
                this.id = id;
            }

            public void setMv_cover_url(String mv_cover_url) {
                this.mv_cover_url = mv_cover_url;
            }

            public void setMv_url(String mv_url) {
                this.mv_url = mv_url;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

}
