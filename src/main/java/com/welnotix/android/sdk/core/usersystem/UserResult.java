/*
 * Carries a user-system result (code and messages from BaseResult plus tokens, user id and expiry)
 * that Gson fills from JSON and Android passes between components as a Parcelable. The Parcel
 * constructor and writeToParcel must read and write the same fields in the same order. Page and
 * size are not written to the Parcel, so they arrive as 0.
 */
package com.welnotix.android.sdk.core.usersystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

/**
 * 用户系统（授权/登录/注册页面）返回的结果：code、msg 以及登录成功时的凭证。
 * 由 AuthorizeActivity 以 Authorize.RESULT_KEY 放入返回的 Intent。
 */
public class UserResult extends BaseResult implements Parcelable {
    private static final long serialVersionUID = 1L;

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("user_id")
    private long userId;
    @SerializedName("expires_in")
    private long expiresIn;

    public UserResult() {
    }

    /**
     * Reads in the exact order writeToParcel writes: int code, two strings, two token strings,
     * then two longs. Changing either method alone misaligns every later field.
     */
    protected UserResult(Parcel in) {
        setCode(in.readInt());
        setMessage(in.readString());
        setServerMsg(in.readString());
        accessToken = in.readString();
        refreshToken = in.readString();
        userId = in.readLong();
        expiresIn = in.readLong();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeString(getServerMsg());
        dest.writeString(accessToken);
        dest.writeString(refreshToken);
        dest.writeLong(userId);
        dest.writeLong(expiresIn);
    }

    /**
     * Android uses this creator to rebuild a UserResult from the Parcel, e.g. when it is read back
     * from a returned Intent.
     */
    public static final Creator<UserResult> CREATOR = new Creator<UserResult>() {
        @Override
        public UserResult createFromParcel(Parcel source) {
            return new UserResult(source);
        }

        @Override
        public UserResult[] newArray(int size) {
            return new UserResult[size];
        }
    };
}
