/*
 * Plain holder for an invite-PK record: a uid and an invite_id, two nicknames, and int values for
 * member_source, type, time and count. With no Gson annotations, JSON keys have to equal the field
 * names under default naming.
 */
package com.welnotix.android.cloudapi.data;

/**
 * Does not implement Serializable, unlike LaunchImageData or Location.
 */
public class InvitePKData {
    private long uid;
    private long invite_id;
    private String nickname;
    private String host_nickname;
    private int member_source;
    private int type;
    private int time;
    private int count;

    public int getCount() {
        return count;
    }

    public String getHost_nickname() {
        return host_nickname;
    }

    public long getInvite_id() {
        return invite_id;
    }

    /**
     * member_source has a getter but no setter; each of the other seven fields has both.
     */
    public int getMember_source() {
        return member_source;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public long getUid() {
        return uid;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public void setHost_nickname(String host_nickname) {
        this.host_nickname = host_nickname;
    }

    public void setInvite_id(long invite_id) {
        this.invite_id = invite_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
