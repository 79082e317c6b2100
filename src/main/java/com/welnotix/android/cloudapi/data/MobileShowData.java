/*
 * Holds one display entry: the ids of the entry and its room, whether it is live, picture and user
 * icon strings, a user name and a timestamp. All fields are set only by the constructor and no
 * setters exist, so an instance does not change after construction.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class MobileShowData implements Serializable {
    private long id;
    private long roomId;
    private boolean isLive;
    private String showPic;
    private String userIcon;
    private String userName;
    private long timeStamp;

    public MobileShowData(long id, long roomId, boolean isLive, String showPic, String userIcon, String userName, long timeStamp) {
        this.id = id;
        this.roomId = roomId;
        this.isLive = isLive;
        this.showPic = showPic;
        this.userIcon = userIcon;
        this.userName = userName;
        this.timeStamp = timeStamp;
    }

    public long getId() {
        return id;
    }

    public long getRoomId() {
        return roomId;
    }

    public boolean isLive() {
        return isLive;
    }

    public String getShowPic() {
        return showPic;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUserName() {
        return userName;
    }
}
