/*
 * Reply to a profile edit. picFlag reports the avatar review state and the nested Data carries the
 * new avatar URL.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;
import java.io.Serializable;

/**
 * 修改资料
 */
public class UserEditResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /**
     * 头像审核：0、1 已生效，2 审核中，3 未通过
     */
    @SerializedName("pic_flag")
    private int picFlag;
    @SerializedName("data")
    private Data mData;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("pic_url")
        private String pic_url;

        public String getPic_url() {
            return pic_url;
        }
    }

    public int getPicFlag() {
        return picFlag;
    }

    /**
     * Returns null when the reply has no "data" object, so check it before calling getPic_url.
     */
    public Data getmData() {
        return mData;
    }
}
