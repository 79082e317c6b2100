/*
 * Builds typed requests for the shop: listing and searching cute numbers, buying a cute number, a
 * mount, a guard or VIP, and claiming or counting VIP experience rewards. Every method takes its
 * base URL from APIConfig.getApiUrl, pairs it with one of the shop/ path constants and attaches
 * arguments. The list, search and reward-count lookups use GetMethodRequest; the purchases and the
 * claim use PostMethodRequest. Purchases pass the token through addPath, then any item id, while
 * list filters go through addParam. No state is kept, and each call returns a new request.
 */
package com.welnotix.android.cloudapi;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.cloudapi.config.GuardType;
import com.welnotix.android.cloudapi.result.CuteNumListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.VipExpAwradCountResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.PostMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;

/**
 * 商城接口：萌号、座驾、守护、会员
 */
public final class ShopAPI {

    private static final String ACCESS_TOKEN = "access_token";

    /**
     * 萌号列表，按位数
     */
    private static final String CUTE_NUM_LIST_PATH = "shop/mm_no_list";
    /**
     * 搜索萌号
     */
    private static final String CUTE_NUM_SEARCH_PATH = "shop/mm_no_search";
    /**
     * 购买萌号
     */
    private static final String BUY_CUTE_NUM_PATH = "shop/buy_mm_no";
    /**
     * 购买座驾
     */
    private static final String BUY_MOUNT_PATH = "shop/buy_car";
    /**
     * 开通守护
     */
    private static final String BUY_GUARD_PATH = "shop/buy_guard";
    /**
     * 开通会员
     */
    private static final String BUY_VIP_PATH = "shop/buy_vip";
    /**
     * 领取会员经验奖励
     */
    private static final String CLAIM_VIP_EXP_PATH = "shop/vip_exp_award";
    /**
     * 可领取的会员经验奖励个数
     */
    private static final String VIP_EXP_COUNT_PATH = "shop/vip_exp_award_count";

    /**
     * Only the static factories are meant to be used, so no instance is ever created.
     */
    private ShopAPI() {
    }

    /**
     * 萌号列表
     *
     * @param size 每次取的个数
     */
    public static Request<CuteNumListResult> requestCuteNumList(CuteNumType type, int size) {
        // The digit count comes from the enum, so CuteNumType.FIVE with size 20 adds digit=5 and
        // size=20.
        return new GetMethodRequest<CuteNumListResult>(CuteNumListResult.class, APIConfig.getApiUrl(), CUTE_NUM_LIST_PATH)
                .addParam("digit", type.getValue())
                .addParam("size", size);
    }

    /**
     * 搜索萌号
     */
    public static Request<CuteNumListResult> searchCuteNum(String num) {
        // The search term goes out as given under mm_no, with no token attached.
        return new GetMethodRequest<CuteNumListResult>(CuteNumListResult.class, APIConfig.getApiUrl(), CUTE_NUM_SEARCH_PATH)
                .addParam("mm_no", num);
    }

    /**
     * 购买萌号
     */
    public static Request<BaseResult> buyCuteNum(String token, long cuteNumId) {
        // The token is added first and the cute number id second; buyMount below uses the same
        // order.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BUY_CUTE_NUM_PATH)
                .addPath(token)
                .addPath(cuteNumId);
    }

    /**
     * 购买座驾
     */
    public static Request<BaseResult> buyMount(String token, long mountId) {
        // This has the same shape as buyCuteNum and differs only in the path and the meaning of
        // the id.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BUY_MOUNT_PATH)
                .addPath(token)
                .addPath(mountId);
    }

    /**
     * 为主播开通守护
     */
    public static Request<MountListResult> buyGuard(String token, long starId, GuardType guardType) {
        // Besides the token and star id via addPath, the guard tier is added as the type parameter
        // taken from guardType.getType.
        return new PostMethodRequest<MountListResult>(MountListResult.class, APIConfig.getApiUrl(), BUY_GUARD_PATH)
                .addPath(token)
                .addPath(starId)
                .addParam("type", guardType.getType());
    }

    /**
     * 开通会员
     */
    public static Request<BaseResult> createBuyVipRequest(String token) {
        // Only the token is attached, so the server has to work out what is being bought from the
        // account alone.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), BUY_VIP_PATH)
                .addPath(token);
    }

    /**
     * 领取会员经验奖励
     */
    public static Request<BaseResult> createClaimExpRequest(String token) {
        // Like the VIP purchase, this is a POST carrying just the token.
        return new PostMethodRequest<BaseResult>(BaseResult.class, APIConfig.getApiUrl(), CLAIM_VIP_EXP_PATH)
                .addPath(token);
    }

    /**
     * 可领取的会员经验奖励个数
     */
    public static Request<VipExpAwradCountResult> createExpCountRequest(String token) {
        // This is a read, so it uses GET, but it still passes the token through addPath like the
        // POST methods.
        return new GetMethodRequest<VipExpAwradCountResult>(VipExpAwradCountResult.class, APIConfig.getApiUrl(), VIP_EXP_COUNT_PATH)
                .addPath(token);
    }
}
