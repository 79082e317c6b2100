package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

public class SmsCodeResult extends BaseResult {

    @SerializedName("smsCode")
    private String mSmsCode;

    /**
     * The raw field is never returned; each call goes through ReflectUtils.c with String.class.
     */
    public String getSmsCode()
    {
        return ReflectUtils.c(mSmsCode,String.class);
    }

}
