/*
 * Result model for a home recommendation: a room from RoomListResult.Data, a tag string, and a
 * list of VideoReco entries.
 */
package com.welnotix.android.sdk.lib.request;

import com.welnotix.android.cloudapi.result.RoomListResult;

import java.io.Serializable;
import java.util.List;

public class HomeRecomResult extends BaseResult {
    /**
     * Public static but not final, so any code can reassign these candidate values for tag.
     */
    public static String DANCING_TAG = "dancing";
    public static String RECOM_TAG = "recommend";
    public static String SING_TAG = "sing";
    private RoomListResult.Data room;
    private String tag;
    private List<VideoReco> video_recos;

    public RoomListResult.Data getRoom() {
        return room;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns null when no list was set, unlike the lazy list getters elsewhere in this package.
     */
    public List<VideoReco> getVideo_recos() {
        return video_recos;
    }

    public void setRoom(RoomListResult.Data room) {
        this.room = room;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVideo_recos(List<VideoReco> video_recos) {
        this.video_recos = video_recos;
    }


    /**
     * Each string field starts as "", so its getter returns "" rather than null until something
     * assigns it.
     */
    public static class VideoReco implements Serializable {
        private String app_pic_url = "";
        private long id;
        private String nickname = "";
        private String video_url = "";

        public String getAppPicUrl() {
            return this.app_pic_url;
        }

        /**
         * id has a getter but no setter, so it can only be filled by reflection-based parsing.
         */
        public long getId() {
            return this.id;
        }

        public String getNickname() {
            return this.nickname;
        }

        public String getVideoUrl() {
            return this.video_url;
        }

        public void setAppPicUrl(String app_pic_url) {
            this.app_pic_url = app_pic_url;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setVideoUrl(String video_url) {
            this.video_url = video_url;
        }

    }
}
