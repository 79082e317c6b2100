package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.StarDynamicInfoResult;
import com.welnotix.android.cloudapi.result.StarDynamicResult;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostFormRequest;
import com.welnotix.android.sdk.lib.request.Request;

public class StarDynamicAPI {
    private static final String ACCESS_TOKEN = "access_token";

    private static final String DYNAMIC_PAGE = "dynamic/page";

    private static final String DYNAMIC_INFO = "dynamic/info";

    private static final String DYNAMIC_LIST = "dynamic/list";

    private static final String DYNAMIC_UP = "dynamic/up";

    private static final String DYNAMIC_SHARE = "dynamic/share";

    private static final String DYNAMIC_REPORT = "dynamic/report";

    public static Request<StarDynamicInfoResult> fetchDynamicInfo(String dynamicId, long starId) {
        // Sends the dynamic id and the star id together; starId is a long passed as-is, with no
        // check for zero or negative values.
        return new GetMethodRequest<StarDynamicInfoResult>(StarDynamicInfoResult.class, APIConfig.getApiUrl(), DYNAMIC_INFO)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
                .addParam("_id", dynamicId).addParam("star_id", starId);
    }

    public static Request<StarDynamicInfoResult> fetchDynamicList(String dynamicId, long starId, int type, int size) {
        // Returns StarDynamicInfoResult, as fetchDynamicInfo does, rather than StarDynamicResult,
        // so both are parsed with one type; type and size are passed on unchecked.
        return new GetMethodRequest<StarDynamicInfoResult>(StarDynamicInfoResult.class, APIConfig.getApiUrl(), DYNAMIC_LIST)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
                .addParam("_id", dynamicId)
                .addParam("type", type)
                .addParam("size", size)
                .addParam("star_id", starId);
    }

    /**
     * 举报动态，type 为举报类型
     */
    public static Request<BaseResult> reportDynamic(String dynamicId, int type) {
        // The report type goes out exactly as given; no range is checked here.
        return new PostFormRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), DYNAMIC_REPORT)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey()).addParam("_id", dynamicId).addParam("type", type);
    }

    /**
     * 分享动态
     */
    public static Request<BaseResult> shareDynamic(String dynamicId) {
        // Needs only the id and token; building it twice gives two identical requests.
        return new PostFormRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), DYNAMIC_SHARE)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey()).addParam("_id", dynamicId);
    }

    public static Request<BaseResult> upvoteDynamic(String dynamicId) {
        // Nothing here stops a repeat upvote: each call builds a fresh, identical request for the
        // same id.
        return new PostFormRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), DYNAMIC_UP)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey()).addParam("_id", dynamicId);
    }

    public static Request<StarDynamicResult> fetchDynamicPage(String dynamicId, int size) {
        // Unlike the other reads, this omits star_id and returns StarDynamicResult; size is sent
        // unchecked, so 0 or a negative value goes out as-is.
        return new GetMethodRequest<StarDynamicResult>(StarDynamicResult.class, APIConfig.getApiUrl(), DYNAMIC_PAGE)
                .addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
                .addParam("_id", dynamicId)
                .addParam("size", size);
    }


}
