// Part of the backend stand-in (DevServer, Area): live rooms, anchor side: a star starts and ends a live. It holds,
// per room, when the current (or last) live started and ended, and the audience its room socket saw meanwhile.
//
//   GET    live/on/{token}/{star_id}?title=&...   LiveOnResult      (LiveAPI.startLive): the caller's room goes live
//                                                                  (title kept when given), so it shows on the home
//                                                                  lists; a user without a room gets 参数无效; the
//                                                                  rooms his followers watch get the live-on tip
//                                                                  (LiveArea.starLiveOn); a 神豪 room
//                                                                  sends "bigr.live_on" to its room socket
//   GET    live/off/{star_id}/{stream_id}          BaseResult        (LiveAPI.stopLive): the room ends its live and
//                                                                  the star's two-star PK
// live/on sends "live.on" {room_id} to the room's socket (its viewers waiting in the off-air room; a 神豪
// room gets "bigr.live_on" instead), live/off "live.off" {room_id} (its viewers see the room closed)
//   POST   room/edit_message/{token}/{room_id}?message   BaseResult  (ApiHostService.editMessage: the end page's 留言):
//                                                                  the caller's own room keeps the message, which
//                                                                  public/room_star gives as room "message"; another
//                                                                  room: 没有权限. room_star's room "live_end_time": the
//                                                                  end of the room's last live (the off-air room's time)
//   GET    stars/live-stat?access_token=           RoomStarLiveData  (ApiV2Service.getStarLiveData: the end page's
//                                                                  figures of the caller's last live: start and end,
//                                                                  audience seen on the room socket, followers)
//   GET    broker/list                             AgentResult       (UserSystemAPI.getBrokerList: the agents to apply with)
//   GET    user/favor_category                     FavorCategoryResult (ApiHostService.getFavorCategory: the categories)
//   POST   star/apply?access_token&mobile&category&agent_id (cryolite v1)   StarApplyResult (ApiV1SerVice.starApply):
//          the application is kept and passed at once (status 2): the user gets a room (not live) and is a star;
//          an unknown agent or category gets 参数无效, a star applying again 已经是主播
//   GET    star/apply-status?access_token (cryolite v2)   ApplyStatusResult (ApiV2Service.applyStatus, the go-live
//          check): "status" 2 for a star (a room of its own), else the caller's application's (0: none)
//   GET    stream/require-infos?access_token&stream_id (cryolite v5)   StreamRequireInfosResult: the push address of
//          the caller's stream (push_url, push_key), which the PP call's publisher adds as its publish target
// The seeded stars (every user with a room at seed time) have passed the real-name check (user info identity_auth);
// the applicant and new users have not. The star who goes live (13800000004) has a love group (FamilyArea's), which
// the go-live check asks of a star; a new star opens his own.
// The older application (ApplyStarDetailActivity -> ApplyStarWhoActivity -> ApplyStarAccountActivity, its bank card in
// WalletArea): the ID photos, the video and the checked ID number go on the caller's application. The registry of identity
// cards is the stand-in's own (seeded): the photos of a user's card show the card the registry holds for that user
//   POST   user/upload_sfz/{token}/{type} (image) UploadPicResult   (MobileLiveAPI.uploadSfzPic): a photo of the
//                                                  caller's card (0 front, 1 held in hand, 2 back), at //sfz//{uid}_{type}.jpg
//   POST   qiniu/upload_video (file)               {"data": {"url"}} (SyncUploadUtils.uploadVideo): the application's video
//   POST   user/id_card_ocr access_token, side (face|back), path   CheckIDCardResult: the photo at path read: the front
//                                                  gives the registry's card of the photo's user (name, num, sex); a
//                                                  photo not uploaded, or no card held: success false
//   GET    user/check_sfz?access_token&sfz         BaseResult: a number no other application holds goes on the caller's
//                                                  (code 1); else 当前证件已提交申请，请勿重复申请
//   GET    user/check_email?email                  BaseResult: an address no user holds; else 30414 邮箱已存在
// Link-mic (cryolite v1, ApiHostService), per room: whether the star takes requests, the users asking, those on the mic
//   GET    lian-mai-v3/setting?access_token        StarMicAllowResult  the caller's room: allow, follow
//   POST   lian-mai-v3/setting access_token, allow, follow     BaseResult    the caller's room takes requests or not
//   POST   lian-mai-v3/invite access_token, room_id, type      BaseResult    invite: the caller asks for the mic (a room
//                                                        not taking requests or not live: 主播暂未开启连麦); cancel: drops it
//   GET    lian-mai-v3/invite_list?room_id, connected_list?room_id   MicRequestResult  the asking / on-mic users
//   POST   lian-mai-v3/star-action access_token, user_id, type  BaseResult   the star takes (agree) or refuses a request
//   POST   lian-mai-v3/broke-wheat access_token, room_id, user_id, type   BaseResult   the star or the user ends a mic
// Voice chat with fans (cryolite v1, MobileLiveAPI), per room: the voice chat the star opened
//   POST   many_chat?access_token {type VOICE, stream_id, pull_urls}   BaseResult   the caller's live room opens it (the
//                                                  star's mix stream): kept, and its room gets "many_chat.start" (the
//                                                  stream_id and pull_urls), which turns its audience to the mix;
//                                                  a room not live: 参数无效
//   GET    many_chat/status?star_id                AudioUserChatListResult  star_id, chating (a voice chat open)
//   POST   many_chat/close?access_token {v_type, pull_urls}   BaseResult   (LianmaiHelper.exitAudienceLianmai: 观众连麦 again,
//                                                  the live's end) the caller's voice chat ends; its room gets
//                                                  "many_chat.close" (Message.AudioManyChatOper, user_id the star)
//   POST   lian_mai/stop?access_token {lian_mai_id, v_type, pull_urls}   BaseResult   (LianmaiHelper.stopLianmai: the
//                                                  star leaves the room page, the live's end) the caller's two-star PK
//                                                  ends: both rooms get "lian_mai_v2.stop" (stop_star_id the caller);
//                                                  none: nothing to end
// Multi PK (cryolite v5, ApiV5Service): a live star invites three other live stars to seats 2-4 of a PK in a host room;
// the invites go to the invited stars' rooms over the room socket ("multi_pk.invite", InvitePKData), each answer to the
// inviter's room ("multi_pk.invite_notify"); once all three took it the PK runs and each member's room gets
// "multi_pk.enter_room" (the host room's id). A refusal answers HTTP 400 with the message, which the app's Retrofit
// requests read as the failure
//   GET    multi-pk/shortest-line                  ShortestLineInfoResult  the host rooms: the live rooms but the
//                                                  caller's, each with the PKs waiting on it
//   GET    multi-pk/invite-validate?user_id        InviteValidateResult    a live star not in a PK: its nickname; else
//                                                  该主播未开播 / 该用户不是主播 / 该主播已在PK中
//   GET    multi-pk/invite-info?room_id            InviteInfo              the caller's PK: members (uid, nickname, index,
//                                                  status 0 waiting, 1 agreed, 2 refused), status (0 inviting, 1 in PK or
//                                                  in line, with line_count the PKs before it), uid (the inviter), room_id
//                                                  (the host room); none: status -1
//   GET    multi-pk/wait-time                      PKWaitResult            the PKs waiting (the caller's in line: those
//                                                  before it) and minutes to wait
//   GET    multi-pk/participate-info               MutiPkInfo              random matching (not held): type -1
//   POST   multi-pk/invite {assign_room_id, index, uid}   BaseResult       the caller invites a star to a seat
//   POST   multi-pk/invite-handle {uid, type}      BaseResult              the invited star takes (1) or refuses (0) uid's invite
//   POST   multi-pk/invite-cancel {room_id}        BaseResult              the inviter drops the PK while inviting
// In the PK, gifts to its members score for them and the PK room gets the scores ("multi_pk.pk_value", StarPKRankWarp);
// the host ends it (its own tools, here a test path): the room and the members' rooms get the ladder result
// ("multi_pk.ladder_result", MultiPkLadderResult) and the MVP, the user who sent the most ("multi_pk.mvp", PkMvp)
//   GET    multireceiver/send_gift.json?access_token&star_list&gift_id&count&multi_type=multi_pk&companion_room_id
//                                                  MultipleGiftResult      gifts (LiveArea's catalogue) to each listed member
//                                                  of the PK in that room; 30412 没有足够的柠檬 when short
//   GET    multi-pk/{roomId}/contribute            UserContributeInfoResult  the caller's coins to each member of the PK
//   POST   __dev/multi-pk/end?room_id              for tests: the host ends the PK in its room
//   POST   multi-pk/mic-op {room_id, uid, type}    BaseResult              (RoomStageLiveManager.requestMicOp) a member
//                                                  (or the host room's star) turns the member's camera off (1) / on (3)
//                                                  or mic off (2) / on (4): the PK room and the members' rooms get
//                                                  "multi_pk.stream_change" {type, index, uid, operator_id}
//                                                  (StreamChangeData); 0 (his publish stopped) changes nothing; while
//                                                  the PK runs, the host room's stage-room/{room} lists the members
//                                                  (status 1) with their video and voice
// Multi PK, its room socket messages (LiveMessageParseUtils' multi_pk.* entries): the inviter's cancel tells the invited
// stars ("multi_pk.invite_cancel", InvitePKData); all took it with 随机主持 and no live room free to host:
// "multi_pk.no_host_cancel" to the members and the PK is dropped; the host room's star ends his live while the PK is
// arranged: "multi_pk.progress_failure" to the members (a random one: "multi_pk.random_invite_cancel"); each PK gift
// gives the PK room each member's top supporters ("multi_pk.user_rank", member id -> [{uid, avatar}]); all took it but
// its host room runs a PK: it waits in line, its members told the PKs before theirs ("multi_pk.line_notify", InvitePKData
// count, time in minutes), and runs when the room's PK ends.
// Random multi PK: a live star joins the matching; with four waiting, the first live room free to host takes them and
// its star invites them ("multi_pk.random_invite", InvitePKData of the host); each answers with invite-handle (uid the
// host); a refusal or a member leaving breaks the group ("multi_pk.random_invite_cancel" to the others); the ones who
// took it wait, and if the four have not all taken it in RANDOM_INVITE_SECONDS the host has not opened the PK
// ("multi_pk.invite_time_out" to them, who join the matching again); joining with no room free to host:
// "multi_pk.no_host_cancel"; each change of the caller's state: "multi_pk.status_change"
//   POST   multi-pk/match-join                     BaseResult              the caller joins the random matching
//   POST   multi-pk/match-cancel                   BaseResult              the caller leaves it
//   POST   multi-pk/random-invite-cancel {host_id} BaseResult              the caller leaves the random PK he took
//   GET    multi-pk/participate-info               MutiPkInfo              type -1 none, 0 matching (match_info
//                                                  timestamp), 3 in a random PK (invite_info); star_num the stars
//                                                  matching, host_num the rooms free to host
// Two-star PK (cryolite v1, MobileLiveAPI; lian_mai/status and info_v2 also on lava v2, ApiV2Service): random (a star
// waits for a match; the next live star asking is paired with it, and both rooms get "match.success", the waiting star
// first) or friend (the star types the other's id); the first star invites the other ("lian_mai_v2.invite" to its
// room); the other's agree starts the PK: "lian_mai_v2.agree" to the inviter's room, "lian_mai_v2.start" to both
// (and, while the PK runs, to each socket that joins either room, so a viewer coming in sees the PK)
//   GET    match?access_token&match_type           BaseResult        the caller waits for a match, or is paired
//   GET    match/cancel?access_token&match_type    BaseResult        the caller waits no longer
//   GET    lian_mai/load_star?star_id              LianMaiLoadStarResult  the star's id, nickname, live (id 0: no star)
//   POST   lian_mai/invite {invite_stars: [id], type MATCH|INVITE, game, need_topic, need_punish}  LianMaiInviteResult
//                                                  the PK's two stars (inviter first), each with the PK's lian_mai_id;
//                                                  a star not live or already in a PK gets the message
//   GET    lian_mai/agree?access_token&lian_mai_id BaseResult        the invited star takes the invite: the PK runs
//   GET    lian_mai/refuse?access_token&lian_mai_id BaseResult       the invited star refuses the invite: it
//                                                  ends, the inviter's room gets "lian_mai_v2.all_refuse" (Message.
//                                                  LianMaiRefuse: lian_mai_id, star_id the refuser, nick_name, pic_url)
//   GET    lian_mai/cancel?access_token&lian_mai_id BaseResult       a star of the invite drops it (the
//                                                  inviter's 取消连麦 or his wait running out): it ends, the other's room
//                                                  gets "lian_mai_v2.cancel" (the same data, the caller's); an invite
//                                                  no longer waiting (refused, cancelled, running): 邀请已失效
//   POST   lian_mai/single_stream?access_token {v_type, lian_mai_id, pull_urls}  BaseResult  (lava v2) the caller's
//                                                  stream for the PK (his app sends it before its agree): the PK keeps
//                                                  his pull_urls
//   GET    lian_mai/status?user_id                 LianMaiStatusResult  the star's PK (id, type, game, the other star,
//                                                  star_ids); none: no id
//   GET    lian_mai/info_v2?lian_mai_id            LianMaiInviteResult  the PK's two stars
//   GET    lian_mai/limit_info?access_token (cryolite v2)  LimitInfo (RoomLianMaiSelectDialog's 今日总豁免禁闭次数):
//                                                  day_count the PKs (two-star and multi) the caller started today,
//                                                  day_free_count the FREE_PKS_A_DAY exemptions less those
// The timed PK (game TIMING_*; RoomPkView, RoomPKParseHelper): it runs the agree's "duration" seconds
// (PK_SECONDS when absent, as the apps send it), then shows its winner through the punishment (PUNISH_SECONDS with
// need_punish, else RESULT_SECONDS for the result alone), then ends: both rooms get "lian_mai_v2.timing_pk.stage_change"
// {stage 2 PK中 / 3 惩罚中 / 4 结束, duration, top the winner (both on a draw)} and at the end "lian_mai_v2.stop"
// {stop_star_id the room's star}, and the PK is dropped. A gift sent in either star's room in the PK stage scores its
// coins for him: both rooms get "lian_mai_v2.timing_pk.pking" {star id: score} and "lian_mai_v2.timing_pk_rank.pking"
// {star id: his top givers}; lian_mai/status holds game_status {game, status {stage, surplus}}, info_v2 each star's
// timing_pk_total and invite_id (the inviter)
//   GET    lian_mai/rank?lian_mai_id&size          DataMapResult     each star's top givers in the PK (user_id,
//                                                                  nick_name, avatar, score), most coins first
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AnchorArea extends Area {

    static class Live {
        long startedAt;
        long endedAt;
        int followersAtStart;
        final Set<Long> audience = new LinkedHashSet<>();
    }

    static class Application {
        long userId;
        String mobile;
        String category;
        long agentId;
        int status;
        /** the older application: the photos by slot (0 front, 1 held, 2 back), the video, the ID number checked */
        final Map<Integer, byte[]> photos = new LinkedHashMap<>();
        String videoUrl;
        String idCard;
    }

    static class IdentityCard {
        String name;
        String num;
        String sex;
    }

    /** the registry of identity cards: user id -> the user's card; the e-mail addresses users hold */
    final Map<Long, IdentityCard> cards = new LinkedHashMap<>();
    final Map<String, Long> emails = new LinkedHashMap<>();

    /** agent id -> name, category id -> name */
    final Map<Long, String> agents = new LinkedHashMap<>();
    final Map<Long, String> categories = new LinkedHashMap<>();
    /** user id -> the user's application to become a star */
    final Map<Long, Application> applications = new LinkedHashMap<>();

    static class Mic {
        boolean allow;
        boolean follow;
        /** user id -> when the user asked, and when the user went on the mic */
        final Map<Long, Long> invites = new LinkedHashMap<>();
        final Map<Long, Long> connected = new LinkedHashMap<>();
    }

    /** room id -> its link-mic state */
    final Map<Long, Mic> mics = new LinkedHashMap<>();

    /** room id -> the voice chat its star opened (the request's type, stream_id, pull_urls) */
    final Map<Long, JsonObject> manyChats = new LinkedHashMap<>();

    /** room id -> its current or last live */
    final Map<Long, Live> lives = new LinkedHashMap<>();

    /** room id -> the message its star left (the end page's 留言) */
    final Map<Long, String> messages = new LinkedHashMap<>();

    static class PkMember {
        long uid;
        int index;
        int status;
        long score;
        /** the member's camera and mic in the PK (multi-pk/mic-op) */
        boolean video = true;
        boolean voice = true;
    }

    static class MultiPk {
        /** user id -> coins the user's gifts gave each member: member id -> coins */
        final Map<Long, Map<Long, Long>> support = new LinkedHashMap<>();
        long id;
        long inviterId;
        long hostRoomId;
        int status;
        /** a random multi PK: inviterId is the host room's star, not a member */
        boolean random;
        long invitedAt;
        /** all took it, in line for its host room (status stays 0 till it runs) */
        boolean queued;
        /** user id -> the member (the inviter at seat 1) */
        final Map<Long, PkMember> members = new LinkedHashMap<>();
    }

    static class LianMai {
        String id;
        long inviterId;
        long inviteeId;
        String type;
        String game;
        boolean needTopic;
        boolean needPunish;
        /** 0 inviting, 1 in PK */
        int status;
        long startedAt;
        /** the timed PK: its stage (2 PK中, 3 惩罚中), when the stage ends, the seconds of the PK and of its punishment */
        int stage;
        long stageEndsAt;
        int pkSeconds;
        int punishSeconds;
        /** star id -> the pull_urls his app reported for the PK (lian_mai/single_stream) */
        final Map<Long, JsonElement> pullUrls = new LinkedHashMap<>();
        /** star id -> user id -> coins the user's gifts gave the star in the PK */
        final Map<Long, Map<Long, Long>> givers = new LinkedHashMap<>();
    }

    /** The timed PK's seconds, of its punishment (惩罚助手 on) and of its result alone (off) */
    static final int PK_SECONDS = 300;
    static final int PUNISH_SECONDS = 120;
    static final int RESULT_SECONDS = 10;

    /** the two-star PKs being arranged or run, by id */
    final Map<String, LianMai> lianMais = new LinkedHashMap<>();
    /** match type -> the star waiting for a match */
    final Map<String, Long> matching = new LinkedHashMap<>();
    private long nextLianMaiId = 1;

    /** Exemptions from the PK's penalty (禁闭) a star has each day; each PK he plays that day takes one */
    static final int FREE_PKS_A_DAY = 3;
    /** star id -> when each of his PKs (two-star or multi) started */
    final Map<Long, List<Long>> pkStarts = new LinkedHashMap<>();

    /** the multi PKs being arranged or run, by id */
    final Map<Long, MultiPk> pks = new LinkedHashMap<>();
    private long nextPkId = 1;

    /** the gift catalogue */
    private final LiveArea live;
    /** the love groups (FamilyArea seeds before this area) */
    private final FamilyArea family;

    AnchorArea(Backend backend, LiveArea live, FamilyArea family) {
        super(backend);
        this.live = live;
        this.family = family;
        live.pkMembers = this::pkStage;
        live.giftSent = this::timingPkGift;
        backend.socket.entered = this::lianMaiStart;
        backend.roomStarParts.add((star, data) -> data.getAsJsonObject("room").addProperty("message", messages.get(star.id)));
        backend.roomStarParts.add((star, data) -> { // the off-air room's 上次开播时间: the last live's end
            Live l = lives.get(star.id);
            if (l != null && l.endedAt > 0) {
                data.getAsJsonObject("room").addProperty("live_end_time", l.endedAt);
            }
        });
    }

    /** A star whose room is not live, with his love group, to start broadcasting (13800000004) */
    @Override
    void seed() {
        agents.put(1L, "官方代理");
        agents.put(2L, "星光经纪");
        categories.put(1L, "唱歌");
        categories.put(2L, "聊天");
        categories.put(3L, "跳舞");
        Backend.User star = backend.findByAccount("13800000004");
        if (star == null) {
            star = backend.createUser("13800000004", "13800000004");
        }
        backend.openRoom(star, star.nickName + "的直播间");
        liveOff(star.id);
        family.openLoveGroup(star, "新星真爱团", "陪新星一起开播");
        emails.put("star@mail.example", star.id);
        Backend.User applicant = backend.findByAccount("13800000005");
        if (applicant == null) {
            applicant = backend.createUser("13800000005", "13800000005");
        }
        IdentityCard card = new IdentityCard();
        card.name = "张三";
        card.num = "110101199001011234";
        card.sex = "男";
        cards.put(applicant.id, card);
        for (Backend.Room room : backend.rooms.values()) {
            backend.users.get(room.starId).identityAuth = true;
        }
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.method.equals("GET") && req.startsWith("live/on") && req.path.size() == 4) {
            List<String> p = req.rest("live/on");
            return liveOn(req.token(p.get(0)), req.param("title"));
        }
        if (req.method.equals("GET") && req.startsWith("live/off") && req.path.size() == 4) {
            return liveOff(Long.parseLong(req.rest("live/off").get(0)));
        }
        if (req.method.equals("POST") && req.startsWith("room/edit_message") && req.path.size() == 4) {
            List<String> p = req.rest("room/edit_message");
            Backend.User u = backend.requireUser(req.token(p.get(0)));
            if (u.id != Long.parseLong(p.get(1)) || !backend.rooms.containsKey(u.id)) {
                throw new Backend.Failure(200, LiveArea.NO_RIGHT, "没有权限");
            }
            messages.put(u.id, req.param("message"));
            return Backend.ok();
        }
        if (req.is("GET", "star/apply-status")) {
            Backend.User u = backend.requireUser(req.token(null));
            Application a = applications.get(u.id);
            JsonObject o = Backend.ok();
            o.addProperty("status", backend.rooms.containsKey(u.id) ? 2 : a == null ? 0 : a.status);
            return o;
        }
        if (req.is("GET", "stream/require-infos")) {
            backend.requireUser(req.token(null));
            String stream = req.param("stream_id");
            if (stream == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            JsonObject o = Backend.ok();
            o.addProperty("push_url", "rtmp://push.backend.example/live/" + stream);
            o.addProperty("push_key", stream);
            return o;
        }
        if (req.is("GET", "broker/list")) {
            return named(agents, "_id");
        }
        if (req.is("GET", "user/favor_category")) {
            return named(categories, "_id");
        }
        if (req.is("POST", "star/apply")) {
            return apply(backend.requireUser(req.token(null)), req.param("mobile"), req.param("category"),
                    Long.parseLong(req.param("agent_id") == null ? "-1" : req.param("agent_id")));
        }
        if (req.is("GET", "lian_mai/limit_info")) {
            Backend.User u = backend.requireUser(req.token(null));
            long today = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            int count = (int) pkStarts.getOrDefault(u.id, List.of()).stream().filter(t -> t >= today).count();
            JsonObject o = Backend.ok();
            o.addProperty("day_count", count);
            o.addProperty("day_free_count", FREE_PKS_A_DAY - count);
            return o;
        }
        if (req.is("POST", "many_chat")) {
            Backend.User u = backend.requireUser(req.token(null));
            Backend.Room room = backend.rooms.get(u.id);
            if (room == null || !room.live || req.json == null || !req.json.has("stream_id")) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            manyChats.put(u.id, req.json);
            JsonObject data = new JsonObject();
            data.add("stream_id", req.json.get("stream_id"));
            data.add("pull_urls", req.json.get("pull_urls"));
            backend.socket.push(u.id, LiveArea.message("many_chat.start", data));
            return Backend.ok();
        }
        if (req.is("POST", "many_chat/close")) {
            Backend.User u = backend.requireUser(req.token(null));
            if (manyChats.remove(u.id) != null) {
                JsonObject data = new JsonObject();
                data.addProperty("user_id", u.id);
                backend.socket.push(u.id, LiveArea.message("many_chat.close", data));
            }
            return Backend.ok();
        }
        if (req.is("GET", "many_chat/status")) {
            long star = Long.parseLong(req.param("star_id"));
            JsonObject o = Backend.ok();
            o.addProperty("star_id", star);
            o.addProperty("chating", manyChats.containsKey(star));
            return o;
        }
        if (req.is("GET", "match") || req.is("GET", "match/cancel") || req.startsWith("lian_mai")) {
            return lianMai(req);
        }
        if (req.method.equals("POST") && req.startsWith("user/upload_sfz") && req.path.size() == 4) {
            List<String> p = req.rest("user/upload_sfz");
            Backend.User u = backend.requireUser(req.token(p.get(0)));
            application(u.id).photos.put(Integer.parseInt(p.get(1)), PPArea.multipart(req.contentType, req.body).get("image"));
            return Backend.ok();
        }
        if (req.is("POST", "qiniu/upload_video")) {
            Backend.User u = backend.requireUser(req.token(null));
            Application a = application(u.id);
            a.videoUrl = "https://img.example/upload/" + u.id + "/apply-" + PPArea.multipart(req.contentType, req.body)
                    .getOrDefault("file", new byte[0]).length + ".mp4";
            JsonObject o = Backend.ok();
            o.add("data", new JsonObject());
            o.getAsJsonObject("data").addProperty("url", a.videoUrl);
            return o;
        }
        if (req.is("POST", "user/id_card_ocr")) {
            return readCard(backend.requireUser(req.token(null)), req.param("side"), req.param("path"));
        }
        if (req.is("GET", "user/check_sfz")) {
            Backend.User u = backend.requireUser(req.token(null));
            for (Application other : applications.values()) {
                if (other.userId != u.id && req.param("sfz").equals(other.idCard)) {
                    throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "当前证件已提交申请，请勿重复申请");
                }
            }
            application(u.id).idCard = req.param("sfz");
            return Backend.ok();
        }
        if (req.is("GET", "user/check_email")) {
            if (emails.containsKey(req.param("email"))) {
                throw new Backend.Failure(200, 30414, "邮箱已存在");
            }
            return Backend.ok();
        }
        if (req.startsWith("lian-mai-v3")) {
            return linkMic(req);
        }
        if (req.is("GET", "multireceiver/send_gift.json") && "multi_pk".equals(req.param("multi_type"))) {
            return pkGift(backend.requireUser(req.token(null)), Long.parseLong(req.param("companion_room_id")),
                    req.param("star_list"), Long.parseLong(req.param("gift_id")), req.intParam("count", 1));
        }
        if (req.is("POST", "__dev/multi-pk/end")) {
            return pkEnd(Long.parseLong(req.param("room_id")));
        }
        if (req.startsWith("multi-pk")) {
            return multiPk(req);
        }
        if (req.is("GET", "stars/live-stat")) {
            return liveStat(backend.requireUser(req.token(null)));
        }
        return null;
    }

    JsonObject liveOn(String token, String title) {
        Backend.User u = backend.requireUser(token);
        Backend.Room room = backend.rooms.get(u.id);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        backend.openRoom(u, title != null && !title.isEmpty() ? title : room.title);
        Live live = new Live();
        live.startedAt = System.currentTimeMillis();
        live.followersAtStart = backend.followers(u.id);
        lives.put(room.id, live);
        this.live.starLiveOn(u); // the followers' rooms are told
        if (room.extensionType == 2) { // a 神豪 room: its seats' users see it on air
            JsonObject on = new JsonObject();
            on.addProperty("room_id", room.id);
            backend.socket.push(room.id, LiveArea.message("bigr.live_on", on));
        } else { // its viewers waiting in the off-air room see it on air
            JsonObject on = new JsonObject();
            on.addProperty("room_id", room.id);
            backend.socket.push(room.id, LiveArea.message("live.on", on));
        }
        return Backend.ok();
    }

    JsonObject liveOff(long starId) {
        Backend.Room room = backend.rooms.get(starId);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Live live = lives.get(room.id);
        if (live != null && room.live) {
            live.audience.addAll(audienceIds(room.id));
            live.endedAt = System.currentTimeMillis();
        }
        if (room.live) { // its viewers see the room closed
            JsonObject off = new JsonObject();
            off.addProperty("room_id", room.id);
            backend.socket.push(room.id, LiveArea.message("live.off", off));
        }
        room.live = false;
        lianMais.values().removeIf(lm -> lm.inviterId == starId || lm.inviteeId == starId); // its PK ends with it
        manyChats.remove(starId);
        hostLeft(starId);
        return Backend.ok();
    }

    /** RoomStarLiveData's JSON names: the figures of the caller's current or last live */
    JsonObject liveStat(Backend.User u) {
        Live live = lives.getOrDefault(u.id, new Live());
        Backend.Room room = backend.rooms.get(u.id);
        Set<Long> audience = new LinkedHashSet<>(live.audience);
        if (room != null && room.live) {
            audience.addAll(audienceIds(room.id));
        }
        audience.remove(u.id);
        JsonObject o = Backend.ok();
        o.addProperty("vc", audience.size());
        o.addProperty("total_audience", audience.size());
        o.addProperty("chat_audience", 0);
        o.addProperty("support_audience", 0);
        o.addProperty("new_audience", audience.size());
        o.addProperty("new_coin", 0);
        o.addProperty("new_follower_count", backend.followers(u.id) - live.followersAtStart);
        o.addProperty("send_gift_user_count", 0);
        o.addProperty("live_start_time", live.startedAt);
        o.addProperty("live_end_time", live.endedAt);
        o.add("new_users", new JsonArray());
        return o;
    }

    JsonObject linkMic(DevServer.Req req) {
        if (req.is("GET", "lian-mai-v3/setting")) {
            Mic mic = mic(backend.requireUser(req.token(null)).id);
            JsonObject o = Backend.ok();
            o.addProperty("allow", mic.allow);
            o.addProperty("follow", mic.follow);
            return o;
        }
        if (req.is("POST", "lian-mai-v3/setting")) {
            Mic mic = mic(backend.requireUser(req.token(null)).id);
            mic.allow = "true".equals(req.param("allow"));
            mic.follow = "true".equals(req.param("follow"));
            return Backend.ok();
        }
        if (req.is("POST", "lian-mai-v3/invite")) {
            Backend.User u = backend.requireUser(req.token(null));
            long roomId = Long.parseLong(req.param("room_id"));
            Backend.Room room = backend.rooms.get(roomId);
            Mic mic = mic(roomId);
            if ("cancel".equals(req.param("type"))) {
                mic.invites.remove(u.id);
            } else if (room == null || !room.live || !mic.allow) {
                throw new Backend.Failure(200, Backend.ERROR_GENERAL, "主播暂未开启连麦");
            } else if (!mic.connected.containsKey(u.id)) {
                mic.invites.put(u.id, System.currentTimeMillis());
            }
            return Backend.ok();
        }
        if (req.is("GET", "lian-mai-v3/invite_list") || req.is("GET", "lian-mai-v3/connected_list")) {
            return micList(Long.parseLong(req.param("room_id")));
        }
        if (req.is("POST", "lian-mai-v3/star-action")) {
            Mic mic = mic(backend.requireUser(req.token(null)).id);
            long userId = Long.parseLong(req.param("user_id"));
            if (mic.invites.remove(userId) == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "连麦申请已失效");
            }
            if ("agree".equals(req.param("type"))) {
                mic.connected.put(userId, System.currentTimeMillis());
            }
            return Backend.ok();
        }
        if (req.is("POST", "lian-mai-v3/broke-wheat")) {
            Backend.User u = backend.requireUser(req.token(null));
            long roomId = Long.parseLong(req.param("room_id"));
            long userId = Long.parseLong(req.param("user_id"));
            if (u.id != roomId && u.id != userId) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            mic(roomId).connected.remove(userId);
            return Backend.ok();
        }
        return null;
    }

    JsonObject lianMai(DevServer.Req req) {
        if (req.is("GET", "lian_mai/status")) {
            long uid = Long.parseLong(req.param("user_id"));
            LianMai lm = lianMaiOf(uid);
            JsonObject o = Backend.ok();
            if (lm != null) {
                long other = lm.inviterId == uid ? lm.inviteeId : lm.inviterId;
                o.addProperty("id", lm.id);
                o.addProperty("type", lm.type);
                o.addProperty("game", lm.game);
                o.addProperty("star_id", other);
                o.addProperty("nick_name", backend.users.get(other).nickName);
                o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + other + ".png");
                o.addProperty("status", lm.status);
                o.addProperty("timestamp", lm.startedAt);
                o.addProperty("start_timestamp", lm.startedAt);
                JsonArray ids = new JsonArray();
                ids.add(lm.inviterId);
                ids.add(lm.inviteeId);
                o.add("star_ids", ids);
                if (lm.stage > 0) { // the timed PK's stage and its seconds left
                    JsonObject stage = new JsonObject();
                    stage.addProperty("stage", lm.stage);
                    stage.addProperty("surplus", Math.max(0, (lm.stageEndsAt - System.currentTimeMillis() + 999) / 1000));
                    JsonObject game = new JsonObject();
                    game.addProperty("game", lm.game);
                    game.add("status", stage);
                    o.add("game_status", game);
                }
            }
            return o;
        }
        if (req.is("GET", "lian_mai/rank")) {
            LianMai lm = lianMais.get(req.param("lian_mai_id"));
            JsonObject o = Backend.ok();
            o.add("data", lm == null ? new JsonObject() : pkRanks(lm, req.intParam("size", 3)));
            return o;
        }
        if (req.is("GET", "lian_mai/info_v2")) {
            LianMai lm = lianMais.get(req.param("lian_mai_id"));
            if (lm == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            return lianMaiStars(lm);
        }
        if (req.is("GET", "lian_mai/load_star")) {
            long id = Long.parseLong(req.param("star_id"));
            Backend.Room room = backend.rooms.get(id);
            JsonObject o = Backend.ok();
            o.addProperty("id", room == null ? 0 : id);
            o.addProperty("nick_name", room == null ? "" : backend.users.get(id).nickName);
            o.addProperty("live", room != null && room.live);
            return o;
        }
        if (req.is("POST", "lian_mai/stop")) {
            return lianMaiStop(backend.requireUser(req.token(null)));
        }
        if (!req.is("GET", "match") && !req.is("GET", "match/cancel") && !req.is("POST", "lian_mai/invite")
                && !req.is("GET", "lian_mai/agree") && !req.is("POST", "lian_mai/single_stream")
                && !req.is("GET", "lian_mai/refuse") && !req.is("GET", "lian_mai/cancel")) {
            return null;
        }
        Backend.User u = backend.requireUser(req.token(null));
        if (req.is("GET", "lian_mai/refuse") || req.is("GET", "lian_mai/cancel")) {
            LianMai lm = lianMais.get(req.param("lian_mai_id"));
            boolean refuse = req.is("GET", "lian_mai/refuse");
            if (lm == null || lm.status != 0 || (lm.inviteeId != u.id && (refuse || lm.inviterId != u.id))) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            lianMais.remove(lm.id);
            JsonObject data = new JsonObject();
            data.addProperty("lian_mai_id", lm.id);
            data.addProperty("star_id", u.id);
            data.addProperty("nick_name", u.nickName);
            data.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            backend.socket.push(lm.inviterId == u.id ? lm.inviteeId : lm.inviterId,
                    LiveArea.message(refuse ? "lian_mai_v2.all_refuse" : "lian_mai_v2.cancel", data));
            return Backend.ok();
        }
        if (req.is("POST", "lian_mai/single_stream")) {
            LianMai lm = req.json == null || !req.json.has("lian_mai_id") ? null
                    : lianMais.get(req.json.get("lian_mai_id").getAsString());
            if (lm == null || (lm.inviterId != u.id && lm.inviteeId != u.id)) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "连麦不存在");
            }
            lm.pullUrls.put(u.id, req.json.get("pull_urls"));
            return Backend.ok();
        }
        if (req.is("GET", "match")) {
            lianMaiStar(u.id);
            String type = req.param("match_type");
            Long waiting = matching.get(type);
            if (waiting == null || waiting == u.id || !backend.rooms.get(waiting).live || lianMaiOf(waiting) != null) {
                matching.put(type, u.id);
                return Backend.ok();
            }
            matching.remove(type);
            JsonObject data = new JsonObject();
            data.add("first_room", matchRoom(waiting));
            data.add("second_room", matchRoom(u.id));
            data.addProperty("match_type", type);
            backend.socket.push(waiting, LiveArea.message("match.success", data));
            backend.socket.push(u.id, LiveArea.message("match.success", data));
            return Backend.ok();
        }
        if (req.is("GET", "match/cancel")) {
            matching.remove(req.param("match_type"), u.id);
            return Backend.ok();
        }
        if (req.is("POST", "lian_mai/invite")) {
            lianMaiStar(u.id);
            JsonArray to = req.json == null || !req.json.has("invite_stars") ? new JsonArray()
                    : req.json.getAsJsonArray("invite_stars");
            if (to.size() != 1) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            LianMai lm = new LianMai();
            lm.inviteeId = to.get(0).getAsLong();
            lianMaiStar(lm.inviteeId);
            lm.id = String.valueOf(nextLianMaiId++);
            lm.inviterId = u.id;
            lm.type = req.param("type");
            lm.game = req.param("game");
            lm.needTopic = "true".equals(req.param("need_topic"));
            lm.needPunish = "true".equals(req.param("need_punish"));
            lianMais.put(lm.id, lm);
            JsonObject data = new JsonObject();
            data.addProperty("lian_mai_id", lm.id);
            data.addProperty("star_id", u.id);
            data.addProperty("nick_name", u.nickName);
            data.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            data.addProperty("need_punish", lm.needPunish);
            data.addProperty("need_topic", lm.needTopic);
            data.addProperty("game", lm.game);
            backend.socket.push(lm.inviteeId, LiveArea.message("lian_mai_v2.invite", data));
            return lianMaiStars(lm);
        }
        if (req.is("GET", "lian_mai/agree")) {
            LianMai lm = lianMais.get(req.param("lian_mai_id"));
            if (lm == null || lm.inviteeId != u.id || lm.status != 0) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            lm.status = 1;
            lm.startedAt = System.currentTimeMillis();
            lm.pkSeconds = req.intParam("duration", PK_SECONDS);
            lm.punishSeconds = lm.needPunish ? PUNISH_SECONDS : RESULT_SECONDS;
            for (long star : new long[]{lm.inviterId, lm.inviteeId}) {
                pkStarts.computeIfAbsent(star, k -> new java.util.ArrayList<>()).add(lm.startedAt);
            }
            JsonObject agree = new JsonObject();
            agree.addProperty("user_id", u.id);
            agree.addProperty("lian_mai_id", lm.id);
            backend.socket.push(lm.inviterId, LiveArea.message("lian_mai_v2.agree", agree));
            for (long room : new long[]{lm.inviterId, lm.inviteeId}) {
                backend.socket.push(room, lianMaiStart(room));
            }
            if (lm.game != null && lm.game.startsWith("TIMING")) {
                timingStage(lm, 2);
            }
            return Backend.ok();
        }
        return null;
    }

    /**
     * The room's "lian_mai_v2.start" while its star's two-star PK runs (his stream first), which a socket joining the
     * room gets too; none: null
     */
    private JsonObject lianMaiStart(long room) {
        LianMai lm = lianMaiOf(room);
        if (lm == null || lm.status != 1) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("lian_mai_id", lm.id);
        data.addProperty("stream_id", lm.inviterId + "_" + lm.inviteeId);
        JsonObject start = LiveArea.message("lian_mai_v2.start", data);
        JsonArray streams = new JsonArray();
        for (long star : new long[]{room, room == lm.inviterId ? lm.inviteeId : lm.inviterId}) {
            JsonObject s = new JsonObject();
            s.addProperty("uid", star);
            streams.add(s);
        }
        start.add("single_streams", streams);
        return start;
    }

    /** A live star in no two-star PK */
    private void lianMaiStar(long uid) {
        Backend.Room room = backend.rooms.get(uid);
        if (room == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "该用户不是主播");
        }
        if (!room.live) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "该主播未开播");
        }
        if (lianMaiOf(uid) != null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "该主播已在PK中");
        }
    }

    /** The star ends his two-star PK (lian_mai/stop): both rooms get "lian_mai_v2.stop" (Message.LianMaiStop) */
    private JsonObject lianMaiStop(Backend.User u) {
        LianMai lm = lianMaiOf(u.id);
        if (lm != null) {
            lianMais.remove(lm.id);
            JsonObject data = new JsonObject();
            data.addProperty("lian_mai_id", lm.id);
            data.addProperty("stop_star_id", u.id);
            backend.socket.push(lm.inviterId, LiveArea.message("lian_mai_v2.stop", data));
            backend.socket.push(lm.inviteeId, LiveArea.message("lian_mai_v2.stop", data));
        }
        return Backend.ok();
    }

    /** The two-star PK the star invites to, is invited to or plays in */
    private LianMai lianMaiOf(long uid) {
        for (LianMai lm : lianMais.values()) {
            if (lm.inviterId == uid || lm.inviteeId == uid) {
                return lm;
            }
        }
        return null;
    }

    /** MatchRoom: roomid, nick_name, pic */
    private JsonObject matchRoom(long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("roomid", uid);
        o.addProperty("nick_name", backend.users.get(uid).nickName);
        o.addProperty("pic", Backend.IMAGE_BASE + "user-" + uid + ".png");
        return o;
    }

    /** LianMaiInviteResult: items, the inviter then the invited star (LianMaiInviteResult.Data's names) */
    private JsonObject lianMaiStars(LianMai lm) {
        JsonArray items = new JsonArray();
        for (long star : new long[]{lm.inviterId, lm.inviteeId}) {
            JsonObject o = new JsonObject();
            o.addProperty("lian_mai_id", lm.id);
            o.addProperty("invite_id", lm.inviterId);
            o.addProperty("timing_pk_total", pkScore(lm, star));
            o.addProperty("star_id", star);
            o.addProperty("nick_name", backend.users.get(star).nickName);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + star + ".png");
            o.addProperty("status", lm.status);
            o.addProperty("updated_at", lm.startedAt);
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    // ---------------------------------------------------------------- the timed two-star PK

    /**
     * The timed PK goes to that stage (2 PK中, 3 惩罚中 with the winner, 4 over), both rooms told; the next stage comes
     * when this one's seconds run out; at 4 the PK stops and is dropped
     */
    private void timingStage(LianMai lm, int stage) {
        int seconds = stage == 2 ? lm.pkSeconds : stage == 3 ? lm.punishSeconds : 0;
        lm.stage = stage;
        lm.stageEndsAt = System.currentTimeMillis() + seconds * 1000L;
        JsonObject data = new JsonObject();
        data.addProperty("lian_mai_id", lm.id);
        data.addProperty("stage", stage);
        data.addProperty("name", stage == 2 ? "PK中" : stage == 3 ? "惩罚中" : "结束");
        data.addProperty("duration", seconds);
        JsonArray top = new JsonArray();
        long a = pkScore(lm, lm.inviterId);
        long b = pkScore(lm, lm.inviteeId);
        if (stage > 2 && a >= b) {
            top.add(lm.inviterId);
        }
        if (stage > 2 && b >= a) {
            top.add(lm.inviteeId);
        }
        data.add("top", top);
        for (long room : new long[]{lm.inviterId, lm.inviteeId}) {
            backend.socket.push(room, LiveArea.message("lian_mai_v2.timing_pk.stage_change", data));
        }
        if (stage == 4) {
            lianMais.remove(lm.id);
            for (long room : new long[]{lm.inviterId, lm.inviteeId}) {
                JsonObject stop = new JsonObject();
                stop.addProperty("stop_star_id", room);
                backend.socket.push(room, LiveArea.message("lian_mai_v2.stop", stop));
            }
            return;
        }
        timer.schedule(() -> {
            synchronized (backend) {
                if (lianMais.get(lm.id) == lm && lm.stage == stage) {
                    timingStage(lm, stage + 1);
                }
            }
        }, seconds, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** A gift to a star in a timed PK's PK stage scores for him: both rooms get the scores and each side's top givers */
    private void timingPkGift(LiveArea.Sent sent) {
        LianMai lm = lianMaiOf(sent.starId);
        if (lm == null || lm.stage != 2) {
            return;
        }
        lm.givers.computeIfAbsent(sent.starId, k -> new LinkedHashMap<>())
                .merge(sent.fromId, live.gifts.get(sent.giftId).price * sent.count, Long::sum);
        JsonObject scores = new JsonObject();
        for (long star : new long[]{lm.inviterId, lm.inviteeId}) {
            scores.addProperty(String.valueOf(star), pkScore(lm, star));
        }
        JsonObject ranks = pkRanks(lm, 3);
        for (long room : new long[]{lm.inviterId, lm.inviteeId}) {
            backend.socket.push(room, LiveArea.message("lian_mai_v2.timing_pk.pking", scores));
            backend.socket.push(room, LiveArea.message("lian_mai_v2.timing_pk_rank.pking", ranks));
        }
    }

    /** The coins the star's gifts brought in the PK */
    private static long pkScore(LianMai lm, long star) {
        return lm.givers.getOrDefault(star, Map.of()).values().stream().mapToLong(Long::longValue).sum();
    }

    /** star id -> his top givers in the PK (LianMaiRankResult.User), most coins first, up to size */
    private JsonObject pkRanks(LianMai lm, int size) {
        JsonObject o = new JsonObject();
        for (long star : new long[]{lm.inviterId, lm.inviteeId}) {
            JsonArray users = new JsonArray();
            lm.givers.getOrDefault(star, Map.of()).entrySet().stream()
                    .sorted(Map.Entry.<Long, Long>comparingByValue().reversed()).limit(size).forEach(e -> {
                        JsonObject u = new JsonObject();
                        u.addProperty("user_id", e.getKey());
                        u.addProperty("nick_name", backend.users.get(e.getKey()).nickName);
                        u.addProperty("avatar", Backend.IMAGE_BASE + "user-" + e.getKey() + ".png");
                        u.addProperty("score", e.getValue());
                        users.add(u);
                    });
            o.add(String.valueOf(star), users);
        }
        return o;
    }

    JsonObject multiPk(DevServer.Req req) {
        Backend.User u = backend.requireUser(req.token(null));
        if (req.is("GET", "multi-pk/shortest-line")) {
            JsonArray rooms = new JsonArray();
            for (Backend.Room r : backend.rooms.values()) {
                if (r.live && r.id != u.id) {
                    Backend.User star = backend.users.get(r.starId);
                    JsonObject o = new JsonObject();
                    o.addProperty("room_id", r.id);
                    o.addProperty("nickname", star.nickName);
                    o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + star.id + ".png");
                    o.addProperty("count", waiting(r.id));
                    rooms.add(o);
                }
            }
            JsonObject o = Backend.ok();
            o.addProperty("count", rooms.size());
            o.add("rooms", rooms);
            return o;
        }
        if (req.is("GET", "multi-pk/wait-time")) {
            int waiting = 0;
            for (MultiPk pk : pks.values()) {
                waiting += pk.status == 0 ? 1 : 0;
            }
            MultiPk mine = pkOf(u.id);
            waiting = mine != null && mine.queued ? ahead(mine) : waiting; // in line: the PKs before the caller's
            JsonObject o = Backend.ok();
            o.addProperty("count", waiting);
            o.addProperty("time", String.valueOf(waiting * 5));
            return o;
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.path.get(2).equals("contribute")) {
            MultiPk pk = running(Long.parseLong(req.path.get(1)));
            JsonArray items = new JsonArray();
            for (PkMember m : pk == null ? new java.util.ArrayList<PkMember>() : pk.members.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", m.uid);
                o.addProperty("score", pk.support.getOrDefault(u.id, new LinkedHashMap<>()).getOrDefault(m.uid, 0L));
                items.add(o);
            }
            JsonObject o = Backend.ok();
            o.add("items", items);
            return o;
        }
        if (req.is("GET", "multi-pk/invite-validate")) {
            Backend.User star = pkStar(Long.parseLong(req.param("user_id")), u.id);
            JsonObject o = Backend.ok();
            o.addProperty("nickname", star.nickName);
            return o;
        }
        if (req.is("GET", "multi-pk/invite-info")) {
            MultiPk pk = pkOf(u.id);
            JsonObject o = Backend.ok();
            o.addProperty("status", pk == null ? -1 : pk.queued ? 1 : pk.status);
            if (pk != null && pk.queued) { // in line: the PKs before it
                o.addProperty("line_count", ahead(pk));
            }
            if (pk != null) {
                o.add("members", members(pk));
                o.addProperty("uid", pk.inviterId);
                o.addProperty("room_id", pk.hostRoomId);
            }
            return o;
        }
        if (req.is("POST", "multi-pk/invite")) {
            long uid = Long.parseLong(req.param("uid"));
            Backend.User star = pkStar(uid, u.id);
            MultiPk pk = pkOf(u.id);
            if (pk == null) {
                pkStar(u.id, u.id);
                pk = new MultiPk();
                pk.id = nextPkId++;
                pk.inviterId = u.id;
                pk.members.put(u.id, member(u.id, 1, 1));
                pks.put(pk.id, pk);
            } else if (pk.inviterId != u.id || pk.status != 0) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "已在PK中");
            }
            String host = req.param("assign_room_id");
            if (host != null) {
                pk.hostRoomId = Long.parseLong(host);
            }
            pk.members.put(uid, member(uid, req.intParam("index", pk.members.size() + 1), 0));
            backend.socket.push(uid, LiveArea.message("multi_pk.invite", invite(pk, u, 1)));
            return Backend.ok();
        }
        if (req.is("POST", "multi-pk/invite-handle")) {
            MultiPk pk = pkOf(Long.parseLong(req.param("uid")));
            if (pk == null) { // 随机多人 PK: uid is the host
                pk = pkOf(u.id);
            }
            PkMember m = pk == null ? null : pk.members.get(u.id);
            if (m == null || m.status != 0 || pk.status != 0) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            int type = req.intParam("type", 0);
            m.status = type == 1 ? 1 : 2;
            backend.socket.push(pk.inviterId, LiveArea.message("multi_pk.invite_notify", invite(pk, u, type)));
            if (pk.random && type != 1) {
                breakRandom(pk, u.id);
                return Backend.ok();
            }
            if (pk.random) {
                statusChange(u.id);
            }
            boolean all = pk.members.size() == 4;
            for (PkMember other : pk.members.values()) {
                all &= other.status == 1;
            }
            if (all) {
                if (pk.hostRoomId == 0) { // 随机主持: the first live room outside the PK
                    for (Backend.Room r : backend.rooms.values()) {
                        if (pk.hostRoomId == 0 && r.live && !pk.members.containsKey(r.id)) {
                            pk.hostRoomId = r.id;
                        }
                    }
                }
                if (pk.hostRoomId == 0) { // no live room to host it
                    pks.remove(pk.id);
                    for (PkMember other : pk.members.values()) {
                        backend.socket.push(other.uid, LiveArea.message("multi_pk.no_host_cancel", new JsonObject()));
                    }
                    return Backend.ok();
                }
                MultiPk hosted = running(pk.hostRoomId);
                if (hosted != null && hosted.status == 1) { // the PK room is taken: in line till it ends
                    pk.queued = true;
                    lineNotify(pk.hostRoomId);
                    return Backend.ok();
                }
                startPk(pk);
            }
            return Backend.ok();
        }
        if (req.is("POST", "multi-pk/mic-op")) {
            MultiPk pk = running(Long.parseLong(req.param("room_id")));
            PkMember m = pk == null || pk.status != 1 ? null : pk.members.get(Long.parseLong(req.param("uid")));
            int type = req.intParam("type", -1);
            if (m == null || u.id != m.uid && u.id != pk.hostRoomId || type < 0 || type > 4) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            if (type == 0) {
                return Backend.ok();
            }
            if (type == 1 || type == 3) {
                m.video = type == 3;
            } else {
                m.voice = type == 4;
            }
            JsonObject data = new JsonObject();
            data.addProperty("type", type);
            data.addProperty("index", m.index);
            data.addProperty("uid", m.uid);
            data.addProperty("operator_id", u.id);
            backend.socket.push(pk.hostRoomId, LiveArea.message("multi_pk.stream_change", data));
            for (PkMember other : pk.members.values()) {
                backend.socket.push(other.uid, LiveArea.message("multi_pk.stream_change", data));
            }
            return Backend.ok();
        }
        if (req.is("POST", "multi-pk/invite-cancel")) {
            MultiPk pk = pkOf(u.id);
            if (pk == null || pk.inviterId != u.id || pk.status != 0) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            pks.remove(pk.id);
            for (PkMember other : pk.members.values()) {
                if (other.uid != u.id && other.status != 2) {
                    backend.socket.push(other.uid, LiveArea.message("multi_pk.invite_cancel", invite(pk, u, 0)));
                }
            }
            return Backend.ok();
        }
        return randomPk(req, u);
    }

    // ---------------------------------------------------------------- multi PK: random matching, cancels

    /** A random PK's invite lapses after the invite dialog's 20 s: the host has not opened the PK */
    static final long RANDOM_INVITE_SECONDS = 20;
    /** star id -> when the star joined the random matching */
    final Map<Long, Long> randomPool = new LinkedHashMap<>();
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "multi-pk-timer");
                t.setDaemon(true);
                return t;
            });

    JsonObject randomPk(DevServer.Req req, Backend.User u) {
        if (req.is("GET", "multi-pk/participate-info")) {
            MultiPk pk = pkOf(u.id);
            JsonObject o = Backend.ok();
            o.addProperty("type", randomPool.containsKey(u.id) ? 0 : pk != null && pk.random ? 3 : -1);
            o.addProperty("star_num", randomPool.size());
            o.addProperty("host_num", freeHosts(u.id).size());
            if (randomPool.containsKey(u.id)) {
                JsonObject match = new JsonObject();
                match.addProperty("timestamp", randomPool.get(u.id));
                o.add("match_info", match);
            } else if (pk != null && pk.random) {
                Backend.User host = backend.users.get(pk.inviterId);
                JsonObject info = new JsonObject();
                info.addProperty("uid", host.id);
                info.addProperty("nickname", host.nickName);
                info.addProperty("room_id", pk.hostRoomId);
                info.addProperty("room_name", backend.rooms.get(pk.hostRoomId).title);
                info.addProperty("host_pic_url", Backend.IMAGE_BASE + "user-" + host.id + ".png");
                info.addProperty("timestamp", pk.invitedAt);
                info.addProperty("status", pk.status);
                info.add("members", members(pk));
                o.add("invite_info", info);
            }
            return o;
        }
        if (req.is("POST", "multi-pk/match-join")) {
            pkStar(u.id, u.id);
            if (freeHosts(u.id).isEmpty()) {
                backend.socket.push(u.id, LiveArea.message("multi_pk.no_host_cancel", new JsonObject()));
                return Backend.ok();
            }
            randomPool.putIfAbsent(u.id, System.currentTimeMillis());
            statusChange(u.id);
            if (randomPool.size() >= 4) {
                MultiPk pk = new MultiPk();
                pk.id = nextPkId++;
                pk.random = true;
                pk.hostRoomId = freeHosts(0).get(0);
                pk.inviterId = backend.rooms.get(pk.hostRoomId).starId;
                pk.invitedAt = System.currentTimeMillis();
                for (long star : new java.util.ArrayList<>(randomPool.keySet()).subList(0, 4)) {
                    randomPool.remove(star);
                    pk.members.put(star, member(star, pk.members.size() + 1, 0));
                }
                pks.put(pk.id, pk);
                for (PkMember m : pk.members.values()) {
                    backend.socket.push(m.uid, LiveArea.message("multi_pk.random_invite",
                            invite(pk, backend.users.get(pk.inviterId), 1)));
                }
                timer.schedule(() -> randomTimeOut(pk), RANDOM_INVITE_SECONDS, java.util.concurrent.TimeUnit.SECONDS);
            }
            return Backend.ok();
        }
        if (req.is("POST", "multi-pk/match-cancel")) {
            randomPool.remove(u.id);
            return Backend.ok();
        }
        if (req.is("POST", "multi-pk/random-invite-cancel")) {
            MultiPk pk = pkOf(u.id);
            if (pk == null || !pk.random || pk.status != 0) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "邀请已失效");
            }
            breakRandom(pk, u.id);
            return Backend.ok();
        }
        return null;
    }

    /** The live rooms that can host a PK: not the star's, not matching, in no PK and hosting none */
    private List<Long> freeHosts(long starId) {
        List<Long> free = new java.util.ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            boolean busy = randomPool.containsKey(r.id) || pkOf(r.starId) != null;
            for (MultiPk pk : pks.values()) {
                busy |= pk.hostRoomId == r.id && pk.status != 2;
            }
            if (r.live && !busy && r.starId != starId) {
                free.add(r.id);
            }
        }
        return free;
    }

    private void statusChange(long starId) {
        backend.socket.push(starId, LiveArea.message("multi_pk.status_change", new JsonObject()));
    }

    /** A member refused or left the random PK (leaverId), or its host left (0): the others are told, the PK dropped */
    private void breakRandom(MultiPk pk, long leaverId) {
        pks.remove(pk.id);
        for (PkMember m : pk.members.values()) {
            if (m.uid != leaverId) {
                backend.socket.push(m.uid, LiveArea.message("multi_pk.random_invite_cancel",
                        invite(pk, backend.users.get(pk.inviterId), 0)));
            }
        }
    }

    /** The random PK's four have not all taken it in time: those who did are told, the PK dropped */
    private void randomTimeOut(MultiPk pk) {
        synchronized (backend) {
            if (pks.get(pk.id) != pk || pk.status != 0) {
                return;
            }
            pks.remove(pk.id);
            for (PkMember m : pk.members.values()) {
                if (m.status == 1) {
                    backend.socket.push(m.uid, LiveArea.message("multi_pk.invite_time_out", new JsonObject()));
                }
            }
        }
    }

    /** The star ends his live: he leaves the matching; the PKs arranged for his room to host fail */
    private void hostLeft(long starId) {
        randomPool.remove(starId);
        for (MultiPk pk : new java.util.ArrayList<>(pks.values())) {
            if (pk.status != 0 || pk.hostRoomId != starId) {
                continue;
            }
            if (pk.random) {
                breakRandom(pk, 0);
                continue;
            }
            pks.remove(pk.id);
            for (PkMember m : pk.members.values()) {
                if (m.status != 2) {
                    backend.socket.push(m.uid, LiveArea.message("multi_pk.progress_failure", new JsonObject()));
                }
            }
        }
    }

    /** DataMapResult's data: member id -> the three users whose gifts gave him most (uid, avatar) */
    private JsonObject userRanks(MultiPk pk) {
        JsonObject data = new JsonObject();
        for (PkMember m : pk.members.values()) {
            List<Map.Entry<Long, Map<Long, Long>>> users = new java.util.ArrayList<>(pk.support.entrySet());
            users.removeIf(e -> e.getValue().getOrDefault(m.uid, 0L) == 0);
            users.sort((a, b) -> Long.compare(b.getValue().get(m.uid), a.getValue().get(m.uid)));
            JsonArray top = new JsonArray();
            for (Map.Entry<Long, Map<Long, Long>> e : users.subList(0, Math.min(3, users.size()))) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", e.getKey());
                o.addProperty("avatar", Backend.IMAGE_BASE + "user-" + e.getKey() + ".png");
                top.add(o);
            }
            data.add(String.valueOf(m.uid), top);
        }
        return data;
    }

    /** The PK runs: each member's room gets the host room */
    private void startPk(MultiPk pk) {
        pk.status = 1;
        for (PkMember other : pk.members.values()) {
            pkStarts.computeIfAbsent(other.uid, k -> new java.util.ArrayList<>()).add(System.currentTimeMillis());
            JsonObject enter = new JsonObject();
            enter.addProperty("action", "multi_pk.enter_room");
            enter.addProperty("data", pk.hostRoomId);
            backend.socket.push(other.uid, enter);
        }
    }

    /** The PKs in line for the host room: each member learns the PKs before his (the running one too), 5 minutes each */
    private void lineNotify(long hostRoomId) {
        for (MultiPk pk : pks.values()) {
            if (pk.queued && pk.hostRoomId == hostRoomId) {
                for (PkMember m : pk.members.values()) {
                    JsonObject o = invite(pk, backend.users.get(pk.inviterId), 1);
                    o.addProperty("count", ahead(pk));
                    o.addProperty("time", ahead(pk) * 5);
                    backend.socket.push(m.uid, LiveArea.message("multi_pk.line_notify", o));
                }
            }
        }
    }

    /** The PKs before a PK in line: the one its host room runs and those in line before it */
    private int ahead(MultiPk pk) {
        int n = 1;
        for (MultiPk other : pks.values()) {
            n += other.queued && other.hostRoomId == pk.hostRoomId && other.id < pk.id ? 1 : 0;
        }
        return n;
    }

    /** The PK's members: uid, nickname, pic_url, index, status (0 waiting, 1 agreed, 2 refused) */
    private JsonArray members(MultiPk pk) {
        JsonArray members = new JsonArray();
        for (PkMember m : pk.members.values()) {
            JsonObject mo = new JsonObject();
            mo.addProperty("uid", String.valueOf(m.uid));
            mo.addProperty("nickname", backend.users.get(m.uid).nickName);
            mo.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + m.uid + ".png");
            mo.addProperty("index", m.index);
            mo.addProperty("status", m.status);
            members.add(mo);
        }
        return members;
    }

    /** The members of the PK running in the host room as its stage-room/{room} lists them (MembersBean); none: null */
    private JsonArray pkStage(long hostRoomId) {
        MultiPk pk = running(hostRoomId);
        if (pk == null || pk.status != 1) {
            return null;
        }
        JsonArray members = new JsonArray();
        for (PkMember m : pk.members.values()) {
            Backend.User user = backend.users.get(m.uid);
            JsonObject o = new JsonObject();
            o.addProperty("uid", m.uid);
            o.addProperty("nickname", user.nickName);
            o.addProperty("nick_name", user.nickName);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + m.uid + ".png");
            o.addProperty("index", m.index);
            o.addProperty("status", 1);
            o.addProperty("live", true);
            o.addProperty("type", "video");
            o.addProperty("video", m.video);
            o.addProperty("voice", m.voice);
            o.addProperty("score", m.score);
            members.add(o);
        }
        return members;
    }

    /** The PK running (or last ended) in the host room */
    private MultiPk running(long hostRoomId) {
        MultiPk found = null;
        for (MultiPk pk : pks.values()) {
            if (pk.status >= 1 && pk.hostRoomId == hostRoomId) {
                found = pk;
            }
        }
        return found;
    }

    JsonObject pkGift(Backend.User u, long roomId, String starList, long giftId, long count) {
        MultiPk pk = running(roomId);
        LiveArea.Gift g = live.gifts.get(giftId);
        List<PkMember> to = new java.util.ArrayList<>();
        for (String id : starList == null ? new String[0] : starList.split(",")) {
            PkMember m = pk == null || pk.status != 1 ? null : pk.members.get(Long.parseLong(id.trim()));
            if (m != null) {
                to.add(m);
            }
        }
        if (g == null || to.isEmpty() || count < 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        long cost = g.price * count;
        if (u.coins < cost * to.size()) {
            throw new Backend.Failure(200, LiveArea.NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= cost * to.size();
        for (PkMember m : to) {
            m.score += cost;
            pk.support.computeIfAbsent(u.id, k -> new LinkedHashMap<>()).merge(m.uid, cost, Long::sum);
        }
        JsonObject data = new JsonObject();
        data.add("items", ranks(pk, false));
        backend.socket.push(roomId, LiveArea.message("multi_pk.pk_value", data));
        backend.socket.push(roomId, LiveArea.message("multi_pk.user_rank", userRanks(pk)));
        return Backend.ok();
    }

    /** StarPKRank's names, by score; result (once ended) 1 for the first, 0 for the others */
    private JsonArray ranks(MultiPk pk, boolean ended) {
        List<PkMember> sorted = new java.util.ArrayList<>(pk.members.values());
        sorted.sort((a, b) -> Long.compare(b.score, a.score));
        JsonArray items = new JsonArray();
        for (int i = 0; i < sorted.size(); i++) {
            PkMember m = sorted.get(i);
            Backend.User star = backend.users.get(m.uid);
            JsonObject o = new JsonObject();
            o.addProperty("room_id", String.valueOf(pk.hostRoomId));
            o.addProperty("uid", m.uid);
            o.addProperty("index", m.index);
            o.addProperty("result", ended && i == 0 ? 1 : 0);
            o.addProperty("rank", i + 1);
            o.addProperty("score", m.score);
            if (ended) {
                o.addProperty("nickname", star.nickName);
                o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + star.id + ".png");
            }
            items.add(o);
        }
        return items;
    }

    /** The host ends the PK in its room: the ladder result to the room and the members' rooms, the MVP to the room */
    JsonObject pkEnd(long roomId) {
        MultiPk pk = running(roomId);
        if (pk == null || pk.status != 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        pk.status = 2;
        for (MultiPk next : pks.values()) { // the first PK in line for the room runs
            if (next.queued && next.hostRoomId == roomId) {
                next.queued = false;
                startPk(next);
                lineNotify(roomId);
                break;
            }
        }
        JsonObject result = new JsonObject();
        result.add("items", ranks(pk, true));
        backend.socket.push(roomId, LiveArea.message("multi_pk.ladder_result", result));
        for (PkMember m : pk.members.values()) {
            backend.socket.push(m.uid, LiveArea.message("multi_pk.ladder_result", result));
        }
        long mvp = 0;
        long most = 0;
        for (Map.Entry<Long, Map<Long, Long>> e : pk.support.entrySet()) {
            long sum = 0;
            for (long c : e.getValue().values()) {
                sum += c;
            }
            if (sum > most) {
                mvp = e.getKey();
                most = sum;
            }
        }
        if (mvp != 0) {
            Backend.User u = backend.users.get(mvp);
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.id);
            o.addProperty("nick_name", u.nickName);
            o.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("coin", most);
            o.add("support", new JsonArray());
            backend.socket.push(roomId, LiveArea.message("multi_pk.mvp", o));
            for (PkMember m : pk.members.values()) {
                backend.socket.push(m.uid, LiveArea.message("multi_pk.mvp", o));
            }
        }
        return Backend.ok();
    }

    /** A star that can be invited to a PK (by inviterId: the star itself when it is the inviter) */
    private Backend.User pkStar(long uid, long inviterId) {
        Backend.User star = backend.users.get(uid);
        Backend.Room room = backend.rooms.get(uid);
        if (star == null || room == null) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "该用户不是主播");
        }
        if (!room.live) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "该主播未开播");
        }
        MultiPk pk = pkOf(uid);
        if (pk != null && (pk.status != 0 || pk.inviterId != inviterId)) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "该主播已在PK中");
        }
        return star;
    }

    /** The PK the user invites to or was invited to and has not refused, till it ends */
    private MultiPk pkOf(long userId) {
        for (MultiPk pk : pks.values()) {
            PkMember m = pk.members.get(userId);
            if (m != null && m.status != 2 && pk.status != 2) {
                return pk;
            }
        }
        return null;
    }

    private int waiting(long hostRoomId) {
        int n = 0;
        for (MultiPk pk : pks.values()) {
            n += pk.hostRoomId == hostRoomId ? 1 : 0;
        }
        return n;
    }

    private static PkMember member(long uid, int index, int status) {
        PkMember m = new PkMember();
        m.uid = uid;
        m.index = index;
        m.status = status;
        return m;
    }

    /** InvitePKData: uid the sender (the inviter, or the star answering), type 1 invite/agreed, 0 refused */
    private JsonObject invite(MultiPk pk, Backend.User from, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", from.id);
        o.addProperty("invite_id", pk.id);
        o.addProperty("nickname", from.nickName);
        Backend.Room host = backend.rooms.get(pk.hostRoomId);
        o.addProperty("host_nickname", host == null ? "随机主持" : backend.users.get(host.starId).nickName);
        o.addProperty("type", type);
        o.addProperty("time", 30);
        o.addProperty("count", pk.members.size());
        return o;
    }

    Mic mic(long roomId) {
        return mics.computeIfAbsent(roomId, k -> new Mic());
    }

    /**
     * MicRequestResult: the room's setting, the users asking and those on the mic (LianmaiV3UserInfo's names; status 0
     * connected, 1 connecting, as MicingFragment reads it)
     */
    JsonObject micList(long roomId) {
        Mic mic = mic(roomId);
        JsonObject o = Backend.ok();
        o.addProperty("room_id", roomId);
        o.addProperty("allow", mic.allow);
        o.addProperty("follow", mic.follow);
        o.addProperty("allow_count", 3);
        o.add("invite_list", micUsers(mic.invites, 1));
        o.add("connected_list", micUsers(mic.connected, 0));
        o.addProperty("connected_count", mic.connected.size());
        o.addProperty("current_timestamp", System.currentTimeMillis());
        return o;
    }

    private JsonArray micUsers(Map<Long, Long> users, int status) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Long> e : users.entrySet()) {
            Backend.User u = backend.users.get(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("user_id", u.id);
            o.addProperty("nickname", u.nickName);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("status", status);
            o.addProperty("mic_mute", 0);
            o.addProperty("timestamp", e.getValue());
            o.addProperty("connected_timestamp", e.getValue());
            list.add(o);
        }
        return list;
    }

    /** "data": a list of {idName, "name"} */
    static JsonObject named(Map<Long, String> items, String idName) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, String> e : items.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty(idName, e.getKey());
            o.addProperty("name", e.getValue());
            list.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", list);
        return o;
    }

    /** StarApplyResult: the application kept and passed (status 2); the user gets a room, not live */
    JsonObject apply(Backend.User u, String mobile, String category, long agentId) {
        if (backend.rooms.containsKey(u.id)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "已经是主播");
        }
        if (mobile == null || !mobile.matches("1\\d{10}") || !agents.containsKey(agentId)
                || !categories.containsValue(category)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Application a = new Application();
        a.userId = u.id;
        a.mobile = mobile;
        a.category = category;
        a.agentId = agentId;
        a.status = 2;
        applications.put(u.id, a);
        backend.openRoom(u, u.nickName + "的直播间").live = false;
        JsonObject o = Backend.ok();
        o.addProperty("status", a.status);
        return o;
    }

    private Application application(long userId) {
        return applications.computeIfAbsent(userId, id -> {
            Application a = new Application();
            a.userId = id;
            return a;
        });
    }

    /** CheckIDCardResult: the photo at //sfz//{uid}_{type}.jpg read; the front shows the registry's card of that user */
    private JsonObject readCard(Backend.User u, String side, String path) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("//sfz//(\\d+)_(\\d)\\.jpg").matcher(path == null ? "" : path);
        Application a = m.matches() && Long.parseLong(m.group(1)) == u.id ? applications.get(u.id) : null;
        IdentityCard card = cards.get(u.id);
        JsonObject o = Backend.ok();
        JsonObject detail = new JsonObject();
        o.add("detail", detail);
        boolean read = a != null && a.photos.containsKey(Integer.parseInt(m.group(2))) && card != null;
        detail.addProperty("success", read);
        if (read && "face".equals(side)) {
            detail.addProperty("name", card.name);
            detail.addProperty("num", card.num);
            detail.addProperty("sex", card.sex);
        }
        return o;
    }

    private Set<Long> audienceIds(long roomId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Backend.User v : backend.socket.users(roomId)) {
            ids.add(v.id);
        }
        return ids;
    }
}
