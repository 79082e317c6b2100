/*
 * Holds two time windows, one for a lucky wheel and one for an award dialog, each as a start and
 * an end long, plus three URL strings, with a getter and a setter for every field. Nothing here
 * checks the values: no code compares start with end, and each setter stores whatever it is given.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class FestivalTimeStampFlint implements Serializable {
    /**
     * Window bounds default to 0 until set. No method here compares them, so their unit and
     * whether an end is inclusive are up to the code that reads them.
     */
    private long lucky_wheel_start;
    private long lucky_wheel_end;
    private long award_dialog_start;
    private long award_dialog_end;
    /**
     * The three URLs start as "" rather than null, so a freshly built instance can be read without
     * a null check. Passing null to a setter undoes that.
     */
    private String award_dialog_url = "";
    private String pay_award_dialog_url = "";
    private String lucky_wheel_url = "";

    public long getLucky_wheel_start() {
        return lucky_wheel_start;
    }

    public void setLucky_wheel_start(long lucky_wheel_start) {
        this.lucky_wheel_start = lucky_wheel_start;
    }

    public long getLucky_wheel_end() {
        return lucky_wheel_end;
    }

    public void setLucky_wheel_end(long lucky_wheel_end) {
        this.lucky_wheel_end = lucky_wheel_end;
    }

    public long getAward_dialog_start() {
        return award_dialog_start;
    }

    public void setAward_dialog_start(long award_dialog_start) {
        this.award_dialog_start = award_dialog_start;
    }

    public long getAward_dialog_end() {
        return award_dialog_end;
    }

    public void setAward_dialog_end(long award_dialog_end) {
        this.award_dialog_end = award_dialog_end;
    }

    public String getAward_dialog_url() {
        return award_dialog_url;
    }

    public void setAward_dialog_url(String award_dialog_url) {
        this.award_dialog_url = award_dialog_url;
    }

    public String getPay_award_dialog_url() {
        return pay_award_dialog_url;
    }

    public void setPay_award_dialog_url(String pay_award_dialog_url) {
        this.pay_award_dialog_url = pay_award_dialog_url;
    }

    public String getLucky_wheel_url() {
        return lucky_wheel_url;
    }

    public void setLucky_wheel_url(String lucky_wheel_url) {
        this.lucky_wheel_url = lucky_wheel_url;
    }

}
