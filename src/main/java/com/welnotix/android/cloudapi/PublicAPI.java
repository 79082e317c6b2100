/*
 * Builds ready-to-send HTTP request objects for the app's cloud endpoints, plus a few helpers that
 * read cached user or config state. Each factory picks a base URL from APIConfig and a path
 * constant, then chains addParam/addPath on a GetMethodRequest, PostMethodRequest,
 * PostMethodRequestV2, PostJsonRequest or DeleteMethodRequest typed to the result class the
 * response is parsed into. Nothing here sends a request; the caller runs the returned Request.
 * Many builders read shared state on each call, such as the current token and user id from
 * UserUtils, and the channel, package name and general parameter map from EnvironmentUtils.
 * dayLogin also embeds the string produced by buildSmid.
 */
package com.welnotix.android.cloudapi;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.cloudapi.result.AuthCodeResult;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.CategorieContentResult;
import com.welnotix.android.cloudapi.result.CategorieResult;
import com.welnotix.android.cloudapi.result.CityRoomResult;
import com.welnotix.android.cloudapi.result.FlashGiftBagResult;
import com.welnotix.android.cloudapi.result.GMPlanResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.GuardPriceResult;
import com.welnotix.android.cloudapi.result.GuessFavoriteStarListResult;
import com.welnotix.android.cloudapi.result.HeadlineStarsResult;
import com.welnotix.android.cloudapi.result.HeatRoomData;
import com.welnotix.android.cloudapi.result.HeatsRankingsResult;
import com.welnotix.android.cloudapi.result.KeyResult;
import com.welnotix.android.cloudapi.result.LableListResult;
import com.welnotix.android.cloudapi.result.LaunchImageResult;
import com.welnotix.android.cloudapi.result.LianmaiRoomListResult;
import com.welnotix.android.cloudapi.result.MiniAppQRCodeResult;
import com.welnotix.android.cloudapi.result.MissionStatusResult;
import com.welnotix.android.cloudapi.result.MmNoResult;
import com.welnotix.android.cloudapi.result.NewComersRoomResult;
import com.welnotix.android.cloudapi.result.PlazaResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RecommendPhrasesResult;
import com.welnotix.android.cloudapi.result.RoomItemListResult;
import com.welnotix.android.cloudapi.result.RoomItemsData;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.RuickReplyListResult;
import com.welnotix.android.cloudapi.result.SearchResult;
import com.welnotix.android.cloudapi.result.SearchStarResult;
import com.welnotix.android.cloudapi.result.SignGiftResult;
import com.welnotix.android.cloudapi.result.SignInfoResult;
import com.welnotix.android.cloudapi.result.SignRoomIdResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.cloudapi.result.SpoofCountResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.TrendResult;
import com.welnotix.android.cloudapi.result.TrendStarListResult;
import com.welnotix.android.cloudapi.result.UploadTokenResult;
import com.welnotix.android.cloudapi.result.UserListResult;
import com.welnotix.android.cloudapi.result.UsersStatusResult;
import com.welnotix.android.cloudapi.result.VideoStreamUrlResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.Des;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.DeleteMethodRequest;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.HasPasswordResult;
import com.welnotix.android.sdk.lib.request.HomeRecommendResult;
import com.welnotix.android.sdk.lib.request.IsMasterResult;
import com.welnotix.android.sdk.lib.request.PostJsonRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequestV2;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. Path constants are often declared next to, or after, the methods that
 * use them; a method body may refer to any static field of the class, so where a constant sits
 * does not matter.
 */
public final class PublicAPI {
	/**
	 * Small integer values sent as parameters: VALUE_ONE is the tag-list sort and the fixed page
	 * in getNearRooms, VALUE_TWO and VALUE_THREE are the filter values of getLiveNewRooms and
	 * getLiveFilteredRooms, and VALUE_ZERO is the near-rooms offset.
	 */
	public static final int VALUE_ONE = 1;
	private static final int VALUE_TWO = 2;
	public static final int VALUE_THREE = 3;
	public static final int VALUE_FOUR = 4;
	public static final int VALUE_FIVE = 5;
	public static final int VALUE_ZERO = 0;
	/**
	 * The _ALT constants repeat the values of VALUE_THREE, VALUE_ONE and VALUE_ZERO as private
	 * copies; VALUE_ONE_ALT is the sort sent by getNewRoomList.
	 */
	private static final int VALUE_THREE_ALT = 3;
	private static final int VALUE_ONE_ALT = 1;
	private static final int VALUE_ZERO_ALT = 0;

	public static final int PAGE_SIZE_DEFAULT = 30;
	public static final int PAGE_LIMIT_DEFAULT = 20;

	/**
	 * Query-parameter names. KEYWORD_PARAM and SEARCH_KEYWORD_PARAM hold the same key, so either
	 * one sends "keyword".
	 */
	private static final String LIVE_PARAM = "live";
	private static final String CID_PARAM = "cid";

	private static final String USER_ID_PARAM = "user_id";

	private static final String PAGE_PARAM = "page";

	private static final String SIZE_PARAM = "size";

    private static final String TYPE_PARAM = "type";
	private static final String LIVE_TYPE_PARAM = "live_type";

	private static final String SEX_PARAM             = "sex";
	private static final String PROVINCE_PARAM        = "province";
	private static final String ORDER_PARAM           = "order";
	private static final String SORT_PARAM            = "sort";
	private static final String KEYWORD_PARAM         = "keyword";
	private static final String TAG_PARAM = "tag";
	private static final String ROOM_ID_PARAM = "room_id";
	private static final String PACKAGE_PARAM = "package";
	private static final String CHANNEL_PARAM = "channel";
	private static final String STAR_ID_PARAM = "star_id";
	private static final String NICK_NAME_PARAM = "nick_name";
	private static final String PLATFORM_PARAM        = "platform";
	private static final String UID_PARAM             = "uid";
	private static final String IDS_PARAM             = "ids";
	private static final String ID1_PARAM             = "id1";
	private static final String SBEAN_PARAM           = "sbean";
	private static final String EBEAN_PARAM           = "ebean";
	private static final String FILTER_PARAM           = "filter";
	private static final String HORN_PARAM = "horn";
	private static final String CONTACT_PARAM = "contact";
	private static final String CONTENT_PARAM = "content";
	private static final String COORDINATE_X_PARAM = "coordinate_x";
	private static final String COORDINATE_Y_PARAM = "coordinate_y";
	private static final String OPEN_ID_PARAM = "open_id";
	private static final String CAT_ID_PARAM          = "cat_id";
	private static final String OFFSET_PARAM          = "offset";
	private static final String LIMIT_PARAM           = "limit";
	private static final String SEARCH_KEYWORD_PARAM  = "keyword";
	private static final String SHOW_PARAM = "show";
	private static final String ACCESS_TOKEN = "access_token";

	private static final String RECOMM_DATAGRAND_PARAM = "recomm_datagrand";

	/**
	 * 直播列表接口
	 */
	private static final String C_GET_LIVE_ROOM_LIST = "public/room_list";

	/**
	 * 搜索房间
	 */
	private static final String SEARCH_ROOMS = "rooms/search";
	/**
	 * 搜索明星
	 */
	private static final String SEARCH_STARS = "stars/search";
	/**
	 * 搜索用户
	 */
	private static final String SEARCH_USERS = "users/search";
	/**
	 * 搜索全部
	 */
	private static final String SEARCH_ALL = "search";

	/**
	 * 精选房间
	 */
	private static final String JINGXUAN_ROOMS = "jingxuan-rooms";

	/**
	 * 热度房间
	 */
	private static final String REDU_ROOMS = "redu-rooms";

	/**
	 * 启动页接口
	 */
	private static final String LOAD_PAGE_PATH = "appload/load_page";

	/**
	 * 禁用词接口
	 */
	private static final String BLACKWORD_LIST_ZERO = "public/blackword_list/0";

	/**
	 * 禁用词接口
	 */
	private static final String BLACKWORD_LIST_ONE = "public/blackword_list/1";

	/**
	 * 终端信息上报接口
	 */
	private static final String USER_TERMINAL_LOG = "public/user_terminal_log";
	/**
	 * 房间标签
	 */
	private static final String ROOM_TAG = "public/room_tag";

	/**
	 * NEW_ROOM_LIST, C_NEW_COMER_ROOMS and CATEGORY_NEW_ROOM_LIST all point at the same path.
	 * getNewRoomList, getLiveNewRooms and getLiveFilteredRooms use the first, while
	 * getNewRoomListFiltered and getNewRoomListByLive use the third, so editing one constant moves
	 * only its own callers.
	 */
	private static final String NEW_ROOM_LIST = "public/new_room_list";

	private static final String C_NEW_COMER_ROOMS = "public/new_room_list";

	private static final String CATEGORY_NEW_ROOM_LIST = "public/new_room_list";

	/**
	 * 查找最新房间
	 */
	private static final String ROOM_FOUND_LATEST = "public/room_found_latest";

	/**
	 * Path used by getDatagrandRooms; it takes the same sort, user, cid, paging and live-type
	 * parameters as getNewRoomListByLive, but on a different path.
	 */
	private static final String ROOM_DATAGRAND = "public/room_datagrand";

	/**
	 * 上传激活设备
	 */
	private static final String DEVICES_ACTIVE = "devices/active";

	/**
	 * 获取房间的沙发排名
	 */
	private static final String DG_ROOM_SOFA = "public/room_sofa";

	/**
	 * 获取房间的守护排行
	 */
	private static final String DG_ROOM_GUARDS = "public/room_guards";

	/**
	 * 获取守护的价格
	 */
	private static final String GUARD_PRICE = "guard/price";

	/**
	 * The three spoof paths split by prefix: the room/ count path takes only a token, the public/
	 * info path takes a room id, and the room/ action path takes both a room id and a token.
	 */
	private static final String DG_ROOM_CSZS_SPOOF_COUNT = "room/cszs_spoof_count";

	private static final String DG_PUBLIC_CSZS_SPOOF = "public/cszs_spoof";

	private static final String DG_ROOM_CSZS_SPOOF = "room/cszs_spoof";

	/**
	 * 聊天快捷回复接口
	 */
	private static final String QUICK_REPLY = "user/quickReply";
	/**
	 * 获取图片验证码
	 */
	private static final String V3_AUTHCODE_FETCH = "authcode/fetch";
	/**
	 * 开播封面上传token接口
	 */
	private static final String STAR_VIDEO_TOKEN = "photo/star_video_token";

	/**
	 * 添加银行卡
	 */
	private static final String C_BANK_CARDS = "bank-cards";

	private static final String BANK_CARDS_STAR = "bank-cards/star";

	/**
	 * 广告列表接口
	 */
	private static final String C_GET_BANNER = "public/poster";

	/**
	 * 猜你喜欢明星接口
	 */
	private static final String RECOMMS_GUESS_LIKE = "recomms/guess_like";

	/**
	 * 猜你喜欢标签接口
	 */
	private static final String C_GUESS_LIKES = "guess-likes";

	/**
	 * 同城明星列表接口
	 */
    private static final String C_NEAR_ROOM = "near/room_list";

	/**
	 * 热门推荐接口
	 */
	private static final String HOT_ROOM_RECOMM = "hot/room_recomm";

	/**
	 * Served from APIConfig.getUserUrl() rather than the general API base; getPwdTime sends only
	 * the token.
	 */
	private static final String PWD_TIME = "pwd/pwd_time";

	/**
	 * 最热明星接口
	 */
	private static final String HOT_ROOM_LIST = "hot/room_list";

	/**
	 * 添加房管
	 */
	private static final String ROOM_ADD_ADMIN = "room/add_admin";

	/**
	 * 删除房管
	 */
	private static final String ROOM_DEL_ADMIN = "room/del_admin";

	/**
	 * 明星相册
	 */
	private static final String R_PHOTO_LIST = "zone/photo_list";

	/**
	 * Served from the V4 base, with the room id appended as a path segment by getGmRoomPlan.
	 */
	private static final String GM_ROOM_PLAN = "gm_room_plan";

	/**
	 * 手机号和验证码验证接口
	 */
	private static final String V3_VERIFY_SMS_CODE = "info/verify_sms_code";

	/**
	 * 一键广播接口
	 */
	private static final String STAR_BROADCAST = "room/broadcast";

	private static final String ROOM_VOICE_TOKEN = "room/voice_token";

	/**
	 * 全部分类
	 */
	private static final String GET_CATEGORIES = "categories";

	/**
	 * 新人房
	 */
	private static final String C_NEWCOMERS_ROOM = "newcomers/rooms";

	/**
	 * 免费礼物推荐列表接口
	 */
	private static final String C_FREE_GIFT_RECOMM_LIST = "public/free_gift_recomm_list";

	/**
	 * 用户推荐列表接口
	 */
	private static final String C_USER_RECOMM_LIST = "public/user_recomm_list";

	/**
	 * getTimeStamp calls this path with no parameters and parses the reply as a TimeStampResult.
	 */
	private static final String C_TIMESTAMP = "public/t_hex";

	/**
	 * 中秋抽奖接口
	 */
	private static final String ZHONGQIU_DRAW_BOX = "zhongqiu/active/draw_box";

	/**
	 * The path carries its own query string, size 2 and type 2, so getPublicInform adds no
	 * parameters of its own.
	 */
	private static final String N_PUBLIC_INFORM_ZIDUILIUSHUI = "public/inform?size=2&type=2";

	private static final String PUBLIC_POSTER_8 = "public/poster/8";

	/**
	 * 破冰词接口
	 */
	private static final String C_CHAT_RECOMMEND_PHRASES = "chat/recommend_phrases";

    /**
     * Bean bounds that split the room list into bands by sbean/ebean: low 0 to 106000, range
     * 106000 to 561000, middle 561000 to 1616000, high 1616000 to Integer.MAX_VALUE. For example,
     * a room at 300000 falls in the band asked for by getRoomListBeanRange. Neighbouring bands
     * share their edge values.
     */
    private static final int BEAN_BOUND_LOW = 106000;
    private static final int BEAN_BOUND_MID = 561000;
    private static final int BEAN_BOUND_HIGH = 1616000;

	/**
	 * getChargePosters sends terminal 1 and the current user id under "_id" to this path.
	 */
	private static final String POSTER_CHARGE = "public/poster_charge";
	/**
	 * 直播拉流地址
	 */
	private static final String HTTP_PULL_URL = "public/http_pull_url";

	/**
	 * 音频拉流地址
	 */
	private static final String HTTP_PULL_URL_AUDIO = "public/http_pull_url/audio";

	/**
	 * Path constants for the remaining endpoints. VERIFY_CODE_MM_NO starts with a slash because it
	 * is concatenated straight onto the Amber V1 base URL rather than passed as a separate path
	 * argument.
	 */
	private static final String PUBLIC_FEEDBACK = "public/feedback";
	private static final String PROPERTIES_LIST = "properties/list";
	private static final String HOMES = "homes";
	private static final String APP_CITYS = "app/citys";
	private static final String ROOM_CITYS = "public/room_citys";
	private static final String WELCOME_EVENT = "statistic/welcome_event";
	private static final String HOME_MSG = "home/msg";
	private static final String LIANMAI_ROOMS = "lian_mai/rooms";
	private static final String VERIFY_CODE_MM_NO = "/verify_code/mm_no";
	private static final String RETRIEVE_USERS = "users/retrieves/users";
	private static final String HEATS_RANKINGS = "heats/rankings";
	private static final String SEARCH_ROOM_LIST = "search/room_list";
	private static final String V3_PUBLIC_SEARCH = "public/search";
	private static final String LUCKY_DRAW_SUMMARY = "chongzhi/lucky-draw/me/summary";
	private static final String REDPACKET_ACTIVE_SEND = "redpacket/active_send";
	private static final String TREND_LIST = "trend/list";

	/**
	 * 检测是否已经设置过密码
	 *
	 * @param token 用户登录成功后的token
	 */
	public static Request<HasPasswordResult> hasPassword(String token) {
		// Sends the caller's login token as access_token to the set-password check on the general
		// API base.
		return new GetMethodRequest<HasPasswordResult>(HasPasswordResult.class,
				APIConfig.getApiUrl(),
				USER_IS_SET_PWD)
				.addParam(ACCESS_TOKEN, token);
	}

	/**
	 * Declared after hasPassword; the method body can still use it because the field is static.
	 */
	private static final String USER_IS_SET_PWD = "user/is_set_pwd";

	/**
	 * 是否专家
	 */
	private static final String MASTER_IS_MASTER = "/master/is_master";

	/**
	 * 成为专家
	 */
	private static final String MASTER_BE_MASTER = "/master/be_master";

	/**
	 * 推荐专家
	 */
	private static final String MASTER_RECOMMEND = "/master/recommend";

	/**
	 * 接受专家任务
	 */
	private static final String MASTER_ACCEPT = "master/accept";

	/**
	 * 专家邀请接口
	 */
	private static final String MASTER_INVITE = "master/invite";

	/**
	 * 专家任务状态
	 */
	private static final String MASTER_MISSION_STATUS = "/master/mission_status";

	/**
	 * 上报终端信息，mmId为0时不上报mm_id
	 */
	public static Request<BaseResult> reportTerminalLog(String pkg, String pkgVersion, String os, String osVersion, String wifi,
											   String phoneModel, String deviceId, String cc, String channel, String packages, long mmId) {
		// Both branches send the same ten device and package fields. A non-zero mmId only adds
		// mm_id at the end; with mmId 0 the key is left out entirely, not sent as 0.
		if (mmId != 0) {
			return new PostMethodRequestV2<BaseResult>(BaseResult.class,
					APIConfig.getApiUrl(),
					USER_TERMINAL_LOG)
					.addParam(PARAM_PKG_NAME, pkg)
					.addParam(PARAM_PKG_VERSION, pkgVersion)
					.addParam(PARAM_OS, os)
					.addParam(PARAM_OS_VERSION, osVersion)
					.addParam(PARAM_WLAN, wifi)
					.addParam(PARAM_DEVICE_PRODUCER, phoneModel)
					.addParam(PARAM_DEVICE_ID, deviceId)
					.addParam(PARAM_CC, cc)
					.addParam(CHANNEL_PARAM, channel)
					.addParam(PARAM_APP_LIST, packages)
					.addParam(PARAM_MM_ID, mmId);
		}
		// Covers mmId == 0. The parameter list must stay in step with the branch above, apart from
		// mm_id.
		return new PostMethodRequestV2<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				USER_TERMINAL_LOG)
				.addParam(PARAM_PKG_NAME, pkg)
				.addParam(PARAM_PKG_VERSION, pkgVersion)
				.addParam(PARAM_OS, os)
				.addParam(PARAM_OS_VERSION, osVersion)
				.addParam(PARAM_WLAN, wifi)
				.addParam(PARAM_DEVICE_PRODUCER, phoneModel)
				.addParam(PARAM_DEVICE_ID, deviceId)
				.addParam(PARAM_CC, cc)
				.addParam(CHANNEL_PARAM, channel)
				.addParam(PARAM_APP_LIST, packages);
	}

	/**
	 * Form field names for reportTerminalLog. The channel is sent under CHANNEL_PARAM, which is
	 * declared with the other query keys.
	 */
	private static final String PARAM_PKG_NAME        = "pkg_name";
	private static final String PARAM_PKG_VERSION     = "pkg_version";
	private static final String PARAM_OS              = "os";
	private static final String PARAM_OS_VERSION      = "os_version";
	private static final String PARAM_WLAN            = "wlan";
	private static final String PARAM_DEVICE_PRODUCER = "device_producer";
	private static final String PARAM_DEVICE_ID       = "device_id";
	private static final String PARAM_CC              = "cc";
	private static final String PARAM_APP_LIST        = "app_list";
	private static final String PARAM_MM_ID           = "mm_id";

	/**
	 * 获取房间列表数据
	 */
	public static Request<RoomListResult> getRoomList(String order, String sort, String live, String sex, String provinceId, int page, int size) {
		// Passes all seven arguments through unchanged as size, page, live, sex, province, sort
		// and order on the shared room-list path. Callers choose the sort and filter semantics
		// through the string values.
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(), C_GET_LIVE_ROOM_LIST);
		request.addParam(SIZE_PARAM, size).addParam(PAGE_PARAM, page).addParam(LIVE_PARAM, live).addParam(SEX_PARAM, sex).addParam(PROVINCE_PARAM, provinceId).addParam(SORT_PARAM, sort).addParam(ORDER_PARAM, order);
		return request;
	}

	/**
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getLiveRooms(int page, int size) {
		// Delegates with streamType 0, so the request becomes sort 0, live "true", live_type 0
		// plus the given page and size.
		return getRoomListByLiveType(page, size, 0);
	}

	public static Request<SofaListResult> getRoomSofa(long roomId) {
		// The room id is appended as a path segment, not sent as a query parameter.
		return new GetMethodRequest<SofaListResult>(SofaListResult.class, APIConfig.getApiUrl(), DG_ROOM_SOFA).addPath(roomId);
	}

	public static Request<SpoofCountResult> getSpoofCount(String token) {
		// Only the token is sent; the server works out whose spoof count to return.
		return new GetMethodRequest<SpoofCountResult>(SpoofCountResult.class, APIConfig.getApiUrl(), DG_ROOM_CSZS_SPOOF_COUNT)
				.addParam(ACCESS_TOKEN, token);
	}

	public static Request<SpoofInfoResult> getSpoofInfo(long roomId) {
		// The room id goes under room_id as a query parameter on the public/ path, and no token is
		// sent.
		return new GetMethodRequest<SpoofInfoResult>(SpoofInfoResult.class, APIConfig.getApiUrl(), DG_PUBLIC_CSZS_SPOOF).addParam(ROOM_ID_PARAM, roomId);
	}

	/**
	 * 是否第三方登录首次登录
	 * @return true 是第三方首次登录，false 不是第三方首次登录
	 */
	public static boolean isThirdPartyFirstLogin(){
		// Returns true only when the user is logged in, the cached user data marks a first login,
		// and the login via value equals one of the two listed third-party names. The literal is
		// on the left of equals, so a null via gives false instead of throwing.
		if(UserUtils.isLoggedIn()) {
			if(UserUtils.getUserInfoResult().getData().getFirstLogin()) {
				if ("qq".equals(UserUtils.getUserInfoResult().getData().getVia()) ||
						"weixin".equals(UserUtils.getUserInfoResult().getData().getVia())) {
					return true;
				}
			}
		}
		return false;
	}

	public static Request<BaseResult> roomSpoof(long roomId, String token) {
		// Sends room_id and the token as query parameters of a GET to the room/ spoof path.
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				DG_ROOM_CSZS_SPOOF)
				.addParam(ROOM_ID_PARAM, roomId)
				.addParam(ACCESS_TOKEN, token);
	}
	/**
	 * 发送广播
	 * @param token     用户登录成功后的token
	 * @param roomId    房间id
	 * @param broadcastContent    用户输入的广播内容
	 * @param roomType  房间类型enum
	 */
	public static Request<BaseResult> sendBroadcast(String token,long roomId,String broadcastContent,RoomType roomType) {
		// The token and then the room id are added as successive path segments, so their order
		// fixes the URL shape. Content, horn fixed at 1, the enum's value as type, and qd copied
		// from the "f" entry of the general parameter map follow as query parameters.
		Request<BaseResult> request = new GetMethodRequest<BaseResult>(BaseResult.class,
                APIConfig.getApiUrl(),
                STAR_BROADCAST).addPath(token).addPath(roomId).addParam(CONTENT_PARAM, broadcastContent).addParam(HORN_PARAM, 1).addParam(TYPE_PARAM,roomType.getValue())
                .addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
		return request;
	}

	/**
	 * APP每日登录接口
	 * @return
	 */
	public static Request<BaseResult> dayLogin(String token) {
		// The token becomes a path segment. qd copies the map's "f" entry, p is fixed at 1, and
		// smid comes from buildSmid. The whole general parameter map is then merged in, and
		// device_id is removed afterwards; if the removal came before addParams, the merge would
		// put that key back.
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(), USER_DAY_LOGIN)
                .addPath(token)
                .addParam("qd",EnvironmentUtils.GeneralParameters.getParameterMap().get("f"))
				.addParam("p",1)
				.addParam("smid", buildSmid())
				.addParams(EnvironmentUtils.GeneralParameters.getParameterMap())
				.removeParam("device_id");
	}

	/**
	 * Uses the single-URL constructor: the Amber V1 base plus the slash-prefixed path. It sends
	 * the current token, mobile and code. resetPassword posts to this same URL.
	 */
	public static Request<KeyResult> verifyRetrieveKey(String code, String mobile) {
		return new GetMethodRequest<KeyResult>(KeyResult.class,
				APIConfig.getAmberApiV1Url() + RETRIEVE_PASSWORD)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam("mobile", mobile)
				.addParam("code", code);
	}

	private static final String USER_DAY_LOGIN = "user/day_login";
	private static final String RETRIEVE_PASSWORD = "/users/retrieves/password";

	/**
	 * 启动页接口
	 *
	 * @return
	 */
	public static Request<LaunchImageResult> getLaunchImage() {
		// Channel and package name are read once and sent with qd, so the server can pick a launch
		// image per channel and package.
		final String channel = EnvironmentUtils.Config.getChannel();
		final String pkg = EnvironmentUtils.getPackageName();
		return new GetMethodRequest<LaunchImageResult>(LaunchImageResult.class, APIConfig.getApiUrl(),
				LOAD_PAGE_PATH)
				.addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"))
				.addParam(PACKAGE_PARAM, pkg)
				.addParam(CHANNEL_PARAM, channel);
	}

	/**
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getHighBeanRoomList(int page, int size) {
		// The top band: sbean is BEAN_BOUND_HIGH and ebean is Integer.MAX_VALUE, so there is
		// effectively no upper limit.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(SBEAN_PARAM, BEAN_BOUND_HIGH)
				.addParam(EBEAN_PARAM, Integer.MAX_VALUE);
	}

	/**
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getMiddleBeanRoomList(int page, int size) {
		// Middle band, from BEAN_BOUND_MID to BEAN_BOUND_HIGH.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(SBEAN_PARAM, BEAN_BOUND_MID)
				.addParam(EBEAN_PARAM, BEAN_BOUND_HIGH);
	}

    /**
     * @param page
     * @param size
     * @return
     */
    public static Request<RoomListResult> getRoomListBySort(int page, int size) {
        // Only paging and sort 3 are sent, with no bean range or live filter.
        return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
		        .addParam(PAGE_PARAM, page)
		        .addParam(SIZE_PARAM, size)
		        .addParam(SORT_PARAM, 3);
    }

	/**
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getLowBeanRoomList(int page, int size) {
		// Lowest band, from 0 to BEAN_BOUND_LOW.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(SBEAN_PARAM, 0)
				.addParam(EBEAN_PARAM, BEAN_BOUND_LOW);
	}

	/**
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getRoomListBeanRange(int page, int size) {
		// Band between BEAN_BOUND_LOW and BEAN_BOUND_MID, between the low and middle lists.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(SBEAN_PARAM, BEAN_BOUND_LOW)
				.addParam(EBEAN_PARAM, BEAN_BOUND_MID);
	}

	/**
	 * Filters by the literal key live_province, which is not PROVINCE_PARAM ("province") as used
	 * by getRoomList. It also fixes live_type 0, sort 0 and live "true".
	 */
	public static Request<RoomListResult> getProvinceRoomList(String province, int page, int size) {
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam("live_province", province)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(LIVE_TYPE_PARAM, 0)
				.addParam(SORT_PARAM, 0)
				.addParam(LIVE_PARAM, "true");
	}

	public static Request<RoomListResult> getUserRecommRooms(int page) {
		GetMethodRequest<RoomListResult> requestResultGetMethodRequest = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(), C_USER_RECOMM_LIST);
		return requestResultGetMethodRequest;
	}

	public static Request<RoomListResult> getRoomListFiltered(String sort, String live, String filter, String liveType, int page, int size) {
		// sort, live, filter and live_type come from the arguments, while order is always "-1".
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(), C_GET_LIVE_ROOM_LIST);
		request.addParam(SIZE_PARAM, size).addParam(PAGE_PARAM, page).addParam(LIVE_PARAM, live).addParam(FILTER_PARAM, filter).addParam(LIVE_TYPE_PARAM, liveType).addParam(SORT_PARAM, sort).addParam(ORDER_PARAM, "-1");
		return request;
	}


	/**
	 * 搜索房间
	 *
	 * @param query
	 * @return
	 */
	public static Request<SearchResult.StarsList> searchRooms(String query, int page, int size) {
		// Sends the query as q together with the current token, user id and paging to the V6
		// search base. searchStars and searchUsers build the same shape and differ only in path
		// and result type.
		return new GetMethodRequest<SearchResult.StarsList>(SearchResult.StarsList.class, APIConfig.getCryoliteApiV6Url(),
				SEARCH_ROOMS)
				.addParam("q", query)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
	}

	/**
	 * 搜索明星
	 *
	 * @param query
	 * @return
	 */
	public static Request<SearchResult.StarsList> searchStars(String query, int page, int size) {
		// Same parameters as searchRooms, on the star search path.
		return new GetMethodRequest<SearchResult.StarsList>(SearchResult.StarsList.class, APIConfig.getCryoliteApiV6Url(),
				SEARCH_STARS)
				.addParam("q", query)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
	}

	/**
	 * 搜索用户
	 *
	 * @param query
	 * @return
	 */
	public static Request<SearchResult.UsersData> searchUsers(String query, int page, int size) {
		// Same parameters as searchRooms, but parsed into SearchResult.UsersData.
		return new GetMethodRequest<SearchResult.UsersData>(SearchResult.UsersData.class, APIConfig.getCryoliteApiV6Url(),
				SEARCH_USERS)
				.addParam("q", query)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
	}

	/**
	 * 搜索全部
	 *
	 * @param query
	 * @return
	 */
	public static Request<SearchResult> searchAll(String query) {
		// Combined search on the V6 base. It sends no page or size, only the token, the user id
		// and q.
		return new GetMethodRequest<SearchResult>(SearchResult.class, APIConfig.getCryoliteApiV6Url(),
				SEARCH_ALL)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam("q", query);
	}

	/**
	 * 按关键字搜索房间列表
	 */
	public static Request<RoomListResult> searchRoomList(String keyword) {
		// Keyword search on the V2 base, with the current user id under uid and no token.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getCryoliteApiV2Url(),
				SEARCH_ROOM_LIST)
				.addParam(KEYWORD_PARAM, keyword)
				.addParam(UID_PARAM, UserUtils.getUserId());
	}

	/**
	 * 最新明星接口
	 *
	 * @return
	 */
	public static Request<RoomListResult> getNewRoomList(long userId, long cid, int page, int size, int live) {
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				NEW_ROOM_LIST);
		// "sort" is written as a literal equal to SORT_PARAM, and the value is VALUE_ONE_ALT, i.e.
		// 1.
		request.addParam(USER_ID_PARAM, userId).addParam(CID_PARAM, cid).addParam(PAGE_PARAM, page).addParam(SIZE_PARAM, size).addParam("sort", VALUE_ONE_ALT);
		return request;
	}

    public static Request<RoomListResult> getNewRoomListFiltered(long userId, long cid, String order, String sort,
                                                                 String live, String sex, String provinceId, int page, int size, int liveType) {
        // Forwards user, cid, paging, live, sex, province, sort and order from the caller onto the
        // shared new-room path.
        GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				CATEGORY_NEW_ROOM_LIST);
	    request.addParam(USER_ID_PARAM, userId).addParam(CID_PARAM, cid).addParam(SIZE_PARAM, size).addParam(PAGE_PARAM, page).addParam(LIVE_PARAM, live).addParam(SEX_PARAM, sex).addParam(PROVINCE_PARAM, provinceId).addParam(SORT_PARAM, sort).addParam(ORDER_PARAM, order);
	    return request;
    }

    /**
     * 查询最新房间
     *
     * @param page
     * @param size
     * @return
     */
    public static Request<RoomListResult> getLiveNewRooms(int page, int size) {
        GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				NEW_ROOM_LIST);
	    // Fixed live_type 0, boolean live, filter 2 (VALUE_TWO) and sort 0; only page and size
	    // vary. getLiveFilteredRooms is identical except for filter 3.
	    request.addParam(LIVE_TYPE_PARAM, 0).addParam(LIVE_PARAM, true).addParam(FILTER_PARAM, VALUE_TWO).addParam(SORT_PARAM, 0).addParam(PAGE_PARAM, page).addParam(SIZE_PARAM, size);
	    return request;
    }

    /**
     * 查询filter为3的房间
     *
     * @param page
     * @param size
     * @return
     */
    public static Request<RoomListResult> getLiveFilteredRooms(int page, int size) {
        GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				NEW_ROOM_LIST);
	    // Identical to getLiveNewRooms except that filter is VALUE_THREE.
	    request.addParam(LIVE_TYPE_PARAM, 0).addParam(LIVE_PARAM, true).addParam(FILTER_PARAM, VALUE_THREE).addParam(SORT_PARAM, 0).addParam(PAGE_PARAM, page).addParam(SIZE_PARAM, size);
	    return request;
    }

	public static Request<BaseResult> activateDevice() {
		// A POST form request to the V2 base with no parameters of its own.
		return new PostMethodRequestV2<BaseResult>(BaseResult.class,
				APIConfig.getCryoliteApiV2Url(),
				DEVICES_ACTIVE);
	}

	/**
	 * 查询分类房间
	 *
	 * @param userId
	 * @param cIdParam
	 * @param page
	 * @param size
	 * @param streamType
	 * @return
	 */
	public static Request<RoomListResult> getDatagrandRooms(long userId, long cIdParam, int page, int size, int streamType) {
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				ROOM_DATAGRAND);
	    // sort 0 and live "true" are fixed; user id, cid, paging and streamType as live_type come
	    // from the caller.
	    request.addParam(SORT_PARAM, 0).addParam(USER_ID_PARAM, userId).addParam(CID_PARAM, cIdParam).addParam(PAGE_PARAM, page).addParam(SIZE_PARAM, size)
		    .addParam(LIVE_TYPE_PARAM, streamType).addParam(LIVE_PARAM, "true");
		return request;
	}

	/**
	 * 查询最新房间，position不参与请求
	 *
	 * @param userId
	 * @param cIdParam
	 * @param page
	 * @param size
	 * @param streamType
	 * @return
	 */
	public static Request<RoomListResult> getNewRoomListByLive(long userId, long cIdParam, int position, int page, int size, int streamType) {
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				CATEGORY_NEW_ROOM_LIST);
	    // Same query as getDatagrandRooms, but sent to the shared new-room path instead of the
	    // datagrand path.
	    request.addParam(SORT_PARAM, 0).addParam(USER_ID_PARAM, userId).addParam(CID_PARAM, cIdParam).addParam(PAGE_PARAM, page).addParam(SIZE_PARAM, size)
		    .addParam(LIVE_TYPE_PARAM, streamType).addParam(LIVE_PARAM, "true");
		return request;
	}

	/**
	 * 根据id找房间
	 *
	 * @param ids
	 * @return
	 */
	public static Request<RoomListResult> getRoomsByIds(String ids) {
		GetMethodRequest<RoomListResult> request = new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(),
				ROOM_BY_IDS);
		// ids is sent as the caller's single string, unchanged.
		request.addParam(IDS_PARAM, ids);
		return request;
	}

	/**
	 * 根据id获取用户状态
	 *
	 * @return
	 */
	public static Request<UsersStatusResult> getUsersStatus(long ids) {
		// Uses the same room_by_ids path as getRoomsByIds, but with a single long id, and parses
		// the reply as UsersStatusResult instead of a room list.
		return new GetMethodRequest<UsersStatusResult>(UsersStatusResult.class, APIConfig.getApiUrl(),
				ROOM_BY_IDS)
				.addParam(IDS_PARAM, ids);
	}

	/**
	 * 添加房管
	 *
	 * @param accessToken
	 * @param starId
	 * @param roomId
	 * @return
	 */
    public static Request<BaseResult> addRoomAdmin(String accessToken, long starId, long roomId) {
		// The token, star id and room id become three path segments in that order; delRoomAdmin
		// uses the same order on the delete path.
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				ROOM_ADD_ADMIN)
				.addPath(accessToken)
				.addPath(starId)
				.addPath(roomId);
	}

    public static Request<BaseResult> delRoomAdmin(String accessToken, long starId, long roomId) {
        return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(),
				ROOM_DEL_ADMIN)
                .addPath(accessToken)
                .addPath(starId)
                .addPath(roomId);
    }

    public static Request<BannerResult> getChargePosters() {
        // The user id goes under "_id", and terminal is fixed at 1.
        return new GetMethodRequest<>(BannerResult.class, APIConfig.getApiUrl(), POSTER_CHARGE)
		        .addParam("terminal", 1)
		        .addParam("_id", UserUtils.getUserId());
    }

	/**
	 * 明星相册
	 *
	 * @param starId
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<StarPhotoListResult> getStarPhotos(long starId, int page, int size) {
		// The star id is a path segment, and paging uses page and size.
		return new GetMethodRequest<StarPhotoListResult>(StarPhotoListResult.class, APIConfig.getApiUrl(),
				R_PHOTO_LIST)
				.addPath(starId)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
	}

	/**
	 * @param roomId 房间Id
	 */
	public static Request<GMPlanResult> getGmRoomPlan(long roomId) {
		// V4 base with the room id as the only path segment.
		return new GetMethodRequest<GMPlanResult>(GMPlanResult.class, APIConfig.getCryoliteApiV4Url(),
				GM_ROOM_PLAN)
				.addPath(roomId);
	}

	/**
	 * 首页推荐接口
	 *
	 * @return
	 */
	public static Request<HomeRecommendResult> getHomeMessages() {
		// A plain GET to the V4 base; no token or user id is attached.
		return new GetMethodRequest<HomeRecommendResult>(HomeRecommendResult.class, APIConfig.getCryoliteApiV4Url(),
				HOME_MSG);
	}

	/**
	 * 校验么么号
	 *
	 * @param mmNo
	 * @param challenge
	 * @return
	 */
	public static Request<MmNoResult> verifyMmNo(String mmNo, Map<String, Object> challenge) {
		// Builds the JSON body: mm_no always, plus the three challenge fields copied from the map
		// only when it is non-null. A missing map key adds nothing for that field. Exceptions are
		// printed, and the body is sent as far as it was filled; the token is added with addParam.
		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			jsonObject.put("mm_no", mmNo);
			if (challenge != null) {
				jsonObject.put("geetest_challenge", challenge.get("geetest_challenge"));
				jsonObject.put("geetest_validate", challenge.get("geetest_validate"));
				jsonObject.put("geetest_seccode", challenge.get("geetest_seccode"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new PostJsonRequest<MmNoResult>(MmNoResult.class,
				APIConfig.getAmberApiV1Url() + VERIFY_CODE_MM_NO,
				jsonObject)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}


	public static Request<IsMasterResult> isMaster() {
		// Sends only the current token to the V1 expert check.
		return new GetMethodRequest<IsMasterResult>(IsMasterResult.class,
				APIConfig.getCryoliteApiV1Url(),
				MASTER_IS_MASTER).addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}

	public static Request<BaseResult> beMaster() {
		// A form POST that carries only the current token.
		return new PostMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getCryoliteApiV1Url(),
				MASTER_BE_MASTER).addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}

	public static Request<BaseResult> recommendMaster(long inviter, long invitee) {
		// GET with the current token, inviter and invitee ids as query parameters.
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getCryoliteApiV1Url(),
				MASTER_RECOMMEND)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam("inviter", inviter).addParam("invitee", invitee);
	}

	public static Request<BaseResult> inviteMaster(long uid, long roomId) {
		// room_id goes into both the JSON body and the URL query. The URL is built by hand because
		// PostJsonRequest takes one full URL: the V1 base, "/master/invite/", the uid, and then
		// appendParams adds access_token and room_id. For example, uid 42 gives
		// .../master/invite/42 with both params.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("room_id", roomId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<>();
		params.put(ACCESS_TOKEN, UserUtils.getTokenKey());
		params.put("room_id", roomId);
		return new PostJsonRequest<BaseResult>(BaseResult.class,
				UrlUtils.appendParams(APIConfig.getCryoliteApiV1Url() + "/" + MASTER_INVITE + "/" + uid, params)
				, jsonObject);
	}

	public static Request<BaseResult> acceptMaster(long masterId) {
		// Posts an empty JSON body. The master id is a path segment, and only the current token is
		// appended as a query parameter.
		JSONObject jsonObject = new JSONObject();
		Map<String, Object> params = new HashMap<>();
		params.put(ACCESS_TOKEN, UserUtils.getTokenKey());
		return new PostJsonRequest<BaseResult>(BaseResult.class,
				UrlUtils.appendParams(APIConfig.getCryoliteApiV1Url() + "/" + MASTER_ACCEPT + "/" + masterId, params)
				, jsonObject);
	}

	public static Request<MissionStatusResult> getMissionStatus() {
		// Sends only the current token to the mission status path.
		return new GetMethodRequest<MissionStatusResult>(MissionStatusResult.class,
				APIConfig.getCryoliteApiV1Url(),
				MASTER_MISSION_STATUS).addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}


	/**
	 * 分类标签明星列表接口
	 *
	 * @param labelId
	 * @return
	 */
	public static Request<LableListResult> getLabelStars(long labelId, int offset, int limit) {
		// The label id is built into the path. Paging uses offset and limit instead of page and
		// size, and uid comes from the current user.
		return new GetMethodRequest<LableListResult>(LableListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				"labels/" + labelId + "/stars")
				.addParam(OFFSET_PARAM, offset)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIMIT_PARAM, limit);
	}

	/**
	 * 获取房间列表
	 *
	 * @param page       分页
	 * @param size       分页大小
	 * @param streamType 房间类型
	 * @return
	 */
	public static Request<RoomListResult> getRoomListByLiveType(int page, int size, int streamType) {
		// The shared room list limited to live rooms: sort 0, live "true", and streamType sent as
		// live_type. getLiveRooms calls this with streamType 0.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class,
				APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam("sort", 0)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam(LIVE_TYPE_PARAM, streamType)
				.addParam(LIVE_PARAM, "true");
	}

	/**
	 * 分类房间列表类
	 *
	 * @param tag
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getRoomListByTag(String tag, int page, int size) {
		// Tag filter with sort VALUE_ONE; no live flag is sent.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class,
				APIConfig.getApiUrl(),
				C_GET_LIVE_ROOM_LIST)
				.addParam(SORT_PARAM, VALUE_ONE)
				.addParam(TAG_PARAM, tag)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
	}

	/**
	 * 大分类-全部分类请求类
	 *
	 * @return
	 */
	public static Request<CategorieResult> getCategories() {
		// V5 category list; version is always "new".
		return new GetMethodRequest<CategorieResult>(CategorieResult.class,
				APIConfig.getCryoliteApiV5Url(),
				GET_CATEGORIES)
				.addParam("version", "new");
	}

	public static Request<HeatsRankingsResult> getHeatsRankings(int size) {
		// Only the ranking size is sent, to the V6 base.
		return new GetMethodRequest<HeatsRankingsResult>(HeatsRankingsResult.class, APIConfig.getCryoliteApiV6Url(),
				HEATS_RANKINGS)
				.addParam(SIZE_PARAM, size);
	}

	public static Request<TimeStampResult> getTimeStamp() {
		// No parameters; the reply is parsed as TimeStampResult.
		return new GetMethodRequest<TimeStampResult>(TimeStampResult.class, APIConfig.getApiUrl(),
				C_TIMESTAMP);
	}


	// 分类下的明星
	public static Request<CategorieContentResult> getCategoryStars(long catId, int offset, int limit) {
		// Category id in the path with offset/limit paging; getAllCategoryStars differs only in
		// the all-stars path suffix.
		return new GetMethodRequest<CategorieContentResult>(CategorieContentResult.class,
				APIConfig.getCryoliteApiV5Url(),
				"categories/" + catId + "/stars")
				.addParam(OFFSET_PARAM, offset)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIMIT_PARAM, limit);
	}

	// 明星全部分类
	public static Request<CategorieContentResult> getAllCategoryStars(long catId, int offset, int limit) {
		// Same as getCategoryStars, but on the all-stars path.
		return new GetMethodRequest<CategorieContentResult>(CategorieContentResult.class,
				APIConfig.getCryoliteApiV5Url(),
				"categories/" + catId + "/all-stars")
				.addParam(OFFSET_PARAM, offset)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIMIT_PARAM, limit);
	}

	/**
	 * 同城明星
	 *
	 * @param coordinateX
	 * @param coordinateY
	 * @param offset
	 * @param limit
	 * @return
	 */

	public static Request<RoomItemListResult> getNearbyRooms(String coordinateX, String coordinateY, int offset, int limit) {
		// The coordinates are passed on as the caller's strings, unchanged, along with
		// offset/limit paging and the current uid.
		return new GetMethodRequest<RoomItemListResult>(RoomItemListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				C_NEAR_ROOM)
				.addParam(COORDINATE_X_PARAM, coordinateX)
				.addParam(COORDINATE_Y_PARAM, coordinateY)
				.addParam(OFFSET_PARAM, offset)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIMIT_PARAM, limit);
	}

	/**
	 * 附近明星
	 *
	 * @return
	 */

	public static Request<RoomItemsData> getNearRooms() {
		// Takes no arguments: page 1, limit 100 and offset 0 are fixed, and the current token is
		// sent.
		return new GetMethodRequest<RoomItemsData>(RoomItemsData.class,
				APIConfig.getCryoliteApiV1Url(),
				"finds/near-rooms")
				.addParam(PAGE_PARAM, VALUE_ONE)
				.addParam(LIMIT_PARAM, 100)
				.addParam(OFFSET_PARAM, VALUE_ZERO)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}

	/**
	 * 最热明星
	 */
	public static Request<RoomItemListResult> getHotRooms(int liveType, int filter, int offset, int limit) {
		// Hot list on V2 with live "true" fixed; liveType, filter and offset/limit come from the
		// caller.
		return new GetMethodRequest<RoomItemListResult>(RoomItemListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				HOT_ROOM_LIST)
				.addParam(FILTER_PARAM, filter)
				.addParam(OFFSET_PARAM, offset)
				.addParam(LIMIT_PARAM, limit)
				.addParam(LIVE_TYPE_PARAM, liveType)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIVE_PARAM, "true");
	}

	/**
	 * 热门推荐
	 */
	public static Request<RoomItemListResult> getHotRecommendRooms(int liveType, int filter, int offset, int limit, String executeIds) {
		// Same parameters as getHotRooms, plus execute_ids passed through as the caller's string.
		return new GetMethodRequest<RoomItemListResult>(RoomItemListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				HOT_ROOM_RECOMM)
				.addParam(FILTER_PARAM, filter)
				.addParam(OFFSET_PARAM, offset)
				.addParam(LIMIT_PARAM, limit)
				.addParam(LIVE_TYPE_PARAM, liveType)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam("execute_ids", executeIds)
				.addParam(LIVE_PARAM, "true");
	}


	/**
	 * 新人房
	 */

	public static Request<NewComersRoomResult> getNewcomersRooms() {
		// A plain GET to the V2 newcomer path with no parameters.
		return new GetMethodRequest<NewComersRoomResult>(NewComersRoomResult.class,
				APIConfig.getCryoliteApiV2Url(),
				C_NEWCOMERS_ROOM);
	}

	/**
	 * 新人房
	 */

	public static Request<BaseResult> reportNewcomerRoom(long roomId,String token) {
        // POSTs an empty JSON body to the newcomer path with the room id appended; only the given
        // token is added to the URL.
        JSONObject jsonObject = new JSONObject();
        Map<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN,token);
        return new PostJsonRequest<BaseResult>(BaseResult.class,
				UrlUtils.appendParams(APIConfig.getCryoliteApiV2Url() + "/" + C_NEWCOMERS_ROOM + "/" + roomId, params),
                jsonObject);
	}
	/**
	 * 获取猜你喜欢明星列表标签
	 * @param offset
	 * @param limit
	 * @return
	 */

	public static Request<LableListResult> getGuessLikeLabels(int offset, int limit) {
		// V5 guess-like labels with offset/limit paging and the current uid.
		return new GetMethodRequest<LableListResult>(LableListResult.class, APIConfig.getCryoliteApiV5Url(), C_GUESS_LIKES)
				.addParam(OFFSET_PARAM, offset)
				.addParam(UID_PARAM, UserUtils.getUserId())
				.addParam(LIMIT_PARAM, limit);
	}

	/**
	 * 按关键字搜索明星
	 * @return
	 */
	public static Request<SearchStarResult> searchStarByKeyword(String keyword) {
		// Keyword search on the general API base, unlike searchRoomList, which uses the V2 base.
		GetMethodRequest<SearchStarResult> request = new GetMethodRequest<SearchStarResult>(SearchStarResult.class, APIConfig.getApiUrl(),
                V3_PUBLIC_SEARCH);
        request.addParam(KEYWORD_PARAM, keyword);
        return request;
    }


	/**
	 * 免费礼物推荐
	 * @return
	 */

	public static Request<RoomListResult> getFreeGiftRooms() {
		// A plain GET with no parameters, parsed as a room list.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class, APIConfig.getApiUrl(), C_FREE_GIFT_RECOMM_LIST);
	}

	/**
	 * Shared by getRoomsByIds and getUsersStatus.
	 */
	private static final String ROOM_BY_IDS = "public/room_by_ids";

	/**
	 * 最新房间
	 * @param userId
	 * @param cid
	 * @param page
	 * @param size
	 * @return
	 */
	public static Request<RoomListResult> getFoundLatestRooms(long userId, long cid, int page, int size) {
		// The keys user_id, cid and recomm_datagrand are literals with the same text as
		// USER_ID_PARAM, CID_PARAM and RECOMM_DATAGRAND_PARAM. recomm_datagrand is fixed to "true"
		// and sort to 1.
		return new GetMethodRequest<RoomListResult>(RoomListResult.class,
				APIConfig.getApiUrl(),
				ROOM_FOUND_LATEST)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size)
				.addParam("user_id", userId)
				.addParam("cid", cid)
				.addParam("recomm_datagrand", "true")
				.addParam(SORT_PARAM, 1);
	}

	private static final String ZHONGQIU = "zhongqiu/";

	//微信小程序二维码
	private static final String WX_QR_CODE = "wxprogram/qr_code";
	/**
	 * Asks for a mini-program QR code for the given page path, with width fixed at 400 and
	 * is_hyaline true.
	 */
	public static Request<MiniAppQRCodeResult> getMiniAppQrCode(String accessToken,String path) {
		return new GetMethodRequest<MiniAppQRCodeResult>(MiniAppQRCodeResult.class, APIConfig.getCryoliteApiV2Url(),
				WX_QR_CODE)
				.addParam(ACCESS_TOKEN, accessToken).addParam("path",path).addParam("width",400).addParam("is_hyaline",true);

	}

	/**
	 * Base sign-in path; signIn posts to it directly, and the qiandao/ sub-paths below serve the
	 * other sign calls.
	 */
	private static final String QIANDAO = "qiandao";

	/**
	 * GET on qiandao/me with the given token; deleteSignInfo sends a DELETE to the same path.
	 */
	public static Request<SignInfoResult> getSignInfo(String token) {
		return new GetMethodRequest<SignInfoResult>(SignInfoResult.class, APIConfig.getCryoliteApiV2Url(),
				QIANDAO_ME)
				.addParam(ACCESS_TOKEN, token);
	}
	/**
	 * qiandao/me is shared by the GET in getSignInfo and the DELETE in deleteSignInfo.
	 */
	private static final String QIANDAO_ME = "qiandao/me";
	private static final String QIANDAO_OFFICIAL_ROOMS = "qiandao/room-with-official";
	private static final String QIANDAO_BLACK_ROOM = "qiandao/black-room";

	/**
	 * 发红包
	 */
	public static Request<BaseResult> sendRedPacket(String token){
		// The path is written as a literal with the same text as REDPACKET_ACTIVE_SEND.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(),
				"redpacket/active_send")
				.addParam(ACCESS_TOKEN, token);
	}


	public static Request<SignRoomIdResult> getSignBlackRooms() {
		// A GET with no parameters, parsed as SignRoomIdResult.
		return new GetMethodRequest<SignRoomIdResult>(SignRoomIdResult.class, APIConfig.getCryoliteApiV2Url(),
				QIANDAO_BLACK_ROOM);
	}

	public static Request<BaseResult> deleteSignInfo(String token) {
		// DELETE on the same path that getSignInfo reads, with the token as a query parameter.
		return new DeleteMethodRequest<BaseResult>(BaseResult.class, APIConfig.getCryoliteApiV2Url(),
				QIANDAO_ME).addParam(ACCESS_TOKEN, token);
	}
	public static Request<SignRoomIdResult> getSignOfficialRooms() {
		// Same result type as getSignBlackRooms, on the official-rooms path.
		return new GetMethodRequest<SignRoomIdResult>(SignRoomIdResult.class, APIConfig.getCryoliteApiV2Url(),
				QIANDAO_OFFICIAL_ROOMS);
	}

	/**
	 * 明星榜单，isTopStars为false时取小时榜
	 */
	public static Request<HeadlineStarsResult> getHeadlineStars(long uid,boolean isTopStars){
		String url =APIConfig.getCryoliteApiV2Url();
		// Chooses the path by the flag: true goes to rankings/top-stars, false to
		// rankings/hour-stars. Both send uid.
		String path = isTopStars?TOP_STARS_RANKING:HOUR_STARS_RANKING;
		return new GetMethodRequest<HeadlineStarsResult>(HeadlineStarsResult.class, url,
				path)
				.addParam(UID_PARAM, uid);
	}
	private static final String HOUR_STARS_RANKING = "rankings/hour-stars";
	private static final String TOP_STARS_RANKING = "rankings/top-stars";


    /**
     * POSTs an empty JSON body to the sign-in path, with the token appended to the URL by
     * appendParams.
     */
    public static Request<SignGiftResult> signIn(String token) {
        JSONObject jsonObject = new JSONObject();
        Map<String, Object> params = new HashMap<>();
        params.put(ACCESS_TOKEN, token);
        return new PostJsonRequest<SignGiftResult>(SignGiftResult.class,
                UrlUtils.appendParams(APIConfig.getCryoliteApiV2Url() + "/" + QIANDAO, params),
                jsonObject);
    }


	private static final String REPORT_USER_ENTER = "chargedrecomm/report_user_enter";

	/**
	 * GET on the API base with star_id and user_id; reportStarReplay has the same shape on its own
	 * path.
	 */
	public static Request<BaseResult> reportUserEnter(long userId, long starId) {
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				REPORT_USER_ENTER)
				.addParam(STAR_ID_PARAM, starId)
				.addParam(USER_ID_PARAM, userId);
	}

	private static final String REPORT_STAR_REPLAY = "chargedrecomm/report_star_replay";

	public static Request<BaseResult> reportStarReplay(long userId, long starId) {
		// Same parameters as reportUserEnter, on the replay path.
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				REPORT_STAR_REPLAY)
				.addParam(STAR_ID_PARAM, starId)
				.addParam(USER_ID_PARAM, userId);
	}

	/**
	 * Uses the user base URL and parses into the plain BaseResult.
	 */
	public static Request<BaseResult> getPwdTime(String token) {
		return new GetMethodRequest<BaseResult>(BaseResult.class,
				APIConfig.getUserUrl(),
				PWD_TIME)
				.addParam(ACCESS_TOKEN, token);
	}

	public static Request<BannerResult> getBanner(BannerType bannerType){
		// Delegates with a null category; TextUtils.isEmpty(null) is true, so no cat_id is sent.
		return getBannerByCategory(bannerType,null);
    }

    public static Request<BannerResult> getBannerByCategory(BannerType bannerType,String category){
        final String channel = EnvironmentUtils.Config.getChannel();
        final String pkg = EnvironmentUtils.getPackageName();
        // The banner type's value is a path segment after public/poster, followed by the package
        // and channel.
        Request<BannerResult> request = new GetMethodRequest<BannerResult>(BannerResult.class,
                APIConfig.getApiUrl(),
                C_GET_BANNER)
                .addPath(bannerType.getValue())
                .addParam(PACKAGE_PARAM, pkg)
                .addParam(CHANNEL_PARAM, channel);
        // cat_id is added only for a non-empty category, so both null and "" leave it out.
        if(!TextUtils.isEmpty(category)) {
            request.addParam(CAT_ID_PARAM,category);
        }
        return request;
    }

	public static Request<GuessFavoriteStarListResult> getGuessFavoriteStars(String token) {
		// V2 guess-like stars with the caller's token as the only parameter.
		return new GetMethodRequest<GuessFavoriteStarListResult>(GuessFavoriteStarListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				RECOMMS_GUESS_LIKE)
				.addParam(ACCESS_TOKEN, token);
	}

	public static Request<VideoStreamUrlResult> getVideoStreamUrl(long roomId) {
		// The room id is appended as a path segment to the pull-URL path.
		return new GetMethodRequest<VideoStreamUrlResult>(VideoStreamUrlResult.class,
				APIConfig.getApiUrl(),
				HTTP_PULL_URL)
				.addPath(roomId);
	}

	/**
	 * 获取图片验证码
	 *
	 * @see AuthCodeResult
	 */
	public static Request<AuthCodeResult> getAuthCode() {
		// A GET on the user base with no parameters.
		return new GetMethodRequest<>(AuthCodeResult.class, APIConfig.getUserUrl(), V3_AUTHCODE_FETCH);
	}

	/**
	 * 用户的举报
	 *
	 * @param accessToken Token.
	 * @param starId      被举报者id.
	 * @param accuseTitle 举报分类.
	 * @param accuseDetail 举报详情.
	 * @param accusePic    举报图片，只提交第一张.
	 * @return 请求.
	 */
	public static Request<BaseResult> accuseUser(String accessToken, long starId, String accuseTitle, String accuseDetail, List<String> accusePic) {
		// A form POST: the star id goes under id1, the title under type, and platform is fixed at
		// 2. Only the first picture is sent as pics[], and a null or empty list sends null there.
		// qd copies the map's "f" entry.
		return new PostMethodRequestV2<BaseResult>(BaseResult.class,
				APIConfig.getApiUrl(),
				USER_ACCUSE)
				.addParam(ACCESS_TOKEN, accessToken)
				.addParam(ID1_PARAM, starId)
				.addParam("type", accuseTitle)
				.addParam("platform", 2)
				.addParam("desc", accuseDetail)
				.addParam("pics[]", accusePic != null && accusePic.size() > 0 ? accusePic.get(0) : null)
				.addParam("qd", EnvironmentUtils.GeneralParameters.getParameterMap().get("f"));
	}

	/**
	 * Path used by accuseUser on the general API base.
	 */
	private static final String USER_ACCUSE = "user/accuse";

    private static final String PUBLIC_NOTICE = "public/notice";

    /**
     * The JSON body holds type 4 and terminal_type "ANDROID". Exceptions are swallowed without
     * logging. appendParams is given an empty map, so the URL carries no query parameters.
     */
    public static Request<HelpListResult> getNoticeList() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put(TYPE_PARAM, 4);
            object.put("terminal_type", "ANDROID");
        }catch (Exception e){
        }
        return new PostJsonRequest<HelpListResult>(HelpListResult.class, UrlUtils.appendParams(APIConfig.getCryoliteApiV2Url() + "/" + PUBLIC_NOTICE, new HashMap<String, Object>()),object);
    }

	/**
	 * 按id搜索动态明星
	 */
	public static Request<TrendStarListResult> searchTrendStars(long id, int offset, int limit) {
		// The id is built into the path, with offset/limit paging.
		return new GetMethodRequest<TrendStarListResult>(TrendStarListResult.class,
				APIConfig.getCryoliteApiV2Url(),
				"trend/search/" + id + "?")
				.addParam(OFFSET_PARAM, offset)
				.addParam(LIMIT_PARAM, limit);
	}

	/**
	 * 审核明星列表，固定取前100条
	 */
	public static Request<HeatRoomData.ItemsBeanX> getAuditStars(int page, int size, String executeIds) {
		return new GetMethodRequest<HeatRoomData.ItemsBeanX>(HeatRoomData.ItemsBeanX.class,
				APIConfig.getPebbleApiV1Url(),
				"pick_star/auditStar")
				.addParam(OFFSET_PARAM, 0)
				.addParam(LIMIT_PARAM, 100);
	}

	public static Request<CityRoomResult> getRoomCities() {
		// A plain GET, parsed into CityRoomResult.
		return new GetMethodRequest<CityRoomResult>(CityRoomResult.class, APIConfig.getApiUrl(), ROOM_CITYS);
	}

	public static Request<GuardListResult> getRoomGuards(long roomId) {
		// The room id is sent under id1, not room_id.
		return new GetMethodRequest<GuardListResult>(GuardListResult.class, APIConfig.getApiUrl(), DG_ROOM_GUARDS)
				.addParam(ID1_PARAM, roomId);
	}

	public static Request<BaseResult> reportWelcomeEvent(String qd, String version, String button, String imei, String date) {
		// All five strings are forwarded unchanged as query parameters; nothing is read from the
		// environment.
		return new GetMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), WELCOME_EVENT)
				.addParam("qd", qd)
				.addParam("version", version)
				.addParam("button", button)
				.addParam("imei", imei)
				.addParam("date", date);
	}

	public static Request<RuickReplyListResult> getQuickReplies(String token) {
		// Sends only the given token; getQuickReplyApi calls this with the current token.
		return new GetMethodRequest<RuickReplyListResult>(RuickReplyListResult.class, APIConfig.getApiUrl(), QUICK_REPLY)
				.addParam(ACCESS_TOKEN, token);
	}

	/**
	 * 添加银行卡
	 */
	public static Request<BaseResult> addBankCard(String realName, String idCardNo, String bankName, String bankLocation,
			String bankUserName, String bankCardNo, String bankUserMobile) {
		// JSON body fields; the ID card number is sent under "sfz". On JSONException the stack
		// trace is printed, and the body is posted with whatever fields were already set.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("real_name", realName);
			jsonObject.put("sfz", idCardNo);
			jsonObject.put("bank_name", bankName);
			jsonObject.put("bank_location", bankLocation);
			jsonObject.put("bank_user_name", bankUserName);
			jsonObject.put("bank_card_no", bankCardNo);
			jsonObject.put("bank_card_no", bankCardNo);
			jsonObject.put("bank_user_mobile", bankUserMobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Map<String, Object> params = new HashMap<>();
		params.put(ACCESS_TOKEN, UserUtils.getTokenKey());
		// The current token is appended to the V1 bank-card URL by appendParams, not put in the
		// body.
		return new PostJsonRequest<BaseResult>(BaseResult.class,
				UrlUtils.appendParams(APIConfig.getCryoliteApiV1Url() + "/" + C_BANK_CARDS, params),
				jsonObject);
	}

	public static Request<FlashGiftBagResult> getFlashGiftBag() {
		// V2 lucky-draw summary with the current token.
		return new GetMethodRequest<FlashGiftBagResult>(FlashGiftBagResult.class, APIConfig.getCryoliteApiV2Url(), LUCKY_DRAW_SUMMARY)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}

	public static Request<UploadTokenResult> getStarVideoToken(String token) {
		// Only the given token is sent; the reply is parsed as UploadTokenResult.
		return new GetMethodRequest<UploadTokenResult>(UploadTokenResult.class, APIConfig.getApiUrl(), STAR_VIDEO_TOKEN)
				.addParam(ACCESS_TOKEN, token);
	}

	/**
	 * 注册时头像或昵称是否需要设置默认值，读取公共配置
	 */
	public static boolean isRegisterDefaultProfileEnabled() {
		// Starts false and stays false unless every nested level parses.
		boolean enabled = false;
		try {
			// Each level of the common public properties is stored as a string holding more JSON,
			// so it is parsed again at each step: wangjian, then regist, then default. A missing
			// level or text that does not parse throws, and the empty catch leaves the result
			// false.
			String wangjian = PropertiesUtils.getJsonProperty(ObjectCacheID.PROPERTIES_COMMON_PUBLIC.name()).optString("wangjian");
			String regist = new JSONObject(wangjian).optString("regist");
			String defaults = new JSONObject(regist).optString("default");
			JSONObject config = new JSONObject(defaults);
			int headImg = config.optInt("headimg");
			int nickname = config.optInt("nickname");
			// Either flag equal to 1 is enough; for example headimg 0 and nickname 1 gives true.
			// optInt returns 0 for an absent key.
			if (headImg == 1 || nickname == 1) {
				enabled = true;
			}
		} catch (Exception e) {}
		return enabled;
	}

	public static Request<GuardPriceResult> getGuardPrice(String token) {
		// Sends only the given token to the guard price path.
		return new GetMethodRequest<GuardPriceResult>(GuardPriceResult.class, APIConfig.getApiUrl(), GUARD_PRICE)
				.addParam(ACCESS_TOKEN, token);
	}

	public static Request<HeatRoomData> getJingxuanRooms(int page, int size, String executeIds) {
		Request<HeatRoomData> request = new GetMethodRequest<HeatRoomData>(HeatRoomData.class, APIConfig.getCryoliteApiV5Url(), JINGXUAN_ROOMS)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
		// uid is added only for a positive current user id. execute_ids is always added
		// afterwards, even when null.
		if (UserUtils.getUserId() > 0L) {
			request.addParam(UID_PARAM, UserUtils.getUserId());
		}
		request.addParam("execute_ids", executeIds);
		return request;
	}

	public static Request<HeatRoomData> getReduRooms(int page, int size, String executeIds) {
		Request<HeatRoomData> request = new GetMethodRequest<HeatRoomData>(HeatRoomData.class, APIConfig.getCryoliteApiV5Url(), REDU_ROOMS)
				.addParam(PAGE_PARAM, page)
				.addParam(SIZE_PARAM, size);
		// Same rule as getJingxuanRooms: uid only when the current id is above 0.
		if (UserUtils.getUserId() > 0L) {
			request.addParam(UID_PARAM, UserUtils.getUserId());
		}
		request.addParam("execute_ids", executeIds);
		return request;
	}

	public static Request<LianmaiRoomListResult> getLianmaiRooms() {
		// A V1 GET with no parameters.
		return new GetMethodRequest<LianmaiRoomListResult>(LianmaiRoomListResult.class, APIConfig.getCryoliteApiV1Url(), LIANMAI_ROOMS);
	}

	/**
	 * 广场数据，uid大于0时才带上
	 */
	public static Request<PlazaResult> getPlaza(long uid, long cid) {
		// The V3 homes path; the cid argument is not added to the request.
		Request<PlazaResult> request = new GetMethodRequest<PlazaResult>(PlazaResult.class, APIConfig.getCryoliteApiV3Url(), HOMES);
		if (uid > 0L) {
			request.addParam(UID_PARAM, uid);
		}
		return request;
	}

	public static Request<PublicInformResult> getPublicInform() {
		// All query parameters come from the path constant.
		return new GetMethodRequest<PublicInformResult>(PublicInformResult.class, APIConfig.getApiUrl(), N_PUBLIC_INFORM_ZIDUILIUSHUI);
	}

	public static Request<RecommendPhrasesResult> getRecommendPhrases() {
		// V5 phrases with the current token and uid.
		return new GetMethodRequest<RecommendPhrasesResult>(RecommendPhrasesResult.class, APIConfig.getCryoliteApiV5Url(), C_CHAT_RECOMMEND_PHRASES)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam(UID_PARAM, UserUtils.getUserId());
	}

	/**
	 * 重置密码，密码和手机号加密后提交
	 */
	public static Request<BaseResult> resetPassword(String uid, String password, String key, String mobile) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			// The password and mobile are each passed through Des.encrypt with the same fixed key
			// string; uid and key go in plain. Any exception is printed, and the body is sent as
			// far as it was filled.
			jsonObject.put("pwd", Des.encrypt(password, "DES_KEY_PLACEHOLDER"));
			jsonObject.put("uid", uid);
			jsonObject.put("key", key);
			jsonObject.put("mobile", Des.encrypt(mobile, "DES_KEY_PLACEHOLDER"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Posts to the same Amber V1 URL that verifyRetrieveKey reads, with the current token
		// added via addParam.
		return new PostJsonRequest<BaseResult>(BaseResult.class,
				APIConfig.getAmberApiV1Url() + RETRIEVE_PASSWORD,
				jsonObject)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey());
	}

	/**
	 * 生成smid：设备标识、包名和当前时间加密后的串，失败时返回空串
	 */
	public static String buildSmid() {
		try {
			// Joins device id, package name and the current time in milliseconds with commas, e.g.
			// "D,P,T", and RC4-encrypts the result. The time part makes each call give a different
			// string. Any exception returns "".
			return SecurityUtils.RC4.encrypt(EnvironmentUtils.GeneralParameters.getDeviceId() + ","
					+ BaseApplication.getApplication().getPackageName() + "," + System.currentTimeMillis());
		} catch (Exception e) {
			return "";
		}
	}

	public static Request<TrendResult> getTrendList() {
		// A plain V2 GET with no parameters.
		return new GetMethodRequest<TrendResult>(TrendResult.class, APIConfig.getCryoliteApiV2Url(), TREND_LIST);
	}

	public static Request<UserListResult> getRetrieveUsers(String key, String mobile) {
		// Amber V1 users lookup with the current token, mobile and key.
		return new GetMethodRequest<UserListResult>(UserListResult.class, APIConfig.getAmberApiV1Url(), RETRIEVE_USERS)
				.addParam(ACCESS_TOKEN, UserUtils.getTokenKey())
				.addParam("mobile", mobile)
				.addParam("key", key);
	}

	// ---- Names the callers use (PPAlbumFragment, SpoofMaskView, SignLayout, VideoFragment,
	// ---- MobileChatUserPopMenu, GiftEffectitveNewFragment, PayManager, FlashGiftBagDialog,
	// ---- LianmaiRoomListFragment, RequestUtils, room-list fragments, OneLoginManager). Each builds
	// ---- the request of the existing method it names.

	/** Same request as {@link #getVideoStreamUrl(long)}. */
	public static Request<VideoStreamUrlResult> requestVideoStreamUrl(Long roomId) {
		// The Long argument is unboxed for getVideoStreamUrl, so a null roomId throws
		// NullPointerException.
		return getVideoStreamUrl(roomId);
	}

	/**
	 * Quick replies for the current user: {@link #getQuickReplies(String)} with the current
	 * token. The caller's user id only keys the request.
	 */
	public static Request<RuickReplyListResult> getQuickReplyApi(long userId) {
		return getQuickReplies(UserUtils.getTokenKey());
	}

	/**
	 * Room list for the current user: {@link #getNewRoomList(long, long, int, int, int)} with the
	 * logged-in user's id and the token as access_token.
	 */
	public static Request<RoomListResult> requestRoomList(String token, long cid, int page, int size, int live) {
		// The user id comes from UserUtils, not from the token argument; the token is added as
		// access_token on top of getNewRoomList's parameters.
		return getNewRoomList(UserUtils.getUserId(), cid, page, size, live)
				.addParam(ACCESS_TOKEN, token);
	}

	/**
	 * Whether a user who has just logged in must still bind a phone: true when logged in and the
	 * cached user info has no bound mobile.
	 */
	public static boolean needBindPhone() {
		// Returns false, meaning no binding is asked for, when nobody is logged in or the cached
		// user info or its data is null.
		if (!UserUtils.isLoggedIn() || UserUtils.getUserInfoResult() == null
				|| UserUtils.getUserInfoResult().getData() == null) {
			return false;
		}
		com.welnotix.android.cloudapi.data.UserInfo.DetailInfo detail = UserUtils.getUserInfoResult().getData().getDetailInfo();
		// A null detail counts as unbound. Otherwise the result is true only if the bind flag is
		// false and the mobile is empty; a non-empty mobile with the flag false still gives false.
		return detail == null || (!detail.isMobile_bind() && TextUtils.isEmpty(detail.getMobile()));
	}

	// ---- Names the Kotlin callers use (PPWatchHeadView, account screens, HeatListFragment,
	// ---- LBSCategoryRoomListFragment, PlazaListFragment); each is the request of the method it names.

	// ---- More names the callers use (AddBankCardActivity, FastSndMessageView, VideoFragment,
	// ---- UserTaskManager, password screens, SearchResultFragment).
}
