/*
 * Carries one bound third-party account as parsed from JSON: the provider via, the user name, the
 * picture, the tuid number and whether a user name is bound. The three String getters pass their
 * field through ReflectUtils.getOrCreate. The others return fields as stored.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * 绑定账户返回实体
 *
 */
public class AccountInfo implements Serializable {
    /**
     * 三方名称
     */
    @SerializedName("via")
    private String mVia;
    /**
     * 用户名
     */
    @SerializedName("user_name")
    private String mUserName;
    /**
     * 用户头像
     */
    @SerializedName("pic")
    private String mPic;
    /**
     * 美么号
     */
    @SerializedName("tuid")
    private long mTUID;
    /**
     * 是否绑定
     */
    @SerializedName("uname_bind")
    private boolean mIsNameBinded;
    /**
     * Fixes the Java serialization stream identity, so serialized instances stay readable while
     * this value is unchanged.
     */
    private static final long serialVersionUID = -2864689024433827268L;

    public String getVia() {
        return ReflectUtils.getOrCreate(mVia, String.class);
    }

    public String getUserName() {
        return ReflectUtils.getOrCreate(mUserName, String.class);
    }

    public String getPic() {
        return ReflectUtils.getOrCreate(mPic, String.class);
    }

    public long getTUID() {
        return mTUID;
    }

    public boolean isNameBinded() {
        return mIsNameBinded;
    }

    /**
     * Returns the value just assigned, not the previous one, so it can be used inside an
     * expression.
     */
    public boolean setNameBinded(boolean isNameBinded) {
        return mIsNameBinded = isNameBinded;
    }
}
