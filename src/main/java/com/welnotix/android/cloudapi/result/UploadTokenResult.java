/*
 * Upload signing data. The nested Data holds the policy and signature strings from the JSON,
 * returned exactly as the server sent them, with no decoding here.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 上传签名
 */
public class UploadTokenResult extends DataResult<UploadTokenResult.Data> {
    private static final long serialVersionUID = 1L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("policy")
        private String policy;
        @SerializedName("signature")
        private String signature;

        public String getPolicy() {
            return policy;
        }

        public String getSignature() {
            return signature;
        }
    }
}
