// Part of the backend stand-in (DevServer, Area): live rooms, audience side: room info, gifts, ranks, audience lists.
// It holds the gift catalogue and, per room, the coins each user spent there on gifts.
//
//   GET    cats/gifts (cryolite v2/v3)             RoomGiftListResult    (ApiV3Service.requestCatGifts: "cats", "gifts")
//   GET    cats/gift-token (cryolite v2)           GiftTokenResult       (ApiV2Service.requestCatGiftToken)
//   GET    room/send_gift/{token}/{room}/{gift}?count=&user_id=   BaseResult (GiftAPI.sendGift): the price times the
//          count comes off the sender's coins (30412 没有足够的柠檬 when short), the gift goes into both users' wallet
//          records (WalletArea.recordGift: the sender's cost log, the receiver's gift log, income and beans) and
//          "gift.notify" goes to the room; a send of MARQUEE_PRICE or more without marquee=no (the panel's 不上跑道)
//          also "gift.marquee" (the same data) to every room, for its runway; in a star's timed two-star PK it scores
//          for him (AnchorArea's)
//          (a room id that is a user without a live room: the PP call's gift to that user, PPGiftPacketDialogViewModel; it
//          goes to the rooms that user's sockets are in, the call's room among them, where PPLiveFragment's room socket is)
//   GET    gift/list (PP host)                     PPGiftListResult      (PPAPIService.getGiftList: the same catalogue,
//                                                                        "data" {"categories", "gifts"})
//   GET    public/room_viewer/{room}?page&size     AudienceListResult    (LiveAPI.getRoomViewers): the users on the room's
//                                                                        socket, most spent in the room first
//   GET    public/room_admin/{room}                AudienceListResult    (LiveAPI.getRoomAdmins): the room's managers
//   GET    zone/user_archive/{user}                UserArchiveResult     (UserSystemAPI.getUserArchive: the room's user card;
//                                                                        "cars" the user's mounts, WalletArea.cars)
//   GET    room-rankings/{room}/{type}?uid (cryolite v2)  RoomRankResult (LiveAPI.getRoomRankings: the rank dialog's
//                                                  support pages): the room's gift senders, most coins first, "me" the uid's
//   GET    stage-room/{room}/pay-rank?size&page (cryolite v1/v5)  StageInfoUserWrap (ApiV1SerVice/ApiV5Service.getStagePayRank:
//                                                  LiveRankDialogNew's 贡献榜): the same senders, "v" the coins
//   GET    stage-room/{room}/pay-rank-top?size&page (cryolite v5)  StageInfoUserWrap (ApiV5Service.getStagePayRankTop: the
//                                                  multiplayer room title's TopRankUserView): the same senders
//   GET    stage-room/{room}/follow-rank?size&page (cryolite v1)  StageInfoUserWrap (ApiV1SerVice.getStageFollowRank:
//                                                  LiveRankDialogNew's 关注榜, FollowRankFragment): the stage's star, "v"
//                                                  its followers
//   GET    stage-room/{room} (cryolite v5)         StageRoomInfoResult   (ApiV5Service.getRoomInfo: the multiplayer room's
//                                                  stage): the room's star as host and only member, live as the room
//                                                  (with the stage's seats; a multi PK's host room: its members,
//                                                  AnchorArea's, progress 1, the host presiding: status 1)
//   GET    stage-room/{room}/star (cryolite v1)    StageInfoStarWrap     (ApiV1SerVice.getStageStarInfo: the stage's stars,
//                                                  StageRoomTitleView, PayRankFragment): the room's star, "v" the coins
//                                                  the room got; while its show plays also the users on the
//                                                  stage, "v" the coins sent to each
//   GET    rank/hour?star_id&type (cryolite v5)    HourRankResult        (ApiV5Service.hourRank: LiveTopRankDialogFragment's
//                                                  小时榜): the stars by the coins sent in their rooms, the rank stage to the
//                                                  full hour, "me" the asked star
//   GET    rankings/top-stars|hour-stars?uid (cryolite v2)  HeadlineStarsResult (PublicAPI.getHeadlineStars: its 全站榜):
//                                                  the same stars, "my" the uid's room
//   GET    week-star/rank-page?week (cryolite v1)  WeekGiftRankResult    (RankAPI.getWeekStarRankPageRequest: the rank
//                                                  pages' 周星榜, week 0 this week, -1 the last): for each gift sent in
//                                                  the week, the star who got most of it and its senders, most first
//   GET    freegift/query?access_token&room_id (cryolite v5)  FreeGiftQueryResult (LiveAPI.queryFreeGift: FreeGiftDialog's
//          four boxes): "status" 1 received, 2 to receive, 3 counting down; the first box is to receive at once, each
//          later one its countdown (300, 300, 600, 600 s) after the box before it was received
//   GET    freegift/receive/{box}?access_token&room_id (cryolite v5)  ReceiveFreeGiftResult (LiveAPI.receiveFreeGift):
//          a box to receive becomes received, its gift and count in the answer, and they go into the user's bag
//          (WalletArea.addToBag); any other box 2803 (the app asks again)
//
// The bag and the new user's watch gift (WalletArea holds the bag):
//   GET    room/bag_gift/{token}/{gift}/{room}?user_id&count  BaseResult (GiftAPI.sendBagGift: the gift panel's 背包):
//          as room/send_gift, the count taken from the sender's bag instead of his coins (30406 when it holds fewer)
//   GET    newuser/enter_info_without_login?uid (cryolite v2)  NewUserEnterInfo (fetchNewUserEnterInfo; read by
//          HTTP 200 only): for a user in his new-user period (the app's UserUtils.isInNewUserPeriod: from his creation
//          to midnight after it plus 48 h), the day's watch awards not yet given ("items": type "watch", "total" the
//          gifts, "watch_time" the seconds still to watch), "index" the awards given that day, "has_award" the watch
//          gift (921, SendGiftGuideManager.guideInterval) in his bag; nothing for other users (index -1: not new),
//          the seeded users among them (accounts from before the stand-in started)
//   GET    newuser/trace_watch/{room}?access_token (lava v2)  BaseResult (NewUserGiftProgressView's heartbeat, every
//          3 s in a live room): a new user's watch seconds of the day go up by 3; each award reached puts its gifts
//          into his bag
//   GET    newuser/gift_expire_countdown?access_token (cryolite v2)  LoveGiftCountDownResult (the gift panel's watch
//          gift, RoomMultipleGiftItemView's N小时M分失效): "countdown" the seconds until the watch gifts in his
//          bag lapse with his new-user period (0 when he holds none or is past it)
//
// Room management (the user card's 更多: ShutUpDialog, KickDialog, AdminDialog; the room's checks on entry, LiveModule).
// The room's star or one of its managers acts on a user who is not the star; else 30301 没有权限:
//   POST   privileges/shutup {to_id, room_id, minutes} (cryolite v2)  BaseResult (ApiV2Service.shutup): the user can't
//          chat in the room for the minutes (the room drops the user's chat lines)
//   GET    manage/recover/{token}/{room}/{user}    BaseResult            (UserManageAPI.recoverUser): the mute ends
//   POST   privileges/kick {to_id, room_id, minutes} (cryolite v2)   BaseResult (ApiV2Service.kickout): the user is out of
//          the room for the minutes; "room.kick" {to, from, minute} goes to the room (the kicked user's room closes)
//   GET    user/shutup_ttl/{room}/{user}, user/kick_ttl/{room}/{user}  LiveModule.TtlResult ("data": the seconds left)
//   GET    room/add_admin/{token}/{room}/{user}, room/del_admin/{token}/{room}/{user}  BaseResult (PublicAPI.addRoomAdmin/
//          delRoomAdmin, the star only): the user becomes (stops being) a manager; "manager.add" {user} / "manager.del"
//          {nick_name} go to the room
// Room privileges of the wealth level (the room's 更多, UserTaskDetailMenuDialog). Each is the user's a number
// of times a day from its level (level() of his coin_spend_total); below it he has none:
//   GET    room/cszs_spoof_count?access_token     SpoofCountResult      ("count": the day's 吞噬 left, SPOOF_TIMES from
//                                                                        level SPOOF_LEVEL)
//   GET    room/cszs_spoof?room_id&access_token   BaseResult            (PrivilegeUtils.swallow): 7 below the level, 8 with
//          none left; else one is taken and the room's black hole runs SPOOF_SECONDS: "cszs.spoof" {name} to the room,
//          "cszs.stop_spoof" {room_id} to it when it ends
//   GET    public/cszs_spoof?room_id              SpoofInfoResult       (RoomBlackHoleView, a viewer coming in): "data"
//                                                                        {nickname, expire_time (ms)} while it runs
//   GET    privileges/force_kiss_times/{token}    ForceKissCountResult  ("count": the day's 强吻 left, KISS_TIMES from
//                                                                        level KISS_LEVEL)
//   POST   privileges/force_kiss/{token}/{star}   ForceKissCountResult  (PrivilegeUtils.forceKiss): 7 below the level, 8
//          with none left; else one is taken ("count" those left) and "privilege.force_kiss" {nickname,
//          coin_spend_total, expires_sec KISS_SECONDS, status 1} goes to the room's other viewers (his app shows it)
//   GET    manage/recommend_count/{token}         RecommendCountResult  ("data" {count: the day's 特权推荐 left,
//                                                                        RECOMMEND_TIMES from level RECOMMEND_LEVEL, sec:
//                                                                        RECOMMEND_SECONDS a recommendation runs})
//   GET    recomms/status?access_token (cryolite v2)  RecommendStatusResult ("unused_count" the day's 关注/最新
//          recommendations left, RECOMMS_TIMES from the same level, "high_unused_count" 0; "hot"/"neo" {queue_size the
//          rooms recommended there still running, wait_minutes 0})
//   GET    manage/recommend/{token}/{star}?is_hidden  BaseResult     (RoomControllerView's 推荐确认, MobileRecommendDialog):
//          1801 推荐次数不足 with none left; else one is taken and "room_recommend.notify" {from (with finance), to,
//          room_id, is_hidden} goes to the room (its 对…进行了特权推荐 line)
//   POST   recomms?access_token {room_id, kind 1 关注 / 2 最新, invisible, high} (cryolite v2)  BaseResult
//          (MobileRecommendDialog): the same from the unused (high: high) count, the room in that kind's queue for
//          RECOMMEND_SECONDS; 1803 when it is there already
// The star card's top three and the 神豪 room's seats:
//   GET    rank/room_user_live/{room}?size         RankSpendResult       (LiveAPI.getRoomUserRank, ExpenseType.LIVE: the
//          star card's 本场 three): the users who sent gifts in the room since its live opened, most coins first
//   GET    bigr-room/{room} (cryolite v1)          BigrRoomItemResult    (ShenHaoRoomLiveManager.requestRoomInfo): the 神豪
//          room's four seats: pos0 its owner (status 7 on the mic while the room is live, 0 idle), pos1-3 the users the
//          owner put there (1 invited, 7 on the mic) or empty (status -1)
//   GET    bigr-room/{room}/users?page&size (cryolite v1)  BigrOnlineUserResult (the title's heads, the owner's search
//          dialog): the users on the room's socket ("viewers") and those on its seats ("on_pos")
//   POST   bigr-room/invite?access_token {room_id, user_id, type, pos}  BaseResult (ShenHaoSearchDialogFragment): the
//          owner invites a user to an empty seat (1 video, 0 voice); 参数无效 for a seat taken or a caller not the owner.
//          The seat waits for him (status 1) and "bigr.invite" goes to him only
//   POST   bigr-room/invite-agree?access_token {room_id, pos}  BaseResult (InviteNotifyManager): the invited user takes
//          the seat (status 7)
// The 神豪 room's seats as the room socket tells them; each caller the owner, or the seat's user where said:
//   invite-agree also sends "bigr.star_onlive_target" {room_id, bigr_nickname, pos, user} to the room (its seats
//          refresh) and, when he is a star on air, "bigr.star_onlive_source" (the same) to his own room's audience
//   POST   bigr-room/invite-refuse?access_token {room_id, pos}  BaseResult (InviteNotifyManager, ShenHaoRoomLiveManager,
//          the invited user): the seat is empty again; "bigr.refuse_invite" {room_id, pos, user} to the owner only
//   POST   bigr-room/invite-cancel?access_token {room_id, user_id, pos}  BaseResult (ShenHaoRoomLiveManager): the waiting
//          seat is empty again; "bigr.cancel_invite" {room_id, bigr_nickname, invite_user_id, pos} to the invitee only
//   POST   bigr-room/user-break?access_token {room_id, user_id, pos}  BaseResult (the owner cuts a seat, or its user
//          leaves it): the seat is empty; "bigr.stream_break" {pos, user, type "bigr" the owner cut it, "user"} to the room
//   POST   bigr-room/micops?access_token {room_id, user_id, type}  BaseResult (open_/close_ voice/video of a seat or the
//          owner's, by the owner or the seat's user): the seat's voice/video; "bigr.mic_options" {user_id, type} to the room
//   POST   bigr-room/live-off?access_token {room_id}  BaseResult: the room goes off air; "bigr.live_off" to the room
//          (its going on air, AnchorArea's live/on, sends "bigr.live_on")
//   POST   bigr-room/modify?access_token {room_id, type name|signature, desc}  BaseResult (ShenHaoRoomNameDialog): the
//          room's name or signature; "bigr.modify" {type, desc} to the room
// The 神豪 room's gift panel:
//   GET    bigr-room/{room}/gift-users (cryolite v1)  BigrGiftUserResult (ApiV1SerVice.getBigrGiftUserList: whom the
//          panel sends to): those on its seats now, as bigr-room/{room}/users' on_pos ("items" StageStar {id, nickname,
//          pic, seat})
//   GET    multireceiver/send_gift.json?...&multi_type=bigr&companion_room_id  MultipleGiftResult: each user of
//          star_list gets the gift in the 神豪 room (companion_room_id) as room/send_gift, the receiver that user
// The multiplayer room's stage: seats 1-5 beside the host's 0, each waiting (1: invited or applied) or on
// the stage (7) with its camera and mic; stage-room/{room} lists those on it and the room's program
//   GET    stage-room/{room}/index-available?index (cryolite v5)  RoomIndexAvailableResult (RoomStageLiveManager.
//          checkMicState): "isAvailable" the seat is free
//   POST   stage-room/user-apply {room_id, index, type}  BaseResult (requestStageApply): the user waits on the free
//          seat; 参数无效 for a seat taken or a user already on a seat
//   POST   stage-room/invite-handle {room_id, operation}  BaseResult (StageInviteDialog): the invited user takes (1)
//          or refuses (0) his seat; taking it sends "stage.user_start_stream" {room_id, index} to him and
//          "stage.index_change" {uid, index, from_index, to_index} (the seat's own index) to the room
//   POST   stage-room/user-stream-info {room_id, type, live_type, status, stream_id} (cryolite v5)  BaseResult
//          (RoomStageLiveManager.startLiveOnServer, once his publish started): the user on his seat publishes, his
//          seat's type "video" or "voice"; 参数无效 for a user not on the stage
//   POST   stage-room/user-mic-op {room_id, uid, type} (cryolite v5)  BaseResult (RoomStageLiveManager.requestMicOp):
//          the user on his seat (uid, the caller) turns his camera off (1) / on (3), his mic off (2) / on (4)
//          or leaves the stage (0; also a seat he waits on); "stage.stream_change" {type, index, uid, operator_id the
//          caller} to the room, as the host's __dev/stage/stream
//   POST   stage-room/heart-beat {room_id} (cryolite v5)  BaseResult (HeartTools): the caller in the room is there
//   GET    stage-room/{room}/show (cryolite v1)    StageInfoNoticeWrap (StageProgramListFragment, 精彩节目): the room's
//          programs ("items" {title, desc, timestamp}): those seeded and each the host switched to, latest first
// A user not on the stage (user-stream-info, user-mic-op) gets 参数无效 as HTTP 400, which the app's Retrofit requests
// read as the failure
//   POST   __dev/stage/invite?room_id&user_id&index&type   for tests: the host invites a user to a free seat ("video"
//          or "voice"); "stage.invite" {index, type, uid, nick_name} (the host's) goes to him only
//   POST   __dev/stage/program?room_id&show_id&title       for tests: the host switches the program;
//          "stage.program_update" {show_info {title, desc, show_id}} to the room; the show that played ends (the
//          stage's stars are the host alone again) and "stage.room_info_repull" {room_id} goes to the room
//   POST   __dev/stage/start?room_id                       for tests: the host starts the show: the users on the
//          stage are the stage's stars (stage-room/{room}/star) until the program changes; "stage.start_play"
//          {room_id} to the room
//   POST   __dev/stage/pk?room_id&stage&remain             for tests: the PK program's (show_id 1) stage: 0 voting,
//          1 the show (remain: its ms), 2 and 3 ending; stage-room/{room}'s current_show {stage, remain} holds it and
//          "stage.pk_status" {type start|show|ending, show_id, stage, uid (the host's), remain} goes to the room
//   POST   __dev/stage/push-fail?room_id&user_id           for tests: the stream server reports that a seat's user
//          failed to publish: his seat is free again and "stage.push_fail" {room_id, index} goes to him only
//   POST   __dev/stage/index?room_id&user_id&index         for tests: the host moves a user on the stage to a seat
//          (swapped with whoever holds it); "stage.index_change" {uid, from_index, to_index, replaced_uid} to the room
//   POST   __dev/stage/stream?room_id&user_id&type         for tests: the host turns a seat's camera off (1) / on (3),
//          its mic off (2) / on (4), or takes it off the stage (0); "stage.stream_change" {type, index, uid,
//          operator_id} to the room
//
// Room socket (SocketServer) messages:
//   {"msg": {...}, "user_id"} (chat, Message.SendModel)   -> "message.receive" to the room, from the sender's user
//                                                            (none from a user muted or kicked in the room)
//   statistics.info                                       kept to the sender (nothing sent to the room)
//   a user's socket joins the room                        -> "room.enter" {_id, nick_name, pic, priv, spend, level (the
//                                                            wealth level), mount_id (his mount in use, 0 none)} to the room
// The room's history, level up, share awards, live-on tips:
//   history.get                                           -> "history.get" to the sender only: "data" the room's last
//                                                            chat lines (message.receive, oldest first)
//   a gift that lifts the sender's wealth level (LevelUtils: level i from 100 * i * (i + 1) / 2 coins spent)
//                                                         -> "user.upgrade" {"level"} to the sender's own sockets
//   GET    privileges/tips?before&after (cryolite v2)  LevelUpPrivilegeResult (ApiV2Service.getPrivileges: the level-up
//          dialog): "got" the privileges (PRIVILEGES) of the wealth levels above before up to after, "next"
//          those of the next level with any, "total" both counts
//   POST   users/shares/{room}/notify?access_token (cryolite v2)  BaseResult (ApiV2Service.share, the share panel's
//          pick): the user's first share of the room in a day adds SHARE_EXP to his wealth (coin_spend_total) and
//          "share.awards" {"name", "exp"} goes to the room; later shares that day award nothing
//   a star goes live (AnchorArea's live/on)                -> "star.live_on" {"star_info": {uid, nickname, pic}} to
//                                                            each other room where a follower of his is on the socket,
//                                                            and each follower's phone the push {"title", "content",
//                                                            "data": PushMessage {event "system_live_open", room_id,
//                                                            title, text}} (ImArea's im/sync hands it on)
// Lucky gifts (LUCKY_GIFT, parent_id "22" in the category 幸运武林):
//   GET    gifts/lucky-crit (cryolite v3)          LuckyCritInfoResult   (ApiV3Service.getLuckyCritInfo): "prize" per
//          lucky gift its crit bar: "accunulate" the part of CRIT_SENDS sent since its last crit (1 while a crit runs),
//          "endTime" (ms) and "totalTime" (s) the crit's
//   a lucky gift sent (room/send_gift)                   -> "lucky_gift.crit_progress" {gift_id, accunulate, endTime,
//                                                            totalTime} to every room; the send that fills the bar
//                                                            starts a crit of CRIT_SECONDS
//                                                         -> each LUCKY_EVERY-th of the gift a user sends wins its
//                                                            price times LUCKY_MULTIPLE (twice that in a crit) into
//                                                            his coins: "lucky_gift.reward" {uid, giftId, giftName,
//                                                            giftPic, critical, reward [{multiple, prize}]} to the room
// The multiplayer room's gift panel (its lucky gift among the others):
//   GET    stage-room/{room}/gift-users (cryolite v1)  StageGiftUserResult (ApiV1SerVice.getStageUserGift: whom the
//          panel sends to): the stage's star as host ("items" {uid, nickname, pic, index 0, host_flag})
//   GET    multireceiver/send_gift.json?access_token&star_list&gift_id&count&multi_type=stage  MultipleGiftResult
//          (GiftAPI.sendMultiReceiverGift): each star of star_list gets the gift as room/send_gift to his room
// Room red packets (RED_PACKET_GIFT 恭喜发财 in 热门; the gift panel's red-packet gift, SendRedPacketDialog):
//   GET    activity/packet_list                    RedPacketListResult   (GiftAPI.getRedPacketList): "data" the gifts
//          that make a red packet
//   GET    redpacket/send?access_token&room_id&id&count&type&praise_type  BaseResult (GiftAPI.sendRedPacket): at least
//          RED_PACKET_MIN of the gift; their price comes off the sender's coins (30412 when short) and the room keeps
//          the packet (count shares of one gift's price, RED_PACKET_SECONDS to grab); "redpacket.notify" {packet_id,
//          user_id, nick_name, from, gift_id, price, count, remaining} goes to the room
//   GET    activity/room_packet?room_id            RedPacketGiftInfoResult (GiftAPI.getRoomPacketInfo, RoomRedPacketView):
//          the room's oldest packet with shares left ("data" {count the shares left, expire its seconds left,
//          from_user, price, timestamp its id}); no "data" when none
//   GET    redpacket/drawPrize?access_token&room_id&s  RedPacketResult   (RequestUtils.grabRedPacket): s the MD5 of
//          room, packet timestamp, user id and the app's SIGN_KEY names the packet (30511 when none matches); a user
//          on the room's socket (30515), not its sender (30512), gets one share once (30513 when none left for him):
//          "data" {amount}, into his coins; "redpacket.draw" {packet_id, user_id, nick_name (the grabber's), gift_id,
//          price, count and remaining (the shares left)} goes to the room
// The rooms' games (更多's game entries, 更多游戏's GameListDialog, the game prop pack, the baseball gift):
//   the seed lists GAMES as the "public" config's game_list (GameDetailResult, switch on; each game's h5Url a page of
//          WebArea's that names it), turns on the "android" config's game_switch (GameUtils.isGameEnabled) and names
//          the game resource pack (mm_game_resource_url, GameResManager)
//   GET    /res/{GAME_RES} on games.example        the game resource pack (a zip of GameRes/app, GameResManager's download)
//   GET    game/gift/show (cryolite v1)            GameGiftShowResult    (the 更多 menu's 25元道具 / 游戏道具): "show" the
//          pack is offered to the user (in his new-user period, not bought), "status" it is not his (past that period,
//          not bought), "have_gift" he holds game props
//   GET    game/gift/info (cryolite v1)            GameGiftInfoResult    (GameGiftBagDialog): the pack, its price and props
//   GET    game/gift/count (cryolite v1)           GameGiftCountResult   (GameGiftContentDialog): the props the user holds
//   GET    game/gift/validate?gift_id (cryolite v1)  GameBuyValidateResult (the pack's 立即购买): "buy_limit" the pack is
//          offered to him (the purchase then goes to the pay stand-in, which leaves it unpaid)
//   GET    game/baseball/param (cryolite v1)       BaseBallInfo          (PlayBaseballDialog.showGame2): the baseball
//          game's coefficient and lucky tail; its gift (BASEBALL_GIFT 棒球) is in the gift list
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveArea extends Area {

    static final int NOT_ENOUGH_MONEY = 30412;
    static final int FREE_GIFT_NOT_READY = 2803;
    static final int[] FREE_GIFT_SECONDS = {300, 300, 600, 600};

    static class Gift {
        long id;
        String name;
        long price;
        boolean bagOnly;     // only handed out (into bags): in the gift list, in no category
    }

    /** A gift sent: by whom, to which star, how many and when */
    static class Sent {
        long fromId;
        long starId;
        long giftId;
        long count;
        long time;
    }

    private long nextMessageId = 1;
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    /** room id -> user id -> coins the user spent on gifts in that room */
    final Map<Long, Map<Long, Long>> spent = new LinkedHashMap<>();
    /** The gifts sent, oldest first */
    final List<Sent> sends = new ArrayList<>();
    /** user id -> when the user received each of the four free gift boxes (0: not yet) */
    final Map<Long, long[]> freeGiftsReceived = new LinkedHashMap<>();

    private final WalletArea wallet;

    LiveArea(Backend backend, WalletArea wallet) {
        super(backend);
        this.wallet = wallet;
        backend.socket.on("", this::chat);
        backend.socket.on("statistics.info", (room, user, message) -> null);
        backend.socket.reply("history.get", (room, user, message) -> history(room));
        backend.socket.joined = this::entrance;
    }

    /**
     * A few gifts, a viewer with coins to send them (13800000003), and a live room of each other type (神豪,
     * multiplayer, PK: 13800000031 to 33), opened an hour ago so that they come after the seeded normal rooms
     */
    @Override
    void seed() {
        addGift(1, "棒棒糖", 1);
        addGift(2, "玫瑰", 10);
        addGift(3, "跑车", 1000);
        addGift(NEW_USER_GIFT, "爱心", 1).bagOnly = true;
        addGift(LUCKY_GIFT, "幸运锦鲤", 10); // the lucky gift
        addGift(RED_PACKET_GIFT, "恭喜发财", 1); // the red-packet gift
        addGift(BASEBALL_GIFT, "棒球", 10); // the baseball game's gift
        backend.createUser("13800000003", "13800000003").coins = 500;
        int[] types = {2, 1, 3};
        for (int i = 0; i < types.length; i++) {
            Backend.User star = backend.createUser("1380000003" + (i + 1), "1380000003" + (i + 1));
            Backend.Room room = backend.openRoom(star, star.nickName + "的直播间");
            room.extensionType = types[i];
            room.openedAt -= 3600_000L - i;
            if (types[i] == 1) { // the multiplayer room's programs
                addStageShow(room.id, "才艺PK", "主播们轮番上台表演，观众投票选出今晚之星");
                addStageShow(room.id, "夜话", "围坐连麦，聊聊今天的故事");
            }
        }
        // the rooms' game list (key game_list of the "public" config, GameDetailResult): GAMES, no guide; the game
        // resource pack; the games on for every channel (key game_switch of the "android" config)
        JsonObject games = new JsonObject();
        games.addProperty("switch", true);
        games.addProperty("game_guide_id", 0);
        games.add("data", gameList());
        JsonObject pub = backend.config("meme/public");
        pub.add("game_list", games);
        pub.addProperty("mm_game_resource_url", "https://games.example/res/" + GAME_RES);
        backend.putConfig("meme/public", pub);
        JsonObject android = backend.config("meme/android");
        android.add("game_switch", new JsonObject());
        backend.putConfig("meme/android", android);
        buyGamePack(backend.findByAccount("13800000003")); // a user who bought the game prop pack and holds its props
    }

    Gift addGift(long id, String name, long price) {
        Gift g = new Gift();
        g.id = id;
        g.name = name;
        g.price = price;
        gifts.put(id, g);
        return g;
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("GET", "cats/gifts")) {
            return giftList();
        }
        if (req.is("GET", "gift/list")) {
            JsonObject list = giftList();
            JsonObject data = new JsonObject();
            data.add("categories", list.remove("cats"));
            data.add("gifts", list.remove("gifts"));
            list.add("data", data);
            return list;
        }
        if (req.is("GET", "cats/gift-token")) {
            JsonObject o = Backend.ok();
            o.addProperty("token", String.valueOf(giftList().hashCode()));
            return o;
        }
        if (req.method.equals("GET") && req.startsWith("public/room_viewer") && req.path.size() == 3) {
            long roomId = Long.parseLong(req.path.get(2));
            List<Backend.User> viewers = new ArrayList<>(backend.socket.users(roomId));
            Map<Long, Long> inRoom = spent.getOrDefault(roomId, new LinkedHashMap<>());
            viewers.sort((a, b) -> Long.compare(inRoom.getOrDefault(b.id, 0L), inRoom.getOrDefault(a.id, 0L)));
            return audience(Backend.page(viewers, req.intParam("page", 1), req.intParam("size", 20)), viewers.size(),
                    inRoom);
        }
        if (req.method.equals("GET") && req.startsWith("public/room_admin") && req.path.size() == 3) {
            List<Backend.User> admins = managers(Long.parseLong(req.path.get(2)));
            return audience(admins, admins.size(), new LinkedHashMap<>());
        }
        if (req.method.equals("GET") && req.startsWith("zone/user_archive") && req.path.size() == 3) {
            return userArchive(Long.parseLong(req.path.get(2)));
        }
        if (req.method.equals("GET") && req.startsWith("room-rankings") && req.path.size() == 3) {
            String uid = req.param("uid");
            return roomRankings(Long.parseLong(req.path.get(1)), uid == null ? 0 : Long.parseLong(uid));
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 3
                && (req.path.get(2).equals("pay-rank") || req.path.get(2).equals("pay-rank-top"))) {
            return stagePayRank(Long.parseLong(req.path.get(1)), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 3
                && req.path.get(2).equals("follow-rank")) {
            return stageFollowRank(Long.parseLong(req.path.get(1)), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.startsWith("__dev/stage") || req.is("POST", "stage-room/invite-handle")
                || req.is("POST", "stage-room/user-mic-op") || req.is("POST", "stage-room/heart-beat")
                || req.is("POST", "stage-room/user-apply") || req.is("POST", "stage-room/user-stream-info") || req.method.equals("GET") && req.startsWith("stage-room")
                && req.path.size() == 3 && req.path.get(2).equals("index-available")) {
            return stageSeatRoute(req);
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 2
                && req.path.get(1).matches("\\d+")) {
            return stageRoom(Long.parseLong(req.path.get(1)));
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 3
                && req.path.get(2).equals("star")) {
            return stageStars(Long.parseLong(req.path.get(1)));
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 3
                && req.path.get(2).equals("show")) {
            JsonArray items = new JsonArray();
            stageShows.getOrDefault(Long.parseLong(req.path.get(1)), new ArrayList<>()).forEach(show -> items.add(show.deepCopy()));
            JsonObject o = Backend.ok();
            o.add("items", items);
            return o;
        }
        if (req.is("GET", "rank/hour")) {
            String star = req.param("star_id");
            return hourRank(star == null ? 0 : Long.parseLong(star));
        }
        if (req.is("GET", "rankings/top-stars") || req.is("GET", "rankings/hour-stars")) {
            String uid = req.param("uid");
            return headlineStars(uid == null ? 0 : Long.parseLong(uid));
        }
        if (req.is("GET", "week-star/rank-page")) {
            return weekStars(req.intParam("week", 0));
        }
        if (req.method.equals("GET") && req.startsWith("game")) {
            return gameRoute(req);
        }
        // ---- room management
        if (req.is("POST", "privileges/shutup") || req.is("POST", "privileges/kick")) {
            return manage(backend.requireUser(req.token(null)), Long.parseLong(req.param("room_id")),
                    Long.parseLong(req.param("to_id")), req.path.get(1).equals("kick") ? kicked : muted,
                    req.intParam("minutes", 5));
        }
        if (req.method.equals("GET") && req.startsWith("manage/recover") && req.path.size() == 5) {
            return manage(backend.requireUser(req.token(req.path.get(2))), Long.parseLong(req.path.get(3)),
                    Long.parseLong(req.path.get(4)), muted, 0);
        }
        if (req.method.equals("GET") && (req.startsWith("user/shutup_ttl") || req.startsWith("user/kick_ttl"))
                && req.path.size() == 4) {
            JsonObject o = Backend.ok();
            o.addProperty("data", secondsLeft(req.path.get(1).equals("kick_ttl") ? kicked : muted,
                    Long.parseLong(req.path.get(2)), Long.parseLong(req.path.get(3))));
            return o;
        }
        if (req.method.equals("GET") && (req.startsWith("room/add_admin") || req.startsWith("room/del_admin"))
                && req.path.size() == 5) {
            return setManager(backend.requireUser(req.token(req.path.get(2))), Long.parseLong(req.path.get(3)),
                    Long.parseLong(req.path.get(4)), req.path.get(1).equals("add_admin"));
        }
        // ---- end of room management
        if (req.is("GET", "freegift/query")) {
            return freeGifts(backend.requireUser(req.token(null)));
        }
        if (req.method.equals("GET") && req.startsWith("freegift/receive") && req.path.size() == 3) {
            return receiveFreeGift(backend.requireUser(req.token(null)), Integer.parseInt(req.path.get(2)));
        }
        // the star card's top three and the 神豪 seats
        if (req.method.equals("GET") && req.startsWith("rank/room_user_live") && req.path.size() == 3) {
            return showRank(Long.parseLong(req.path.get(2)), req.intParam("size", 10));
        }
        if (req.method.equals("GET") && req.startsWith("bigr-room") && req.path.size() == 2
                && req.path.get(1).matches("\\d+")) {
            return bigrRoom(Long.parseLong(req.path.get(1)));
        }
        if (req.method.equals("GET") && req.startsWith("bigr-room") && req.path.size() == 3
                && req.path.get(2).equals("users")) {
            return bigrUsers(Long.parseLong(req.path.get(1)), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.is("POST", "bigr-room/invite") || req.is("POST", "bigr-room/invite-agree")) {
            Backend.User u = backend.requireUser(req.token(null));
            long roomId = Long.parseLong(req.param("room_id"));
            int pos = req.intParam("pos", 0);
            return req.is("POST", "bigr-room/invite")
                    ? bigrInvite(u, roomId, Long.parseLong(req.param("user_id")), pos, req.intParam("type", 0) == 1)
                    : bigrAgree(u, roomId, pos);
        }
        if (req.is("POST", "bigr-room/invite-refuse") || req.is("POST", "bigr-room/invite-cancel")
                || req.is("POST", "bigr-room/user-break") || req.is("POST", "bigr-room/micops")
                || req.is("POST", "bigr-room/live-off") || req.is("POST", "bigr-room/modify")) {
            return bigrSeatRoute(req);
        }
        if (req.method.equals("GET") && req.startsWith("room/send_gift") && req.path.size() == 5) {
            List<String> p = req.rest("room/send_gift");
            return sendGift(req.token(p.get(0)), Long.parseLong(p.get(1)), Long.parseLong(p.get(2)),
                    req.intParam("count", 1), false, !"no".equals(req.param("marquee")));
        }
        if (req.is("GET", "activity/packet_list")) {
            return packetList();
        }
        if (req.is("GET", "redpacket/send")) {
            return sendRedPacket(backend.requireUser(req.token(null)), Long.parseLong(req.param("room_id")),
                    Long.parseLong(req.param("id")), req.intParam("count", 0));
        }
        if (req.is("GET", "activity/room_packet")) {
            return roomPacket(Long.parseLong(req.param("room_id")));
        }
        if (req.is("GET", "redpacket/drawPrize")) {
            return drawRedPacket(backend.requireUser(req.token(null)), Long.parseLong(req.param("room_id")),
                    req.param("s"));
        }
        if (req.is("GET", "privileges/tips")) {
            return privilegeTips(req.intParam("before", 0), req.intParam("after", 0));
        }
        if (req.is("GET", "gifts/lucky-crit")) {
            return luckyCrit();
        }
        if (req.method.equals("GET") && req.startsWith("stage-room") && req.path.size() == 3
                && req.path.get(2).equals("gift-users")) {
            return stageGiftUsers(Long.parseLong(req.path.get(1)));
        }
        if (req.is("GET", "multireceiver/send_gift.json") && "stage".equals(req.param("multi_type"))) {
            for (String id : req.param("star_list").split(",")) {
                sendGift(req.token(null), Long.parseLong(id.trim()), Long.parseLong(req.param("gift_id")),
                        req.intParam("count", 1), false, !"no".equals(req.param("marquee")));
            }
            return Backend.ok();
        }
        if (req.method.equals("GET") && req.startsWith("bigr-room") && req.path.size() == 3
                && req.path.get(2).equals("gift-users")) {
            return bigrGiftUsers(Long.parseLong(req.path.get(1)));
        }
        if (req.is("GET", "multireceiver/send_gift.json") && "bigr".equals(req.param("multi_type"))) {
            long roomId = bigrRoomOf(Long.parseLong(req.param("companion_room_id"))).id;
            for (String id : req.param("star_list").split(",")) {
                sendGift(req.token(null), roomId, Long.parseLong(id.trim()), Long.parseLong(req.param("gift_id")),
                        req.intParam("count", 1), false, !"no".equals(req.param("marquee")));
            }
            return Backend.ok();
        }
        if (req.method.equals("POST") && req.startsWith("users/shares") && req.path.size() == 4
                && req.path.get(3).equals("notify")) {
            return share(backend.requireUser(req.token(null)), Long.parseLong(req.path.get(2)));
        }
        JsonObject privilege = privilegeRoute(req);
        return privilege != null ? privilege : bagAndNewUserRoute(req);
    }

    // ---------------------------------------------------------------- the bag and the new user's watch gift

    static final long NEW_USER_GIFT = 921;                 // SendGiftGuideManager.guideInterval
    static final int[] NEW_USER_WATCH_SECONDS = {60, 300}; // the day's watch awards: seconds watched
    static final int[] NEW_USER_WATCH_GIFTS = {1, 2};      // and the gifts each gives
    static final int HEARTBEAT_SECONDS = 3;                // NewUserGiftProgressView's tick

    /** A new user's watching on a day (yyyy-MM-dd): seconds reported and awards given */
    static class NewUserWatch {
        String day;
        int seconds;
        int awards;
    }

    final Map<Long, NewUserWatch> newUserWatch = new LinkedHashMap<>();
    /** The users the stand-in starts with: accounts from before, never in a new-user period */
    final java.util.Set<Long> seededUsers = new java.util.HashSet<>();

    private JsonObject bagAndNewUserRoute(DevServer.Req req) {
        if (req.method.equals("GET") && req.startsWith("room/bag_gift") && req.path.size() == 5) {
            List<String> p = req.rest("room/bag_gift");
            return sendGift(req.token(p.get(0)), Long.parseLong(p.get(2)), Long.parseLong(p.get(1)),
                    req.intParam("count", 1), true, !"no".equals(req.param("marquee")));
        }
        if (req.is("GET", "newuser/enter_info_without_login")) {
            String uid = req.param("uid");
            return newUserEnterInfo(uid == null || !uid.matches("\\d+") ? null : backend.users.get(Long.parseLong(uid)));
        }
        if (req.method.equals("GET") && req.startsWith("newuser/trace_watch") && req.path.size() == 3) {
            Backend.User u = backend.requireUser(req.token(null));
            Backend.Room room = backend.rooms.get(Long.parseLong(req.path.get(2)));
            NewUserWatch w = watchToday(u);
            if (w != null && room != null && room.live) {
                w.seconds += HEARTBEAT_SECONDS;
                for (; w.awards < NEW_USER_WATCH_SECONDS.length && w.seconds >= NEW_USER_WATCH_SECONDS[w.awards]; w.awards++) {
                    wallet.addToBag(u.id, NEW_USER_GIFT, NEW_USER_WATCH_GIFTS[w.awards]);
                }
            }
            return Backend.ok();
        }
        if (req.is("GET", "newuser/gift_expire_countdown")) {
            Backend.User u = backend.requireUser(req.token(null));
            JsonObject o = Backend.ok();
            o.addProperty("countdown", wallet.bagCount(u.id, NEW_USER_GIFT) > 0 && watchToday(u) != null
                    ? (newUserPeriodEnd(u) - System.currentTimeMillis()) / 1000 : 0);
            return o;
        }
        return null;
    }

    /** When the user's new-user period ends (UserUtils.isInNewUserPeriod: midnight after his creation plus 48 h), ms */
    static long newUserPeriodEnd(Backend.User u) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate joined = java.time.Instant.ofEpochMilli(u.createdAt).atZone(zone).toLocalDate();
        return joined.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli() + 48 * 3600_000L;
    }

    /** The user's watching today, or null when he is past his new-user period (UserUtils.isInNewUserPeriod) */
    NewUserWatch watchToday(Backend.User u) {
        ZoneId zone = ZoneId.systemDefault();
        if (seededUsers.contains(u.id) || System.currentTimeMillis() > newUserPeriodEnd(u)) {
            return null;
        }
        String today = LocalDate.now(zone).toString();
        NewUserWatch w = newUserWatch.computeIfAbsent(u.id, id -> new NewUserWatch());
        if (!today.equals(w.day)) {
            w.day = today;
            w.seconds = 0;
            w.awards = 0;
        }
        return w;
    }

    /** NewUserEnterInfo: the new user's watch awards of the day; nothing (not new) for anyone else */
    JsonObject newUserEnterInfo(Backend.User u) {
        JsonObject o = Backend.ok();
        NewUserWatch w = u == null ? null : watchToday(u);
        if (w == null) {
            return o;
        }
        JsonArray items = new JsonArray();
        for (int i = w.awards; i < NEW_USER_WATCH_SECONDS.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("type", "watch");
            item.addProperty("total", NEW_USER_WATCH_GIFTS[i]);
            item.addProperty("watch_time", NEW_USER_WATCH_SECONDS[i] - w.seconds);
            item.addProperty("status", 0);
            items.add(item);
        }
        o.add("items", items);
        o.addProperty("index", w.awards);
        o.addProperty("has_award", wallet.bagCount(u.id, NEW_USER_GIFT) > 0);
        return o;
    }

    /** Box i's status for the user: 1 received, 2 to receive, 3 counting down */
    int freeGiftStatus(Backend.User user, int i) {
        long[] received = freeGiftsReceived.computeIfAbsent(user.id, id -> new long[FREE_GIFT_SECONDS.length]);
        if (received[i] != 0) {
            return 1;
        }
        boolean ready = i == 0 || received[i - 1] != 0
                && System.currentTimeMillis() - received[i - 1] >= FREE_GIFT_SECONDS[i] * 1000L;
        return ready ? 2 : 3;
    }

    /** A box's gift: the catalogue's gifts in turn, one of the first box, one more of each later one */
    void freeGift(JsonObject o, int i) {
        List<Long> ids = new ArrayList<>(gifts.keySet());
        o.addProperty("bao_xiang_id", i + 1);
        o.addProperty("gift_id", ids.get(i % ids.size()));
        o.addProperty("gift_num", i + 1);
    }

    /** FreeGiftQueryResult: the user's four boxes ("items") */
    JsonObject freeGifts(Backend.User user) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < FREE_GIFT_SECONDS.length; i++) {
            JsonObject o = new JsonObject();
            freeGift(o, i);
            o.addProperty("status", freeGiftStatus(user, i));
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    /** ReceiveFreeGiftResult: the box (bao_xiang_id, 1 to 4) received, when it is to receive */
    JsonObject receiveFreeGift(Backend.User user, int box) {
        if (box < 1 || box > FREE_GIFT_SECONDS.length || freeGiftStatus(user, box - 1) != 2) {
            throw new Backend.Failure(200, FREE_GIFT_NOT_READY, "宝箱还不能领取");
        }
        freeGiftsReceived.get(user.id)[box - 1] = System.currentTimeMillis();
        JsonObject o = Backend.ok();
        freeGift(o, box - 1);
        wallet.addToBag(user.id, o.get("gift_id").getAsLong(), o.get("gift_num").getAsInt());
        return o;
    }

    /** RoomRankResult: the users who sent gifts in the room, most coins first ("items"), and the asker's place ("me") */
    JsonObject roomRankings(long roomId, long uid) {
        List<Map.Entry<Long, Long>> senders = new ArrayList<>(spent.getOrDefault(roomId, new LinkedHashMap<>()).entrySet());
        senders.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray items = new JsonArray();
        JsonObject me = new JsonObject();
        for (Map.Entry<Long, Long> e : senders) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.id);
            o.addProperty("rank", items.size() + 1);
            o.addProperty("nickname", u.nickName);
            o.addProperty("avatar", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("lemon", e.getValue());
            items.add(o);
            if (u.id == uid) {
                me.addProperty("rank", items.size());
                me.addProperty("lemon", e.getValue());
            }
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("count", items.size());
        o.add("me", me);
        return o;
    }

    /** StageInfoUserWrap: a page of the room's gift senders, most coins first (UserInfoRank's names) */
    JsonObject stagePayRank(long roomId, int page, int size) {
        List<Map.Entry<Long, Long>> senders = new ArrayList<>(spent.getOrDefault(roomId, new LinkedHashMap<>()).entrySet());
        senders.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, Long> e : Backend.page(senders, page, size)) {
            items.add(rankUser(backend.users.get(e.getKey()), e.getValue()));
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("count", senders.size());
        return o;
    }

    /** StageInfoUserWrap of the follow rank: the stage's star (the room's), "v" the followers the state holds */
    JsonObject stageFollowRank(long roomId, int page, int size) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        JsonArray items = new JsonArray();
        for (Long star : Backend.page(List.of(room.starId), page, size)) {
            items.add(rankUser(backend.users.get(star), backend.followers(star)));
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("count", 1);
        return o;
    }

    /** A row of a stage rank (UserInfoRank): the user, "v" its value, the coins in "attrs" */
    private static JsonObject rankUser(Backend.User u, long v) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", String.valueOf(u.id));
        o.addProperty("nickname", u.nickName);
        o.addProperty("avatar", Backend.IMAGE_BASE + "user-" + u.id + ".png");
        o.addProperty("v", String.valueOf(v));
        JsonObject finance = new JsonObject();
        finance.addProperty("coin_count", String.valueOf(u.coins));
        finance.addProperty("coin_spend_total", u.coinSpendTotal);
        finance.addProperty("bean_count", "0");
        finance.addProperty("bean_count_total", 0);
        JsonObject attrs = new JsonObject();
        attrs.add("finance", finance);
        o.add("attrs", attrs);
        return o;
    }

    /** StageRoomInfoResult: the room's stage, its star the host and the one member on stage (index 0) */
    /** the members of the multi PK running in a host room (AnchorArea's), which its stage-room lists; none: null */
    java.util.function.LongFunction<JsonArray> pkMembers = room -> null;
    /** a gift sent to a star, which his timed two-star PK scores (AnchorArea's) */
    java.util.function.Consumer<Sent> giftSent = sent -> { };

    JsonObject stageRoom(long roomId) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Backend.User star = backend.users.get(room.starId);
        JsonObject host = new JsonObject();
        host.addProperty("uid", star.id);
        host.addProperty("nickname", star.nickName);
        host.addProperty("nick_name", star.nickName);
        host.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + star.id + ".png");
        host.addProperty("index", 0);
        host.addProperty("type", "video");
        host.addProperty("live", room.live);
        host.addProperty("receive_total", spent.getOrDefault(roomId, new LinkedHashMap<>()).values().stream()
                .mapToLong(Long::longValue).sum());
        JsonArray members = new JsonArray();
        members.add(host.deepCopy());
        for (Map.Entry<Integer, Seat> e : stageSeats.getOrDefault(roomId, new LinkedHashMap<>()).entrySet()) {
            Seat seat = e.getValue();
            Backend.User u = backend.users.get(seat.uid);
            if (seat.status == 7) {
                JsonObject m = new JsonObject();
                m.addProperty("uid", u.id);
                m.addProperty("nickname", u.nickName);
                m.addProperty("nick_name", u.nickName);
                m.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + u.id + ".png");
                m.addProperty("index", e.getKey());
                m.addProperty("live", true);
                m.addProperty("type", seat.video ? "video" : "voice");
                m.addProperty("video", seat.video);
                m.addProperty("voice", seat.voice);
                members.add(m);
            }
        }
        JsonArray pk = pkMembers.apply(roomId);
        JsonObject o = Backend.ok();
        if (pk != null) { // a multi PK runs here: the host presides (status 1), its members on seats 1-4, the PK opened
            members.get(0).getAsJsonObject().addProperty("status", 1);
            members.addAll(pk);
            o.addProperty("progress", 1);
        }
        o.addProperty("_id", room.id);
        o.addProperty("room_id", room.id);
        o.addProperty("master_id", star.id);
        o.addProperty("master_nickname", star.nickName);
        o.addProperty("nickname", star.nickName);
        o.addProperty("mm_no", String.valueOf(star.id));
        o.addProperty("theme", room.title);
        o.addProperty("introduction", "");
        o.addProperty("show_list", "");
        o.addProperty("type", 0);
        o.addProperty("status", room.live ? 1 : 0);
        o.addProperty("live", room.live);
        o.addProperty("current_show_id", stagePrograms.containsKey(roomId) ? stagePrograms.get(roomId).get("show_id").getAsLong() : 0);
        if (stagePk.containsKey(roomId)) {
            JsonObject show = new JsonObject();
            show.addProperty("stage", stagePk.get(roomId)[0]);
            show.addProperty("remain", Math.max(0, stagePk.get(roomId)[1] - System.currentTimeMillis()));
            o.add("current_show", show);
        }
        o.addProperty("timestamp", room.openedAt);
        o.addProperty("server_timestamp", System.currentTimeMillis());
        o.add("host", host);
        o.add("members", members);
        return o;
    }

    /** StageInfoStarWrap: the stage's stars ("items", StageStar's names): the room's star */
    JsonObject stageStars(long roomId) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Backend.User star = backend.users.get(room.starId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(star.id));
        o.addProperty("nickname", star.nickName);
        o.addProperty("pic", Backend.IMAGE_BASE + "user-" + star.id + ".png");
        o.addProperty("v", spent.getOrDefault(roomId, new LinkedHashMap<>()).values().stream().mapToLong(Long::longValue).sum());
        JsonArray items = new JsonArray();
        items.add(o);
        for (Seat seat : stagePlaying.contains(roomId) ? stageSeats.get(roomId).values() : new ArrayList<Seat>()) {
            if (seat.status == 7) {
                Backend.User u = backend.users.get(seat.uid);
                JsonObject s = new JsonObject();
                s.addProperty("id", String.valueOf(u.id));
                s.addProperty("nickname", u.nickName);
                s.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
                s.addProperty("v", sends.stream().filter(x -> x.starId == u.id)
                        .mapToLong(x -> gifts.get(x.giftId).price * x.count).sum());
                items.add(s);
            }
        }
        JsonObject result = Backend.ok();
        result.add("items", items);
        return result;
    }

    /** The stars whose rooms got gifts, most coins first: star id -> coins */
    List<Map.Entry<Long, Long>> starsByCoins() {
        Map<Long, Long> received = new LinkedHashMap<>();
        for (Map.Entry<Long, Map<Long, Long>> room : spent.entrySet()) {
            Backend.Room r = backend.rooms.get(room.getKey());
            for (long coins : room.getValue().values()) {
                received.merge(r.starId, coins, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> stars = new ArrayList<>(received.entrySet());
        stars.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        return stars;
    }

    /** HourRankResult: the stars in the rank stage, to the full hour ("items", ItemsBean's names; "me" the star asked) */
    JsonObject hourRank(long starId) {
        JsonArray items = new JsonArray();
        JsonObject me = new JsonObject();
        for (Map.Entry<Long, Long> e : starsByCoins()) {
            Backend.User u = backend.users.get(e.getKey());
            Backend.Room r = backend.rooms.get(u.id);
            JsonObject o = userRow(u, "id", "avatar");
            o.addProperty("v", e.getValue());
            o.addProperty("live", r != null && r.live);
            items.add(o);
            if (u.id == starId) {
                me = o.deepCopy();
                me.addProperty("rank", items.size());
            }
        }
        JsonObject o = Backend.ok();
        o.addProperty("stage", "rank");
        o.addProperty("rank_remain_seconds", 3600 - System.currentTimeMillis() / 1000 % 3600);
        o.addProperty("draw_remain_seconds", 0);
        o.add("items", items);
        o.add("last_hour_items", new JsonArray());
        o.add("me", me);
        return o;
    }

    /** HeadlineStarsResult: the same stars ("items": id, nickname, avatar, qty) and the uid's place ("my") */
    JsonObject headlineStars(long uid) {
        JsonArray items = new JsonArray();
        JsonObject my = new JsonObject();
        for (Map.Entry<Long, Long> e : starsByCoins()) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject o = userRow(u, "id", "avatar");
            o.addProperty("qty", e.getValue());
            items.add(o);
            if (u.id == uid) {
                my.addProperty("ranking", items.size());
                my.addProperty("qty", e.getValue());
            }
        }
        JsonObject o = Backend.ok();
        o.addProperty("duration", 3600 - System.currentTimeMillis() / 1000 % 3600);
        o.add("items", items);
        o.add("my", my);
        return o;
    }

    /**
     * WeekGiftRankResult: for each gift of the catalogue sent in the week (its Monday 0:00 on, week weeks from this
     * one), the star who got most of it ("count") and the users who sent it to him, most first ("rank", MostUser's names)
     */
    JsonObject weekStars(int week) {
        long start = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(week)
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long end = start + 7 * 24 * 3600_000L;
        Map<Long, Map<Long, Map<Long, Long>>> byGift = new LinkedHashMap<>(); // gift -> star -> sender -> count
        for (Sent s : sends) {
            if (s.time >= start && s.time < end) {
                byGift.computeIfAbsent(s.giftId, k -> new LinkedHashMap<>()).computeIfAbsent(s.starId, k -> new LinkedHashMap<>())
                        .merge(s.fromId, s.count, Long::sum);
            }
        }
        JsonArray data = new JsonArray();
        for (Gift g : gifts.values()) {
            Map<Long, Map<Long, Long>> stars = byGift.get(g.id);
            if (stars == null) {
                continue;
            }
            long starId = 0;
            long got = 0;
            for (Map.Entry<Long, Map<Long, Long>> e : stars.entrySet()) {
                long sum = e.getValue().values().stream().mapToLong(Long::longValue).sum();
                if (sum > got) {
                    starId = e.getKey();
                    got = sum;
                }
            }
            List<Map.Entry<Long, Long>> senders = new ArrayList<>(stars.get(starId).entrySet());
            senders.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray rank = new JsonArray();
            for (Map.Entry<Long, Long> e : senders) {
                JsonObject m = userRow(backend.users.get(e.getKey()), "_id", "pic");
                m.addProperty("real_count", e.getValue());
                rank.add(m);
            }
            JsonObject o = fromJson(backend.users.get(starId), starId); // the star's _id, nick_name and pic
            o.addProperty("gift_id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "gift-" + g.id + ".png");
            o.addProperty("coin_price", g.price);
            o.addProperty("count", got);
            o.add("rank", rank);
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** UserArchiveResult: a user's card ("data": UserArchiveResult.Data's names) */
    JsonObject userArchive(long userId) {
        Backend.User u = backend.users.get(userId);
        if (u == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Backend.Room room = backend.rooms.get(u.id);
        JsonObject d = new JsonObject();
        d.addProperty("_id", u.id);
        d.addProperty("nick_name", u.nickName);
        d.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
        d.addProperty("priv", room != null ? 2 : 3);
        d.addProperty("vip", 0);
        d.addProperty("mm_no", u.id);
        d.addProperty("location", "");
        d.addProperty("sex", 1);
        d.addProperty("followers", backend.followers(u.id));
        d.addProperty("followings", u.follows.size());
        d.addProperty("live", room != null && room.live);
        JsonObject finance = new JsonObject();
        finance.addProperty("coin_spend_total", 0);
        finance.addProperty("bean_count_total", 0);
        d.add("finance", finance);
        d.add("cars", wallet.cars(u.id)); // the mount centre's and 个人信息's mount in use
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    /** AudienceListResult: "data" {"count", "list" of Audience.User (ChatUserInfo's names)} */
    JsonObject audience(List<Backend.User> users, int count, Map<Long, Long> inRoom) {
        JsonArray list = new JsonArray();
        for (Backend.User u : users) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", u.id);
            o.addProperty("mm_no", u.id);
            o.addProperty("nick_name", u.nickName);
            o.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("priv", backend.rooms.containsKey(u.id) ? 2 : 3);
            o.addProperty("coin_spend", inRoom.getOrDefault(u.id, 0L));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        data.add("list", list);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** RoomGiftListResult: one category holding every gift, and the gifts (GiftListResult.Gift's names) */
    JsonObject giftList() {
        JsonArray catGifts = new JsonArray();
        JsonArray list = new JsonArray();
        int order = 0;
        for (Gift g : gifts.values()) {
            JsonObject cg = new JsonObject();
            cg.addProperty("gift_id", g.id);
            cg.addProperty("order", ++order);
            if (!g.bagOnly && g.id != LUCKY_GIFT) {
                catGifts.add(cg);
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("desc", g.name);
            o.addProperty("category_id", g.bagOnly ? 0 : g.id == LUCKY_GIFT ? 2 : 1);
            o.addProperty("parent_id", g.id == LUCKY_GIFT ? "22" : "1");
            o.addProperty("sub_group_name", "");
            o.addProperty("order", order);
            o.addProperty("coin_price", g.price);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "gift-" + g.id + ".png");
            o.addProperty("pic_pre_url", Backend.IMAGE_BASE + "gift-" + g.id + ".png");
            o.addProperty("sale", true);
            o.addProperty("exp", g.price);
            list.add(o);
        }
        JsonObject cat = new JsonObject();
        cat.addProperty("id", 1);
        cat.addProperty("name", "热门");
        cat.addProperty("order", 1);
        cat.add("cat_gifts", catGifts);
        JsonArray cats = new JsonArray();
        cats.add(cat);
        if (gifts.containsKey(LUCKY_GIFT)) {
            cats.add(luckyCategory());
        }
        JsonObject o = Backend.ok();
        o.add("cats", cats);
        o.add("gifts", list);
        return o;
    }

    static final long MARQUEE_PRICE = 5000; // PropertiesUtils.getGiftBoardMarqueeVisiblePrice: the panel's 不上跑道 from it

    /**
     * Charges the sender, records the spend in the room and in both users' wallet records, and tells the room
     * ("gift.notify", SendGiftModel); a send of MARQUEE_PRICE or more that the sender lets on the runway goes to every
     * room ("gift.marquee")
     */
    JsonObject sendGift(String token, long roomId, long giftId, long count, boolean fromBag, boolean marquee) {
        Backend.Room room = backend.rooms.get(roomId);
        return sendGift(token, roomId, room != null ? room.starId : roomId, giftId, count, fromBag, marquee);
    }

    /** The same, to the receiver toId (the room's star, or a user on a 神豪 room's seat) */
    JsonObject sendGift(String token, long roomId, long toId, long giftId, long count, boolean fromBag, boolean marquee) {
        Backend.User u = backend.requireUser(token);
        Gift g = gifts.get(giftId);
        Backend.Room room = backend.rooms.get(roomId);
        Backend.User star = backend.users.get(toId);
        if (g == null || star == null || count < 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        long cost = g.price * count;
        if (fromBag ? !wallet.takeFromBag(u.id, g.id, count) : u.coins < cost) {
            throw fromBag ? new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "背包里的礼物不够了")
                    : new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= fromBag ? 0 : cost;
        spent.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).merge(u.id, cost, Long::sum);
        Sent sent = new Sent();
        sent.fromId = u.id;
        sent.starId = star.id;
        sent.giftId = g.id;
        sent.count = count;
        sent.time = System.currentTimeMillis();
        sends.add(sent);
        long spentBefore = u.coinSpendTotal;
        wallet.recordGift(u, star, g.id, g.name, (int) count, g.price);
        levelUp(u, spentBefore);
        JsonObject gift = new JsonObject();
        gift.addProperty("_id", g.id);
        gift.addProperty("name", g.name);
        gift.addProperty("count", count);
        gift.addProperty("coin_price", g.price);
        gift.addProperty("img_url", Backend.IMAGE_BASE + "gift-" + g.id + ".png");
        JsonObject to = new JsonObject();
        to.addProperty("_id", star.id);
        to.addProperty("nick_name", star.nickName);
        to.addProperty("pic", Backend.IMAGE_BASE + "user-" + star.id + ".png");
        JsonObject data = new JsonObject();
        data.add("from", fromJson(u, roomId));
        data.add("to", to);
        data.add("gift", gift);
        data.addProperty("room_id", roomId);
        for (long r : room != null ? java.util.Collections.singletonList(roomId) : backend.socket.rooms(star)) {
            backend.socket.push(r, message("gift.notify", data));
        }
        if (marquee && cost >= MARQUEE_PRICE) {
            for (long r : backend.rooms.keySet()) {
                backend.socket.push(r, message("gift.marquee", data));
            }
        }
        if (g.id == LUCKY_GIFT) {
            luckyGift(u, g, count, roomId);
        }
        giftSent.accept(sent);
        return Backend.ok();
    }

    // ---------------------------------------------------------------- room privileges of the wealth level

    static final int SPOOF_LEVEL = 30;      // UserTaskDetailMenuDialog: 吞噬 from 创世之神 (level 30)
    static final int KISS_LEVEL = 31;       // 强吻 from 纵横三界 (level 31)
    static final int RECOMMEND_LEVEL = 25;  // 特权推荐 from level 25 (PrivilegeUtils.fetchRecommendCount)
    static final int SPOOF_TIMES = 3;       // the uses of a day
    static final int KISS_TIMES = 3;
    static final int RECOMMEND_TIMES = 3;
    static final int RECOMMS_TIMES = 1;
    /** privilege -> the level it comes from and its uses a day (high: the 关注/最新 queues' super recommendation, none) */
    static final Map<String, int[]> PRIVILEGES_OF_LEVEL = Map.of("spoof", new int[] {SPOOF_LEVEL, SPOOF_TIMES},
            "kiss", new int[] {KISS_LEVEL, KISS_TIMES}, "recommend", new int[] {RECOMMEND_LEVEL, RECOMMEND_TIMES},
            "recomms", new int[] {RECOMMEND_LEVEL, RECOMMS_TIMES}, "high", new int[] {RECOMMEND_LEVEL, 0});
    static final int SPOOF_SECONDS = 300;   // RoomBlackHoleView: the black hole's five minutes
    static final int KISS_SECONDS = 180;    // PrivilegeUtils.forceKiss: the kiss's expires_sec
    static final int RECOMMEND_SECONDS = 600;
    static final int NO_PRIVILEGE = 7;      // PrivilegeUtils.swallow: 不是创世之神没有该特权 (below the level)
    static final int NONE_LEFT = 8;         // 次数不足 (none left today)
    static final int RECOMMEND_NONE_LEFT = 1801; // MobileRecommendDialog: 推荐次数不足
    static final int RECOMMEND_QUEUED = 1803;    // 当前主播正在推荐队列中

    /** "user id/privilege/day" -> the uses the user made of it that day */
    final Map<String, Integer> privilegeUses = new LinkedHashMap<>();
    /** A room's black hole: the caster's nickname, when it ends (ms) */
    static class Spoof {
        String name;
        long end;
    }

    /** room id -> the black hole over it */
    final Map<Long, Spoof> spoofs = new LinkedHashMap<>();
    /** "kind/room id" (1 关注, 2 最新) -> when the room's recommendation there ends (ms) */
    final Map<String, Long> recommQueues = new LinkedHashMap<>();
    private final java.util.concurrent.ScheduledExecutorService spoofTimer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "spoof-timer");
                t.setDaemon(true);
                return t;
            });

    private JsonObject privilegeRoute(DevServer.Req req) {
        if (req.is("GET", "room/cszs_spoof_count")) {
            return count(privilegesLeft(backend.requireUser(req.token(null)), "spoof"));
        }
        if (req.is("GET", "room/cszs_spoof")) {
            return spoof(backend.requireUser(req.token(null)), Long.parseLong(req.param("room_id")));
        }
        if (req.is("GET", "public/cszs_spoof")) {
            Spoof spoof = spoofs.get(Long.parseLong(req.param("room_id")));
            JsonObject o = Backend.ok();
            if (spoof != null && spoof.end > System.currentTimeMillis()) {
                JsonObject data = new JsonObject();
                data.addProperty("nickname", spoof.name);
                data.addProperty("expire_time", spoof.end);
                o.add("data", data);
            }
            return o;
        }
        if (req.method.equals("GET") && req.startsWith("privileges/force_kiss_times") && req.path.size() == 3) {
            return count(privilegesLeft(backend.requireUser(req.token(req.path.get(2))), "kiss"));
        }
        if (req.method.equals("POST") && req.startsWith("privileges/force_kiss") && req.path.size() == 4) {
            return forceKiss(backend.requireUser(req.token(req.path.get(2))), Long.parseLong(req.path.get(3)));
        }
        if (req.method.equals("GET") && req.startsWith("manage/recommend_count") && req.path.size() == 3) {
            JsonObject data = new JsonObject();
            data.addProperty("count", privilegesLeft(backend.requireUser(req.token(req.path.get(2))), "recommend"));
            data.addProperty("sec", RECOMMEND_SECONDS);
            JsonObject o = Backend.ok();
            o.add("data", data);
            return o;
        }
        if (req.is("GET", "recomms/status")) {
            JsonObject o = Backend.ok();
            for (String[] kind : new String[][] {{"hot", "1"}, {"neo", "2"}}) {
                JsonObject queue = new JsonObject();
                queue.addProperty("queue_size", recommQueues.entrySet().stream().filter(e -> e.getKey().startsWith(kind[1] + "/")
                        && e.getValue() > System.currentTimeMillis()).count());
                queue.addProperty("wait_minutes", 0);
                queue.addProperty("high_queue_size", 0);
                queue.addProperty("high_wait_minutes", 0);
                o.add(kind[0], queue);
            }
            o.addProperty("unused_count", privilegesLeft(backend.requireUser(req.token(null)), "recomms"));
            o.addProperty("high_unused_count", 0);
            return o;
        }
        if (req.method.equals("GET") && req.startsWith("manage/recommend") && req.path.size() == 4) {
            return recommend(backend.requireUser(req.token(req.path.get(2))), Long.parseLong(req.path.get(3)), "recommend",
                    null, "1".equals(req.param("is_hidden")));
        }
        if (req.is("POST", "recomms")) {
            return recommend(backend.requireUser(req.token(null)), Long.parseLong(req.param("room_id")),
                    "true".equals(req.param("high")) ? "high" : "recomms", req.param("kind"), "true".equals(req.param("invisible")));
        }
        return null;
    }

    /** The uses of the privilege the user has left today: none below its level */
    int privilegesLeft(Backend.User u, String privilege) {
        int[] of = PRIVILEGES_OF_LEVEL.get(privilege);
        return level(u.coinSpendTotal) < of[0] ? 0 : of[1] - privilegeUses.getOrDefault(u.id + "/" + privilege + "/" + LocalDate.now(), 0);
    }

    /** Takes one use of the privilege; with none left the code and message given */
    private void usePrivilege(Backend.User u, String privilege, int noneLeft, String noneLeftMsg) {
        if (privilegesLeft(u, privilege) <= 0) {
            throw new Backend.Failure(200, noneLeft, noneLeftMsg);
        }
        privilegeUses.merge(u.id + "/" + privilege + "/" + LocalDate.now(), 1, Integer::sum);
    }

    private static JsonObject count(int count) {
        JsonObject o = Backend.ok();
        o.addProperty("count", count);
        return o;
    }

    /** 吞噬: the room's black hole, told to the room now and when it ends */
    private JsonObject spoof(Backend.User u, long roomId) {
        if (!backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (level(u.coinSpendTotal) < SPOOF_LEVEL) {
            throw new Backend.Failure(200, NO_PRIVILEGE, "不是创世之神没有该特权");
        }
        usePrivilege(u, "spoof", NONE_LEFT, "次数不足");
        Spoof spoof = new Spoof();
        spoof.name = u.nickName;
        spoof.end = System.currentTimeMillis() + SPOOF_SECONDS * 1000L;
        spoofs.put(roomId, spoof);
        JsonObject data = new JsonObject();
        data.addProperty("name", u.nickName);
        backend.socket.push(roomId, message("cszs.spoof", data));
        spoofTimer.schedule(() -> {
            synchronized (backend) {
                if (spoofs.get(roomId) == spoof) {
                    spoofs.remove(roomId);
                    JsonObject stop = new JsonObject();
                    stop.addProperty("room_id", roomId);
                    backend.socket.push(roomId, message("cszs.stop_spoof", stop));
                }
            }
        }, SPOOF_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
        return Backend.ok();
    }

    /** 强吻: the room's other viewers hear it (the kisser's app shows it itself) */
    private JsonObject forceKiss(Backend.User u, long starId) {
        if (!backend.rooms.containsKey(starId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (level(u.coinSpendTotal) < KISS_LEVEL) {
            throw new Backend.Failure(200, NO_PRIVILEGE, "不是纵横三界没有该特权");
        }
        usePrivilege(u, "kiss", NONE_LEFT, "次数不足");
        JsonObject data = new JsonObject();
        data.addProperty("nickname", u.nickName);
        data.addProperty("coin_spend_total", u.coinSpendTotal);
        data.addProperty("expires_sec", KISS_SECONDS);
        data.addProperty("status", 1);
        backend.socket.pushExcept(starId, u.id, message("privilege.force_kiss", data));
        return count(privilegesLeft(u, "kiss"));
    }

    /** 特权推荐 (privilege "recommend") or a 关注/最新 queue's (kind; "recomms", "high"): the room hears who did it */
    private JsonObject recommend(Backend.User u, long roomId, String privilege, String kind, boolean hidden) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (kind != null && recommQueues.getOrDefault(kind + "/" + roomId, 0L) > System.currentTimeMillis()) {
            throw new Backend.Failure(200, RECOMMEND_QUEUED, "当前主播正在推荐队列中");
        }
        usePrivilege(u, privilege, RECOMMEND_NONE_LEFT, "推荐次数不足");
        if (kind != null) {
            recommQueues.put(kind + "/" + roomId, System.currentTimeMillis() + RECOMMEND_SECONDS * 1000L);
        }
        JsonObject from = fromJson(u, roomId);
        JsonObject finance = new JsonObject();
        finance.addProperty("coin_spend_total", u.coinSpendTotal);
        from.add("finance", finance);
        JsonObject to = new JsonObject();
        to.addProperty("_id", room.starId);
        to.addProperty("nick_name", backend.users.get(room.starId).nickName);
        JsonObject data = new JsonObject();
        data.add("from", from);
        data.add("to", to);
        data.addProperty("room_id", roomId);
        data.addProperty("is_hidden", hidden);
        backend.socket.push(roomId, message("room_recommend.notify", data));
        return Backend.ok();
    }

    // ---------------------------------------------------------------- star card top three, 神豪 seats

    /** A 神豪 room seat (pos 1-3) a user holds: 1 invited, 7 on the mic */
    static class Seat {
        long uid;
        int status;
        boolean video;
        boolean voice = true;
    }

    /** 神豪 room id -> seat (1-3) -> who holds it */
    final Map<Long, Map<Integer, Seat>> bigrSeats = new LinkedHashMap<>();

    /** RankSpendResult: the room's gift senders since its live opened, most coins first, up to size ("data") */
    JsonObject showRank(long roomId, int size) {
        Backend.Room room = backend.rooms.get(roomId);
        Map<Long, Long> coins = new LinkedHashMap<>();
        for (Sent s : sends) {
            if (room != null && s.starId == room.starId && s.time >= room.openedAt) {
                coins.merge(s.fromId, gifts.get(s.giftId).price * s.count, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> senders = new ArrayList<>(coins.entrySet());
        senders.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> e : senders.subList(0, Math.min(size, senders.size()))) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject o = fromJson(u, roomId);
            o.addProperty("coin_spend", e.getValue());
            JsonObject finance = new JsonObject();
            finance.addProperty("coin_spend_total", u.coinSpendTotal);
            o.add("finance", finance);
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", senders.size());
        return o;
    }

    /** A seat (BigrRoomItemResult.PosBean's names): the user, or none (uid 0, empty texts) */
    private static JsonObject seatJson(int pos, Backend.User u, int status, boolean video) {
        return seatJson(pos, u, status, video, u != null);
    }

    private static JsonObject seatJson(int pos, Backend.User u, int status, boolean video, boolean voice) {
        JsonObject o = new JsonObject();
        o.addProperty("pos", pos);
        o.addProperty("uid", u == null ? 0 : u.id);
        o.addProperty("nickname", u == null ? "" : u.nickName);
        o.addProperty("pic", u == null ? "" : Backend.IMAGE_BASE + "user-" + u.id + ".png");
        o.addProperty("status", status);
        o.addProperty("video", video);
        o.addProperty("voice", voice);
        if (u != null) {
            JsonObject pull = new JsonObject();
            pull.addProperty("rtmp_url", "rtmp://pull.backend.example/live/" + u.id + "_bigr");
            pull.addProperty("flv_url", "https://pull.backend.example/live/" + u.id + "_bigr.flv");
            pull.addProperty("hls_url", "https://pull.backend.example/live/" + u.id + "_bigr.m3u8");
            o.add("pull_url", pull);
        }
        return o;
    }

    private Backend.Room bigrRoomOf(long roomId) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null || room.extensionType != 2) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        return room;
    }

    /** BigrRoomItemResult: the 神豪 room and its four seats */
    JsonObject bigrRoom(long roomId) {
        Backend.Room room = bigrRoomOf(roomId);
        Backend.User owner = backend.users.get(room.starId);
        JsonObject o = Backend.ok();
        o.addProperty("room_id", room.id);
        o.addProperty("bigr_id", owner.id);
        o.addProperty("bigr_nickname", owner.nickName);
        o.addProperty("name", room.title);
        o.addProperty("signature", bigrSignatures.getOrDefault(roomId, ""));
        o.addProperty("mm_no", owner.id);
        o.addProperty("live", room.live);
        Map<Integer, Seat> seats = bigrSeats.getOrDefault(roomId, new LinkedHashMap<>());
        Seat own = seats.get(0);
        o.add("pos0", seatJson(0, owner, room.live ? 7 : 0, room.live && (own == null || own.video), own == null || own.voice));
        for (int pos = 1; pos <= 3; pos++) {
            Seat s = seats.get(pos);
            o.add("pos" + pos, s == null ? seatJson(pos, null, -1, false)
                    : seatJson(pos, backend.users.get(s.uid), s.status, s.video, s.voice));
        }
        return o;
    }

    /** BigrOnlineUserResult: the users on the room's socket and those on its seats (ViewersBean's names) */
    JsonObject bigrUsers(long roomId, int page, int size) {
        Backend.Room room = bigrRoomOf(roomId);
        List<Backend.User> viewers = new ArrayList<>(backend.socket.users(roomId));
        JsonArray list = new JsonArray();
        for (Backend.User u : Backend.page(viewers, page, size)) {
            list.add(fromJson(u, roomId));
        }
        JsonArray onPos = new JsonArray();
        if (room.live) {
            onPos.add(fromJson(backend.users.get(room.starId), roomId));
        }
        for (Seat s : bigrSeats.getOrDefault(roomId, new LinkedHashMap<>()).values()) {
            if (s.status == 7 && s.uid != room.starId) {
                onPos.add(fromJson(backend.users.get(s.uid), roomId));
            }
        }
        JsonObject o = Backend.ok();
        o.addProperty("total", viewers.size());
        o.add("viewers", list);
        o.add("on_pos", onPos);
        return o;
    }

    /** BigrGiftUserResult: the users on the 神豪 room's seats now, its owner (seat 0) while live (StageStar's names) */
    JsonObject bigrGiftUsers(long roomId) {
        Backend.Room room = bigrRoomOf(roomId);
        Map<Integer, Seat> seats = bigrSeats.getOrDefault(roomId, new LinkedHashMap<>());
        JsonArray items = new JsonArray();
        for (int pos = room.live ? 0 : 1; pos <= 3; pos++) {
            Seat s = seats.get(pos);
            Backend.User u = backend.users.get(pos == 0 ? room.starId : s != null && s.status == 7 ? s.uid : -1);
            if (u != null) {
                JsonObject o = userRow(u, "id", "pic");
                o.addProperty("seat", pos);
                items.add(o);
            }
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    /** The owner invites a user to an empty seat (1-3) of his 神豪 room */
    JsonObject bigrInvite(Backend.User owner, long roomId, long userId, int pos, boolean video) {
        Backend.Room room = bigrRoomOf(roomId);
        Map<Integer, Seat> seats = bigrSeats.computeIfAbsent(roomId, k -> new LinkedHashMap<>());
        boolean seated = seats.values().stream().anyMatch(s -> s.uid == userId);
        if (room.starId != owner.id || pos < 1 || pos > 3 || seats.containsKey(pos) || seated
                || !backend.users.containsKey(userId) || userId == owner.id) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Seat s = new Seat();
        s.uid = userId;
        s.status = 1;
        s.video = video;
        seats.put(pos, s);
        JsonObject invite = bigrInviteJson(room, userId, pos);
        invite.addProperty("duration", BIGR_INVITE_SECONDS);
        invite.addProperty("invite_type", video ? 1 : 0);
        backend.socket.pushTo(userId, message("bigr.invite", invite));
        return Backend.ok();
    }

    /** The invited user takes his seat */
    JsonObject bigrAgree(Backend.User u, long roomId, int pos) {
        Seat s = bigrSeats.getOrDefault(roomId, new LinkedHashMap<>()).get(pos);
        if (s == null || s.uid != u.id || s.status != 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请已失效");
        }
        s.status = 7;
        Backend.Room room = bigrRoomOf(roomId);
        JsonObject onLive = bigrOnLiveJson(room, pos, u, s);
        backend.socket.push(roomId, message("bigr.star_onlive_target", onLive));
        Backend.Room own = backend.rooms.get(u.id);
        if (own != null && own.live && own.id != roomId) {
            backend.socket.push(own.id, message("bigr.star_onlive_source", onLive));
        }
        return Backend.ok();
    }

    // ---- the 神豪 room's seats as the room socket tells them

    static final int BIGR_INVITE_SECONDS = 15;
    /** 神豪 room id -> its signature (its name is the room's title) */
    final Map<Long, String> bigrSignatures = new LinkedHashMap<>();

    /** BigrInviteInfo's names: the room, its owner's nickname, the invited user and his seat */
    private JsonObject bigrInviteJson(Backend.Room room, long userId, int pos) {
        JsonObject o = new JsonObject();
        o.addProperty("room_id", room.id);
        o.addProperty("bigr_nickname", backend.users.get(room.starId).nickName);
        o.addProperty("invite_user_id", userId);
        o.addProperty("pos", pos);
        return o;
    }

    /** BigrOnLiveNotify's (and BigrBreakNotify's) names: the room, its owner's nickname, the seat and its user */
    private JsonObject bigrOnLiveJson(Backend.Room room, int pos, Backend.User u, Seat s) {
        JsonObject o = new JsonObject();
        o.addProperty("room_id", room.id);
        o.addProperty("bigr_nickname", backend.users.get(room.starId).nickName);
        o.addProperty("pos", pos);
        o.add("user", seatJson(pos, u, s.status, s.video, s.voice));
        return o;
    }

    /** invite-refuse, invite-cancel, user-break, micops, live-off, modify: see the header */
    private JsonObject bigrSeatRoute(DevServer.Req req) {
        Backend.User caller = backend.requireUser(req.token(null));
        Backend.Room room = bigrRoomOf(Long.parseLong(req.param("room_id")));
        Map<Integer, Seat> seats = bigrSeats.computeIfAbsent(room.id, k -> new LinkedHashMap<>());
        boolean owner = caller.id == room.starId;
        int pos = req.intParam("pos", -1);
        Seat s = seats.get(pos);
        if (req.is("POST", "bigr-room/invite-refuse")) {
            if (s == null || s.uid != caller.id || s.status != 1) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            seats.remove(pos);
            backend.socket.pushTo(room.starId, message("bigr.refuse_invite", bigrOnLiveJson(room, pos, caller, s)));
        } else if (req.is("POST", "bigr-room/invite-cancel")) {
            if (!owner || s == null || s.status != 1 || s.uid != Long.parseLong(req.param("user_id"))) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            seats.remove(pos);
            backend.socket.pushTo(s.uid, message("bigr.cancel_invite", bigrInviteJson(room, s.uid, pos)));
        } else if (req.is("POST", "bigr-room/user-break")) {
            if (s == null || pos == 0 || s.uid != Long.parseLong(req.param("user_id")) || !owner && s.uid != caller.id) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            seats.remove(pos);
            JsonObject cut = bigrOnLiveJson(room, pos, backend.users.get(s.uid), s);
            cut.addProperty("type", owner && s.uid != caller.id ? "bigr" : "user");
            backend.socket.push(room.id, message("bigr.stream_break", cut));
        } else if (req.is("POST", "bigr-room/micops")) {
            long userId = Long.parseLong(req.param("user_id"));
            String type = req.param("type");
            Seat seat = userId == room.starId ? seats.computeIfAbsent(0, k -> new Seat()) : seats.values().stream()
                    .filter(x -> x.uid == userId && x.status == 7).findFirst().orElse(null);
            if (seat == null || !owner && userId != caller.id || !type.matches("(open|close)_(voice|video)")) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            seat.uid = userId;
            seat.status = 7;
            if (type.endsWith("voice")) {
                seat.voice = type.startsWith("open");
            } else {
                seat.video = type.startsWith("open");
            }
            JsonObject ops = new JsonObject();
            ops.addProperty("user_id", userId);
            ops.addProperty("type", type);
            backend.socket.push(room.id, message("bigr.mic_options", ops));
        } else {
            if (!owner) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            if (req.is("POST", "bigr-room/live-off")) {
                room.live = false;
                seats.remove(0);
                JsonObject off = new JsonObject();
                off.addProperty("room_id", room.id);
                backend.socket.push(room.id, message("bigr.live_off", off));
            } else {
                String type = req.param("type");
                String desc = req.param("desc");
                if (type.equals("name")) {
                    room.title = desc;
                } else {
                    bigrSignatures.put(room.id, desc);
                }
                JsonObject info = new JsonObject();
                info.addProperty("type", type);
                info.addProperty("desc", desc);
                backend.socket.push(room.id, message("bigr.modify", info));
            }
        }
        return Backend.ok();
    }

    /** A chat line (SendModel) as the room receives it (ReceiveModel): from the sender's user; guests, and users muted
     * or kicked in the room, can't chat */
    private JsonObject chat(long roomId, Backend.User user, JsonObject sent) {
        JsonObject msg = sent.has("msg") && sent.get("msg").isJsonObject() ? sent.getAsJsonObject("msg") : null;
        if (user == null || msg == null || !msg.has("content") || secondsLeft(muted, roomId, user.id) > 0
                || secondsLeft(kicked, roomId, user.id) > 0) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add("from", fromJson(user, roomId));
        data.add("to", msg.has("to") ? msg.get("to") : new JsonObject());
        data.add("content", msg.get("content"));
        data.addProperty("level", msg.has("level") ? msg.get("level").getAsLong() : 0);
        data.addProperty("chat_frame", msg.has("chat_frame") ? msg.get("chat_frame").getAsInt() : 0);
        data.addProperty("room_id", roomId);
        data.addProperty("message_id", String.valueOf(nextMessageId++));
        return remember(roomId, message("message.receive", data));
    }

    /** "room.enter" (Message.EnterRoomModel): the user who entered, his wealth and level, the mount he rides */
    private JsonObject entrance(long roomId, Backend.User user, JsonObject sent) {
        JsonObject data = fromJson(user, roomId);
        data.addProperty("level", level(user.coinSpendTotal));
        data.addProperty("mount_id", wallet.mountInUse(user.id));
        return message("room.enter", data);
    }

    // ---------------------------------------------------------------- history, level up, share, live-on tips

    static final int HISTORY_SIZE = 20;
    static final int SHARE_EXP = 10;
    /** room id -> its last chat lines (message.receive), oldest first */
    final Map<Long, java.util.LinkedList<JsonObject>> history = new LinkedHashMap<>();
    /** "user id/room id/day" of each share that got its award */
    final java.util.Set<String> sharesAwarded = new java.util.HashSet<>();

    private JsonObject remember(long roomId, JsonObject line) {
        java.util.LinkedList<JsonObject> lines = history.computeIfAbsent(roomId, k -> new java.util.LinkedList<>());
        lines.add(line);
        if (lines.size() > HISTORY_SIZE) {
            lines.removeFirst();
        }
        return line;
    }

    /** The answer to history.get: the room's last chat lines */
    JsonObject history(long roomId) {
        JsonArray lines = new JsonArray();
        for (JsonObject line : history.getOrDefault(roomId, new java.util.LinkedList<>())) {
            lines.add(line);
        }
        JsonObject o = new JsonObject();
        o.addProperty("action", "history.get");
        o.add("data", lines);
        return o;
    }

    /** The wealth level of the coins spent (the app's LevelUtils.USER_LEVELS: 50 levels) */
    static int level(long spent) {
        int level = 0;
        while (level < 49 && 100L * (level + 1) * (level + 2) / 2 <= spent) {
            level++;
        }
        return level;
    }

    /** Tells the user's own sockets when what he spent lifted his level */
    void levelUp(Backend.User u, long spentBefore) {
        if (level(u.coinSpendTotal) > level(spentBefore)) {
            JsonObject data = new JsonObject();
            data.addProperty("level", level(u.coinSpendTotal));
            backend.socket.pushTo(u.id, message("user.upgrade", data));
        }
    }

    /** The wealth levels' privileges, as the app grants them: {level, name, desc} */
    static final String[][] PRIVILEGES = {
            {"3", "私聊", "直播间私聊"},               // RoomSendMessageDialog: the private chat switch from level 3
            {"10", "长发言", "公聊发言50字"},           // LevelInfo.getMaxInputLength
            {"10", "进场提示", "进场单独提示"},         // RoomFeedMessageView: entries not merged from level 10
            {"17", "聊天气泡", "专属聊天气泡"},         // ChatItemViewHolder: the chat line's frame from level 17
            {"26", "高级气泡", "高级聊天气泡"},
            {"30", "超长发言", "公聊发言100字"}};

    /**
     * LevelUpPrivilegeResult: "got" the privileges of the levels above before up to after, "next" those of the next
     * level after it that has any, "total" both counts
     */
    JsonObject privilegeTips(int before, int after) {
        JsonArray got = new JsonArray();
        JsonArray next = new JsonArray();
        int nextLevel = Integer.MAX_VALUE;
        for (int i = 0; i < PRIVILEGES.length; i++) {
            String[] p = PRIVILEGES[i];
            int level = Integer.parseInt(p[0]);
            if (level > after && nextLevel == Integer.MAX_VALUE) {
                nextLevel = level;
            }
            if (level > before && level <= after || level == nextLevel) {
                JsonObject o = new JsonObject();
                o.addProperty("level", level);
                o.addProperty("name", p[1]);
                o.addProperty("desc", p[2]);
                o.addProperty("grade", "Lv." + level);
                o.addProperty("group", "财富特权");
                o.addProperty("active_icon_url", Backend.IMAGE_BASE + "privilege-" + i + ".png");
                o.addProperty("icon_url", Backend.IMAGE_BASE + "privilege-" + i + "-locked.png");
                (level <= after ? got : next).add(o);
            }
        }
        JsonObject o = Backend.ok();
        o.add("got", got);
        o.add("next", next);
        o.addProperty("total", got.size() + next.size());
        return o;
    }

    /** A share of the room: the user's first of the day gets SHARE_EXP wealth, told to the room */
    JsonObject share(Backend.User u, long roomId) {
        if (!backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (sharesAwarded.add(u.id + "/" + roomId + "/" + LocalDate.now())) {
            long spentBefore = u.coinSpendTotal;
            u.coinSpendTotal += SHARE_EXP;
            JsonObject data = new JsonObject();
            data.addProperty("name", u.nickName);
            data.addProperty("exp", SHARE_EXP);
            backend.socket.push(roomId, message("share.awards", data));
            levelUp(u, spentBefore);
        }
        return Backend.ok();
    }

    /** A star went live: each other room where a follower of his watches gets the tip, each follower a push */
    void starLiveOn(Backend.User star) {
        JsonObject push = new JsonObject(); // PushMessage's names, the push's data
        push.addProperty("event", "system_live_open");
        push.addProperty("room_id", String.valueOf(star.id));
        push.addProperty("title", "主播开播啦");
        push.addProperty("text", "你关注的" + star.nickName + "开播了，快来看看吧");
        JsonObject notification = new JsonObject();
        notification.addProperty("title", "主播开播啦");
        notification.addProperty("content", push.get("text").getAsString());
        notification.addProperty("data", push.toString());
        java.util.Set<Long> rooms = new java.util.LinkedHashSet<>();
        for (Backend.User u : backend.users.values()) {
            if (u.follows.contains(star.id)) {
                rooms.addAll(backend.socket.rooms(u));
                u.pushes.add(notification);
            }
        }
        rooms.remove(star.id);
        JsonObject info = new JsonObject();
        info.addProperty("uid", star.id);
        info.addProperty("nickname", star.nickName);
        info.addProperty("pic", Backend.IMAGE_BASE + "user-" + star.id + ".png");
        JsonObject data = new JsonObject();
        data.add("star_info", info);
        for (long room : rooms) {
            backend.socket.push(room, message("star.live_on", data));
        }
    }

    // ---------------------------------------------------------------- lucky gifts

    static final long LUCKY_GIFT = 4;
    static final int LUCKY_EVERY = 2;      // each 2nd of a lucky gift a user sends wins
    static final int LUCKY_MULTIPLE = 5;   // its price times this (twice in a crit)
    static final int CRIT_SENDS = 10;      // lucky gifts (of all users) that fill the gift's crit bar
    static final int CRIT_SECONDS = 60;    // the crit's time
    /** "user id/gift id" -> the lucky gifts the user sent */
    final Map<String, Long> luckySent = new LinkedHashMap<>();
    /** gift id -> the gifts sent toward its next crit */
    final Map<Long, Long> critSends = new LinkedHashMap<>();
    /** gift id -> when its crit ends (ms) */
    final Map<Long, Long> critUntil = new LinkedHashMap<>();

    /** The category 幸运武林 (RoomMultipleGiftDialog's lucky tab) holding the lucky gift */
    private JsonObject luckyCategory() {
        JsonObject cg = new JsonObject();
        cg.addProperty("gift_id", LUCKY_GIFT);
        cg.addProperty("order", 1);
        JsonArray catGifts = new JsonArray();
        catGifts.add(cg);
        JsonObject cat = new JsonObject();
        cat.addProperty("id", 2);
        cat.addProperty("name", "幸运武林");
        cat.addProperty("order", 2);
        cat.add("cat_gifts", catGifts);
        return cat;
    }

    /** StageGiftUserResult: whom the multiplayer room's panel sends to, the stage's star as host */
    JsonObject stageGiftUsers(long roomId) {
        Backend.Room room = backend.rooms.get(roomId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Backend.User star = backend.users.get(room.starId);
        JsonObject host = new JsonObject();
        host.addProperty("uid", star.id);
        host.addProperty("nickname", star.nickName);
        host.addProperty("pic", Backend.IMAGE_BASE + "user-" + star.id + ".png");
        host.addProperty("index", 0);
        host.addProperty("host_flag", true);
        JsonArray items = new JsonArray();
        items.add(host);
        JsonObject o = Backend.ok();
        o.addProperty("count", items.size());
        o.add("items", items);
        return o;
    }

    /** LuckyCritInfoResult.ItemsBean: the gift's crit bar */
    JsonObject critItem(long giftId) {
        long until = critUntil.getOrDefault(giftId, 0L);
        JsonObject o = new JsonObject();
        o.addProperty("gift_id", giftId);
        o.addProperty("accunulate", until > System.currentTimeMillis() ? 1f
                : (float) critSends.getOrDefault(giftId, 0L) / CRIT_SENDS);
        o.addProperty("endTime", until);
        o.addProperty("totalTime", CRIT_SECONDS);
        return o;
    }

    /** LuckyCritInfoResult: each lucky gift's crit bar ("prize") */
    JsonObject luckyCrit() {
        JsonArray prize = new JsonArray();
        prize.add(critItem(LUCKY_GIFT));
        JsonObject o = Backend.ok();
        o.add("prize", prize);
        return o;
    }

    /** A lucky gift sent: its crit bar goes on (every room is told), the user's each LUCKY_EVERY-th wins */
    void luckyGift(Backend.User u, Gift g, long count, long roomId) {
        boolean critical = critUntil.getOrDefault(g.id, 0L) > System.currentTimeMillis();
        if (!critical && critSends.merge(g.id, count, Long::sum) >= CRIT_SENDS) {
            critSends.put(g.id, 0L);
            critUntil.put(g.id, System.currentTimeMillis() + CRIT_SECONDS * 1000L);
        }
        for (long room : new ArrayList<>(backend.rooms.keySet())) {
            backend.socket.push(room, message("lucky_gift.crit_progress", critItem(g.id)));
        }
        long before = luckySent.getOrDefault(u.id + "/" + g.id, 0L);
        luckySent.put(u.id + "/" + g.id, before + count);
        long wins = (before + count) / LUCKY_EVERY - before / LUCKY_EVERY;
        if (wins == 0) {
            return;
        }
        int multiple = LUCKY_MULTIPLE * (critical ? 2 : 1);
        JsonArray reward = new JsonArray();
        for (int i = 0; i < wins; i++) {
            JsonObject r = new JsonObject();
            r.addProperty("multiple", multiple);
            r.addProperty("prize", g.price * multiple);
            reward.add(r);
        }
        u.coins += wins * g.price * multiple;
        JsonObject data = new JsonObject();
        data.addProperty("uid", u.id);
        data.addProperty("giftId", g.id);
        data.addProperty("giftName", g.name);
        data.addProperty("giftPic", Backend.IMAGE_BASE + "gift-" + g.id + ".png");
        data.addProperty("critical", critical);
        data.add("reward", reward);
        backend.socket.push(roomId, message("lucky_gift.reward", data));
    }

    // ---------------------------------------------------------------- room red packets

    static final long RED_PACKET_GIFT = 5;
    static final int RED_PACKET_MIN = 50;       // SendRedPacketDialog's least count
    static final int RED_PACKET_SECONDS = 180;  // a packet's time to grab
    static final String RED_PACKET_SIGN_KEY = "YOUR_SIGN_KEY"; // RequestUtils.SIGN_KEY

    /** A room's red packet: its id the time it was sent (ms) */
    static class RedPacket {
        long timestamp;
        long fromId;
        long giftId;
        long price;
        long count;
        final List<Long> grabbedBy = new ArrayList<>();
    }

    /** room id -> its red packets, oldest first */
    final Map<Long, List<RedPacket>> redPackets = new LinkedHashMap<>();

    /** RedPacketListResult: the gifts that make a red packet, as the gift list has them */
    JsonObject packetList() {
        JsonArray data = new JsonArray();
        for (com.google.gson.JsonElement g : giftList().getAsJsonArray("gifts")) {
            if (g.getAsJsonObject().get("_id").getAsLong() == RED_PACKET_GIFT) {
                data.add(g);
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** A red packet of count red-packet gifts sent to the room: the sender pays them, the room keeps it and is told */
    JsonObject sendRedPacket(Backend.User u, long roomId, long giftId, int count) {
        Gift g = gifts.get(giftId);
        if (giftId != RED_PACKET_GIFT || g == null || count < RED_PACKET_MIN || !backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (u.coins < g.price * count) {
            throw new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= g.price * count;
        RedPacket p = new RedPacket();
        p.timestamp = System.currentTimeMillis();
        p.fromId = u.id;
        p.giftId = g.id;
        p.price = g.price;
        p.count = count;
        redPackets.computeIfAbsent(roomId, k -> new ArrayList<>()).add(p);
        JsonObject data = new JsonObject();
        data.addProperty("packet_id", String.valueOf(p.timestamp));
        data.addProperty("user_id", u.id);
        data.addProperty("nick_name", u.nickName);
        data.add("from", fromJson(u, roomId));
        data.addProperty("gift_id", g.id);
        data.addProperty("price", g.price);
        data.addProperty("count", count);
        data.addProperty("remaining", count);
        backend.socket.push(roomId, message("redpacket.notify", data));
        return Backend.ok();
    }

    /** The room's oldest packet with shares left and time to grab, or null */
    private RedPacket openPacket(long roomId) {
        for (RedPacket p : redPackets.getOrDefault(roomId, new ArrayList<>())) {
            if (p.grabbedBy.size() < p.count && System.currentTimeMillis() < p.timestamp + RED_PACKET_SECONDS * 1000L) {
                return p;
            }
        }
        return null;
    }

    /** RedPacketGiftInfoResult: the room's packet to grab ("data"), none without "data" */
    JsonObject roomPacket(long roomId) {
        JsonObject o = Backend.ok();
        RedPacket p = openPacket(roomId);
        if (p == null) {
            return o;
        }
        Backend.User from = backend.users.get(p.fromId);
        JsonObject user = new JsonObject();
        user.addProperty("_id", from.id);
        user.addProperty("nick_name", from.nickName);
        user.addProperty("pic", Backend.IMAGE_BASE + "user-" + from.id + ".png");
        user.addProperty("mm_no", from.id);
        JsonObject data = new JsonObject();
        data.addProperty("count", p.count - p.grabbedBy.size());
        data.addProperty("expire", (p.timestamp + RED_PACKET_SECONDS * 1000L - System.currentTimeMillis()) / 1000);
        data.add("from_user", user);
        data.addProperty("price", p.price);
        data.addProperty("timestamp", p.timestamp);
        o.add("data", data);
        return o;
    }

    /** RedPacketResult: the packet the signature names gives the user one share of it */
    JsonObject drawRedPacket(Backend.User u, long roomId, String sign) {
        RedPacket p = null;
        for (RedPacket each : redPackets.getOrDefault(roomId, new ArrayList<>())) {
            if (Backend.md5("" + roomId + each.timestamp + u.id + RED_PACKET_SIGN_KEY).equals(sign)) {
                p = each;
            }
        }
        if (p == null) {
            throw new Backend.Failure(200, 30511, "签名错误");
        }
        if (!backend.socket.users(roomId).contains(u)) {
            throw new Backend.Failure(200, 30515, "用户不在直播间内");
        }
        if (p.fromId == u.id) {
            throw new Backend.Failure(200, 30512, "不能抽取自己送的红包");
        }
        if (p != openPacket(roomId) || p.grabbedBy.contains(u.id)) {
            throw new Backend.Failure(200, 30513, "红包抽完");
        }
        p.grabbedBy.add(u.id);
        u.coins += p.price;
        JsonObject drawn = new JsonObject();
        drawn.addProperty("packet_id", String.valueOf(p.timestamp));
        drawn.addProperty("user_id", u.id);
        drawn.addProperty("nick_name", u.nickName);
        drawn.addProperty("gift_id", p.giftId);
        drawn.addProperty("price", p.price);
        drawn.addProperty("count", p.count - p.grabbedBy.size());
        drawn.addProperty("remaining", p.count - p.grabbedBy.size());
        backend.socket.push(roomId, message("redpacket.draw", drawn));
        JsonObject data = new JsonObject();
        data.addProperty("amount", p.price);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- room management

    static final int NO_RIGHT = 30301;
    /** room id -> its managers' ids */
    final Map<Long, java.util.Set<Long>> managers = new LinkedHashMap<>();
    /** room id -> user id -> until when the user is muted / kicked in the room (ms) */
    final Map<Long, Map<Long, Long>> muted = new LinkedHashMap<>();
    final Map<Long, Map<Long, Long>> kicked = new LinkedHashMap<>();

    List<Backend.User> managers(long roomId) {
        List<Backend.User> list = new ArrayList<>();
        for (long id : managers.getOrDefault(roomId, java.util.Collections.emptySet())) {
            list.add(backend.users.get(id));
        }
        return list;
    }

    long secondsLeft(Map<Long, Map<Long, Long>> until, long roomId, long userId) {
        long left = until.getOrDefault(roomId, java.util.Collections.emptyMap()).getOrDefault(userId, 0L)
                - System.currentTimeMillis();
        return left > 0 ? (left + 999) / 1000 : 0;
    }

    /** The room's star, or a manager, mutes or kicks (or with 0 minutes frees) a user who is not the star */
    JsonObject manage(Backend.User by, long roomId, long userId, Map<Long, Map<Long, Long>> until, int minutes) {
        Backend.Room room = backend.rooms.get(roomId);
        Backend.User user = backend.users.get(userId);
        if (room == null || user == null || minutes < 0) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (by.id != room.starId && !managers.getOrDefault(roomId, java.util.Collections.emptySet()).contains(by.id)
                || userId == room.starId) {
            throw new Backend.Failure(200, NO_RIGHT, "没有权限");
        }
        until.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).put(userId,
                System.currentTimeMillis() + minutes * 60_000L);
        if (until == kicked) {
            JsonObject to = new JsonObject();
            to.addProperty("_id", user.id);
            to.addProperty("nick_name", user.nickName);
            JsonObject data = new JsonObject();
            data.add("to", to);
            data.add("from", fromJson(by, roomId));
            data.addProperty("minute", minutes);
            backend.socket.push(roomId, message("room.kick", data));
        }
        return Backend.ok();
    }

    /** The room's star makes a user a manager or takes it back; the room is told */
    JsonObject setManager(Backend.User by, long roomId, long userId, boolean add) {
        Backend.User user = backend.users.get(userId);
        if (!backend.rooms.containsKey(roomId) || user == null || userId == roomId) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (by.id != backend.rooms.get(roomId).starId) {
            throw new Backend.Failure(200, NO_RIGHT, "没有权限");
        }
        java.util.Set<Long> set = managers.computeIfAbsent(roomId, k -> new java.util.LinkedHashSet<>());
        JsonObject data = new JsonObject();
        if (add && set.add(userId)) {
            JsonObject u = userRow(user, "_id", "pic");
            u.addProperty("nick_name", user.nickName);
            JsonObject finance = new JsonObject();
            finance.addProperty("coin_spend_total", user.coinSpendTotal);
            u.add("finance", finance);
            data.add("user", u);
            backend.socket.push(roomId, message("manager.add", data));
        } else if (!add && set.remove(userId)) {
            data.addProperty("nick_name", user.nickName);
            backend.socket.push(roomId, message("manager.del", data));
        }
        return Backend.ok();
    }

    // ---- the multiplayer room's stage as the room socket tells it

    /** multiplayer room id -> seat (1-5) -> who holds it (Seat.video: a video seat with its camera on) */
    final Map<Long, Map<Integer, Seat>> stageSeats = new LinkedHashMap<>();
    /** multiplayer room id -> its program (Program's names) */
    final Map<Long, JsonObject> stagePrograms = new LinkedHashMap<>();
    /** multiplayer room id -> its programs, latest first (StageRoomNotice's names) */
    final Map<Long, List<JsonObject>> stageShows = new LinkedHashMap<>();

    /** A program the room puts on (seeded, or the host's switch): first on its 精彩节目 list */
    void addStageShow(long roomId, String title, String desc) {
        JsonObject show = new JsonObject();
        show.addProperty("title", title);
        show.addProperty("desc", desc);
        show.addProperty("timestamp", System.currentTimeMillis());
        stageShows.computeIfAbsent(roomId, k -> new ArrayList<>()).add(0, show);
    }
    /** the multiplayer rooms whose show the host started, since their program last changed */
    final java.util.Set<Long> stagePlaying = new java.util.HashSet<>();
    /** multiplayer room id -> its PK program's stage and when its show ends (ms) */
    final Map<Long, long[]> stagePk = new LinkedHashMap<>();

    /** index-available, user-apply, invite-handle and the host's __dev/stage paths: see the header */
    private JsonObject stageSeatRoute(DevServer.Req req) {
        boolean host = req.startsWith("__dev/stage");
        Backend.Room room = backend.rooms.get(Long.parseLong(req.method.equals("GET") ? req.path.get(1) : req.param("room_id")));
        if (room == null || room.extensionType != 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Map<Integer, Seat> seats = stageSeats.computeIfAbsent(room.id, k -> new LinkedHashMap<>());
        int index = req.intParam("index", -1);
        if (req.method.equals("GET")) {
            JsonObject o = Backend.ok();
            o.addProperty("isAvailable", index >= 1 && index <= 5 && !seats.containsKey(index));
            return o;
        }
        JsonObject data = new JsonObject();
        if (req.is("POST", "__dev/stage/program")) {
            data.addProperty("title", req.param("title"));
            data.addProperty("desc", "");
            data.addProperty("show_id", Long.parseLong(req.param("show_id")));
            stagePrograms.put(room.id, data);
            addStageShow(room.id, req.param("title"), "");
            stagePlaying.remove(room.id);
            stagePk.remove(room.id);
            JsonObject update = new JsonObject();
            update.add("show_info", data);
            backend.socket.push(room.id, message("stage.program_update", update));
            JsonObject repull = new JsonObject();
            repull.addProperty("room_id", room.id);
            backend.socket.push(room.id, message("stage.room_info_repull", repull));
            return Backend.ok();
        }
        if (req.is("POST", "__dev/stage/start")) {
            stagePlaying.add(room.id);
            data.addProperty("room_id", room.id);
            backend.socket.push(room.id, message("stage.start_play", data));
            return Backend.ok();
        }
        if (req.is("POST", "__dev/stage/pk")) {
            int stage = req.intParam("stage", -1);
            long remain = stage == 1 ? Long.parseLong(req.param("remain")) : 0;
            if (!stagePrograms.containsKey(room.id) || stagePrograms.get(room.id).get("show_id").getAsLong() != 1
                    || stage < 0 || stage > 3) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            stagePk.put(room.id, new long[] {stage, System.currentTimeMillis() + remain});
            data.addProperty("type", stage == 0 ? "start" : stage == 1 ? "show" : "ending");
            data.addProperty("show_id", 1);
            data.addProperty("stage", stage);
            data.addProperty("uid", room.starId);
            data.addProperty("remain", remain);
            backend.socket.push(room.id, message("stage.pk_status", data));
            return Backend.ok();
        }
        if (req.is("POST", "stage-room/heart-beat")) {
            backend.requireUser(req.token(null));
            return Backend.ok();
        }
        long operator = host ? room.starId : backend.requireUser(req.token(null)).id;
        long userId = host ? Long.parseLong(req.param("user_id")) : req.is("POST", "stage-room/user-mic-op")
                ? Long.parseLong(req.param("uid")) : operator;
        Integer held = seats.entrySet().stream().filter(e -> e.getValue().uid == userId).map(Map.Entry::getKey)
                .findFirst().orElse(null);
        if (req.is("POST", "stage-room/user-apply") || req.is("POST", "__dev/stage/invite")) {
            if (index < 1 || index > 5 || seats.containsKey(index) || held != null || !backend.users.containsKey(userId)) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            Seat s = new Seat();
            s.uid = userId;
            s.status = 1;
            s.video = !"voice".equals(req.param("type"));
            seats.put(index, s);
            if (host) {
                data.addProperty("index", index);
                data.addProperty("type", s.video ? "video" : "voice");
                data.addProperty("uid", room.starId);
                data.addProperty("nick_name", backend.users.get(room.starId).nickName);
                backend.socket.pushTo(userId, message("stage.invite", data));
            }
            return Backend.ok();
        }
        Seat s = held == null ? null : seats.get(held);
        if (req.is("POST", "stage-room/invite-handle")) {
            if (s == null || s.status != 1) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            if (req.intParam("operation", 0) != 1) {
                seats.remove(held);
                return Backend.ok();
            }
            s.status = 7;
            data.addProperty("room_id", room.id);
            data.addProperty("index", held);
            backend.socket.pushTo(userId, message("stage.user_start_stream", data));
            backend.socket.push(room.id, message("stage.index_change", stageIndexJson(userId, held, held, 0)));
            return Backend.ok();
        }
        if (s == null || s.status != 7 && !(req.is("POST", "stage-room/user-mic-op") && req.intParam("type", -1) == 0)) {
            throw new Backend.Failure(host ? 200 : 400, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (req.is("POST", "stage-room/user-stream-info")) {
            s.video = !"voice".equals(req.param("type"));
            return Backend.ok();
        }
        if (req.is("POST", "__dev/stage/push-fail")) {
            seats.remove(held);
            data.addProperty("room_id", room.id);
            data.addProperty("index", held);
            backend.socket.pushTo(userId, message("stage.push_fail", data));
            return Backend.ok();
        }
        if (req.is("POST", "__dev/stage/index")) {
            if (index < 1 || index > 5) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            Seat other = seats.remove(index);
            seats.remove(held);
            seats.put(index, s);
            if (other != null) {
                seats.put(held, other);
            }
            backend.socket.push(room.id, message("stage.index_change",
                    stageIndexJson(userId, held, index, other == null ? 0 : other.uid)));
            return Backend.ok();
        }
        int type = req.intParam("type", -1);
        if (type == 0) {
            seats.remove(held);
        } else if (type == 1 || type == 3) {
            s.video = type == 3;
        } else if (type == 2 || type == 4) {
            s.voice = type == 4;
        } else {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        data.addProperty("type", type);
        data.addProperty("index", held);
        data.addProperty("uid", userId);
        data.addProperty("operator_id", operator);
        backend.socket.push(room.id, message("stage.stream_change", data));
        return Backend.ok();
    }

    /** StreamChangeData's names for a move on the stage */
    private static JsonObject stageIndexJson(long uid, int from, int to, long replaced) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("index", to);
        o.addProperty("from_index", from);
        o.addProperty("to_index", to);
        o.addProperty("replaced_uid", replaced);
        return o;
    }

    /** From's JSON names: who sent a message */
    JsonObject fromJson(Backend.User u, long roomId) {
        JsonObject from = new JsonObject();
        from.addProperty("_id", u.id);
        from.addProperty("nick_name", u.nickName);
        from.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
        from.addProperty("mm_no", u.id);
        from.addProperty("priv", backend.rooms.containsKey(u.id) ? 2 : 3);
        from.addProperty("vip", 0);
        from.addProperty("is_curr_room_star", u.id == roomId);
        from.addProperty("spend", u.coinSpendTotal); // the line's level badge
        return from;
    }

    static JsonObject message(String action, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- the rooms' games

    /** The games: id (GameUtil's), name, page on games.example/h5/, minLevel, fullScreen (3: the room's game window,
     *  1: a web screen); the first four are those GameUtil.getGameRoomList puts in the 更多 menu */
    static final Object[][] GAMES = {
            {2, "拆盲盒", "blindbox", 0, 3},
            {6, "砸金蛋", "goldegg", 0, 3},
            {7, "点球大赛", "football", 0, 3},
            {13, "水浒英雄", "hero", 3, 1},
            {4, "翻牌乐", "flop", 0, 3},
            {5, "炼金炉", "furnace", 0, 1}};
    static final String GAME_RES = "meme_game_res.zip";
    static final long BASEBALL_GIFT = 3016;                // RoomMultipleGiftDialog's game gift
    /** The game prop pack (GameGiftBagDialog's 25元道具, once for each new user): its id, price and price before (yuan) */
    static final int GAME_PACK = 1;
    static final int GAME_PACK_PRICE = 25;
    static final int GAME_PACK_DISPLAY_PRICE = 60;
    /** Its props: title, type, number, coins each, the level that unlocks it */
    static final Object[][] GAME_PACK_PROPS = {{"锤子", "hammer", 10, 100, 0}, {"钥匙", "key", 5, 200, 0}, {"球鞋", "shoes", 3, 300, 5}};

    /** The users who bought the pack, and the game props each holds (type -> count) */
    final java.util.Set<Long> gamePackBuyers = new java.util.LinkedHashSet<>();
    final Map<Long, Map<String, Integer>> gameProps = new LinkedHashMap<>();
    float baseballCoefficient = 0.6f;
    int baseballLuckyTail = 7;
    private byte[] gameRes;

    /** The pack bought: its props go to the user */
    void buyGamePack(Backend.User u) {
        gamePackBuyers.add(u.id);
        for (Object[] p : GAME_PACK_PROPS) {
            gameProps.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).merge((String) p[1], (Integer) p[2], Integer::sum);
        }
    }

    /** GameDetailInfo of each game */
    private static JsonArray gameList() {
        JsonArray list = new JsonArray();
        for (Object[] g : GAMES) {
            JsonObject o = new JsonObject();
            o.addProperty("game_id", (Integer) g[0]);
            o.addProperty("name", (String) g[1]);
            o.addProperty("picUrl", Backend.IMAGE_BASE + "game-" + g[0] + ".png");
            o.addProperty("h5Url", "https://games.example/h5/" + g[2]);
            o.addProperty("minLevel", (Integer) g[3]);
            o.addProperty("fullScreen", (Integer) g[4]);
            o.addProperty("platform", "android");
            o.addProperty("supportOnline", true);
            o.addProperty("game_pass", 1);
            list.add(o);
        }
        return list;
    }

    @Override
    byte[] file(DevServer.Req req) {
        if (req.host.equals("games.example") && req.rawSegments.equals(List.of("res", GAME_RES))) {
            if (gameRes == null) {
                java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
                try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
                    out.putNextEntry(new java.util.zip.ZipEntry("GameRes/app/game.json"));
                    out.write("{\"game\":\"baseball\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    out.closeEntry();
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
                gameRes = zip.toByteArray();
            }
            return gameRes;
        }
        return null;
    }

    private JsonObject gameRoute(DevServer.Req req) {
        if (req.is("GET", "game/baseball/param")) {
            JsonObject o = Backend.ok();
            o.addProperty("coefficient", baseballCoefficient);
            o.addProperty("lucky_tail", baseballLuckyTail);
            return o;
        }
        if (!req.startsWith("game/gift") || req.path.size() != 3) {
            return null;
        }
        Backend.User u = backend.requireUser(req.token(null));
        boolean bought = gamePackBuyers.contains(u.id);
        boolean offered = !bought && watchToday(u) != null;
        Map<String, Integer> props = gameProps.getOrDefault(u.id, new LinkedHashMap<>());
        JsonObject o = Backend.ok();
        switch (req.path.get(2)) {
            case "show":
                o.addProperty("show", offered);
                o.addProperty("status", !bought && !offered);
                o.addProperty("have_gift", props.values().stream().anyMatch(n -> n > 0));
                return o;
            case "validate":
                o.addProperty("buy_limit", offered && String.valueOf(GAME_PACK).equals(req.param("gift_id")));
                return o;
            case "info":
            case "count":
                JsonArray items = new JsonArray();
                for (Object[] p : GAME_PACK_PROPS) {
                    if (req.path.get(2).equals("count") && !props.containsKey((String) p[1])) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", items.size() + 1);
                    item.addProperty("title", (String) p[0]);
                    item.addProperty("type", (String) p[1]);
                    item.addProperty(req.path.get(2).equals("count") ? "count" : "num",
                            req.path.get(2).equals("count") ? props.get((String) p[1]) : (Integer) p[2]);
                    item.addProperty("unit", "个");
                    item.addProperty("coin", (Integer) p[3]);
                    item.addProperty("level", (Integer) p[4]);
                    item.addProperty("image", Backend.IMAGE_BASE + "prop-" + p[1] + ".png");
                    items.add(item);
                }
                if (req.path.get(2).equals("count")) {
                    o.add("data", items);
                    return o;
                }
                JsonObject pack = new JsonObject();
                pack.addProperty("id", GAME_PACK);
                pack.addProperty("price", GAME_PACK_PRICE);
                pack.addProperty("display_price", GAME_PACK_DISPLAY_PRICE);
                pack.addProperty("coin", GAME_PACK_PRICE * 100);
                pack.addProperty("real_coin", GAME_PACK_PRICE * 100);
                pack.addProperty("hide", false);
                pack.add("items", items);
                JsonArray packs = new JsonArray();
                packs.add(pack);
                o.add("buy", new JsonArray());
                o.add("game_gift", packs);
                return o;
            default:
                return null;
        }
    }
}
