/*
 * DataResult whose data object carries an image captcha: the picture URL to show and the key to
 * send back with the typed answer.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 图片验证码
 */
public class AuthCodeResult extends DataResult<AuthCodeResult.Data> {
    private static final long serialVersionUID = 1L;

    /**
     * Both fields stay null if their keys are missing, and the getters return them unchanged.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * 验证码图片地址
         */
        @SerializedName("auth_pic_url")
        private String authPicUrl;
        /**
         * 提交验证码时带回的 key
         */
        @SerializedName("auth_key")
        private String authKey;

        public String getAuthPicUrl() {
            return authPicUrl;
        }

        public String getAuthKey() {
            return authKey;
        }
    }
}
