/*
 * Holds account status from JSON: provider via, whether the profile is complete, and whether a
 * mobile number and a user name are bound. Only the two binding flags can be changed locally. via
 * goes through ReflectUtils.getOrCreate, and the flags are returned raw.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.ReflectUtils;

import java.io.Serializable;

/**
 * 账号状态返回实体
 *
 */
public class AccountStatus implements Serializable {
    /**
     * 三方名称
     */
    @SerializedName("via")
    private String mVia;
    /**
     * 用户信息是否完整
     */
    @SerializedName("complete")
    private boolean mIsUserInfoComplete;
    /**
     * 是否绑定手机
     */
    @SerializedName("mobile_bind")
    private boolean mIsMobileBind;
    /**
     * 是否绑定用户名
     */
    @SerializedName("uname_bind")
    private boolean mIsNameBinded;
    private static final long serialVersionUID = 419407509178446473L;

    public String getVia() {
        return ReflectUtils.getOrCreate(mVia, String.class);
    }

    public boolean isUserInfoComplete() {
        return mIsUserInfoComplete;
    }

    /**
     * Reads the field filled from the JSON key mobile_bind, despite the different getter name.
     */
    public boolean isMobileBinded() {
        return mIsMobileBind;
    }

    /**
     * Like setNameBinded, it assigns and then returns the new value, not the old one.
     */
    public boolean setMobileBinded(boolean isMobileBinded) {
        return mIsMobileBind = isMobileBinded;
    }

    public boolean isNameBinded() {
        return mIsNameBinded;
    }

    public boolean setNameBinded(boolean isNameBinded) {
        return mIsNameBinded = isNameBinded;
    }
}
