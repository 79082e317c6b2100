/*
 * Turns live-room socket messages into observer notifications. A table built in the static block
 * maps each action to an IssueKey, a target class and whether only the data part is parsed.
 * parseMessage normalizes the message and handles a few actions itself: history batches, kicks and
 * chat messages. It looks up the table for the rest and hands unknown actions to
 * RoomPKParseHelper. Every notification goes through notify, which delivers on the main thread,
 * directly when already there and by posting otherwise. isLiveVisible is read on each message, so
 * setting it to false suppresses every action not listed in ALWAYS.
 */
package com.welnotix.android.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.data.InvitePKData;
import com.welnotix.android.cloudapi.data.MultiPkLadderResult;
import com.welnotix.android.cloudapi.data.PkMvp;
import com.welnotix.android.cloudapi.data.ProgramInfo;
import com.welnotix.android.cloudapi.data.StagePkProgramStatus;
import com.welnotix.android.cloudapi.data.StageRoomData;
import com.welnotix.android.cloudapi.data.StreamChangeData;
import com.welnotix.android.cloudapi.data.StarPKRankWarp;
import com.welnotix.android.cloudapi.result.DataMapResult;
import com.welnotix.android.cloudapi.data.HeatNumChange;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.cloudapi.data.StarLiveOnTips;
import com.welnotix.android.cloudapi.data.LuckyGiftReward;
import com.welnotix.android.cloudapi.result.BigrRoomItemResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.request.LuckyCritInfoResult;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.utils.parse.RoomPKParseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播间长连接消息的解析与分发。
 * <p>
 * 消息是 {"action": ..., "data": {...}} 形式的 JSON（有的消息数据在 "data_d" 中）。
 * 按 action 在登记表中找到 IssueKey 和数据类：整条消息（或其中的 data）解析成该类后，
 * 在主线程以该 IssueKey 通知。表中没有的 action 交给 RoomPKParseHelper（连麦、限时 PK），它也不认识的只记日志；其他模块可以用 {@link #register} 补充。
 */
public final class LiveMessageParseUtils {
    private static final String TAG = "LiveMessageParseUtils";

    /** 私信走的 IM 平台（服务端配置，默认融云） */
    public static String imPlatform = "rongyun";

    /** 直播页是否在前台，不在时只处理关键消息（开播、关播、踢出） */
    public static boolean isLiveVisible = true;

    /**
     * Bound to the main looper at class load; notify uses it to move delivery off background
     * threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Action-to-routing table filled by register; parseMessage reads it for every action it does
     * not handle itself.
     */
    private static final Map<String, Entry> ENTRIES = new HashMap<String, Entry>();

    /** 直播页不在前台时也要处理的 action */
    private static final Map<String, Boolean> ALWAYS = new HashMap<String, Boolean>();

    /**
     * Immutable routing record for one action.
     */
    private static final class Entry {
        final IssueKey key;
        final Class<?> type;
        /** true：只解析 data 部分；false：解析整条消息 */
        final boolean dataOnly;

        Entry(IssueKey key, Class<?> type, boolean dataOnly) {
            this.key = key;
            this.type = type;
            this.dataOnly = dataOnly;
        }
    }

    static {
        // Several actions share one IssueKey; for example, system.message and room.enter both feed
        // the integrated chat window, so observers must tell the payloads apart by their class.
        register("gift.notify", IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, Message.SendGiftModel.class, false);
        // 上跑道的礼物（一次送礼的总价达到跑道价、没选“不上跑道”），各房间的跑道都显示
        register("gift.marquee", IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, Message.SendGiftModel.class, false);
        register("gift.all_mic", IssueKey.MESSAGE_PARSE_ALL_MIC_GIFT_NOTIFY, Message.SendAllMicGiftModel.class, false);
        register("room_recommend.notify", IssueKey.ISSUE_NOTICE_RECOMM, Message.SendGiftModel.class, false);
        register("manager.add", IssueKey.MESSAGE_PARSE_ADD_ADMIN, Message.ManagerAddModel.class, false);
        register("manager.del", IssueKey.MESSAGE_PARSE_DEL_ADMIN, Message.ManagerDelModel.class, false);
        register("broadcast.notify", IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, Message.BroadCastModel.class, false);
        register("system.message", IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, Message.SystemMessageModel.class, false);
        // 用户进入直播间（名字、等级、座驾），公屏显示进场消息
        register("room.enter", IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, Message.EnterRoomModel.class, false);
        register("follow.notify", IssueKey.ISSUE_FOLLOW_STAR_MESSAGE, Message.FollowMessageModel.class, false);
        register("message.template", IssueKey.MESSAGE_TEMPLATE, MessageTemplate.class, true);
        register("heat.change", IssueKey.ISSUE_HEAT_NUM_CHANGE, HeatNumChange.class, true);
        register("barrage.notify", IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY, Message.BarrageMessage.class, false);
        register("room.shutup", IssueKey.SHUTUP_ROOM_MESSAGE, Message.ShutupRoom.class, false);
        // live.on and live.off pass their data object on as a raw JSONObject without
        // deserialization, and are also listed in ALWAYS so they still arrive while the page is
        // hidden.
        register("live.on", IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, JSONObject.class, true);
        register("live.off", IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, JSONObject.class, true);
        // Each loop expands one prefix into several actions sharing a key and class;
        // many_chat.start is not in the list and is registered on its own with a different key.
        for (String action : new String[]{"join", "exit", "close", "kick", "mute", "un_mute", "speaking"}) {
            register("many_chat." + action, IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, Message.AudioManyChatOper.class, false);
        }
        // 主播开启语音连麦（many_chat，VOICE）：观众改拉它的混流
        register("many_chat.start", IssueKey.ISSUE_NOTIFY_LIANMAI_START_AUDIO, Message.LianMaiStart.class, false);
        for (String action : new String[]{"join", "exit", "kick", "mute", "un_mute", "own_mute", "own_un_mute",
                "lock", "un_lock", "on", "off", "take_down", "seat_face", "receive_gift"}) {
            register("chat_room." + action, IssueKey.ISSUE_AUDIO_MANY_CHAT_OPER_NOTIFY, Message.AudioRoomChatOper.class, false);
        }
        // The ktv actions are split into two groups with different keys and classes: seat
        // operations here and song operations below. The two lists share no action, so neither
        // overwrites the other.
        for (String action : new String[]{"join", "exit", "kick", "mute", "un_mute", "own_mute", "own_un_mute", "on", "off"}) {
            register("ktv." + action, IssueKey.ISSUE_KTV_ROOM_CHAT_OPER_NOTIFY, Message.KtvRoomChatOper.class, false);
        }
        for (String action : new String[]{"top", "del", "pick_song", "cut"}) {
            register("ktv." + action, IssueKey.ISSUE_KTV_ROOM_OPER_SONG_NOTIFY, Message.KtvRoomOperSong.class, false);
        }
        register("multi_pk.invite", IssueKey.ISSUE_MULTI_PK_INVITE, InvitePKData.class, true);
        register("multi_pk.invite_notify", IssueKey.ISSUE_MULTI_PK_INVITE_NOTIFY, InvitePKData.class, true);
        // The data of this action is a single value rather than an object; parseMessage turns it
        // into text and parses it with Long.class.
        register("multi_pk.enter_room", IssueKey.ISSUE_MULTI_PK_ENTER_ROOM, Long.class, true);
        register("multi_pk.pk_value", IssueKey.ISSUE_MULTI_PK_PK_VALUE_CHANGE, StarPKRankWarp.class, true);
        register("multi_pk.ladder_result", IssueKey.ISSUE_MULTI_PK_LADDER_RESULT, MultiPkLadderResult.class, true);
        register("multi_pk.mvp", IssueKey.ISSUE_MUTI_PK_MVP, PkMvp.class, true);
        // 多人 PK：取消、排队、无主持人、开启失败、重新拉取、麦位流变化、MVP 排行；随机多人 PK 的邀请、取消、状态变化、超时
        register("multi_pk.invite_cancel", IssueKey.ISSUE_MULTI_PK_INVITE_CANCEL, InvitePKData.class, true);
        register("multi_pk.line_notify", IssueKey.ISSUE_MULTI_PK_LINE_NOTIFY, InvitePKData.class, true);
        register("multi_pk.no_host_cancel", IssueKey.ISSUE_MULTI_PK_NO_HOST_CANCEL, JSONObject.class, true);
        register("multi_pk.progress_failure", IssueKey.ISSUE_MULTI_PK_PROGRESS_FAILURE, JSONObject.class, true);
        register("multi_pk.repull", IssueKey.ISSUE_MULTI_PK_REPULL, JSONObject.class, true);
        register("multi_pk.stream_change", IssueKey.ISSUE_MULTI_PK_STREAM_CHANGE, StreamChangeData.class, true);
        // Unlike the other multi_pk entries, this one is parsed from the whole message.
        register("multi_pk.user_rank", IssueKey.ISSUE_MUTI_PK_USER_RANK_CHANGE, DataMapResult.class, false);
        register("multi_pk.random_invite", IssueKey.ISSUE_SHOW_MUTI_PK_INVITE_DIALOG, InvitePKData.class, true);
        register("multi_pk.random_invite_cancel", IssueKey.ISSUE_MUTI_PK_INVITE_CANCEL, InvitePKData.class, true);
        register("multi_pk.status_change", IssueKey.ISSUE_MUTI_PK_STATUE_CHANGE, JSONObject.class, true);
        register("multi_pk.invite_time_out", IssueKey.ISSUE_MULTI_PK_INVITE_TIME_OUT, JSONObject.class, true);
        for (String action : new String[]{"success", "error", "timeout"}) {
            register("match." + action, IssueKey.ISSUE_LIANMAI_MATCH_PK, Message.LianmaiMatchMessage.class, false);
        }
        // 升级、分享直播间奖励、关注的主播开播提示
        register("user.upgrade", IssueKey.SOCKET_NOTIFY_USER_UPGRADE, JSONObject.class, true);
        register("share.awards", IssueKey.IM_SHARE_AWARDS_MSG, Message.ShareAwards.class, false);
        register("star.live_on", IssueKey.ISSUE_STAR_LIVE_ON_TIPS, StarLiveOnTips.class, true);
        // 幸运礼物中奖、幸运礼物暴击进度
        register("lucky_gift.reward", IssueKey.ISSUE_LUCKY_GIFT_REWARD, LuckyGiftReward.class, true);
        register("lucky_gift.crit_progress", IssueKey.ISSUE_LUCK_GIFT_CRIT_PROGRESS, LuckyCritInfoResult.ItemsBean.class, true);
        // 有人在直播间发红包
        register("redpacket.notify", IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, Message.RedPacketGiftInfo.class, false);
        // 有人抢到红包（data 的 count 为剩余个数）
        register("redpacket.draw", IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, Message.DrawRedPacketGiftInfo.class, false);
        // 创世之神吞噬主播（黑洞遮盖直播画面）及黑洞结束、纵横三界强吻主播（强吻者自己的直播间已在本地显示）
        register("cszs.spoof", IssueKey.ISSUE_SPOOF_VIEW, Message.Spoof.class, false);
        register("cszs.stop_spoof", IssueKey.ISSUE_STOP_SPOOF_VIEW, JSONObject.class, true);
        register("privilege.force_kiss", IssueKey.FORCE_KISS_ING_MESSAGE, Message.ForceKissBean.class, true);
        // 神豪厅：麦位邀请、上麦下麦、开关麦、房间资料修改
        register("bigr.invite", IssueKey.ISSUE_BIGR_INVITE, Message.BigrInviteInfo.class, true);
        register("bigr.cancel_invite", IssueKey.ISSUE_BIGR_CANCEL_INVITE, Message.BigrInviteInfo.class, true);
        register("bigr.refuse_invite", IssueKey.ISSUE_BIGR_REFUSE_INVITE, Message.BigrOnLiveNotify.class, true);
        register("bigr.live_on", IssueKey.ISSUE_BIGR_LIVE_ON, JSONObject.class, true);
        register("bigr.live_off", IssueKey.ISSUE_BIGR_LIVE_OFF, JSONObject.class, true);
        register("bigr.mic_options", IssueKey.ISSUE_BIGR_MIC_OPTIONS, JSONObject.class, true);
        register("bigr.star_onlive_source", IssueKey.ISSUE_BIGR_STAR_ONLIVE_SOURCE, Message.BigrOnLiveNotify.class, true);
        register("bigr.star_onlive_target", IssueKey.ISSUE_BIGR_STAR_ONLIVE_TARGET, Message.BigrOnLiveNotify.class, true);
        register("bigr.stream_break", IssueKey.ISSUE_BIGR_STREAM_BREAK, Message.BigrBreakNotify.class, true);
        register("bigr.modify", IssueKey.ISSUE_SHENHAO_MODIFYINFO_CHANGE, Message.ShenHaoModifyInfo.class, true);
        // 多人房：主持人邀请上麦、上麦后开始推流、换麦位、切换节目、开关麦位的摄像头和麦克风、舞台开播、
        // 房间信息变化（重新拉取）、PK 节目的阶段、推流失败
        register("stage.invite", IssueKey.ISSUE_STAGE_INVITE, StageRoomData.class, true);
        register("stage.user_start_stream", IssueKey.ISSUE_USER_START_STREAM, JSONObject.class, true);
        register("stage.index_change", IssueKey.ISSUE_INFO_REPULL, StreamChangeData.class, true);
        register("stage.program_update", IssueKey.ISSUE_STAGE_PROGRAM_UPDATE, ProgramInfo.class, true);
        register("stage.stream_change", IssueKey.ISSUE_STAGE_STREAM_CHANGE, StreamChangeData.class, true);
        register("stage.start_play", IssueKey.ISSUE_STAGE_START_PLAY, JSONObject.class, true);
        register("stage.room_info_repull", IssueKey.ISSUE_ROOM_INFO_REPULL, JSONObject.class, true);
        register("stage.pk_status", IssueKey.ISSUE_STAGE_PK_STATUS_CHANGE, StagePkProgramStatus.class, true);
        register("stage.push_fail", IssueKey.ISSUE_STAGE_PUSH_FAIL, JSONObject.class, true);
        // room.kick is listed here although it is not in ENTRIES, because parseMessage handles it
        // before the table lookup.
        ALWAYS.put("live.on", Boolean.TRUE);
        ALWAYS.put("live.off", Boolean.TRUE);
        ALWAYS.put("room.kick", Boolean.TRUE);
    }

    private LiveMessageParseUtils() {
    }

    /**
     * 登记一个 action：收到时解析成 type（dataOnly 时只解析 data 部分；type 为 JSONObject
     * 时直接传 JSON）并以 key 通知
     */
    public static void register(String action, IssueKey key, Class<?> type, boolean dataOnly) {
        // A plain map put: registering after the static block works the same way, and the last
        // registration for an action wins.
        ENTRIES.put(action, new Entry(key, type, dataOnly));
    }

    // ================================================================ 长连接消息

    /** 解析一条长连接消息并分发 */
    public static void parseMessage(JSONObject json) {
        // Messages are dropped without logging when they are null, when they have no action, or,
        // while the page is hidden, when their action is not in ALWAYS.
        if (json == null) {
            return;
        }
        String action = json.optString("action", "");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // history.get is not in ALWAYS, so a whole history batch is skipped while the page is
        // hidden.
        if (!isLiveVisible && !ALWAYS.containsKey(action)) {
            return;
        }
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            // 部分消息把数据放在 data_d 中，统一成 data 再解析
            data = json.optJSONObject("data_d");
            if (data != null) {
                try {
                    // Works on a copy so the caller's JSONObject keeps its data_d key; if copying
                    // fails, the message is dropped.
                    json = new JSONObject(json.toString());
                    json.put("data", data);
                    json.remove("data_d");
                } catch (Exception e) {
                    return;
                }
            }
        }
        if ("history.get".equals(action)) {
            // 进房拉取的历史消息：data 是最近的消息列表，逐条分发后通知拉取完成
            JSONArray lines = json.optJSONArray("data");
            for (int i = 0; lines != null && i < lines.length(); i++) {
                parseMessage(lines.optJSONObject(i));
            }
            notify(IssueKey.ISSUE_GET_HISTORY_LIST_SUCCESS, null);
            return;
        }
        if ("room.kick".equals(action)) {
            handleKick(data);
            return;
        }
        if ("message.receive".equals(action) || "message.private".equals(action)) {
            // When the data part is missing the model is null, and parseMessage(boolean, model)
            // ignores a null model.
            Message.ReceiveModel model = data == null ? null : JSONUtils.fromJson(data.toString(), Message.ReceiveModel.class);
            // fromIm is false, so this path treats a message as private only when its to part
            // carries the private flag.
            parseMessage(false, model);
            return;
        }
        Entry entry = ENTRIES.get(action);
        if (entry == null) {
            // 连麦、限时 PK 的消息由 RoomPKParseHelper 分发
            if (!RoomPKParseHelper.dispatchSocketMessage(action, json)) {
                LogUtils.debug(TAG, "action not handled: " + action);
            }
            return;
        }
        Object value;
        // For JSONObject entries the payload passes through untouched and may be null; for
        // example, live.off without data notifies with null.
        if (entry.type == JSONObject.class) {
            value = entry.dataOnly ? data : json;
        } else {
            // data 也可以是单个值（如进入的房间号）
            Object raw = data != null ? data : json.opt("data");
            String text = entry.dataOnly ? (raw == null ? null : raw.toString()) : json.toString();
            value = text == null ? null : JSONUtils.fromJson(text, entry.type);
        }
        // A null result for a typed entry is logged and not notified, so observers of typed keys
        // never get null from this path.
        if (value == null && entry.type != JSONObject.class) {
            LogUtils.error(TAG, "bad " + action + " message");
            return;
        }
        notify(entry.key, value);
    }

    /** 被踢的是自己时发出 NOTIFY_KICK_ME_OUT_OF_ROOM */
    private static void handleKick(JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject to = data.optJSONObject("to");
        // The kicked id comes from to._id when a to object exists and from uid otherwise; an id of
        // 0 never matches, so a message without either field is ignored.
        long userId = to != null ? to.optLong("_id") : data.optLong("uid");
        if (userId != 0 && userId == UserUtils.getUserId()) {
            // The payload is the data object as a string, not a parsed model.
            notify(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, data.toString());
        }
    }

    // ================================================================ 聊天消息

    /**
     * 一条聊天消息：发给自己的私聊以 MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE 通知，
     * 其余以 MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE 通知。fromIm 表示来自 IM 通道。
     */
    public static void parseMessage(boolean fromIm, Message.ReceiveModel model) {
        if (model == null) {
            return;
        }
        // Private when the to part has the private flag, or, for IM messages, when it is addressed
        // to the current user; a message without a to part is always public.
        boolean isPrivate = model.getTo() != null
                && (model.getTo().getPrivate() || (fromIm && model.getTo().getId() == UserUtils.getUserId()));
        if (isPrivate) {
            parsePrivateMessage(fromIm, model);
        } else {
            notify(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, model);
        }
    }

    /**
     * Notifies directly without checking the recipient again; fromIm does not change the result.
     */
    public static void parsePrivateMessage(boolean fromIm, Message.ReceiveModel model) {
        if (model == null) {
            return;
        }
        notify(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, model);
    }

    // ================================================================ 房间资料

    /** 房间名已改：是当前房间时更新房间数据并通知 */
    public static void updateRoomName(long roomId, String name) {
        BigrRoomItemResult room = LiveCommonData.getBigrResult();
        // The cached room record is patched only when its room id matches. The notification below
        // uses a separate check against LiveCommonData.getStarId, so either can happen without the
        // other.
        if (room != null && room.getRoom_id() == roomId) {
            room.setName(name);
        }
        if (roomId == LiveCommonData.getStarId()) {
            // The payload has the same type that a pushed bigr.modify message is parsed into.
            notify(IssueKey.ISSUE_SHENHAO_NAME_CHANGE, modifyInfo("name", name));
        }
    }

    /** 房间签名已改：是当前房间时通知 */
    public static void updateRoomSignature(long roomId, String signature) {
        if (roomId == LiveCommonData.getStarId()) {
            notify(IssueKey.ISSUE_SHENHAO_SIGNUATE_CHANGE, modifyInfo("signature", signature));
        }
    }

    /** 与服务端推送的房间资料修改消息相同的数据（type 为 name 或 signature） */
    private static Message.ShenHaoModifyInfo modifyInfo(String type, String desc) {
        // Any JSON or parse failure returns null, and the callers then notify with a null payload.
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            json.put("desc", desc);
            return JSONUtils.fromJson(json.toString(), Message.ShenHaoModifyInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static void notify(final IssueKey key, final Object value) {
        // On the main thread, observers run synchronously before notify returns; from other
        // threads, delivery is deferred and runs in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            DataChangeNotification.getInstance().notifyDataChanged(key, value);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(key, value);
                }
            });
        }
    }
}
