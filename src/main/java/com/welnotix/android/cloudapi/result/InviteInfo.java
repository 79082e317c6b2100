/*
 * State record for an invite or match: members, line counts and times, status, source, remaining
 * match time, a pusher id and a room id. No field has a @SerializedName annotation, so any
 * name-based mapping uses the field names as written, such as line_count.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;

public class InviteInfo  extends BaseResult {
    private ArrayList<InviteUser> members;// 用户信息
    private String timestamp;//状态更新时间
    private int line_count; //可接线上数量
    private int status;//当前状态
    private int line_time;//预计接线时间
    private long uid;//推送人ID
    private int match_remain_time;//匹配的剩余时间
    private int member_source;//匹配来源

    /**
     * A boxed Long that starts at 0L, so getRoom_id returns 0 rather than null until something
     * sets it.
     */
    private Long room_id = 0L;//推流成功后包含房间号

    public int getLine_count() {
        return line_count;
    }

    public int getLine_time() {
        return line_time;
    }

    public int getMatch_remain_time() {
        return match_remain_time;
    }

    public int getMember_source() {
        return member_source;
    }

    /**
     * Returns null when no members were set; there is no empty-list default here.
     */
    public ArrayList<InviteUser> getMembers() {
        return members;
    }

    public Long getRoom_id() {
        return room_id;
    }

    public int getStatus() {
        return status;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public long getUid() {
        return uid;
    }

    public void setLine_count(int line_count) {
        this.line_count = line_count;
    }

    public void setLine_time(int line_time) {
        this.line_time = line_time;
    }

    public void setMatch_remain_time(int match_remain_time) {
        this.match_remain_time = match_remain_time;
    }

    public void setMembers(ArrayList<InviteUser> members) {
        this.members = members;
    }

    public void setRoom_id(Long room_id) {
        this.room_id = room_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
