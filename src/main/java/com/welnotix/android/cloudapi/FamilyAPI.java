/*
 * Builds request objects for the family, topic, award-bag and ranking endpoints, and nothing here
 * sends them. Each static method creates a GetMethodRequest against APIConfig.getApiUrl() and one
 * path constant, then chains addPath and addParam calls; applyToFamily is the one exception and
 * uses PostMethodRequestV2. No state is kept between calls. Every value comes from the arguments,
 * the constants below, or the general parameter map in EnvironmentUtils. Endpoints differ in which
 * values go through addPath and which become named parameters, so keep each chain as written.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.FamilyApplyListResult;
import com.welnotix.android.cloudapi.result.FamilyApplyRecordResult;
import com.welnotix.android.cloudapi.result.FamilyAwardBagCountResult;
import com.welnotix.android.cloudapi.result.FamilyAwardRecordResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberApplyRecordResult;
import com.welnotix.android.cloudapi.result.FamilyMemberCostListResult;
import com.welnotix.android.cloudapi.result.FamilyMemberListResult;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.cloudapi.result.FamilyStarListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.cloudapi.result.TopicInfoResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

/**
 * 家族相关接口
 */
public final class FamilyAPI {
    /**
     * Endpoint paths relative to APIConfig.getApiUrl(); each one is passed to the request
     * constructor as its path, with no leading slash.
     */
    private static final String LAST_FAMILY_RANK_PATH = "rank/last_family_rank";
    private static final String AWARD_BAG_LOGS_PATH = "member/award_bag_logs";
    private static final String AWARD_PATH = "member/award";
    private static final String BAG_COUNT_PATH = "member/bag_count";
    private static final String FAMILY_MEMBER_COST_PATH = "rank/family_member_cost";

    /**
     * Parameter keys shared across endpoints. Renaming one, such as page or size, changes every
     * request that uses it.
     */
    private static final String SIZE_PARAM = "size";
    private static final String PAGE_PARAM = "page";
    private static final String TYPE_PARAM = "type";
    private static final String SORT_PARAM = "sort";
    private static final String TITLE_PARAM = "title";
    private static final String CONTENT_PARAM = "content";
    private static final String AUTH_CODE_PARAM = "auth_code";
    private static final String ACCESS_TOKEN_PARAM = "access_token";
    private static final String FAMILY_NOTICE_PARAM = "family_notice";
    private static final String FAMILY_PIC_PARAM = "family_pic";
    private static final String FAMILY_NAME_PARAM = "family_name";
    private static final String BADGE_NAME_PARAM = "badge_name";
    private static final String STATUS_PARAM = "status";
    private static final String USER_ID_PARAM = "user_id";
    private static final String ID_PARAM = "_id";
    /**
     * The id1 and id2 keys carry different things per endpoint. giveAwardBag puts the bag count in
     * id1 and the family id in id2, while listFamilyMemberCost puts the family id in id1.
     */
    private static final String ID1_PARAM = "id1";
    private static final String ID2_PARAM = "id2";
    /**
     * Only listFamilyStarsWithTmp sends this key, always with the value 1.
     */
    private static final String TMP_PARAM = "tmp";
    /**
     * applyToFamily always sends these two values for picture and notice, so a requested family
     * never starts with caller-supplied ones.
     */
    private static final String DEFAULT_FAMILY_PIC_URL = "http://img.family.example/7/7/1383227235399.jpg";
    private static final String DEFAULT_NOTICE = "暂无公告";
    /**
     * Public page size of 20; the methods here do not fall back to it and take their page size as
     * an argument instead.
     */
    public static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * getFamilyRank uses this as its only paging value and sends no page parameter, so it always
     * asks for a single batch sized 50.
     */
    private static final int RANK_PAGE_SIZE = 50;

    private static final String FAMILY_LIST_PATH = "public/family_list";//家族列表
    private static final String FAMILY_INFO_PATH = "public/family_info_client";//家族信息
    private static final String FAMILY_MEMBERS_PATH = "public/family_members";//族员列表
    private static final String FAMILY_STARS_PATH = "public/family_stars";//在线族员列表
    private static final String MEMBER_APPLY_PATH = "member/apply";//申请家族
    private static final String MEMBER_CANCEL_PATH = "member/cancel";//撤销申请
    /**
     * This holds the same string as MEMBER_APPLY_RECORD_PATH. getFamilyApplyRecord and
     * getMemberApplyRecord therefore build the same URL from the token and differ only in the
     * result class they parse into.
     */
    private static final String FAMILY_APPLY_RECORD_PATH = "user/member_apply_record";//查询家族申请
    private static final String EXIT_FAMILY_PATH = "user/exit_family";//退出家族

    private static final String FAMILY_APPLY_PATH = "user/family_apply";//创建家族
    private static final String TOPIC_LIST_PATH = "topic/list";//话题列表
    private static final String TOPIC_INFO_PATH = "topic/info";//话题详情
    private static final String TOPIC_COMMENTS_PATH = "topic/comments";//点评列表
    private static final String TOPIC_ADD_PATH = "topicmg/add";//添加话题
    private static final String COMMENT_ADD_PATH = "comments/add";//点评(回复帖子)
    private static final String COMMENT_REPLY_PATH = "comments/reply";//评论(回复点评)
    private static final String EDIT_NOTICE_PATH = "family/edit_notices";//修改家族公告
    private static final String EDIT_PIC_PATH = "family/edit_pic";//修改家族宣传图
    private static final String CLOSE_FAMILY_PATH = "family/close";//解散家族

    private static final String CHOOSE_LEADER_PATH = "member/choose_leader";//任命族管
    private static final String KICK_PATH = "family/kick";//踢出家族

    private static final String MEMBER_LIST_PATH = "member/list";//入族申请列表
    private static final String HANDLE_APPLY_PATH = "member/handle";//家族成员审核
    private static final String MEMBER_APPLY_RECORD_PATH = "user/member_apply_record";//入族申请查询
    private static final String FAMILY_RANK_PATH = "rank/family_rank";//家族排行榜

    /**
     * 获取家族排行榜
     */
    public static Request<FamilyRankListResult> getFamilyRank() {
        // No arguments: the request is fixed at size 50 from RANK_PAGE_SIZE, with no page index.
        return new GetMethodRequest<>(FamilyRankListResult.class, APIConfig.getApiUrl(), FAMILY_RANK_PATH)
                .addParam(SIZE_PARAM, RANK_PAGE_SIZE);
    }

    /**
     * 发红包
     */
    public static Request<BaseResult> giveAwardBag(String token, long bagCount, int familyId) {
        // The token goes as the access_token parameter rather than through addPath. bagCount is
        // sent under id1 and familyId under id2. familyId is an int here, while most other methods
        // take a long.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), AWARD_PATH)
                .addParam(ACCESS_TOKEN_PARAM, token)
                .addParam(ID1_PARAM, bagCount)
                .addParam(ID2_PARAM, familyId);
    }

    /**
     * 获取某个话题的评论列表
     */
    public static Request<TopicCommentResult> listTopicComments(String topicId, int pageSize, int pageIndex) {
        // The argument order is pageSize before pageIndex, the reverse of the other list methods,
        // so callers must not swap them. topicId is the only addPath value.
        return new GetMethodRequest<>(TopicCommentResult.class, APIConfig.getApiUrl(), TOPIC_COMMENTS_PATH)
                .addPath(topicId).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 获取话题详情
     */
    public static Request<TopicInfoResult> getTopicInfo(String topicId) {
        return new GetMethodRequest<>(TopicInfoResult.class, APIConfig.getApiUrl(), TOPIC_INFO_PATH)
                .addPath(topicId);
    }

    /**
     * 回复帖子
     */
    public static Request<BaseResult> addComment(String token, String topicId, String content, String authCode) {
        // token and topicId go through addPath in that order, then content and authCode as named
        // parameters. qd copies whatever the general parameter map holds under key "f". Eight
        // methods here attach this same qd value: addComment, replyComment, addTopic,
        // applyForMembership, closeFamily, editFamilyNotice, editFamilyPic and exitFamily.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), COMMENT_ADD_PATH)
                .addPath(token).addPath(topicId).addParam(CONTENT_PARAM, content).addParam(AUTH_CODE_PARAM, authCode).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 回复评论
     */
    public static Request<BaseResult> replyComment(String token, String topicId, String content, String authCode) {
        // Same shape as addComment, only the path differs. topicId still follows the token as the
        // second addPath value.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), COMMENT_REPLY_PATH)
                .addPath(token).addPath(topicId).addParam(CONTENT_PARAM, content).addParam(AUTH_CODE_PARAM, authCode).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 添加话题
     */
    public static Request<BaseResult> addTopic(String token, long familyId, String title, String content, String authCode) {
        // The addPath order is token then the long familyId, followed by title, content, auth_code
        // and qd as named parameters.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), TOPIC_ADD_PATH)
                .addPath(token).addPath(familyId).addParam(TITLE_PARAM, title).addParam(CONTENT_PARAM, content).addParam(AUTH_CODE_PARAM, authCode).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 申请创建家族
     */
    public static Request<BaseResult> applyToFamily(String userId, String name, String nickname) {
        // The only POST in this class. userId is concatenated into the path, so user id "42" gives
        // "user/family_apply/42". No token is sent. The caller's nickname travels under the
        // badge_name key, and the picture and notice come from the defaults.
        return new PostMethodRequestV2<>(BaseResult.class, APIConfig.getApiUrl(), FAMILY_APPLY_PATH + "/" + userId)
                .addParam(FAMILY_NAME_PARAM, name)
                .addParam(BADGE_NAME_PARAM, nickname)
                .addParam(FAMILY_PIC_PARAM, DEFAULT_FAMILY_PIC_URL)
                .addParam(FAMILY_NOTICE_PARAM, DEFAULT_NOTICE);
    }

    /**
     * 申请入族
     */
    public static Request<BaseResult> applyForMembership(String token, long familyId) {
        // The addPath order is token then familyId, plus the qd value from the general parameter
        // map.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), MEMBER_APPLY_PATH)
                .addPath(token)
                .addPath(familyId).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 撤销申请
     */
    public static Request<BaseResult> cancelMemberApply(String token, String familyId) {
        // Unlike applyForMembership, familyId is a String here and no qd parameter is added.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), MEMBER_CANCEL_PATH)
                .addPath(token).addPath(familyId);
    }

    /**
     * 解散家族
     */
    public static Request<BaseResult> closeFamily(String token) {
        // The request carries only the token and qd, with no family id.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), CLOSE_FAMILY_PATH)
                .addPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 修改家族公告
     */
    public static Request<BaseResult> editFamilyNotice(String token, String notice) {
        // The notice text is sent unchanged under family_notice.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), EDIT_NOTICE_PATH)
                .addPath(token).addParam(FAMILY_NOTICE_PARAM, notice).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 修改家族宣传图
     */
    public static Request<BaseResult> editFamilyPic(String token, String picUrl) {
        // picUrl is forwarded as given under family_pic, the same key applyToFamily fills with its
        // default picture.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), EDIT_PIC_PATH)
                .addPath(token).addParam(FAMILY_PIC_PARAM, picUrl).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 退出家族
     */
    public static Request<BaseResult> exitFamily(String token) {
        // Like closeFamily, this carries no family id, only the token and qd.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), EXIT_FAMILY_PATH)
                .addPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
    }

    /**
     * 获取家族在线成员列表(带 tmp 参数)
     */
    public static Request<FamilyStarListResult> listFamilyStarsWithTmp(long familyId, int pageIndex, int pageSize) {
        // Identical to listFamilyStars on the same path, except for the extra tmp=1 parameter.
        return new GetMethodRequest<>(FamilyStarListResult.class, APIConfig.getApiUrl(), FAMILY_STARS_PATH)
                .addPath(familyId)
                .addParam(TMP_PARAM, 1).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 获取家族信息
     */
    public static Request<FamilyInfoResult> getFamilyInfo(long familyId, int pageIndex, int pageSize) {
        // Takes paging arguments like the list methods and adds page before size; familyId is the
        // only addPath value.
        return new GetMethodRequest<>(FamilyInfoResult.class, APIConfig.getApiUrl(), FAMILY_INFO_PATH)
                .addPath(familyId).addParam(PAGE_PARAM, pageIndex).addParam(SIZE_PARAM, pageSize);
    }

    /**
     * 获取家族列表
     */
    public static Request<FamilyListResult> listFamilies(int pageIndex, int pageSize, int type, int sort) {
        // type and sort are forwarded as raw ints without any checks. Size is added before page,
        // though the signature lists pageIndex first.
        return new GetMethodRequest<>(FamilyListResult.class, APIConfig.getApiUrl(), FAMILY_LIST_PATH)
                .addParam(SIZE_PARAM, pageSize)
                .addParam(PAGE_PARAM, pageIndex)
                .addParam(TYPE_PARAM, type)
                .addParam(SORT_PARAM, sort);
    }

    /**
     * 获取家族全部成员列表
     */
    public static Request<FamilyMemberListResult> listFamilyMembers(long familyId, int pageIndex, int pageSize) {
        // familyId goes through addPath; size and page are forwarded without bounds checks.
        return new GetMethodRequest<>(FamilyMemberListResult.class, APIConfig.getApiUrl(), FAMILY_MEMBERS_PATH)
                .addPath(familyId).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 获取家族在线成员列表
     */
    public static Request<FamilyStarListResult> listFamilyStars(long familyId, int pageIndex, int pageSize) {
        // Same chain as listFamilyMembers but on the stars path and parsed into
        // FamilyStarListResult.
        return new GetMethodRequest<>(FamilyStarListResult.class, APIConfig.getApiUrl(), FAMILY_STARS_PATH)
                .addPath(familyId).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 获取家族话题列表
     */
    public static Request<FamilyTopicListResult> listFamilyTopics(long familyId, int pageIndex, int pageSize) {
        // Topics are listed by family id through addPath, with the same size and page parameters
        // as the member lists.
        return new GetMethodRequest<>(FamilyTopicListResult.class, APIConfig.getApiUrl(), TOPIC_LIST_PATH)
                .addPath(familyId).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 查询家族申请
     */
    public static Request<FamilyApplyRecordResult> getFamilyApplyRecord(String token) {
        // Only the token is sent, through addPath.
        return new GetMethodRequest<>(FamilyApplyRecordResult.class, APIConfig.getApiUrl(), FAMILY_APPLY_RECORD_PATH)
                .addPath(token);
    }

    /**
     * 查询派发红包数量
     */
    public static Request<FamilyAwardBagCountResult> getAwardBagCount(String token) {
        // The award-bag endpoints pass the token as the access_token parameter, whereas most
        // family endpoints put it through addPath.
        return new GetMethodRequest<>(FamilyAwardBagCountResult.class, APIConfig.getApiUrl(), BAG_COUNT_PATH)
                .addParam(ACCESS_TOKEN_PARAM, token);
    }

    /**
     * 查询红包派发记录
     */
    public static Request<FamilyAwardRecordResult> listAwardBagLogs(String token, int pageIndex, int pageSize) {
        // The token goes under access_token, followed by page and size in that order.
        return new GetMethodRequest<>(FamilyAwardRecordResult.class, APIConfig.getApiUrl(), AWARD_BAG_LOGS_PATH)
                .addParam(ACCESS_TOKEN_PARAM, token).addParam(PAGE_PARAM, pageIndex).addParam(SIZE_PARAM, pageSize);
    }

    /**
     * 任命族管
     */
    public static Request<BaseResult> chooseLeader(String token, long familyId, int userId) {
        // Three addPath values in fixed order: token, familyId, then userId. userId is an int
        // here, while kickMember takes a long.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), CHOOSE_LEADER_PATH)
                .addPath(token).addPath(familyId).addPath(userId);
    }

    /**
     * 族员贡献值排行榜
     */
    public static Request<FamilyMemberCostListResult> listFamilyMemberCost(long familyId) {
        // The literal "size" is the same key as SIZE_PARAM and is fixed at 10. No token or page is
        // sent; the family id goes under id1.
        return new GetMethodRequest<>(FamilyMemberCostListResult.class, APIConfig.getApiUrl(), FAMILY_MEMBER_COST_PATH)
                .addParam(ID1_PARAM, familyId).addParam("size", 10);
    }

    /**
     * 查询入族申请列表
     */
    public static Request<FamilyApplyListResult> listMemberApplies(String token, int pageIndex, int pageSize) {
        // The token goes through addPath. No family id is sent, so the listed applications come
        // from whatever the token maps to.
        return new GetMethodRequest<>(FamilyApplyListResult.class, APIConfig.getApiUrl(), MEMBER_LIST_PATH)
                .addPath(token).addParam(SIZE_PARAM, pageSize).addParam(PAGE_PARAM, pageIndex);
    }

    /**
     * 家族成员审核
     */
    public static Request<BaseResult> handleMemberApply(String token, String applyId, int status) {
        // applyId is sent under the "_id" key and status is forwarded unchanged; this class gives
        // no meaning to its values.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), HANDLE_APPLY_PATH)
                .addPath(token).addParam(ID_PARAM, applyId).addParam(STATUS_PARAM, status);
    }

    /**
     * 踢人
     */
    public static Request<BaseResult> kickMember(String token, long userId) {
        // Only the token and the target user id go through addPath; no family id is included.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), KICK_PATH)
                .addPath(token).addPath(userId);
    }

    /**
     * 获取上期家族榜
     */
    public static Request<FamilyRankListResult> getLastFamilyRank(int pageIndex, int pageSize) {
        // Unlike getFamilyRank, paging is caller-controlled here, with page added before size.
        return new GetMethodRequest<>(FamilyRankListResult.class, APIConfig.getApiUrl(), LAST_FAMILY_RANK_PATH)
                .addParam(PAGE_PARAM, pageIndex).addParam(SIZE_PARAM, pageSize);
    }

    /**
     * 入族申请查询
     */
    public static Request<FamilyMemberApplyRecordResult> getMemberApplyRecord(String token) {
        // Builds the same URL as getFamilyApplyRecord, but parses the reply into
        // FamilyMemberApplyRecordResult.
        return new GetMethodRequest<>(FamilyMemberApplyRecordResult.class, APIConfig.getApiUrl(), MEMBER_APPLY_RECORD_PATH).addPath(token);
    }

    /**
     * 家族奖励: gives {@code awardNum} award bags to one member, on the same member/award path as
     * {@link #giveAwardBag(String, long, int)} but addressed by user id.
     */
    public static Request<BaseResult> awardFamilyMember(String token, long memberId, int awardNum) {
        // The user_id and count keys replace the id1/id2 pair that giveAwardBag sends on this
        // path, so the two calls differ only in their parameters.
        return new GetMethodRequest<>(BaseResult.class, APIConfig.getApiUrl(), AWARD_PATH)
                .addParam(ACCESS_TOKEN_PARAM, token)
                .addParam(USER_ID_PARAM, memberId)
                .addParam("count", awardNum);
    }

}
