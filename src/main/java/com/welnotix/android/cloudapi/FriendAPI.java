/*
 * Builds request objects for the friend application, friend list, blacklist and friend-setting
 * endpoints, and publishes numeric result codes for other classes. Most methods create a
 * GetMethodRequest on APIConfig.getApiUrl() with the caller's token under access_token and, where
 * one is taken, an id under id1. addBlacklist and removeBlacklist instead put target_id in a JSON
 * body and POST it with PostJsonRequest. Their URL is assembled from APIConfig.getAmberApiV2Url(),
 * and the token is merged in by UrlUtils.appendParams. No state is held: each call returns a new
 * request for the caller to run.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.cloudapi.result.FriendApplySettingStatusResult;
import com.welnotix.android.cloudapi.result.FriendConfirmResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FriendAPI {

    /* 好友接口结果码 */
    public static final int FRIEND_RESULT_CODE_30600 = 30600;
    /**
     * Public so other classes can compare result codes against them; each name carries only its
     * number.
     */
    public static final int FRIEND_RESULT_CODE_30601 = 30601;
    public static final int FRIEND_RESULT_CODE_30602 = 30602;
    public static final int FRIEND_RESULT_CODE_30603 = 30603;
    public static final int FRIEND_RESULT_CODE_30604 = 30604;
    public static final int FRIEND_RESULT_CODE_30605 = 30605;
    public static final int FRIEND_RESULT_CODE_30606 = 30606;
    public static final int FRIEND_RESULT_CODE_30609 = 30609;

    /**
     * This second group is not in numeric order, so look up a code by its value rather than by its
     * position.
     */
    public static final int FRIEND_RESULT_CODE_30413 = 30413;
    public static final int FRIEND_RESULT_CODE_30620 = 30620;
    public static final int FRIEND_RESULT_CODE_30621 = 30621;
    public static final int FRIEND_RESULT_CODE_30607 = 30607;
    public static final int FRIEND_RESULT_CODE_30610 = 30610;


    /* search */
    private static final String SEARCH_FRIEND_PATH = "friend/search";

    /*application*/
    private static final String APPLY_FRIEND_PATH = "friend/apply";
    /**
     * Application endpoints, all read through APIConfig.getApiUrl() with a GET request.
     */
    private static final String APPLY_NEW_FRIEND_PATH = "friend/apply_new";
    private static final String FRIEND_APPLY_LIST_PATH = "friend/apply_list";
    private static final String DELETE_APPLY_PATH = "friend/del_apply";
    //agree/refuse
    private static final String REFUSE_FRIEND_PATH = "friend/refuse";
    private static final String AGREE_FRIEND_PATH = "friend/agree";

    /*friend*/
    private static final String FRIEND_LIST_PATH = "friend/list";
    private static final String DELETE_FRIEND_PATH = "friend/delete";
    private static final String IS_FRIEND_PATH = "friend/is_friend";

    /*msg*/
    private static final String NEW_MSG_PATH = "friendmsg/msg_new";
    private static final String MSG_LIST_PATH = "friendmsg/msg_list";
    private static final String RECEIVE_MSG_PATH = "friendmsg/receive";

    //add/del blacklist
    private static final String ADD_BLACKLIST_PATH = "chat/add-blacklist";

    /**
     * The add and delete blacklist paths are joined to getAmberApiV2Url() with a slash.
     * BLACKLIST_PATH, used by getBlacklist, is resolved against getApiUrl(), a different base URL.
     */
    private static final String DELETE_BLACKLIST_PATH = "chat/del-blacklist";
    private static final String BLACKLIST_PATH = "friend/blacklist";

    /**
     * setRefuseApply sends its status to this path.
     */
    private static final String REFUSE_APPLY_PATH = "friend/refuse_apply";

    /**
     * setFriendSetting writes a status here, and getFriendApplySettingStatus reads through the
     * second path.
     */
    private static final String SETTING_PATH = "friend/setting";
    private static final String SETTING_STATUS_PATH = "friend/setting_status";

    /**
     * Keys for the GET builders. id1 carries the single id argument of each call that takes one.
     */
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    private static final String ID1_PARAM = "id1";
    private static final String CONTENT_PARAM = "content";
    private static final String MSG_PARAM = "msg";

    private static final String PAGE_PARAM = "page";
    private static final String SIZE_PARAM = "size";
    private static final String STATUS_PARAM = "status";

    public static Request<BaseResult> addBlacklist(String access_token, long targetId) {
        // This starts as null so it stays in scope after the try block, where the request is
        // built.
        JSONObject jo = null;

        // org.json declares put as throwing JSONException, which is why it is wrapped. On failure
        // the stack trace is printed and execution continues to the request below.
        try {
            jo = new JSONObject();
            jo.put("target_id", targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The full URL is built here by string concatenation, unlike the GET builders, which pass
        // base and path to the request separately.
        String url = APIConfig.getAmberApiV2Url() + "/" + ADD_BLACKLIST_PATH;

        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put(ACCESS_TOKEN_PARAM, access_token);

        // Only the token goes into the URL; target_id travels in the JSON body.
        final String castPath = UrlUtils.appendParams(url, paramsMap);

        return new PostJsonRequest<>(BaseResult.class, castPath, jo);
    }

    public static Request<BaseResult> agreeFriend(String accessToken, long id1) {

        // The token goes under access_token and the id under id1, the same pair that refuseFriend,
        // deleteFriend and deleteFriendApply send to their own paths.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), AGREE_FRIEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1);
    }

    public static Request<BaseResult> applyFriend(String accessToken, long id1, String content) {

        // Adds the content parameter on top of the token and id1; the text is forwarded unchanged.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), APPLY_FRIEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1)
                .addParam(CONTENT_PARAM, content);
    }

    public static Request<FriendConfirmResult> isFriend(String accessToken, long id1) {

        // Same parameters as agreeFriend, but the reply is parsed into FriendConfirmResult instead
        // of BaseResult.
        return new GetMethodRequest<>(FriendConfirmResult.class, APIConfig.getApiUrl(), IS_FRIEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1);
    }

    public static Request<BaseResult> deleteFriend(String accessToken, long id1) {

        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), DELETE_FRIEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1);
    }

    public static Request<BlackListResult> getBlacklist(String access_token, int page, int size) {

        // Paged with page and size and resolved against getApiUrl(), unlike the POST calls that
        // add to or remove from the blacklist.
        return new GetMethodRequest<>(BlackListResult.class, APIConfig.getApiUrl(), BLACKLIST_PATH)
                .addParam(ACCESS_TOKEN_PARAM, access_token)
                .addParam(PAGE_PARAM, page)
                .addParam(SIZE_PARAM, size)
                ;
    }

    public static Request<FriendApplyListResult> getFriendApplyList(String accessToken, int page, int size) {

        // Paged like getBlacklist, with page before size.
        return new GetMethodRequest<>(FriendApplyListResult.class, APIConfig.getApiUrl(), FRIEND_APPLY_LIST_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(PAGE_PARAM, page)
                .addParam(SIZE_PARAM, size);
    }

    public static Request<BaseResult> refuseFriend(String accessToken, long id1) {

        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), REFUSE_FRIEND_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1);
    }

    public static Request<BaseResult> removeBlacklist(String access_token, long targetId) {
        // Mirrors addBlacklist step for step; only the path appended to getAmberApiV2Url()
        // differs.
        JSONObject jo = null;

        try {
            jo = new JSONObject();
            jo.put("target_id", targetId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = APIConfig.getAmberApiV2Url() + "/" + DELETE_BLACKLIST_PATH;

        Map<String, Object> paramsMap = new HashMap<>();

        paramsMap.put(ACCESS_TOKEN_PARAM, access_token);

        final String castPath = UrlUtils.appendParams(url, paramsMap);

        return new PostJsonRequest<>(BaseResult.class, castPath, jo);
    }

    public static Request<BaseResult> deleteFriendApply(String accessToken, long id1) {

        // Sends the token and id1 to the application-deletion path.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), DELETE_APPLY_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(ID1_PARAM, id1);
    }

    public static Request<BaseResult> setFriendSetting(String access_token, int status) {

        // status is forwarded as a raw int; this class attaches no meaning to its values.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), SETTING_PATH)
                .addParam(ACCESS_TOKEN_PARAM, access_token)
                .addParam(STATUS_PARAM, status);
    }

    public static Request<FriendListResult> getFriendList(String access_token) {

        // The whole list is requested with only the token and no page or size parameters.
        return new GetMethodRequest<>(FriendListResult.class, APIConfig.getApiUrl(), FRIEND_LIST_PATH)
                .addParam(ACCESS_TOKEN_PARAM, access_token);
    }

    public static Request<BaseResult> setRefuseApply(String accessToken, int status) {

        // Same parameter shape as setFriendSetting, but sent to the refuse-application path.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), REFUSE_APPLY_PATH)
                .addParam(ACCESS_TOKEN_PARAM, accessToken)
                .addParam(STATUS_PARAM, status);
    }

    public static Request<FriendApplySettingStatusResult> getFriendApplySettingStatus(String access_token) {

        // Sends only the token and parses the reply into FriendApplySettingStatusResult.
        return new GetMethodRequest<>(FriendApplySettingStatusResult.class, APIConfig.getApiUrl(), SETTING_STATUS_PATH)
                .addParam(ACCESS_TOKEN_PARAM, access_token);
    }

}
