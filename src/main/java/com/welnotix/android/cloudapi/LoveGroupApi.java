/*
 * Handles the true-love fan group. Some methods build and return requests for the caller to run.
 * sendLoveGift, getLoveDetail, getUserTaskInfo and getFirstTalkTask instead build and execute a
 * request at once with the stored token, and do nothing when UserUtils reports no token. The
 * group's name, description and state are cached locally in Preferences, behind synchronized
 * static getters and setters that share the class lock. isGroupOpen reads that cached state rather
 * than asking the server.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.GroupFirstTalkResult;
import com.welnotix.android.cloudapi.result.LoveDetailResult;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.result.LoveGroupTaskInfoResult;
import com.welnotix.android.cloudapi.result.RankGroupResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;

public class LoveGroupApi {

    private static final String GROUP_NAME_PARAM = "group_name";
    private static final String GROUP_DES_PARAM = "group_des";
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    private static final String ANCHOR_ID_PARAM = "anchor_id";
    private static final String ROOM_ID_PARAM = "room_id";

    private static final String TRUE_LOVE_GROUP_OPEN_PATH = "true-love-group/open";
    private static final String SEND_LOVE_GIFT_PATH = "room/send_love_gift";
    private static final String TRUE_LOVE_GROUP_INFO_PATH = "true-love-group/info";
    private static final String LOVE_GROUP_FANS_RANK_PATH = "lovegrouprank/fans_rank";
    private static final String USER_GROUP_INFO_PATH = "lovegroupfans/user_group_info";
    private static final String FANS_GROUP_LIST_PATH = "lovegroupfans/fans_group_list";
    private static final String USER_TASK_PATH = "lovegroupfans/user_task";
    private static final String TODAY_FANS_PATH = "lovegrouprank/today_fans";
    private static final String TODAY_INTIMATE_PATH = "lovegrouprank/today_intimate";
    private static final String TASK4_TALK_PATH = "lovegroupfans/task4_talk";
    /**
     * STATE_OPEN and STATE_ACTIVE are both 1, and STATE_UNSET equals the default getGroupState
     * returns when nothing is stored.
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_UNSET = -1;
    public static final int STATE_CLOSED = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PENDING = 2;

    public static void sendLoveGift(long anchorId, String giftCategoryId, RequestCallback<BaseResult> callBack) {
        // Without a token, nothing is built and callBack is not called here. With one, the token
        // is sent as access_token and also passed as the first argument to execute, and the
        // request is tagged with giftCategoryId.
        if (UserUtils.hasAccessToken()) {
            PostMethodRequestV2<BaseResult> request = new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiUrl(), SEND_LOVE_GIFT_PATH);
            request.addParam(ACCESS_TOKEN_PARAM, UserUtils.getTokenKey()).addParam(ROOM_ID_PARAM, anchorId).setTag(giftCategoryId).execute(UserUtils.getTokenKey(), callBack);
        }
    }

    /**
     * 成为真爱团团长
     *
     * @param groupName 名字
     * @param groupDesc 描述
     */
    public static Request<BaseResult> openLoveGroup(String accessToken, String groupName, String groupDesc) {
        // Unlike the executing methods, this POST on the v1 base is returned unsent and takes the
        // token as an argument.
        Request<BaseResult> request = new PostMethodRequestV2<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV1Url(), TRUE_LOVE_GROUP_OPEN_PATH);
        request.addParam(ACCESS_TOKEN_PARAM, accessToken).addParam(GROUP_NAME_PARAM, groupName).addParam(GROUP_DES_PARAM, groupDesc);
        return request;
    }

    public synchronized static String getGroupDesc() {
        return Preferences.getString("love_group_desc", "");
    }

    public synchronized static String getGroupName() {
        return Preferences.getString("love_group_name", "");
    }

    public synchronized static int getGroupState() {
        // Returns -1, equal to STATE_UNSET, when no state has been stored.
        return Preferences.getInt("love_group_state", -1);
    }

    public static Request<LoveGroupListResult> getFansGroupList(String token) {
        Request<LoveGroupListResult> request = new GetMethodRequest<>(LoveGroupListResult.class, APIConfig.getApiUrl(), FANS_GROUP_LIST_PATH);
        request.addParam(ACCESS_TOKEN_PARAM, token);
        return request;
    }

    public static void getLoveDetail(long anchorId, String roomId, RequestCallback<LoveDetailResult> callBack) {
        if (UserUtils.hasAccessToken()) {
            GetMethodRequest<LoveDetailResult> request = new GetMethodRequest<>(LoveDetailResult.class, APIConfig.getCryoliteApiV1Url(), TRUE_LOVE_GROUP_INFO_PATH);
            // The request is tagged with roomId, and anchorId goes out as anchor_id on the v1
            // base.
            request.setTag(roomId).addParam(ACCESS_TOKEN_PARAM, UserUtils.getTokenKey()).addParam(ANCHOR_ID_PARAM, anchorId).execute(UserUtils.getTokenKey(), callBack);
        }

    }

    public static void getUserTaskInfo(long roomId, RequestCallback<LoveGroupTaskInfoResult> callBack) {
        if (UserUtils.hasAccessToken()) {
            Request<LoveGroupTaskInfoResult> request = new GetMethodRequest<>(LoveGroupTaskInfoResult.class, APIConfig.getApiUrl(), USER_TASK_PATH);
            // roomId is sent as room_id, behind the same token check as the other executing
            // methods.
            request.addParam(ACCESS_TOKEN_PARAM, UserUtils.getTokenKey()).addParam(ROOM_ID_PARAM, roomId).execute(UserUtils.getTokenKey(), callBack);
        }
    }

    public static boolean isGroupOpen() {
        // A missing state reads as -1, so this stays false until a state of 1 has been stored
        // through setGroupState.
        return getGroupState() == STATE_OPEN;
    }

    public static Request<RankGroupResult> getFansRank(long roomId) {
        Request<RankGroupResult> request = new GetMethodRequest<RankGroupResult>(RankGroupResult.class, APIConfig.getApiUrl(), LOVE_GROUP_FANS_RANK_PATH);
        request.addParam(ROOM_ID_PARAM, roomId);
        return request;
    }

    /**
     * 今日人气榜
     */
    public static Request<RankGroupResult> getTodayFansRank() {
        // No parameters are added, not even a token; getTodayIntimateRank works the same way on
        // its own path.
        Request<RankGroupResult> request = new GetMethodRequest<RankGroupResult>(RankGroupResult.class, APIConfig.getApiUrl(), TODAY_FANS_PATH);
        return request;
    }

    /**
     * 今日默契榜
     */
    public static Request<RankGroupResult> getTodayIntimateRank() {
        Request<RankGroupResult> request = new GetMethodRequest<RankGroupResult>(RankGroupResult.class, APIConfig.getApiUrl(), TODAY_INTIMATE_PATH);
        return request;
    }

    public synchronized static void setGroupState(int state) {
        // The write is committed while the class lock is held, so the synchronized getters cannot
        // run during it.
        Preferences.currentEditor().putInt("love_group_state", state).commit();
    }

    public synchronized static void setGroupInfo(String groupName, String groupDesc) {
        // Name and description are committed separately but under one hold of the class lock.
        // getGroupName and getGroupDesc take the same lock, so they never see the new name paired
        // with the old description.
        Preferences.currentEditor().putString("love_group_name", groupName).commit();
        Preferences.currentEditor().putString("love_group_desc", groupDesc).commit();
    }

    /**
     * 获取组任务
     */
    public static void getFirstTalkTask(RequestCallback<GroupFirstTalkResult> callBack) {
        if (UserUtils.hasAccessToken()) {
            GetMethodRequest<GroupFirstTalkResult> request = new GetMethodRequest<>(GroupFirstTalkResult.class, APIConfig.getApiUrl(), TASK4_TALK_PATH);
            // The room id comes from LiveCommonData.getStarId() when this runs, rather than being
            // passed in.
            request.addParam(ACCESS_TOKEN_PARAM, UserUtils.getTokenKey()).addParam(ROOM_ID_PARAM, LiveCommonData.getStarId()).execute(UserUtils.getTokenKey(), callBack);
        }
    }

    public static final int ERROR_CODE_33002 = 33002;
    public static final int ERROR_CODE_33003 = 33003;
    public static final int ERROR_CODE_33004 = 33004;
    public static final int ERROR_CODE_33005 = 33005;
    public static final int ERROR_CODE_33006 = 33006;
}
