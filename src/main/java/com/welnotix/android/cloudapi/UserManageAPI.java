/*
 * Builds requests for new-user gift status, recommendation settings and room moderation. The
 * newcomers and recomms calls use APIConfig.getCryoliteApiV2Url() and put the caller's token in an
 * access_token query value. The manage calls use APIConfig.getApiUrl() and add the token, then the
 * ids, as path values, plus qd taken from the f entry of EnvironmentUtils.GeneralParameters. Every
 * method takes its token from the caller.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.HasNewUserGiftResult;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class UserManageAPI {
    private static final String ACCESS_TOKEN = "access_token";

    private static final String NEWCOMERS_HAS_GIFTS_PATH = "newcomers/has_gifts";

    private static final String RECOMMS_PATH = "recomms";

    private static final String RECOMMS_STATUS_PATH = "recomms/status";

    private static final String RECOMMEND_PATH = "manage/recommend";

    private static final String RECOMMEND_COUNT_PATH = "manage/recommend_count";

    private static final String KICK_PATH = "manage/kick";

    private static final String RECOVER_PATH = "manage/recover";

    private static final String SHUTUP_PATH = "manage/shutup";

    /**
     * Shared by kickUser and shutUpUser as the parameter name for the duration.
     */
    private static final String MINUTE_KEY = "minute";

    /**
     * 获取是否有新手礼物
     */
    public static Request<HasNewUserGiftResult> fetchNewUserGiftStatus(String token) {
        // An empty JSON object is posted as the body; the token travels in the URL built by
        // UrlUtils.appendParams.
        JSONObject paramJson = new JSONObject();
        String url = APIConfig.getCryoliteApiV2Url() + "/" + NEWCOMERS_HAS_GIFTS_PATH;
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(ACCESS_TOKEN, token);
        return new PostJsonRequest<HasNewUserGiftResult>(HasNewUserGiftResult.class, UrlUtils.appendParams(url, paramMap), paramJson);
    }

    /**
     * 提交推荐设置
     */
    public static Request<BaseResult> postRecommend(int kind, String token, long starId, boolean invisibleFlag, boolean rcmdFlag) {

        JSONObject paramJson = null;

        // The try is there because JSONObject put methods declare JSONException. Since the catch
        // is empty, a failed put still posts whatever fields were set before it.
        try {
            paramJson = new JSONObject();
            paramJson.put("room_id", starId);
            paramJson.put("kind", kind);
            paramJson.put("invisible", invisibleFlag);
            // rcmdFlag is sent under the key high.
            paramJson.put("high", rcmdFlag);
        } catch (Exception e) {

        }

        String url = APIConfig.getCryoliteApiV2Url() + "/" + RECOMMS_PATH;

        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put(ACCESS_TOKEN, token);

        return new PostJsonRequest<BaseResult>(BaseResult.class, UrlUtils.appendParams(url, paramMap), paramJson);
    }

    /**
     * 获取推荐状态
     */
    public static Request<RecommendStatusResult> fetchRecommendStatus(String token) {
        // Unlike the manage calls, this sends the token through addParam rather than addPath.
        return new GetMethodRequest<RecommendStatusResult>(RecommendStatusResult.class, APIConfig.getCryoliteApiV2Url(), RECOMMS_STATUS_PATH)
                .addParam(ACCESS_TOKEN, token);
    }

    public static Request<BaseResult> recoverUser(String token, long starId, long targetId) {
        // The order of the addPath calls sets the path order: token, star id, then target id.
        // Swapping them would put the ids in the wrong slots.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), RECOVER_PATH).addPath(token).addPath(starId).addPath(targetId).addParam(
                "qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));

    }

    public static Request<RecommendCountResult> fetchRecommendCount(String token) {
        // Only the token goes into the path here, with no star or target id.
        return new GetMethodRequest<RecommendCountResult>(RecommendCountResult.class, APIConfig.getApiUrl(), RECOMMEND_COUNT_PATH).addPath(token).addParam(
                "qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));

    }

    public static Request<BaseResult> kickUser(String token, long starId, long targetId, int kickMinutes) {
        // kickMinutes is sent as minute, e.g. 30 gives minute=30, with no check for zero or
        // negative values.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), KICK_PATH).addPath(token).addPath(starId).addPath(
                targetId).addParam(MINUTE_KEY, kickMinutes).addParam("qd",
                EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    public static Request<BaseResult> setRecommendHidden(String token, long starId, int isHidden) {
        // isHidden is an int rather than a boolean and is sent unchanged as is_hidden.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), RECOMMEND_PATH).addPath(token).addPath(starId).addParam(
                "is_hidden", isHidden).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    public static Request<BaseResult> shutUpUser(String token, long starId, long targetId, int minutes) {
        // Has the same shape as kickUser apart from the shutup path; minutes is sent unchecked.
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), SHUTUP_PATH).addPath(token).addPath(starId).addPath(
                targetId).addParam(MINUTE_KEY, minutes).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

}
