/*
 * Holds a guard join record with a nickname, picture string, user id, level and two gift ids, as a
 * plain holder outside BaseResult.
 */
package com.welnotix.android.cloudapi.result;

public class GuardJoin {
    /**
     * Starts non-null, so getNickname returns a string until setNickname is given null.
     */
    private String nickname = "";
    private String pic;
    private int gift_id;

    /**
     * Boxed Long that stays null until setUid is called; unboxing it before then throws
     * NullPointerException.
     */
    private Long uid;
    private int level;
    private int guard_gift_id;

    /**
     * getGiftId and getGift_id both read gift_id and their setters both write it, so either name
     * reaches one value, separate from guard_gift_id.
     */
    public int getGiftId() {
        return gift_id;
    }

    public int getGift_id() {
        return gift_id;
    }

    public int getGuard_gift_id() {
        return guard_gift_id;
    }

    public int getLevel() {
        return level;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPic() {
        return pic;
    }

    public Long getUid() {
        return uid;
    }

    public void setGiftId(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setGuard_gift_id(int guard_gift_id) {
        this.guard_gift_id = guard_gift_id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
