/*
 * Starts app screens: live rooms, the game list, real-name verification, feedback and customer
 * service. Room entry points turn list rows, family stars or bare room ids into a StarRoomInfo,
 * set extra entry information, then go through enterRoom to BroadCastRoomActivity. Helpers also
 * check whether a star is in a multi-person room, sync the cached viewing history with a fresh
 * room list, and build room list requests. The only state held here is the one-time feedback
 * initialization flag.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.activity.verified.VerifiedActivity;
import com.welnotix.android.cloudapi.result.LoveGroupListResult;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.FamilyStar;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.live.LiveIntentBuilder;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog;
import com.welnotix.android.sdk.lib.request.Request;

import java.util.List;

/**
 * 进房、客服等页面跳转
 * <p>
 * Every way into a live room ends in {@link #startLiveActivity}: the room fields go into the
 * intent through {@link LiveIntentBuilder}, which the room reads back with
 * LiveCommonData.initFromIntent.
 */
public class ShowUtils {

    /** Page size the room lists use when the caller gives none. */
    private static final int DEFAULT_PAGE_SIZE = 30;

    /** Key pair of the feedback service; the values were not part of the source. */
    private static final String FEEDBACK_APP_KEY = "";
    private static final String FEEDBACK_APP_SECRET = "";

    /**
     * The flag is set only after FeedbackAPI.init returns, so a call that throws leaves it false
     * and a later call tries again.
     */
    private static boolean feedbackInitialized;

    /**
     * 打开直播间
     *
     * @param context 上下文，非Activity时以新任务启动
     * @param info    房间信息
     * @param clazz   直播间页面
     */
    public static void startLiveActivity(Context context, StarRoomInfo info, Class<?> clazz) {
        // Null input is ignored without a prompt.
        if (context == null || info == null) {
            return;
        }
        // A room cannot be switched while link mic is running.
        if (LiveCommonData.isChatEnabled() && info.getRoomId() != LiveCommonData.getStarId()) {
            // Entering the current room again is still allowed during link mic, since only a
            // different room id is blocked.
            PromptUtils.showToast("当前正在连麦，不能进行此操作");
            return;
        }
        Intent intent = new Intent(context, clazz);
        LiveIntentBuilder builder = new LiveIntentBuilder(intent);
        builder.putLiveInfoWithExtension(info.getIsLive(), info.getRoomId(), info.getStarId(),
                info.getNickName(), info.getStarLevel(), info.getPicUrl(), info.getCoverUrl(),
                info.getRealVisiterCount(), info.getLocation(), info.getVtype(), info.getLiveType(),
                info.getmFollowers(), info.getExtensionType());
        // setFromRoomIdKey records the room being left, read from LiveCommonData before the new
        // room starts.
        builder.setShowChatInput(info.getShowChatInput())
                .setShowFreeGift(info.getShowFreeGift())
                .setShowRedPacket(info.getShowRedPacket())
                .setShowSendGift(info.getShowSendGift())
                .setShowSignGift(info.getShowSignGift())
                .setShowSignGiftDoubleIcon(info.getShowSignGiftDoubleIcon())
                .setShowWithNew(info.getShowWithNew())
                .setNearEntry(info.getShowNearEntry())
                .setFromRoomIdKey(LiveCommonData.getStarId());
        // A preview id of zero or below is not written, so the room gets no previous room id.
        if (info.getPreviewId() > 0) {
            builder.setPreRoomId(info.getPreviewId());
        }
        if (info.getRoomExtraInfo() != null) {
            builder.setRoomExtraInfo(info.getRoomExtraInfo());
        }
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 进入直播间 */
    public static void enterRoom(Context context, StarRoomInfo info) {
        startLiveActivity(context, info, BroadCastRoomActivity.class);
    }

    /**
     * 从列表进入直播间
     *
     * @param flag 入口来源，写入enter_from；为空时不带来源
     */
    public static void enterRoomFromList(Context context, RoomListResult.Data data, String flag) {
        enterRoomFromListWithExtra(context, data, flag, null);
    }

    public static void enterRoomFromListWithExtra(Context context, RoomListResult.Data data, String flag,
                                                  StarRoomInfo.RoomExtraInfo extraInfo) {
        if (data == null) {
            return;
        }
        StarRoomInfo info = toStarRoomInfo(data);
        StarRoomInfo.RoomExtraInfo extra = extraInfo;
        // For example, a null extraInfo with flag "banner" gets a new extra whose enter_from is
        // "banner". An extra that already has enter_from keeps it. With an empty or null flag, the
        // given extra, possibly null, is passed on unchanged.
        if (extra == null && flag != null && flag.length() > 0) {
            extra = new StarRoomInfo.RoomExtraInfo();
        }
        if (extra != null && flag != null && flag.length() > 0
                && (extra.getEnter_from() == null || extra.getEnter_from().length() == 0)) {
            extra.setEnter_from(flag);
        }
        info.setRoomExtraInfo(extra);
        enterRoom(context, info);
    }

    /** 通过房间号进入直播间，其余信息由直播间自己请求 */
    public static void enterRoomById(long roomId, Context context) {
        enterRoomByIdWithExtra(roomId, context, null);
    }

    public static void enterRoomByIdWithExtra(long roomId, Context context, StarRoomInfo.RoomExtraInfo extraInfo) {
        // The room id is used as both room and star id. The other fields are left empty or zero,
        // so the room requests its own details.
        StarRoomInfo info = new StarRoomInfo(true, roomId, roomId, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null);
        info.setRoomExtraInfo(extraInfo);
        enterRoom(context, info);
    }

    /**
     * 以预览方式进入直播间：预览模式下记录原始房间号
     */
    public static void enterRoomByIdWithPreview(long roomId, Context context, StarRoomInfo.RoomExtraInfo extraInfo,
                                                boolean isPreview) {
        // A new extra is created even when not previewing, so the room always receives one.
        StarRoomInfo.RoomExtraInfo extra = extraInfo != null ? extraInfo : new StarRoomInfo.RoomExtraInfo();
        if (isPreview) {
            extra.setPreviewMode(true);
            extra.setOrigin_room_id(roomId);
        }
        StarRoomInfo info = new StarRoomInfo(true, roomId, roomId, null, "", null, 0, 0, "", 0, 0, 0L, 0, 0, null);
        info.setRoomExtraInfo(extra);
        if (isPreview) {
            // The current room becomes the preview id, which startLiveActivity then writes as the
            // previous room id.
            info.setPreviewId(LiveCommonData.getStarId());
        }
        enterRoom(context, info);
    }

    /** 进入家族主播的直播间 */
    public static void openFamilyStarRoom(Context context, FamilyStar star) {
        if (star == null) {
            return;
        }
        // The star id is used as both room and star id.
        StarRoomInfo info = new StarRoomInfo(star.isLive(), star.getId(), star.getId(), star.getPicUrl(),
                star.getCoverUrl(), star.getNickName(), 0, 0, "", star.getRealVisitorCount(), star.getLevel(),
                star.getFollowers(), star.getVtype(), star.getLiveType(), null, star.getExtension_type());
        // A star inside a multi-person room is followed into that room.
        if (star.getExtension_room_id() > 0 && star.getMulti_room_extension_type() > 0) {
            // The room id, star id and live flag are all switched to the multi-person room, and it
            // is marked as live.
            info.setExtensionType(star.getMulti_room_extension_type());
            info.setmRoomId(star.getExtension_room_id());
            info.setmStarId(star.getExtension_room_id());
            info.setmIsLive(true);
        }
        enterRoom(context, info);
    }

    /**
     * 关注的主播是否正在多人房间里：有外链房间号并带多人业务类型
     */
    public static boolean checkInMultiRoom(FavStarInfo info) {
        return info != null && info.getExtension_room_id() > 0 && info.getMulti_room_extension_type() > 0;
    }

    /** 真爱团的主播是否正在多人房间里：规则同上 */
    public static boolean checkInMultiRoom(LoveGroupListResult.Data info) {
        return info != null && info.getExtension_room_id() > 0 && info.getMulti_room_extension_type() > 0;
    }

    /**
     * 用最新的房间列表同步观看记录中主播的开播状态和人数
     */
    public static void updateRecentlyViewStatus(RoomListResult roomListResult) {
        RecentlyViewStarListResult recently = Cache.getRecentlyViewStarList();
        if (recently == null || recently.getUsers() == null || roomListResult == null
                || roomListResult.getDataList() == null) {
            return;
        }
        List<RecentlyViewStarListResult.User> users = recently.getUsers();
        for (RoomListResult.Data data : roomListResult.getDataList()) {
            // Every user with a matching room id is updated, and users not in the new list keep
            // their old values. The list is saved even when nothing matched.
            for (RecentlyViewStarListResult.User user : users) {
                if (user.getRoomId() == data.getId()) {
                    user.setLive(data.getIsLive());
                    user.setRealVisitorCount(data.getRealVisitorCount());
                }
            }
        }
        Cache.saveRecentlyViewStarList(recently);
    }

    /**
     * 按列表类型生成房间列表请求
     */
    public static Request<RoomListResult> buildRoomListRequest(RoomListType type, int page, int size) {
        // A size of zero or below becomes 30.
        int pageSize = size > 0 ? size : DEFAULT_PAGE_SIZE;
        switch (type) {
            case LATEST:
            case NEW:
                return PublicAPI.getLiveNewRooms(page, pageSize);
            case MOBILE_STAR:
                return MobileLiveAPI.getRoomList(page, pageSize, 0);
            case RECOMMEND:
            case NEW_STAR_RECOMMEND:
            case RECOMMEND_STAR:
                // Recommendation requests take only the page, so the size is not used.
                return PublicAPI.getUserRecommRooms(page);
            default:
                // Any other list type falls back to the general live room list.
                return PublicAPI.getLiveRooms(page, pageSize);
        }
    }

    /** 打开游戏列表，startType为打开后自动启动的游戏 */
    public static void openGameGridList(String startType) {
        // The application context is used, so the new-task flag below is required.
        Context context = BaseApplication.getApplication();
        Intent intent = new Intent(context, GameGridListActivity.class);
        intent.putExtra(GameGridListActivity.START_TYPE, startType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 意见反馈初始化，只做一次 */
    public static void initFeedback() {
        if (feedbackInitialized) {
            return;
        }
        FeedbackAPI.init(BaseApplication.getApplication(), FEEDBACK_APP_KEY, FEEDBACK_APP_SECRET);
        feedbackInitialized = true;
    }

    /** 联系QQ客服，现由在线客服承接 */
    public static void contactQqService(Activity activity) {
        // null is passed as the second argument.
        KefuUtil.openCustomerService(activity, null);
    }

    /** 未实名认证时的提示，确定后打开实名认证页面 */
    public static void showRealNameAuthDialog(final Context context) {
        new UiAlertDialog(context)
                .setMessage("应国家法律要求，参与游戏前需要实名认证")
                .setNegativeButton("取消", null)
                .setPositiveButton("去认证", (dialog, which) -> {
                    // IS_STAR_APPLY false opens verification as a user, not as a star application.
                    Intent intent = new Intent(context, VerifiedActivity.class);
                    intent.putExtra(VerifiedActivity.IS_STAR_APPLY, false);
                    context.startActivity(intent);
                }).show();
    }

    private static StarRoomInfo toStarRoomInfo(RoomListResult.Data data) {
        // A null location gives an empty city.
        String city = data.getLocation() != null ? data.getLocation().getCity() : "";
        // Unlike the other entry paths, the star id comes from getXyStarId, not from the room id.
        StarRoomInfo info = new StarRoomInfo(data.getIsLive(), data.getId(), data.getXyStarId(), data.getPicUrl(),
                data.getCoverUrl(), data.getNickName(), 0, 0, city, data.getRealVisitorCount(), 0,
                data.getFollowers(), data.getVtype(), data.getLiveType(), data.getFinance(),
                data.getExtension_type());
        return info;
    }
}
