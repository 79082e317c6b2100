/*
 * Result model whose four fields Gson fills from the JSON keys money, phase, ticket and uid, added
 * to what BaseResult carries.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

public class CurJinliWinResult extends BaseResult {

    /**
     * Read as an int, so a JSON number outside the int range fails parsing, unlike uid, which is a
     * long.
     */
    @SerializedName("money")
    private int money;

    @SerializedName("phase")
    private String phase;

    @SerializedName("ticket")
    private String ticket;

    @SerializedName("uid")
    private long uid;

    public int getMoney() {
        return money;
    }

    public String getPhase() {
        return phase;
    }

    public String getTicket() {
        return ticket;
    }

    public long getUid() {
        return uid;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

}
