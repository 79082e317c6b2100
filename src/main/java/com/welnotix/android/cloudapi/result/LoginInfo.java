package com.welnotix.android.cloudapi.result;

import com.welnotix.android.framework.support.umeng.UmengConfig;

import java.io.Serializable;

/**
 * Login state kept with Java serialization. Changing serialVersionUID makes stored instances
 * unreadable.
 */
public class LoginInfo implements Serializable
{
    private static final long serialVersionUID = -6336252024966253312L;

    /**
     * Stores what clone() returns, not the argument itself, and a null argument throws
     * NullPointerException. setUserInfoResult, by contrast, stores the reference it is given.
     */
    public LoginInfo(UserInfoResult userInfoResult) {
    	this.mUserInfoResult = userInfoResult.clone();
	}

	/**
	 * Starts as OFFICIAL. phoneNum stays null until it is set.
	 */
	public static class UserSource implements Serializable
    {
        private UmengConfig.UserSource userType;
        private String phoneNum;

        public UserSource() {
        	userType = UmengConfig.UserSource.OFFICIAL;
		}

		/**
         * @return the userType
         */
        public UmengConfig.UserSource getUserType()
        {
            // Covers setUserType(null) and instances restored without this field, so the getter
            // never returns null.
            if (userType == null) {
            	userType = UmengConfig.UserSource.OFFICIAL;
			}
            return userType;
        }
        
        /**
         * @param userType the userType to set
         */
        public void setUserType(UmengConfig.UserSource userType)
        {
            this.userType = userType;
        }

        /**
         * @return the phoneNum
         */
        public String getPhoneNum()
        {
            return phoneNum;
        }

        /**
         * @param phoneNum the phoneNum to set
         */
        public void setPhoneNum(String phoneNum)
        {
            this.phoneNum = phoneNum;
        }
    };
    
    private String         mUserName;
    private String         mEncryptPassword;
    private String         mRefreshToken;
    private UserInfoResult mUserInfoResult;
    private UserSource userSource;
    
    /**
     * @return the encreptPassword
     */
    public String getEncreptPassword()
    {
        return mEncryptPassword;
    }

    /**
     * @return the refreshToken
     */
    public String getRefreshToken()
    {
        return mRefreshToken;
    }
    
    /**
     * @return the userInfoResult
     */
    public UserInfoResult getUserInfoResult()
    {
        return mUserInfoResult;
    }
    
    /**
     * @return the userName
     */
    public String getUserName()
    {
        return mUserName;
    }

    /**
     * @return the userSource
     */
    public UserSource getUserSource()
    {
    	// Created on first read, so this never returns null, even after setUserSource(null).
    	if (userSource == null) {
    		userSource = new UserSource();
		}
        return userSource;
    }
    
    /**
     * @param encryprtPassword the encreptPassword to set
     */
    public void setEncryptPassword(String encryprtPassword)
    {
        this.mEncryptPassword = encryprtPassword;
    }

    /**
     * @param refreshToken the refreshToken to set
     */
    public void setRefreshToken(String refreshToken)
    {
        this.mRefreshToken = refreshToken;
    }
    
    /**
     * @param userInfoResult the userInfoResult to set
     */
    public void setUserInfoResult(UserInfoResult userInfoResult)
    {
        this.mUserInfoResult = userInfoResult;
    }
    
    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName)
    {
        this.mUserName = userName;
    }

    /**
     * @param mUserSource the userSource to set
     */
    public void setUserSource(UserSource mUserSource)
    {
        this.userSource = mUserSource;
    }
}
