/*
 * Gson-mapped response for a room's picked songs: a count, the list of entries and the current
 * song typed as KtvRoomUserListResult.CurrentSong. Each PickedSongItem records who picked a song
 * and in which room and live session, and nests an MV with the track's name, artists, cover url
 * and video url. The getters return fields as stored. list and currentSong are therefore null when
 * the JSON lacks those keys, and count comes from its own key rather than from the list.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class PickedSongListResult extends BaseResult {

    private static final long serialVersionUID = 1L;
    /**
     * count is package-private and read separately from list. Nothing here ties it to list.size(),
     * so the two can differ.
     */
    @SerializedName("count")
    long count;
    @SerializedName("list")
    List<PickedSongItem> list;
    @SerializedName("current_song")
    private KtvRoomUserListResult.CurrentSong currentSong;

    public long getCount() {
        return this.count;
    }

    public KtvRoomUserListResult.CurrentSong getCurrentSong() {
        return this.currentSong;
    }

    /**
     * Returns null rather than an empty list when the "list" key is absent, so callers must check
     * before iterating.
     */
    public List<PickedSongItem> getList() {
        return this.list;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setCurrentSong(KtvRoomUserListResult.CurrentSong currentSong) {
        this.currentSong = currentSong;
    }

    public void setList(List<PickedSongItem> list) {
        this.list = list;
    }

    /**
     * Static nested, so it can be created without an outer instance. id, live_id and join_id are
     * strings, while room_id and user_id are longs.
     */
    public static class PickedSongItem implements Serializable {

        private static final long serialVersionUID = 1L;
        @SerializedName("room_id")
        private long room_id;
        @SerializedName("id")
        private String id;
        @SerializedName("live_id")
        private String live_id;
        @SerializedName("user_id")
        private long user_id;
        @SerializedName("nick_name")
        private String nick_name;
        @SerializedName("join_id")
        private String join_id;
        @SerializedName("pic_url")
        private String pic_url;
        @SerializedName("mv")
        private MV mv;
        private boolean isCurrentFlag;

        public String getId() {
            return this.id;
        }

        public String getJoin_id() {
            return this.join_id;
        }

        public String getLive_id() {
            return this.live_id;
        }

        public MV getMv() {
            return this.mv;
        }

        public String getNick_name() {
            return this.nick_name;
        }

        public String getPic_url() {
            return this.pic_url;
        }

        public long getRoom_id() {
            return this.room_id;
        }

        public long getUser_id() {
            return this.user_id;
        }

        public boolean isCurrentFlag() {
            return this.isCurrentFlag;
        }

        public void setCurrentFlag(boolean isCurrentFlag) {
            this.isCurrentFlag = isCurrentFlag;
        }

        public void setId(String id) {
            this.id = id;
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

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }

        public void setRoom_id(long room_id) {
            this.room_id = room_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        /**
         * The accessors are declared before the fields here. Gson binds through the field
         * annotations, so declaration order has no effect on parsing.
         */
        public static class MV implements Serializable {

            private static final long serialVersionUID = -1L;

            public String getArtists() {
                return this.artists;
            }

            /**
             * The MV id is a long while the enclosing item's id is a String, so one cannot be
             * passed where the other is expected.
             */
            public long getId() {
                return this.id;
            }

            public String getMv_cover_url() {
                return this.mv_cover_url;
            }

            public String getMv_url() {
                return this.mv_url;
            }

            public String getName() {
                return this.name;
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

            @SerializedName("id")
            private long id;
            @SerializedName("name")
            private String name;
            @SerializedName("artists")
            private String artists;
            @SerializedName("mv_cover_url")
            private String mv_cover_url;
            @SerializedName("mv_url")
            private String mv_url;
        }
    }
}
