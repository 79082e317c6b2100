/*
 * Holds the reply for one room's connection request state: follow and allow flags, an allow count,
 * the connected and invited users as LianmaiV3UserInfo lists, and a timestamp. It builds on
 * BaseResult and adds no logic beyond field access.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class MicRequestResult extends BaseResult {
    private int room_id;
    private boolean follow;
    private boolean allow;
    private int allow_count;
    /**
     * Unlike the lazily filled lists elsewhere in this package, connected_list and invite_list are
     * returned as stored and can be null, so callers must check.
     */
    private List<LianmaiV3UserInfo> connected_list;
    /**
     * connected_count is its own field and is not derived from connected_list, so the two can
     * disagree. For example, a count of 3 can sit beside an empty list.
     */
    private int connected_count;

    private List<LianmaiV3UserInfo> invite_list;
    private long current_timestamp;

    public int getRoom_id() {
        return room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    public int getAllow_count() {
        return allow_count;
    }

    public void setAllow_count(int allow_count) {
        this.allow_count = allow_count;
    }

    public List<LianmaiV3UserInfo> getConnected_list() {
        return connected_list;
    }

    public void setConnected_list(List<LianmaiV3UserInfo> connected_list) {
        this.connected_list = connected_list;
    }

    public int getConnected_count() {
        return connected_count;
    }

    public void setConnected_count(int connected_count) {
        this.connected_count = connected_count;
    }

    public List<LianmaiV3UserInfo> getInvite_list() {
        return invite_list;
    }

    public void setInvite_list(List<LianmaiV3UserInfo> invite_list) {
        this.invite_list = invite_list;
    }

    public long getCurrent_timestamp() {
        return current_timestamp;
    }

    public void setCurrent_timestamp(long current_timestamp) {
        this.current_timestamp = current_timestamp;
    }
}
