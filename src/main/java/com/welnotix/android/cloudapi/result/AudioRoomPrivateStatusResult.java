/*
 * Gson-mapped status of a private audio-room session: a String session id, the two parties as
 * PrivateUser objects, the room id, the stream pull URLs and a start timestamp. The pull URLs
 * reuse the nested Message.LianMaiStart.Data.PullUrls type, so they parse to the same shape used
 * there. Every member is a plain getter or setter.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class AudioRoomPrivateStatusResult extends BaseResult implements Serializable {
    private static final long serialVersionUID = -203411420376052990L;

    @SerializedName("id")
    private String id;
    /**
     * JSON "user" fills userinfo; "artists" below holds the other party in the same PrivateUser
     * shape.
     */
    @SerializedName("user")
    private PrivateUser userinfo;
    @SerializedName("artists")
    private PrivateUser artists;
    @SerializedName("room_id")
    private long room_id;
    /**
     * Parsed into the existing Message.LianMaiStart.Data.PullUrls type rather than a new class.
     */
    @SerializedName("pull_urls")
    private Message.LianMaiStart.Data.PullUrls pullUrls;
    /**
     * Unit of the start time is not set here; it is copied as received.
     */
    @SerializedName("start_timestamp")
    private long start_timestamp;

    public PrivateUser getArtists() {
        return artists;
    }

    public String getId() {
        return id;
    }

    public Message.LianMaiStart.Data.PullUrls getPullUrls() {
        return pullUrls;
    }

    public long getRoom_id() {
        return room_id;
    }

    public long getStart_timestamp() {
        return start_timestamp;
    }

    public PrivateUser getUserinfo() {
        return userinfo;
    }

    public void setArtists(PrivateUser artists) {
        this.artists = artists;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPullUrls(Message.LianMaiStart.Data.PullUrls pullUrls) {
        this.pullUrls = pullUrls;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setStart_timestamp(long start_timestamp) {
        this.start_timestamp = start_timestamp;
    }

    public void setUserinfo(PrivateUser userinfo) {
        this.userinfo = userinfo;
    }


    /**
     * One party of the session; its id is a long while the session id above is a String.
     */
    public static class PrivateUser implements Serializable {
        @SerializedName("id")
        private long id;
        @SerializedName("user_name")
        private String user_name;
        @SerializedName("nickname")
        private String nickname;
        @SerializedName("pic")
        private String pic;
        /**
         * Stored as a plain int; this class defines no meaning for its values.
         */
        @SerializedName("sex")
        private int sex; //性别

        public long getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public int getSex() {
            return sex;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }
    }

}
