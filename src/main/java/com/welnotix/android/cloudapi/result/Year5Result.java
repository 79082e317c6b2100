/*
 * Holds stage, substage, rank, score, pk and a state flag from the server as primitives, so any
 * value left unset reads as zero or false.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class Year5Result extends BaseResult implements Serializable {
    private int stage;
    private boolean state;
    private int pk;
    private int rank;
    private int score;
    private int substage;

    public int getPk() {
        return pk;
    }

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    public int getStage() {
        return stage;
    }

    public int getSubstage() {
        return substage;
    }

    /**
     * The state field is exposed as isState, following the naming rule for boolean getters.
     */
    public boolean isState() {
        return state;
    }

    /**
     * This setter returns this so calls can be chained; every other setter here returns void.
     */
    public Year5Result setPk(int pk) {
        this.pk = pk;
        return this;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setSubstage(int substage) {
        this.substage = substage;
    }
}
