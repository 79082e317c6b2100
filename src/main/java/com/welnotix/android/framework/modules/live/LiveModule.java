/*
 * Serves live-room commands. Each CommandID registered below is bound to the public method named
 * beside it. That method checks its arguments, sends one network request and handles the reply in
 * a RequestCallback. A successful reply is stored in shared static state (LiveCommonData, Cache or
 * this class's static fields) before anyone is told, either through a DataChangeNotification
 * IssueKey or a follow-up *_SUCCESS command, so listeners read fresh data. Most failures are only
 * logged and leave earlier state in place; requestRoomType still replies on failure. Robot chat
 * and the host welcome go to the RobotChatManager singleton, which leaveRoom and onDestroy stop.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.cloudapi.AudioRoomLiveAPI;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.ArtistsListResult;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.GameStageInfoResult;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 直播间模块：房间内的管理员、守护、背包礼物、禁言/踢出状态、主播信息等请求，
 * 以及机器人聊天和主播欢迎语（交给 {@link RobotChatManager}）。
 * <p>
 * 结果写入 LiveCommonData / Cache，再以 IssueKey 通知或以 *_SUCCESS 命令回复。
 */
public class LiveModule extends BaseModule {
    private static final String TAG = "LiveModule";

    /** 与 LiveAPI 中相同的剩余时长接口 */
    private static final String KICK_TTL_PATH = "user/kick_ttl";
    /**
     * Both TTL paths get the star id and then the user id appended as extra path segments, in
     * requestKickState and requestShutUpState.
     */
    private static final String SHUTUP_TTL_PATH = "user/shutup_ttl";
    /** 舞台游戏道具信息 */
    private static final String GAME_STAGE_INFO_PATH = "game/stage_props_info";

    /**
     * 免费猫耳礼物的礼物 id。免费礼物和背包中的猫耳礼物是同一个礼物，
     * 赠送时优先消耗免费数量（freeGiftCont），再消耗背包数量（catEarGiftCont）。
     */
    public static long CAT_EAR_GIFT_ID = 1L;

    /** 当前用户可送的免费猫耳礼物数量（服务端 my_free_gift.amount） */
    public static int freeGiftCont = 0;

    /** 背包中的猫耳礼物数量 */
    public static long catEarGiftCont = 0L;

    /** 最近一次取到的语音房艺人列表 */
    private static volatile List<?> artistList = Collections.emptyList();

    /**
     * Compares against the current value of CAT_EAR_GIFT_ID, which is public and not final, so
     * reassigning it changes which gift matches. With the id at 1, isCatEarGift(1) is true and
     * isCatEarGift(2) is false.
     */
    public static boolean isCatEarGift(long giftId) {
        return giftId == CAT_EAR_GIFT_ID;
    }

    /**
     * Never returns null, because the field starts as an empty list and every assignment in this
     * class stores either an empty list or a copy. After an empty reply or leaveRoom, callers get
     * the immutable Collections.emptyList().
     */
    public static List<?> getArtistList() {
        return artistList;
    }

    @Override
    protected ModuleID getModuleId() {
        return ModuleID.LIVE;
    }

    /**
     * Binds each CommandID to the method of this class with the given name. A renamed method needs
     * its string changed here, and the method declares NoSuchMethodException for a name that
     * cannot be bound.
     */
    @Override
    protected void registerCommands(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.create(this, map)
                .add(CommandID.LEAVE_ROOM, "leaveRoom")
                .add(CommandID.REQUEST_ADMIN_LIST, "requestAdminList")
                .add(CommandID.REQUEST_ARTIST_LIST, "requestArtistList")
                .add(CommandID.REQUEST_BAG_GIFTS, "requestBagGifts")
                .add(CommandID.REQUEST_GAME_STAGE_INFO, "requestGameStageInfo")
                .add(CommandID.REQUEST_KICK, "requestKickState")
                .add(CommandID.REQUEST_NEW_USER_GET_GIFTS, "requestNewUserGifts")
                .add(CommandID.REQUEST_ROOM_GUARDS, "requestRoomGuards")
                .add(CommandID.REQUEST_ROOM_TYPE, "requestRoomType")
                .add(CommandID.REQUEST_SHUT_UP, "requestShutUpState")
                .add(CommandID.REQUEST_STAR_INFO, "requestStarInfo")
                .add(CommandID.SHOW_ROBOT_CHAT_MSG, "showRobotChatMessage")
                .add(CommandID.SHOW_STAR_WELCOME_MSG, "showStarWelcomeMessage")
                .add(CommandID.STOP_SEND_ROBOT_CHAT_MESSAGE, "stopRobotChatMessage");
    }

    @Override
    public void onDestroy() {
        // The manager is a singleton that outlives this module, so its pending delayed post is
        // cancelled here; otherwise it would still fire after the module is destroyed.
        RobotChatManager.getInstance().stop();
        super.onDestroy();
    }

    // ================================================================ 进出房间

    /** 离开房间：停掉未发出的机器人消息，清掉房间内的列表 */
    public void leaveRoom() {
        RobotChatManager.getInstance().stop();
        // Resets to an empty list rather than null, so getArtistList keeps returning a usable list
        // after leaving the room.
        artistList = Collections.emptyList();
        // Clearing the admin result keeps this room's admin list from being used in the next room
        // until requestAdminList answers again.
        LiveCommonData.setAudienceResult(null);
    }

    // ================================================================ 房间成员

    /** 管理员列表，存为 LiveCommonData 的 audienceResult（判断管理员身份用） */
    public void requestAdminList(Long starId) {
        // A null, zero or negative id returns with no request and no reply. The other id-based
        // requests here use the same guard, except the kick and shut-up checks, which reject only
        // null.
        if (starId == null || starId <= 0) {
            return;
        }
        LiveAPI.getRoomAdmins(starId).execute(new RequestCallback<AudienceListResult>() {
            @Override
            public void onRequestSuccess(AudienceListResult result) {
                LiveCommonData.setAudienceResult(result);
            }

            @Override
            public void onRequestFailure(AudienceListResult result) {
                // On failure the previous audienceResult stays as it was. The result code is
                // logged only when a result object came back.
                LogUtils.info(TAG, "admin list failed " + (result == null ? "" : result.getCode()));
            }
        });
    }

    /** 语音/KTV 房间的艺人列表 */
    public void requestArtistList(Long roomId) {
        if (roomId == null || roomId <= 0) {
            return;
        }
        AudioRoomLiveAPI.getRoomArtists(roomId).execute(new RequestCallback<ArtistsListResult>() {
            @Override
            public void onRequestSuccess(ArtistsListResult result) {
                // A null result or null data list becomes an empty list. Otherwise the list is
                // copied, so later changes to the result's own list do not show through
                // getArtistList.
                List<?> list = result == null ? null : result.getDataList();
                artistList = list == null ? Collections.emptyList() : new ArrayList<Object>(list);
            }

            @Override
            public void onRequestFailure(ArtistsListResult result) {
                // A failed request keeps whatever list was stored before, which can be from an
                // earlier room if leaveRoom was not called in between.
                LogUtils.info(TAG, "artist list failed");
            }
        });
    }

    /** 房间守护列表，存入 LiveCommonData，回复 REQUEST_ROOM_GUARDS_SUCCESS（CommonResult） */
    public void requestRoomGuards(Long roomId) {
        if (roomId == null || roomId <= 0) {
            return;
        }
        PublicAPI.getRoomGuards(roomId).execute(new RequestCallback<GuardListResult>() {
            @Override
            public void onRequestSuccess(GuardListResult result) {
                // The guard list is stored before the command goes out, so a handler of
                // REQUEST_ROOM_GUARDS_SUCCESS can read it from LiveCommonData as well as from the
                // CommonResult.
                LiveCommonData.setGuardList(result);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS_SUCCESS,
                        new CommonResult<GuardListResult, Long>(ResultCode.SUCCESS, result)));
            }

            @Override
            public void onRequestFailure(GuardListResult result) {
                // No reply command is sent on failure, so callers waiting for
                // REQUEST_ROOM_GUARDS_SUCCESS never hear back.
                LogUtils.info(TAG, "room guards failed");
            }
        });
    }

    // ================================================================ 礼物

    /** 背包礼物：存入 Cache，更新红点数，回复 REQUEST_BAG_GIFTS_SUCCESS */
    public void requestBagGifts() {
        // A logged-out user gets no request and no REQUEST_BAG_GIFTS_SUCCESS. The token key below
        // is read only once login is confirmed.
        if (!UserUtils.isLoggedIn()) {
            return;
        }
        GiftAPI.getBagGifts(UserUtils.getTokenKey()).execute(new RequestCallback<BagGiftResult>() {
            @Override
            public void onRequestSuccess(BagGiftResult result) {
                // The Cache is written and the gift red-dot count recomputed from the same result
                // before the command goes out, so handlers see the new bag and the new count.
                Cache.saveBagGiftList(result);
                Cache.updateGiftRedCount(result);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_BAG_GIFTS_SUCCESS, result));
            }

            @Override
            public void onRequestFailure(BagGiftResult result) {
                LogUtils.info(TAG, "bag gifts failed");
            }
        });
    }

    /** 新用户免费礼物：刷新可送的免费礼物数量 */
    public void requestNewUserGifts(Long roomId, String accessToken) {
        // A null or empty token returns with no request, leaving freeGiftCont unchanged.
        if (accessToken == null || accessToken.isEmpty()) {
            return;
        }
        LiveAPI.getMyFreeGiftInfo(accessToken).execute(new RequestCallback<MyFreeGiftInfoResult>() {
            @Override
            public void onRequestSuccess(MyFreeGiftInfoResult result) {
                // freeGiftCont changes only when a free-gift status came back; a reply without
                // one, or a failure, keeps the old count. An amount of 0 from the server does
                // reset the count to 0.
                if (result != null && result.getFreeGiftStatus() != null) {
                    freeGiftCont = result.getFreeGiftStatus().getAmount();
                }
            }

            @Override
            public void onRequestFailure(MyFreeGiftInfoResult result) {
                LogUtils.info(TAG, "free gift info failed");
            }
        });
    }

    /** 舞台游戏道具：存入 Cache，有道具时点亮游戏入口的红点 */
    public void requestGameStageInfo(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return;
        }
        new GetMethodRequest<GameStageInfoResult>(GameStageInfoResult.class, APIConfig.getApiUrl(), GAME_STAGE_INFO_PATH)
                .addParam("access_token", accessToken)
                .execute(new RequestCallback<GameStageInfoResult>() {
                    @Override
                    public void onRequestSuccess(GameStageInfoResult result) {
                        // The result is saved even when it is null. In that case hasProps is
                        // false, so the notification turns the game-entry tip off. A
                        // total_prop_num of 2 shows the tip; 0 clears it.
                        Cache.saveGameStageInfo(result);
                        boolean hasProps = result != null && result.getTotal_prop_num() > 0;
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_GAME_STAGE_TIPS, hasProps);
                    }

                    @Override
                    public void onRequestFailure(GameStageInfoResult result) {
                        LogUtils.info(TAG, "game stage info failed");
                    }
                });
    }

    // ================================================================ 踢出 / 禁言

    /** 当前用户在该房间仍处于被踢时间内时，发出 NOTIFY_KICK_ME_OUT_OF_ROOM */
    public void requestKickState(Long starId) {
        if (starId == null || !UserUtils.isLoggedIn()) {
            return;
        }
        new GetMethodRequest<TtlResult>(TtlResult.class, APIConfig.getApiUrl(), KICK_TTL_PATH)
                .addPath(String.valueOf(starId))
                .addPath(UserUtils.getUserId())
                .execute(new RequestCallback<TtlResult>() {
                    @Override
                    public void onRequestSuccess(TtlResult result) {
                        // Only a positive ttl sends NOTIFY_KICK_ME_OUT_OF_ROOM, carrying the
                        // seconds left. A ttl of 0, a missing data field or a null result sends
                        // nothing, and a failure only logs.
                        if (result != null && result.getTtl() > 0) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, result.getTtl());
                        }
                    }

                    @Override
                    public void onRequestFailure(TtlResult result) {
                        LogUtils.info(TAG, "kick ttl failed");
                    }
                });
    }

    /**
     * 查询禁言剩余时长。禁言状态记在 LiveCommonData.isFollowed（发言前检查）；
     * 由禁言变为可发言时发出 RECOVER_SHUT_UP。showPrompt 为 true 时禁言中也发出 SHUTUP_ROOM_MESSAGE。
     */
    public void requestShutUpState(Long starId, Boolean showPrompt) {
        if (starId == null || !UserUtils.isLoggedIn()) {
            return;
        }
        // A null showPrompt counts as false.
        final boolean prompt = showPrompt != null && showPrompt;
        new GetMethodRequest<TtlResult>(TtlResult.class, APIConfig.getApiUrl(), SHUTUP_TTL_PATH)
                .addPath(String.valueOf(starId))
                .addPath(UserUtils.getUserId())
                .execute(new RequestCallback<TtlResult>() {
                    @Override
                    public void onRequestSuccess(TtlResult result) {
                        // The old flag must be read before setFollowed overwrites it; otherwise
                        // the change from muted to able to speak could not be detected.
                        boolean wasShutUp = LiveCommonData.isFollowed();
                        boolean shutUp = result != null && result.getTtl() > 0;
                        LiveCommonData.setFollowed(shutUp);
                        // Trace: flag true and ttl 0 sends RECOVER_SHUT_UP; flag false, ttl 120
                        // and prompt on sends SHUTUP_ROOM_MESSAGE with 120; flag true, ttl 120 and
                        // prompt off only keeps the flag true. A failed request leaves the flag
                        // untouched.
                        if (wasShutUp && !shutUp) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.RECOVER_SHUT_UP);
                        } else if (shutUp && prompt) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHUTUP_ROOM_MESSAGE, result.getTtl());
                        }
                    }

                    @Override
                    public void onRequestFailure(TtlResult result) {
                        LogUtils.info(TAG, "shut up ttl failed");
                    }
                });
    }

    // ================================================================ 主播 / 房间信息

    /**
     * 主播信息：写入 LiveCommonData，sendNotify 为 true 时发出 REQUEST_LIVE_STAR_INFO_SUCCESS，
     * 带上命令的第三个参数（观察者按 Boolean 读取）
     */
    public void requestStarInfo(Long starId, Boolean sendNotify, Boolean value) {
        if (starId == null || starId <= 0) {
            return;
        }
        // Unlike showPrompt, a null sendNotify means notify.
        final boolean notify = sendNotify == null || sendNotify;
        final long room = LiveCommonData.getStarId(); // 请求期间已换到别的房间时丢弃这个回复
        LiveAPI.getRoomStar(starId).execute(new RequestCallback<RoomStarResult>() {
            @Override
            public void onRequestSuccess(RoomStarResult result) {
                // The check compares LiveCommonData's star id at reply time with the one read
                // before the request, not with the starId argument. If it was 100 then and is 200
                // now, the reply is dropped with no update and no notification.
                if (result == null || result.getData() == null || room != LiveCommonData.getStarId()) {
                    return;
                }
                LiveCommonData.updateStarInfo(result);
                if (notify) {
                    // value is passed through unchanged, null included.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, value);
                }
            }

            @Override
            public void onRequestFailure(RoomStarResult result) {
                LogUtils.info(TAG, "star info failed");
            }
        });
    }

    /**
     * 房间的实际类型（普通或手机直播），回复 REQUEST_ROOM_TYPE_SUCCESS(roomId, roomType, isSuccess)
     */
    public void requestRoomType(final Long roomId) {
        if (roomId == null || roomId <= 0) {
            return;
        }
        LiveAPI.getRoomStarSummary(roomId).execute(new RequestCallback<RoomStarResult>() {
            @Override
            public void onRequestSuccess(RoomStarResult result) {
                // success needs result, data and room all present. Otherwise the reply still goes
                // out as STAR with false, the same as the failure path.
                boolean success = result != null && result.getData() != null && result.getData().getRoom() != null;
                // 未知的类型值按 STAR 处理
                RoomType type = success ? RoomType.fromValue(result.getData().getRoom().getLiveType()) : RoomType.STAR;
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE_SUCCESS,
                        roomId, type, success));
            }

            @Override
            public void onRequestFailure(RoomStarResult result) {
                // Failure still replies, so whenever a request was made its callers get an answer.
                // They must check the third argument to tell a real type from the STAR fallback.
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_TYPE_SUCCESS,
                        roomId, RoomType.STAR, false));
            }
        });
    }

    // ================================================================ 机器人聊天 / 欢迎语

    public void showRobotChatMessage(Context context) {
        // Any pending robot chat is replaced by the new one, which the manager schedules on the
        // main looper.
        RobotChatManager.getInstance().showRobotChat(context);
    }

    public void showStarWelcomeMessage(Context context) {
        RobotChatManager.getInstance().showStarWelcome(context);
    }

    public void stopRobotChatMessage() {
        RobotChatManager.getInstance().stop();
    }

    /** 剩余时长（秒），data 字段 */
    public static class TtlResult extends BaseResult {
        private static final long serialVersionUID = 1L;

        /**
         * Gson fills ttl from the JSON field data. When the field is absent, ttl stays 0, which
         * both the kick and shut-up checks treat as no time left.
         */
        @SerializedName("data")
        private long ttl;

        public long getTtl() {
            return ttl;
        }
    }
}
