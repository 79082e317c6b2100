/*
 * Describes one withdrawal record that Gson parses from the keys bound below. It also holds a year
 * string that no annotation binds to a JSON key; callers set it through setYear.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 提现记录
 */
public class CashRecordData implements Serializable {
    private static final long serialVersionUID = -6580773925667817610L;
    /**
     * 提现记录Id
     */
    @SerializedName("_id")
    private String mId;
    /**
     * 提现时间
     */
    @SerializedName("timestamp")
    private long timeStamp;
    @SerializedName("user_id")
    private long userId;
    /**
     * 交易类型
     */
    @SerializedName("type")
    private int type;
    /**
     * 交易单状态
     */
    @SerializedName("status")
    private int status;
    @SerializedName("exchange")
    private long exchange;

    /**
     * Only timeStamp and year have setters, so after parsing, the other fields change only through
     * Gson or Java deserialization.
     */
    private String year;

    public long getExchange() {
        return exchange;
    }

    public int getStatus() {
        return status;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return type;
    }

    public long getUserId() {
        return userId;
    }

    public String getYear() {
        return year;
    }


    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
