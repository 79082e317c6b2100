/*
 * Reports a user's guard status in an anchor's love group as parsed by Gson, with plain getters
 * and setters over package-private fields.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class LoveGuardResult extends BaseResult {

    /**
     * Fields have no access modifier, so any class in this package can read or write them without
     * the accessors.
     */
    boolean exist_love_group;
    boolean is_member;
    int level;
    int love_group_level;

    /**
     * Boxed Long, unlike the primitive fields: it reads null when "group_member_count" is missing,
     * so unboxing it into a long throws NullPointerException in that case.
     */
    @SerializedName("group_member_count")
    Long membCount;

    @SerializedName("group_name")
    String name;
    int status;
    int type;

    /**
     * Boolean getters here use the get prefix rather than is.
     */
    public boolean getExist_love_group() {
        return exist_love_group;
    }

    public boolean getIs_member() {
        return is_member;
    }

    public int getLevel() {
        return level;
    }

    public int getLove_group_level() {
        return love_group_level;
    }

    public Long getMembCount() {
        return membCount;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setExist_love_group(boolean exist_love_group) {
        this.exist_love_group = exist_love_group;
    }

    public void setIs_member(boolean is_member) {
        this.is_member = is_member;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLove_group_level(int love_group_level) {
        this.love_group_level = love_group_level;
    }

    public void setMembCount(Long membCount) {
        this.membCount = membCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }


}
