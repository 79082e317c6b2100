/*
 * Wraps the SMS code check reply in DataResult with a one-field Data. getKey returns the JSON
 * "key" string as received, or null if the server left it out.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 短信验证码校验
 */
public class SmsVerifyResult extends DataResult<SmsVerifyResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 校验通过后的凭证
         */
        @SerializedName("key")
        private String key;

        public String getKey() {
            return key;
        }
    }
}
