/*
 * Extends the generic data result for UserInfo with an access token, a flag recording whether the
 * result was created by code, and a freeze timestamp read from freeze_time.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.data.UserInfo;

public class UserInfoResult extends DataResult<UserInfo> implements Cloneable {

    private static final long serialVersionUID = -1702800769191314999L;
    
    private String mAccessToken;
    
    private boolean createByCode = false;

    /**
     * 封号时的解封时间戳（秒或毫秒），账号正常时为 0
     */
    @SerializedName("freeze_time")
    private long mFreezeTime;
    

    public long getFreezeTime() {
        return mFreezeTime;
    }

    public boolean isCreateByCode() {
    	return createByCode;
    }

    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }
    
    public void setCreateByCode(boolean mCreateByCode) {
    	this.createByCode = mCreateByCode;
    }

    /**
     * Returns the copy made by super.clone, or null after printing the stack trace if cloning is
     * refused, so a caller must check for null.
     */
    @Override
    public UserInfoResult clone() {
        try {
            return (UserInfoResult) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public UserInfo getData() {
        // Replaces a missing payload with an empty UserInfo on first access, so this override
        // never returns null.
        if (mData == null) {
            mData = new UserInfo();
        }
        return mData;
    }

}
