package com.welnotix.android.utils;

import org.json.JSONObject;

/**
 * Results of the one-tap login (carrier number login) that OneLoginUtils hands to its listeners:
 * pre-fetching the number's token, then requesting the login token.
 */
public interface OneLoginResult {

    void onPreGetTokenSuccess(OneLoginUtils.PreGetTokenBean preGetTokenBean);

    void onPreGetTokenFailed();

    void onRequestTokenSuccess(OneLoginUtils.RequestTokenBean requestTokenBean);

    /** @param jsonObject the SDK's failure details */
    void onRequestTokenFailed(JSONObject jsonObject);
}
