/*
 * Holds the set of signed payment request fields returned by the server, each mapped from its JSON
 * key with SerializedName. Several Java names differ from their keys: sign is stored as paySign
 * and package as signPackage. Match getters and setters by field, not by key.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class WePayAppResult extends BaseResult {

    @SerializedName("appid")
    private String appid;

    @SerializedName("noncestr")
    private String noncestr;

    @SerializedName("partnerid")
    private String partnerId;

    @SerializedName("prepayid")
    private String prepayId;

    @SerializedName("sign")
    private String paySign;

    @SerializedName("package")      // 'package' 是关键字，不能作字段名，加注解映射
    private String signPackage;

    @SerializedName("timestamp")
    private String timeStamp;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    /**
     * Reads paySign, which is filled from the "sign" key.
     */
    public String getSign() {
        return paySign;
    }

    public void setSign(String paySign) {
        this.paySign = paySign;
    }

    /**
     * Its setter is setSignPackage, not setPackage; both read or write signPackage.
     */
    public String getPackage() {
        return signPackage;
    }

    /**
     * Writes the value that getPackage returns.
     */
    public void setSignPackage(String signPackage) {
        this.signPackage = signPackage;
    }


    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

}
