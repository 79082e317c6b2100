/*
 * Carries the result of a token verification call as an int status and a token string; there are
 * no SerializedName annotations, so the JSON keys come from the field names.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class VerifyTokenResult extends BaseResult {
    private static final long serialVersionUID = -1395520489695641892L;

    private int verifyStatus;
    private String verifyToken;

    public int getVerifyStatus() {
        return verifyStatus;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public void setVerifyStatus(int verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setVerifyToken(String verifyToken) {
        this.verifyToken = verifyToken;
    }
}
