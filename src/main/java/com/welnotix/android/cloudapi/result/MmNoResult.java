/*
 * Carries three string values from a BaseResult reply: key, uid and hidden_mobile. uid is held as
 * a String, not a number, and each value is returned exactly as set.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class MmNoResult extends BaseResult {
    private String key;
    private String uid;
    private String hidden_mobile;

    public String getHidden_mobile() {
        return hidden_mobile;
    }

    public void setHidden_mobile(String hidden_mobile) {
        this.hidden_mobile = hidden_mobile;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
