/*
 * Key strings for authorization exchanges: the first group names fields read from a token result,
 * and the second names parameters of an authorize request. Both groups are plain constants with no
 * behavior.
 */
package com.zallevan.android.wxapi;

public class AuthorizeField {
    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String UID = "uid";
    public static final String OPENID = "openid";

    public static final String CLIENT_ID = "client_id";
    public static final String RESPONSE_TYPE = "response_type";
    public static final String SCOPE = "scope";
    public static final String DISPLAY = "display";
    public static final String REDIRECT_URI = "redirect_uri";
    public static final String STATE = "state";

}
