/*
 * Builds, without sending it, a GET request for an upload token on the main API base URL, and
 * leaves the caller to run it.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class GroupAPI {

    private static final String NEST_AUDIO_TOKEN_PATH = "photo/nest_audio_token";

    private static final String ACCESS_TOKEN_PARAM = "access_token";

    public static Request<UploadTokenResult> getUploadToken(String accessToken) {
        Request<UploadTokenResult> request = new GetMethodRequest<>(UploadTokenResult.class,
                APIConfig.getApiUrl(), NEST_AUDIO_TOKEN_PATH);
        // The caller's token is the only value attached, sent as the access_token query parameter.
        request.addParam(ACCESS_TOKEN_PARAM, accessToken);
        return request;
    }

}
