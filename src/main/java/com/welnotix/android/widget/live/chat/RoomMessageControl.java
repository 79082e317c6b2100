/*
 * Filters and reshapes live-room events before they reach the chat list, and turns accepted
 * payloads into styled text. dispatchMessage takes an IssueKey and a payload, picks a display type
 * (normal or private), and may replace the payload with a derived tip object or plain string, or
 * drop it by setting it to null. Payloads that survive go to the MessageCallback given to the
 * constructor. Some are deferred: payloads posted to the handler with what 1 arrive 5000 ms later,
 * and spoof countdowns arrive after a server-time request. buildSpans is the rendering side, and
 * reset re-arms the per-room welcome and robot greetings.
 */
package com.welnotix.android.widget.live.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.welnotix.android.Application;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.CollectMultiRoom;
import com.welnotix.android.cloudapi.data.FollowStarMessage;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message.BroadCastModel;
import com.welnotix.android.cloudapi.data.Message.ChatRoomSeatFace;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.DrawRedPacketSuccessMessage;
import com.welnotix.android.cloudapi.data.Message.EnterRoomModel;
import com.welnotix.android.cloudapi.data.Message.FollowMessageModel;
import com.welnotix.android.cloudapi.data.Message.ForceKissBean;
import com.welnotix.android.cloudapi.data.Message.ForceKissMessage;
import com.welnotix.android.cloudapi.data.Message.GameTipString;
import com.welnotix.android.cloudapi.data.Message.GiftTipString;
import com.welnotix.android.cloudapi.data.Message.GuardBuyModel;
import com.welnotix.android.cloudapi.data.Message.JoinGroupTipString;
import com.welnotix.android.cloudapi.data.Message.KickModel;
import com.welnotix.android.cloudapi.data.Message.LoveGroupTaskMessage;
import com.welnotix.android.cloudapi.data.Message.ManagerAddModel;
import com.welnotix.android.cloudapi.data.Message.ManagerDelModel;
import com.welnotix.android.cloudapi.data.Message.PkProgressNotifyMessage;
import com.welnotix.android.cloudapi.data.Message.ReceiveModel;
import com.welnotix.android.cloudapi.data.Message.RedPacketGiftInfo;
import com.welnotix.android.cloudapi.data.Message.SendGiftForPKMessage;
import com.welnotix.android.cloudapi.data.Message.SendGiftModel;
import com.welnotix.android.cloudapi.data.Message.SendRedPacketFromSomeoneMessage;
import com.welnotix.android.cloudapi.data.Message.ShareAwards;
import com.welnotix.android.cloudapi.data.Message.ShareMessageModel;
import com.welnotix.android.cloudapi.data.Message.ShenhaoRefreshData;
import com.welnotix.android.cloudapi.data.Message.ShutUpModel;
import com.welnotix.android.cloudapi.data.Message.ShutupRoom;
import com.welnotix.android.cloudapi.data.Message.Spoof;
import com.welnotix.android.cloudapi.data.Message.SystemMessageModel;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.cloudapi.data.NoticeRecomm;
import com.welnotix.android.cloudapi.data.StarLiveOnTips;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.GodOfWealth;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.RoomAnnouncementResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.TemplateBgResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.EntryRoomString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.FaceMessageString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.GuardBuyString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.InfoString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.SendGiftString;
import com.welnotix.android.widget.live.chat.mobile_spannable_string.UserMessageString;
import com.welnotix.android.widget.live.marquee.spannable_string.BroadCastString;
import com.zallevan.android.R;

import java.util.List;

/**
 * 聊天控制器
 */
public class RoomMessageControl {

    /**
     * Display types passed as the second argument of MessageCallback.onMessage. Private is chosen
     * for new private messages and follow-star messages; almost everything else is normal.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PRIVATE = 1;
    private final int defaultType = TYPE_PRIVATE;
    private Context context;
    /**
     * Only the star-info-success branch of dispatchMessage clears this, so later star-info
     * refreshes in the same room do not repeat the welcome command or the recommendation message;
     * reset sets it back to true.
     */
    public boolean welcomeMsgPending = true;//欢迎消息队列未完成标识
    private MessageCallback callback;
    /**
     * Set once the robot-chat command has been executed, so the greeting runs at most once between
     * calls to reset. It is volatile, so a write from one thread is seen by others.
     */
    private volatile boolean robotChatSent = false;//是否已发送过智能机器人的欢迎语句
    boolean paused = false;
    /**
     * While this is false, SystemMessageModel payloads arriving under
     * CHAT_WINDOW_INTEGRATED_MESSAGE are dropped instead of shown.
     */
    private boolean systemMessageEnabled = false;
    private static TemplateBgResult cachedTemplateBg;

    /**
     * context supplies resources and is passed to the executed commands; callback receives every
     * payload that survives dispatchMessage, plus the payloads delivered later by the handler and
     * the spoof countdown.
     */
    public RoomMessageControl(Context context, MessageCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The Handler is built without an explicit Looper, so it binds to the looper of the thread
     * that constructs this object, and deferred messages are delivered on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both delayed posts in dispatchMessage use what 1, and they are always delivered as
            // TYPE_NORMAL. Messages with any other code, or with a null obj, are ignored.
            if (msg.what == 1) {
                if (msg.obj != null) {
                    RoomMessageControl.this.callback.onMessage(msg.obj, TYPE_NORMAL);
                }
            }
        }
    };

    /**
     * 处理财神消息
     */
    private void handleGodOfWealth(String message) {
        // Parses the raw JSON. If parsing yields null, nothing is emitted. Otherwise each listed
        // award user becomes its own chat message before the current user is checked.
        GodOfWealth wealth = JSONUtils.fromJson(message, GodOfWealth.class);
        if (wealth != null) {
            wealth.getData().setCoinOrigin();
            for (GodOfWealth.AwardUser awardUser : wealth.getData().getAwardUser()) {
                callback.onMessage(awardUser, TYPE_NORMAL);
            }
            // Compares the current user's id against the other-user ids, with each int widened to
            // long. For example, with ids [7, 42] and a user id of 42, the match at index 1 emits
            // one extra award built from the current user's info. The break stops duplicate ids
            // from producing a second message.
            int[] otherUsers = wealth.getData().getOtherUserArray();
            long userId = UserUtils.getUserInfoResult().getData().getId();
            if (otherUsers != null) {
                for (int i = 0; i < otherUsers.length; i++) {
                    if (userId == otherUsers[i]) {
                        GodOfWealth.AwardUser awardUser = wealth.getData().getOtherAward(UserUtils.getUserInfoResult());
                        callback.onMessage(awardUser, TYPE_NORMAL);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Asks the server for its time so the remaining cover time does not depend on the device
     * clock. On failure no countdown message is shown at all.
     */
    private void showSpoofCountdown(final SpoofInfoResult spoofInfo) {
        PublicAPI.getTimeStamp().execute(new RequestCallback<TimeStampResult>() {
            @Override
            public void onRequestFailure(TimeStampResult timeStampResult) {
            }

            @Override
            public void onRequestSuccess(TimeStampResult timeStampResult) {
                // The server returns seconds as a hex string; this converts them to milliseconds
                // and adds one second. For example, "3c" becomes 60, then 60000, then 61000 ms.
                long currentTime = Long.parseLong(timeStampResult.getHexTimeStamp(), 16) * 1000 + 1000;
                // The spoof end time is taken in the same millisecond scale, since the current
                // time is subtracted from it. The difference is formatted as minutes and seconds.
                String countdown = TimeUtils.formatMinuteSecond(spoofInfo.getData().getTime() - currentTime);
                // Turns the colon in the formatted "mm:ss" text into the minute character, and the
                // seconds suffix is appended below, so "04:30" becomes 04 minutes 30 seconds.
                countdown = countdown.replace(":", "分");
                String coverMessage = spoofInfo.getData().getName() + " 吞噬了" + LiveCommonData.getStarNickName() + "，主播的直播界面将被遮盖"
                        + countdown + "秒";
                callback.onMessage(coverMessage, TYPE_NORMAL);
            }
        });
    }

    /**
     * After reset, the next REQUEST_LIVE_STAR_INFO_SUCCESS again runs the welcome command, may
     * emit the recommendation, and may re-run the robot greeting.
     */
    public void reset() {
        welcomeMsgPending = true;
        cachedTemplateBg = null;
        robotChatSent = false;
    }


    /**
     * ROOM的聊天消息拦截处理器
     * 其中有些消息需要过滤掉
     */
    public void dispatchMessage(final IssueKey key, Object message) {
        // A null payload is ignored before any branch runs. The branches cast the payload without
        // checking, so its class must match what its key carries, or a ClassCastException is
        // thrown.
        if (message == null) return;
        // The default type applies to keys whose branch does not set one. The final else nulls the
        // payload for unknown keys, so only the listed keys ever reach the callback.
        int type = TYPE_NORMAL;
        if (IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY.equals(key)) {
            type = TYPE_NORMAL;
            DrawRedPacketGiftInfo drawRedPacketGiftInfo = (DrawRedPacketGiftInfo) message;
            // With no data the drawer's name falls back to an empty string. When the drawer is the
            // current user, the name is replaced by the second-person word, so the notice
            // addresses the viewer.
            String name = drawRedPacketGiftInfo.getData() != null ? drawRedPacketGiftInfo.getData().getNickName() : "";
            if (drawRedPacketGiftInfo.getData() != null && drawRedPacketGiftInfo.getData().getUserId() == UserUtils.getUserId()) {
                name = "您";
            }
            message = new DrawRedPacketSuccessMessage(name);
        } else if (IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY.equals(key)) {
            type = TYPE_NORMAL;
            RedPacketGiftInfo redPacketGiftInfo = (RedPacketGiftInfo) message;
            From from = redPacketGiftInfo.getData().getFrom();
            long money = redPacketGiftInfo.getData().getPrice();
            long count = redPacketGiftInfo.getData().getCount();
            String moneyType = "红包";
            // Looks up the gift's display name in the cached red-packet list. The loop does not
            // break, so the last entry with a matching id wins. If the list is missing or has no
            // match, the default red-packet label is used.
            List<RedPacketListResult.Gift> giftList = GiftUtils.getRedPacketListResult() != null ? GiftUtils.getRedPacketListResult().getListData() : null;
            if (giftList != null) {
                for (GiftListResult.Gift gift : giftList) {
                    if (gift.getId() == redPacketGiftInfo.getData().getGiftId()) {
                        moneyType = gift.getName();
                    }
                }
            }
            message = new SendRedPacketFromSomeoneMessage(from, count, money, moneyType);
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE.equals(key)) {
            ReceiveModel userMessage = (ReceiveModel) message;
            To to = userMessage.getTo();
            //接收自己的私信并且该私信是密聊
            if (to.getPrivateSave() && to.getId() == UserUtils.getUserId() && userMessage.getFrom().getId() == LiveCommonData.getStarId()) {
                try {
                    // The private flag is set before serializing, so the stored JSON carries it.
                    // The same object is then passed on to the callback with the flag set.
                    to.setPrivate(true);
                    String user_msg = JSONUtils.toJson(userMessage);
                    AppDataManager.getInstance(Application.baseContext).insertRoomPrivateMessage(LiveCommonData.getStarId(), UserUtils.getUserId(), user_msg);
                } catch (Exception e) {
                    // Serialization or storage failures are logged and swallowed, so the message
                    // is still shown even when it could not be saved.
                    LogUtils.error("Message", "insertRoomPrivateMessage error");
                    e.printStackTrace();
                }
            }
            // The private type applies to every new private message, whether or not it was stored.
            type = TYPE_PRIVATE;
        } else if (IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
            if (message instanceof SystemMessageModel) {
                if (!systemMessageEnabled) {
                    message = null;
                }
            } else if (message instanceof CardWinResult.Data) {
                // Card wins with a nonzero coin award become a GameTipString carrying a From built
                // from the winner, so the renderer can show the sender. For example, a ratio of 3
                // with 300 coins appends the multiplier 3 and the total 300 to the resource text.
                CardWinResult.Data cardWinModel = (CardWinResult.Data) message;
                String name = cardWinModel.getUser().getNickName();
                String cardWinString = context.getResources().getString(R.string.card_win_txt);
                String result = null;
                if (cardWinModel.getAwardCoins() != 0) {
                    String awardCoins = cardWinModel.getRatio() + "倍返奖 共" + cardWinModel.getAwardCoins() + "柠檬";
                    GameTipString cardWinStringTip = new GameTipString("  " + cardWinString + awardCoins);
                    From from = new From();
                    from.setNickName(name);
                    from.setId(cardWinModel.getUser().getId());
                    from.setVipType(cardWinModel.getUser().getVipType());
                    from.setFinance(cardWinModel.getUser().getFinance());
                    cardWinStringTip.setFrom(from);
                    message = cardWinStringTip;
                } else {
                    // Without a coin award, only the current user's own rose win is shown, as a
                    // plain string. For everyone else result stays null, and the message is
                    // dropped.
                    if (UserUtils.getUserId() == cardWinModel.getUser().getId() && cardWinModel.getRoseCount() > 0) {
                        String roseCount = cardWinModel.getRoseCount() + "个玫瑰";
                        result = "恭喜  " + name + "  " + cardWinString + roseCount;
                    }
                    message = result;
                }
            } else if (message instanceof LoveGroupTaskMessage) {
                // Love-group task messages are not shown now. They are posted to the handler and
                // reach the callback as TYPE_NORMAL 5000 ms later.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = message;
                handler.sendMessageDelayed(msg, 5000);
                message = null;
            } else if (message instanceof SendGiftModel) {
                SendGiftModel sendGiftModel = (SendGiftModel) message;
                // Setting the gift id to -1 makes buildSpans fail its id > 0 test, so this model
                // is rendered by InfoString rather than SendGiftString.
                sendGiftModel.getData().getGift().setId(-1L);
            }
        } else if (key.equals(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY)) {
            type = TYPE_NORMAL;

            SendGiftModel giftModel = (SendGiftModel) message;
            //既没有中奖倍数也没有奖励礼物的礼物消息不显示
            if (giftModel.getData().getWinCoin() != null && giftModel.getData().getWinCoin().length > 0) {
                int[] windCoin = giftModel.getData().getWinCoin();
                int multiple = 0;
                if (windCoin != null) {
                    // Sums all multipliers into one entry, for example [2, 3, 5] becomes [10]. If
                    // the sum is not positive, the array is left unchanged and the message is
                    // still shown.
                    for (int singleFacto : windCoin) {
                        multiple += singleFacto;
                    }
                }
                //倍数合并
                if (multiple > 0) {
                    giftModel.getData().setWinCoin(new int[]{multiple});
                }
            } else if (giftModel.getData().getAwardGift() == null || giftModel.getData().getAwardGift().size() <= 0) {
                message = null;
            }
        } else if (IssueKey.IM_SHARE_AWARDS_MSG.equals(key)) {
            type = TYPE_NORMAL;
            ShareAwards shareAwards = (ShareAwards) message;
            String name = shareAwards.getData().getName();
            int exp = shareAwards.getData().getExp();
            // Share awards are announced only when both a positive experience value and a
            // non-empty name are present; otherwise nothing is shown.
            if (exp > 0 && !TextUtils.isEmpty(name)) {
                String result = "恭喜  " + name + "  分享直播间获得" + exp + "富豪值";
                message = result;
            } else {
                message = null;
            }
        } else if (IssueKey.SLOT_WIN_ROOM.equals(key)) {
            type = TYPE_NORMAL;
            SlotWinResult.Data slotWinModel = (SlotWinResult.Data) message;
            // A slot win without a user returns early, so nothing reaches the callback for it.
            if (slotWinModel.getUser() == null) return;

            String name = slotWinModel.getUser().getNickName();
            // The hammer name derived from the cost fills the slot-win resource text, and the
            // reward description is looked up by reward key. A missing name or description drops
            // the message.
            String singRoomSlotWinString = context.getResources().getString(R.string.slot_win, Enums.HammerType.getHammerName(slotWinModel.getCost()));
            String result = Enums.HammerType.getEggRewardDescriptions().get(slotWinModel.getRewardKey());
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(result)) {
                message = null;
            } else {
                GameTipString cardWinStringTip = new GameTipString("  " + singRoomSlotWinString + result);
                From from = new From();
                from.setNickName(name);
                from.setId(slotWinModel.getUser().getId());
                from.setVipType(slotWinModel.getUser().getVipType());
                from.setFinance(slotWinModel.getUser().getFinance());
                cardWinStringTip.setFrom(from);
                message = cardWinStringTip;
            }
        } else if (IssueKey.SHOOT_WIN_ROOM.equals(key)) {
            type = TYPE_NORMAL;
            ShootGameWinResult.Data shootGameWinModel = (ShootGameWinResult.Data) message;
            String name = shootGameWinModel.getUser().getNickName();
            // When the cost maps to no team name, the prefix sentence stays empty and only the
            // reward description follows the two leading spaces.
            String gameName = Enums.ShootGame.getTeamName(shootGameWinModel.getCost());
            String shootGameWinString = "";
            if (!TextUtils.isEmpty(gameName)) {
                shootGameWinString = context.getResources().getString(R.string.shoot_game_win, gameName);
            }
            String result = Enums.ShootGame.getShootRewardDesc(shootGameWinModel.getGiftName());
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(result)) {
                message = null;
            } else {
                GameTipString cardWinStringTip = new GameTipString("  " + shootGameWinString + result);
                From from = new From();
                from.setNickName(name);
                from.setId(shootGameWinModel.getUser().getId());
                from.setVipType(shootGameWinModel.getUser().getVipType());
                from.setFinance(shootGameWinModel.getUser().getFinance());
                cardWinStringTip.setFrom(from);
                message = cardWinStringTip;
            }
        } else if (IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY.equals(key)) {
            type = TYPE_NORMAL;
            PkProgressNotifyMessage pkProgressNotifyMessage = (PkProgressNotifyMessage) message;
            String nickName = pkProgressNotifyMessage.getData().getNickName();
            long juice = pkProgressNotifyMessage.getData().getIncJuice();
            // Only increments on the room owner's side with positive juice become a gift-for-PK
            // notice; progress for the other side, or with zero juice, is dropped.
            if (pkProgressNotifyMessage.getData().getIncStarId() == LiveCommonData.getOwnerId() && juice > 0) {
                message = new SendGiftForPKMessage(nickName, juice);
            } else {
                message = null;
            }
        } else if (IssueKey.ISSUE_SPOOF_VIEW.equals(key)) {
            type = TYPE_NORMAL;
            if (message instanceof Spoof) {
                // A Spoof event announces the full five-minute cover at once. A SpoofInfoResult
                // instead computes the remaining time asynchronously, and any other payload is
                // dropped.
                message = ((Spoof) message).getData().getName() + " 吞噬了" + LiveCommonData.getStarNickName() + "，主播的直播界面将被遮盖05分00秒";
            } else {
                if (message instanceof SpoofInfoResult) {
                    showSpoofCountdown((SpoofInfoResult) message);
                }
                message = null;
            }
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            type = TYPE_NORMAL;
            // The star-info payload itself is never shown. Only a recommendation message built
            // below can replace it.
            message = null;
            if (welcomeMsgPending) {
                CommandCenter.getInstance().execute(new Command(CommandID.SHOW_STAR_WELCOME_MSG, context));
                RoomStarResult.Data data = LiveCommonData.getRoomStarResult().getData();
                // A recommendation is emitted only when its room id and TTL are both positive. The
                // action string set here lets buildSpans send it to SendGiftString whatever its
                // gift id.
                if (data.getRecommend().getId() > 0 && data.getRecommend().getTTL() > 0) {
                    SendGiftModel msg = new SendGiftModel();
                    msg.setAction("room_recommend.notify");
                    From from = new From();
                    from.setNickName(data.getRecommend().getNickName());
                    from.setPic(data.getRecommend().getPic());
                    from.setFinance(data.getRecommend().getFinance());
                    from.setCuteNum(data.getRecommend().getCuteNum());
                    from.setIsGuard(data.getRecommend().isGuard());
                    from.setHidden(data.getRecommend().isHidden());
                    from.setMVip(data.getRecommend().getMVip());
                    from.setMedalList(data.getRecommend().getMedalList());
                    from.setMvipIconId(data.getRecommend().getMvipIconId());
                    from.setType(0);
                    msg.getData().setFrom(from);
                    msg.getData().setRoomId(data.getRecommend().getId());
                    message = msg;
                }
                welcomeMsgPending = false;
            }
            // The robot greeting runs once per instance until reset, and only when
            // UserUtils.isWithinTwoDays is true.
            if (!robotChatSent && UserUtils.isWithinTwoDays()) {
                CommandCenter.getInstance().execute(new Command(CommandID.SHOW_ROBOT_CHAT_MSG, context));
                robotChatSent = true;
            }
            // This notification fires on every star-info success, whether or not the welcome or
            // robot commands ran.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SEND_FIRST_ROBOTMSG);
        } else if (IssueKey.MESSAGE_TEMPLATE.equals(key)) {
            MessageTemplate messageTemplate = (MessageTemplate) message;
            type = TYPE_NORMAL;
            // Templates are kept when their type is 0 or their model is positive; source 11
            // templates are delayed 5000 ms through the handler instead of being shown now.
            if (messageTemplate.getType() == 0 || messageTemplate.getModel() > 0) {
                //来源为11的模板消息延迟5秒显示
                if (messageTemplate.getSource() != 11) {
                    message = messageTemplate;
                } else {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = messageTemplate;
                    handler.sendMessageDelayed(msg, 5000);
                    message = null;
                }
            } else {
                message = null;
            }
            // This runs after the check above and clears only the immediate payload when the gift
            // marquee is off. A template already posted to the handler is still delivered after
            // the delay.
            if (messageTemplate.getType() == 1 && !LiveCommonData.isGiftMarquee()) {
                message = null;
            }
        } else if (IssueKey.RECOVER_SHUT_UP.equals(key)) {
            type = TYPE_NORMAL;
            // The payload is replaced by a fixed prompt string, taken from another module's R
            // class.
            message = context.getResources().getString(com.xiaoneng.xnchatui.R.string.recover_prompt);
        } else if (IssueKey.ISSUE_MOBILE_SHOW_JOIN_GROUP_TIP.equals(key)) {
            type = TYPE_NORMAL;
            message = new JoinGroupTipString(context.getResources().getString(R.string.love_group_chat_tip));
        } else if (IssueKey.FORCE_KISS_ING_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
            if (message instanceof ForceKissBean) {
                ForceKissMessage.DataDBean dataDBean = new ForceKissMessage.DataDBean();
                dataDBean.setForce_kiss((ForceKissBean) message);
                // Converts the expiry from seconds to milliseconds for formatting, for example 90
                // seconds becomes 90000 ms.
                String expiresTime = AppUtils.formatDuration(dataDBean.getForce_kiss().getExpires_sec() * 1000);
                String nickName = dataDBean.getForce_kiss().getNickname();
                message = nickName + " 强吻了主播 " + expiresTime + "，主播心动的无法说话";
            } else {
                message = null;
            }
        } else if (IssueKey.ISSUE_GIFT_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.ISSUE_FOLLOW_STAR_MESSAGE.equals(key)) {
            type = TYPE_PRIVATE;
        } else if (IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE.equals(key)) {
            // The payload is raw JSON. handleGodOfWealth sends its own TYPE_NORMAL messages, and
            // the payload is then nulled, so this private type never reaches the callback.
            type = TYPE_PRIVATE;
            String messageArray = (String) message;
            handleGodOfWealth(messageArray);
            message = null;
        } else if (IssueKey.MESSAGE_PARSE_ADD_ADMIN.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.MESSAGE_PARSE_DEL_ADMIN.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.WEB_SOCKET_RECONNECT.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.SHUTUP_ROOM_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.PUBLIC_SHENHAO_FEED_MESSAGE.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY.equals(key)) {
            type = TYPE_NORMAL;
        } else if (IssueKey.ISSUE_STAR_LIVE_ON_TIPS.equals(key)) {
            if (message != null && message instanceof StarLiveOnTips) {
                StarLiveOnTips starLiveOnTips = (StarLiveOnTips) message;
                StarLiveOnTips.StarInfo starInfo = starLiveOnTips.getStarInfo();
                // A live-on tip is dropped by returning when it has no star info or the star is
                // already followed. Otherwise it keeps the default normal type.
                if (starInfo == null || FollowedStarUtils.isFollowedStar(starInfo.getUid()))
                    return;
            } else {
                message = null;
            }
        } else if (IssueKey.ISSUE_NOTICE_RECOMM.equals(key)) {
            type = TYPE_NORMAL;
        } else {
            // Keys not matched above are dropped.
            message = null;
        }
        // This is the single immediate delivery point; deferred payloads go out through the
        // handler or the request callback instead.
        if (message != null) {
            callback.onMessage(message, type);
        }
    }

    /**
     * Chooses a span builder by the payload's runtime class. It returns null for null input or any
     * unmatched class, so callers must handle a null array.
     */
    public SpannableStringBuilder[] buildSpans(Object o) {
        SpannableStringBuilder[] spans = null;
        if (o instanceof EnterRoomModel) {
            spans = new EntryRoomString((EnterRoomModel) o).getSpans();
        } else if (o instanceof ReceiveModel) {
            spans = new UserMessageString((ReceiveModel) o, null).getSpans();
        } else if (o instanceof GiftTipString) {
            final GiftTipString giftTipString = (GiftTipString) o;
            if (giftTipString.getFrom() != null) {
                spans = new InfoString(giftTipString).getSpans();
            } else {
                spans = new InfoString(giftTipString.getGiftTipString()).getSpans();
            }
        } else if (o instanceof GameTipString) {
            final GameTipString giftTipString = (GameTipString) o;
            spans = new InfoString(giftTipString).getSpans();
        } else if (o instanceof SendGiftModel) {
            SendGiftModel sendGiftModel = (SendGiftModel) o;
            // Recommendation messages built in dispatchMessage go to SendGiftString by action
            // name. Other gift models use SendGiftString only with a positive gift id, and the -1
            // set for integrated-window gifts leads to InfoString.
            if (sendGiftModel.getAction().equals("room_recommend.notify")) {
                spans = new SendGiftString(sendGiftModel).getSpans();
            } else {
                if (sendGiftModel.getData().getGift().getId() > 0) {
                    spans = new SendGiftString(sendGiftModel).getSpans();
                } else {
                    spans = new InfoString(sendGiftModel).getSpans();
                }
            }
        } else if (o instanceof FollowMessageModel) {
            spans = new InfoString((FollowMessageModel) o).getSpans();
        } else if (o instanceof StarLiveOnTips) {
            spans = new InfoString((StarLiveOnTips) o).getSpans();
        } else if (o instanceof ShareMessageModel) {
            spans = new InfoString((ShareMessageModel) o).getSpans();
        } else if (o instanceof ShutUpModel) {
            spans = new InfoString((ShutUpModel) o).getSpans();
        } else if (o instanceof KickModel) {
            spans = new InfoString((KickModel) o).getSpans();
        } else if (o instanceof DrawRedPacketSuccessMessage) {
            spans = new InfoString((DrawRedPacketSuccessMessage) o).getSpans();
        } else if (o instanceof SendRedPacketFromSomeoneMessage) {
            spans = new InfoString((SendRedPacketFromSomeoneMessage) o).getSpans();
        } else if (o instanceof ManagerAddModel) {
            ManagerAddModel add = (ManagerAddModel) o;
            ManagerAddModel.Data.User user = add.getData().getUser();
            spans = new InfoString(user.getNickName(), "  " + context.getString(R.string.add_box_admin)).getSpans();
        } else if (o instanceof ManagerDelModel) {
            ManagerDelModel del = (ManagerDelModel) o;
            ManagerDelModel.Data data = del.getData();
            spans = new InfoString(data.getNickName(), "  " + context.getString(R.string.del_box_admin_verb)).getSpans();
        } else if (o instanceof ShutupRoom) {
            spans = new InfoString(o).getSpans();
        } else if (o instanceof String) {
            spans = new InfoString((String) o).getSpans();
        } else if (o instanceof SystemMessageModel) {
            // System messages get a resource prefix and a fixed green color instead of
            // InfoString's default styling.
            String content = context.getString(R.string.sys_message) + "  " + ((SystemMessageModel) o).getData().getMessage();
            int color = context.getResources().getColor(R.color.color_mobile_system_green);
            spans = new InfoString(content, color).getSpans();
        } else if (o instanceof GuardBuyModel) {
            spans = new GuardBuyString((GuardBuyModel) o).getSpans();
        } else if (o instanceof SendGiftForPKMessage) {
            spans = new InfoString((SendGiftForPKMessage) o).getSpans();
        } else if (o instanceof PublicInformResult.Data) {
            spans = new InfoString((PublicInformResult.Data) o).getSpans();
        } else if (o instanceof RoomAnnouncementResult.AnnouncementContent) {
            spans = new InfoString((RoomAnnouncementResult.AnnouncementContent) o).getSpans();
        } else if (o instanceof LoveGroupTaskMessage) {
            spans = new InfoString((LoveGroupTaskMessage) o).getSpans();
        } else if (o instanceof JoinGroupTipString) {
            spans = new InfoString((JoinGroupTipString) o).getSpans();
        } else if (o instanceof MessageTemplate) {
            spans = MessageUtils.toArray(MessageUtils.buildMessage(context, null, (MessageTemplate) o));
        } else if (o instanceof FollowStarMessage) {
            spans = new InfoString((FollowStarMessage) o).getSpans();
        } else if (o instanceof GodOfWealth.AwardUser) {
            spans = new InfoString((GodOfWealth.AwardUser) o).getSpans();
        } else if (o instanceof ChatRoomSeatFace) {
            spans = new FaceMessageString((ChatRoomSeatFace) o, null).getSpans();
        } else if (o instanceof ShenhaoRefreshData) {
            spans = new InfoString((ShenhaoRefreshData) o).getSpans();
        } else if (o instanceof BroadCastModel) {
            // Only element 0 is filled, so callers reading this array must tolerate null entries.
            spans = new SpannableStringBuilder[10];
            spans[0] = new BroadCastString(BaseApplication.appContext, o);
        } else if (o instanceof NoticeRecomm) {
            spans = new InfoString((NoticeRecomm) o).getSpans();
        } else if (o instanceof CollectMultiRoom) {
            spans = new InfoString((CollectMultiRoom) o).getSpans();
        }
        return spans;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Receives each accepted payload with TYPE_NORMAL or TYPE_PRIVATE. It is called immediately
     * from dispatchMessage, later on the handler's thread, and from the timestamp request's
     * success callback.
     */
    public interface MessageCallback {
        void onMessage(Object message, int type);
    }
}
