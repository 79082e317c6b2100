package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 经纪人信息
 */
public class Broker implements Serializable {
    private static final long serialVersionUID = -3395842130447126401L;

    /**
     * Broker grade; 1 is the plain proxy grade that shows the proxy badge.
     */
    @SerializedName("grade")
    private int grade;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }
}
