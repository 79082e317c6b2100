/*
 * A mutable queue message whose kind is fixed by an int type code given to the constructor. Every
 * other field keeps its Java default, null, 0 or false, until its setter runs. The fields that are
 * filled depend on the caller.
 */
package com.welnotix.android.cloudapi.data;

public class GameQueueMessage {
    /**
     * These are the known type codes. Neither the constructor nor setType checks a value against
     * them, so any int is accepted.
     */
    public static final int HIT_MSG = 1;
    public static final int GIFT_MSG = 2;
    public static final int MONSTER_DISMISS_MSG = 3;


    private int type;
    private String userNickName;
    private String giftName;
    private boolean isCrit;
    /**
     * The hit number is held as a String, not as a numeric type.
     */
    private String hitNum;
    /**
     * The gift count is a long, so counts beyond the int range fit.
     */
    private long giftCount;
    private int minute;
    private String monsterNickName;

    /**
     * type is the only field a constructor sets.
     */
    public GameQueueMessage(int type) {
        this.type = type;
    }

    public long getGiftCount() {
        return giftCount;
    }

    public String getGiftName() {
        return giftName;
    }

    public String getHitNum() {
        return hitNum;
    }

    public int getMinute() {
        return minute;
    }

    public String getMonsterNickName() {
        return monsterNickName;
    }

    public int getType() {
        return type;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public boolean isCrit() {
        return isCrit;
    }

    public void setCrit(boolean crit) {
        isCrit = crit;
    }

    public void setGiftCount(long giftCount) {
        this.giftCount = giftCount;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public void setHitNum(String hitNum) {
        this.hitNum = hitNum;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setMonsterNickName(String monsterNickName) {
        this.monsterNickName = monsterNickName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
