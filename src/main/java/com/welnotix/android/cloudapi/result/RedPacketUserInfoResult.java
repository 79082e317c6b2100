/*
 * Holds a user's red packet account state as parsed from JSON: two decimal amounts, balance and
 * spall, a set of int counters and states, and boolean flags. It only stores and returns values;
 * nothing here computes or checks them, and each setter overwrites one field in place.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.math.BigDecimal;

public class RedPacketUserInfoResult extends BaseResult {

    /**
     * BigDecimal keeps the decimal amount exactly as parsed. A missing key leaves null rather than
     * zero, so callers must check before doing arithmetic or calling toString.
     */
    @SerializedName("balance")
    private BigDecimal balance;

    @SerializedName("spall")
    private BigDecimal spall;

    /**
     * Its getter is named getCan_daka, while the other boolean getters use the is prefix.
     */
    @SerializedName("can_daka")
    private boolean can_daka;

    /**
     * The int fields from here to novice_state read as 0 when their key is absent; no value is
     * interpreted in this class.
     */
    @SerializedName("first_spoken")
    private int first_spoken;

    @SerializedName("first_follow_star")
    private int first_follow_star;

    @SerializedName("first_join_love_group")
    private int first_join_love_group;

    @SerializedName("first_top_up")
    private int first_top_up;

    @SerializedName("fortune")
    private int fortune;

    @SerializedName("friend_packet_count")
    private int friend_packet_count;

    @SerializedName("novice_state")
    private int novice_state;

    /**
     * Like every boolean here, a missing key leaves false.
     */
    @SerializedName("packet_full")
    private boolean packet_full;

    @SerializedName("weixin_bind")
    private boolean weixin_bind;

    @SerializedName("enabled_geetest") // 是否启用滑动验证码
    private boolean enabled_geetest;

    /**
     * Returns the stored reference, which may be null; getSpall behaves the same way.
     */
    public BigDecimal getBalance() {
        return balance;
    }

    public boolean getCan_daka() {
        return can_daka;
    }

    public int getFirst_follow_star() {
        return first_follow_star;
    }

    public int getFirst_join_love_group() {
        return first_join_love_group;
    }

    public int getFirst_spoken() {
        return first_spoken;
    }

    public int getFirst_top_up() {
        return first_top_up;
    }

    public int getFortune() {
        return fortune;
    }

    public int getFriend_packet_count() {
        return friend_packet_count;
    }

    /**
     * Returned as the raw int; the class defines no named states for it.
     */
    public int getNovice_state() {
        return novice_state;
    }

    public BigDecimal getSpall() {
        return spall;
    }

    public boolean isEnabled_geetest() {
        return enabled_geetest;
    }

    public boolean isPacket_full() {
        return packet_full;
    }

    public boolean isWeixin_bind() {
        return weixin_bind;
    }

    /**
     * Setters take any value, including null for the BigDecimal fields.
     */
    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public void setCan_daka(boolean can_daka) {
        this.can_daka = can_daka;
    }

    public void setEnabled_geetest(boolean enabled_geetest) {
        this.enabled_geetest = enabled_geetest;
    }

    public void setFirst_follow_star(int first_follow_star) {
        this.first_follow_star = first_follow_star;
    }

    public void setFirst_join_love_group(int first_join_love_group) {
        this.first_join_love_group = first_join_love_group;
    }

    public void setFirst_spoken(int first_spoken) {
        this.first_spoken = first_spoken;
    }

    public void setFirst_top_up(int first_top_up) {
        this.first_top_up = first_top_up;
    }

    public void setFortune(int fortune) {
        this.fortune = fortune;
    }

    public void setFriend_packet_count(int friend_packet_count) {
        this.friend_packet_count = friend_packet_count;
    }

    public void setNovice_state(int novice_state) {
        this.novice_state = novice_state;
    }

    public void setPacket_full(boolean packet_full) {
        this.packet_full = packet_full;
    }

    public void setSpall(BigDecimal spall) {
        this.spall = spall;
    }

    public void setWeixin_bind(boolean weixin_bind) {
        this.weixin_bind = weixin_bind;
    }
}
