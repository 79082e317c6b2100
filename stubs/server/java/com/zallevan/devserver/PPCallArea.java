// Part of the backend stand-in (DevServer, Area): the PP one-to-one video call (pick). A call ("pick") is kept from the
// caller's request to its end; its messages reach the users over the PP socket (PPSocketManager, SocketServer): each
// user's PP socket joins the room of its own user id, and a message is {"action":"mm-pick","data":{"business_type",
// "body"}} as PPLiveMessageParseUtils reads it.
//
//   POST   pick/launch-invite  (invitees, call_status, entry, pick_type ...)  PickRequestResult  (PPAPIService.launchPickInvite: a
//                                                  pick PENDING, its pick_type kept (SYSTEM_LAUNCH: the caller's open
//                                                  appointment of that companion is ACCEPTED); the callee gets PICK_INVITE (surplus_time: the
//                                                  ANSWER_SECONDS his ringing card waits); too few coins for a
//                                                  minute: ERROR_COINS_TOO_FEW; a caller he refused with not_disturb
//                                                  within the hour: REJECT at once, the caller gets PICK_INVITE_REJECT)
//   GET    pick/invite-ack?pick_id&app_receive_type&app_check_click  BaseResult  (PPAPIService.ackInvite: kept with the
//                                                  pick)
//   GET    pick/heart?pick_id                      BaseResult          (PPAPIService.sendHeart: the call's heartbeat, kept)
//   GET    pick/check?pick_id                      CheckPickInfo       (PPAPIService.checkPick: data.pick_status)
//   POST   pick/receive-invite  (receive, call_status, not_disturb, pick_id)  BaseResult  (PPAPIService.receiveInvite:
//                                                  the callee answers; yes: the pick is CONNECTED, both get
//                                                  PICK_PUSH_STREAM (the call's room and their own stream) and
//                                                  PICK_PULL_STREAM (the other's stream); no: REJECT (not_disturb kept:
//                                                  1小时内自动拒接此人通话), the caller gets PICK_INVITE_REJECT)
//   (timer) PICK_INVITE_REJECT                     a pick still PENDING ANSWER_SECONDS after the invite (the callee's card
//                                                  timed out): PENDING_TIME_OUT, the caller gets it with words of its own
//                                                  (UNANSWERED), as a refusal does
//   GET    pick/system?pick_user_id&action         BaseResult          (PPAPIService.getSystemPick, the 遇见 page (action
//                                                  RECOMMEND_LIST) and a profile (INFO, the companion viewed) when idle: an
//                                                  ordinary user (pick_star 0) who can pay a minute, in no call, with no
//                                                  appointment open and none refused within the hour, is appointed a free
//                                                  companion (INFO: the one viewed; RECOMMEND_LIST: the first) and gets
//                                                  SYSTEM_APPOINT_PICK (PickInviteData: id = pick_id the appointment's,
//                                                  user the companion, surplus_time ANSWER_SECONDS, unit_income); data.id)
//   GET    pick/sys-pick-check?id                  LiveMessageCheckResult  (ApiHostService.checkLiveMessageValid: data.display,
//                                                  the appointment still OPEN (ANSWER_SECONDS, then TIME_OUT) and its
//                                                  companion in no call)
//   GET    pick/reject-sys-pick?id                 BaseResult          (PPAPIService.rejectSysPick: the user's 挂断 on the
//                                                  companion's ringing card: the appointment REFUSED)
//   GET    pick/hang-up?pick_id                    PPEndResultData     (PPAPIService.hangUp: the pick SUCCESS (CANCEL before it was answered), its minutes
//                                                  (at least one once connected) cost PICK_PRICE coins each off the
//                                                  caller's balance, a companion callee earns as many beans (WalletArea:
//                                                  the call screen's 可获得 unit_income 维C/分钟), but for the last minute
//                                                  when he hangs up himself (his hang-up dialog's rule);
//                                                  the other side gets PICK_END; both get a record)
//   (PP socket) PICK_RENEW                         each further minute of a connected call (the coins are taken at hang-up): the caller
//                                                  gets it with replay and a replay_id to confirm, the callee with
//                                                  body.income, the beans he has earned in the call so far
//   GET    message/confirm?replay_id              BaseResult          (PPAPIService.confirmMessage: the caller confirms
//                                                  his call's latest PICK_RENEW, kept with the pick)
//   POST   pick/update-call-status  (pick_id, call_status)  BaseResult  (PPAPIService.updateCallStatus: the side's camera
//                                                  and mic (NORMAL, VIDEO, AUDIO, NONE) kept with the pick; the other
//                                                  side gets CALL_STATUS_UPDATE (the side's stream, call_status))
//   GET    user/pick-record?page&size              PPDataTabListUserInfo  (the caller's call records, newest first:
//                                                  the other user, time = seconds talked)
//
//   GET    fate/match                              BaseResult          (the match request of the fate page (PPConstant.fateActUrl,
//                                                  which the 遇见 page's match button opens; the page's script, which the
//                                                  app's web view doesn't run here, sends it): with another user waiting,
//                                                  the two are paired in a CONNECTED pick (the user pays its minutes) and
//                                                  both get MATCHING_PUSH_STREAM (the call's room, their own stream, the
//                                                  other user); else the user waits for the next one. data.matched)
//   GET    gift/video-wall                         PPVideoWallData     (PPAPIService.getGiftVideoWall: the 遇见 page's wall,
//                                                  PPVideoWallHomeUserView): the latest gifts of the calls (LiveArea's
//                                                  gifts to a user without a room), newest first, up to WALL_SIZE, each
//                                                  shown WALL_SECONDS
//
//   GET    {h5}/app/my/daily_data  (a web page, WebArea)  the companion's 今日数据 (PPMineFragment): today's calls
//                                                  answered, their minutes and beans, the beans of the gifts received;
//                                                  the same sum is his profile's today_earnings (PPArea)
//   GET    {h5}/app/my/daily_task  (web page)      每日任务: the companion's tasks, each done or not by his state (real-person
//                                                  auth, a greeting, a ringtone, a call answered today); {h5}/app/my/price_update
//                                                  修改价格 (his price); app/my/cash_out/banks 提现 (his beans), app/my/share_award
//   GET    pick_star/price-info                    PPPriceResult       (PPAPIService.getPriceInfo: the mine page's prices:
//                                                  pick_price PICK_PRICE a minute, im_price 0 (ImArea charges no message),
//                                                  yesterday's calls answered as yesterday_success_time and _score)
//
//   GET    /__dev/pp/picks                         for tests: every pick (id, from, to, status, seconds, cost, the sides'
//                                                  call_status: from_call_status, to_call_status, the replay_id confirmed,
//                                                  not_disturb)
//   GET    /__dev/pp/appointments                  for tests: every appointment (id, user, companion, status)
//   GET    /__dev/pp/shift?pick_id&seconds         for tests: the pick began (rang, connected) that many seconds earlier
//                                                  (its minutes, or its time-out, come without waiting them)
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PPCallArea extends Area {

    /** Coins a minute of a call costs the caller (PPLiveFragment's ONE_MINUTE_SPEND) */
    static final int PICK_PRICE = 200;
    static final int ERROR_PICK_NOT_FOUND = 100404;
    static final int ERROR_COINS_TOO_FEW = 100007;
    /** The calls' rooms (socket and streaming) are numbered from here, apart from the users' ids */
    static final long CALL_ROOM_BASE = 800000000L;
    /** The seconds a callee's ringing card waits for his answer (PPLiveBottomView's time-out) */
    static final int ANSWER_SECONDS = 30;

    static class Pick {
        String id;
        long from;
        long to;
        String status = "PENDING";   // PENDING, CONNECTED, then REJECT, CANCEL or SUCCESS (the statuses PPRoomProduct reads)
        String callStatus;
        String toCallStatus;  // the callee's, as callStatus is the caller's
        long roomId;
        long invitedAt;
        long connectedAt;
        long seconds;
        long cost;
        long earned;         // the beans a companion callee earned (the cost: unit_income a minute)
        long endedAt;
        boolean notDisturb;  // a refusal's 1小时内自动拒接此人通话
        Integer ackType;
        long heartAt;        // the last heartbeat of a side during the call
        long renewed;        // the minutes past the first charged so far (each sent as PICK_RENEW)
        String replayId;     // the caller's latest PICK_RENEW to confirm, and the one he confirmed
        String confirmed;
        String pickType;     // the launch's pick_type (SYSTEM_LAUNCH: an appointment answered)
    }

    /** A companion the system appoints to call a user (pick/system): OPEN, then ACCEPTED, REFUSED or TIME_OUT */
    static class Appointment {
        String id;
        long userId;
        long companion;
        String status = "OPEN";
        long createdAt;
        long endedAt;
        Integer ackType;
    }

    static class Record {
        long userId;
        long other;
        long seconds;
        long timestamp;
    }

    private final Map<String, Pick> picks = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    /** The users waiting on the fate page for a match, in the order they came */
    private final List<Long> waiting = new ArrayList<>();
    private long nextPick = 1;
    private final Map<String, Appointment> appointments = new LinkedHashMap<>();
    private long nextAppointment = 1;

    /** The gifts on the 遇见 wall, and the seconds it shows each */
    static final int WALL_SIZE = 10;
    static final long WALL_SECONDS = 3;

    private final LiveArea live;
    private final PPArea pp;
    private final WalletArea wallet;
    private final WebArea web;
    /** Looks each second for the connected calls that passed another minute and the ringing ones unanswered */
    private final java.util.concurrent.ScheduledExecutorService timer =
            java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "pp-call-minutes");
                t.setDaemon(true);
                return t;
            });

    PPCallArea(Backend backend, LiveArea live, PPArea pp, WalletArea wallet, WebArea web) {
        super(backend);
        this.live = live;
        this.pp = pp;
        this.wallet = wallet;
        this.web = web;
        pp.todayEarnings = this::todayEarnings;
        timer.scheduleWithFixedDelay(this::renewCalls, 1, 1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * PP users with coins for a few minutes of calls (13800000026, 13800000027); two companions (pick_star 1, real-name
     * and real-person verified) who take calls, the 遇见 list's users one can call (13800000028, 13800000029); the
     * companion's 今日数据 page
     */
    @Override
    void seed() {
        synchronized (backend) {
            backend.createUser("13800000026", "13800000026").coins = 1000;
            backend.createUser("13800000027", "13800000027").coins = 1000;
            for (String phone : new String[]{"13800000028", "13800000029"}) {
                Backend.User u = backend.createUser(phone, phone);
                u.identityAuth = true;
                PPArea.PPUser p = pp.pp(u);
                p.pickStar = 1;
                p.sexUpdated = true;
                p.sex = 0;
                p.realPeopleAuth = true;
                p.receivingOrders = true;
                pp.addPhoto(u, Backend.IMAGE_BASE + "photo-" + u.id + ".png", "png", 0, null);
            }
            web.addPage(PPArea.H5 + "app/my/daily_data", "今日数据").data = (u, tab) -> dailyData(u);
            web.addPage(PPArea.H5 + "app/my/daily_task", "每日任务").data = (u, tab) -> dailyTasks(u);
            web.addPage(PPArea.H5 + "app/my/price_update", "修改价格").data = (u, tab) -> "<p>视频价格 " + PICK_PRICE
                    + " 柠檬/分钟</p>";
            web.addPage(PPArea.H5 + "app/my/cash_out/banks", "提现").data = (u, tab) -> "<p>可提现 "
                    + wallet.wallet(u.id).beans + " 维C</p>";
            web.addPage(PPArea.H5 + "app/my/share_award", "邀请有礼");
        }
    }

    /** The day a time (epoch millis) falls on here */
    private static java.time.LocalDate day(long time) {
        return java.time.Instant.ofEpochMilli(time).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean today(long time) {
        return day(time).equals(java.time.LocalDate.now());
    }

    /** The beans the user earned today: his calls answered and the gifts received */
    private long todayEarnings(Backend.User u) {
        long sum = todayGiftEarnings(u);
        for (Pick p : picks.values()) {
            sum += p.to == u.id && today(p.endedAt) ? p.earned : 0;
        }
        return sum;
    }

    /** The beans of the gifts the user received today (WalletArea's records) */
    private long todayGiftEarnings(Backend.User u) {
        long sum = 0;
        for (WalletArea.GiftRecord g : wallet.giftRecords()) {
            sum += g.toId == u.id && today(g.time) ? g.earned : 0;
        }
        return sum;
    }

    /** The calls the user answered on the day */
    private long answered(Backend.User u, java.time.LocalDate day) {
        return picks.values().stream().filter(p -> p.to == u.id && p.status.equals("SUCCESS") && day(p.endedAt).equals(day))
                .count();
    }

    /** 每日任务: each task and whether the companion's state has it done */
    private String dailyTasks(Backend.User u) {
        PPArea.PPUser p = pp.pp(u);
        String[][] tasks = {{"完成真人认证", String.valueOf(p.realPeopleAuth)}, {"添加一条招呼", String.valueOf(!p.greets.isEmpty())},
                {"上传视频彩铃", String.valueOf(p.crbtAudit != null || p.crbtInUse != null)},
                {"接通一次视频通话", String.valueOf(answered(u, java.time.LocalDate.now()) > 0)}};
        StringBuilder html = new StringBuilder("<ul>");
        for (String[] t : tasks) {
            html.append("<li>").append(t[0]).append(Boolean.parseBoolean(t[1]) ? " 已完成" : " 未完成").append("</li>");
        }
        return html.append("</ul>").toString();
    }

    /** 今日数据: today's calls answered (each: the caller, minutes, beans), the gifts' beans and the day's sum */
    private String dailyData(Backend.User u) {
        StringBuilder html = new StringBuilder();
        List<String> rows = new ArrayList<>();
        long seconds = 0;
        for (Pick p : picks.values()) {
            if (p.to == u.id && p.status.equals("SUCCESS") && today(p.endedAt)) {
                seconds += p.seconds;
                rows.add(backend.users.get(p.from).nickName + " 通话 " + Math.max(1, (p.seconds + 59) / 60) + " 分钟 +"
                        + p.earned + " 维C");
            }
        }
        long gifts = todayGiftEarnings(u);
        html.append("<p>今日收益 ").append(todayEarnings(u)).append(" 维C</p><p>接通 ").append(rows.size())
                .append(" 次，通话 ").append(seconds).append(" 秒</p><p>礼物收益 ").append(gifts).append(" 维C</p>");
        html.append(rows.isEmpty() ? "<p>今日暂无通话</p>" : "<ul><li>" + String.join("</li><li>", rows) + "</li></ul>");
        return html.toString();
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("POST", "pick/launch-invite")) {
            return launch(me(req), req.param("invitees"), req.param("call_status"), req.param("pick_type"));
        }
        if (req.is("GET", "pick/invite-ack")) {
            Appointment a = appointments.get(req.param("pick_id"));
            if (a != null) {
                a.ackType = req.intParam("app_receive_type", 0);
            } else {
                pick(req.param("pick_id")).ackType = req.intParam("app_receive_type", 0);
            }
            return Backend.ok();
        }
        if (req.is("GET", "pick/system")) {
            return systemPick(me(req), req.param("pick_user_id"), req.param("action"));
        }
        if (req.is("GET", "pick/sys-pick-check")) {
            Appointment a = appointments.get(req.param("id"));
            JsonObject data = new JsonObject();
            data.addProperty("display", a != null && a.status.equals("OPEN") && !busy(a.companion));
            return withData(data);
        }
        if (req.is("GET", "pick/reject-sys-pick")) {
            Backend.User me = me(req);
            Appointment a = appointments.get(req.param("id"));
            if (a == null || a.userId != me.id) {
                throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话不存在");
            }
            if (a.status.equals("OPEN")) {
                a.status = "REFUSED";
                a.endedAt = System.currentTimeMillis();
            }
            return Backend.ok();
        }
        if (req.is("GET", "__dev/pp/appointments")) {
            JsonArray list = new JsonArray();
            for (Appointment a : appointments.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", a.id);
                o.addProperty("user", a.userId);
                o.addProperty("companion", a.companion);
                o.addProperty("status", a.status);
                list.add(o);
            }
            return withData(list);
        }
        if (req.is("GET", "pick/heart")) {
            Pick p = pick(req.param("pick_id"));
            me(req);
            p.heartAt = System.currentTimeMillis();
            return Backend.ok();
        }
        if (req.is("GET", "pick/check")) {
            JsonObject data = new JsonObject();
            data.addProperty("pick_status", pick(req.param("pick_id")).status);
            return withData(data);
        }
        if (req.is("POST", "pick/receive-invite")) {
            return receive(me(req), pick(req.param("pick_id")), Boolean.parseBoolean(req.param("receive")),
                    req.param("call_status"), Boolean.parseBoolean(req.param("not_disturb")));
        }
        if (req.is("POST", "pick/update-call-status")) {
            return updateCallStatus(me(req), pick(req.param("pick_id")), req.param("call_status"));
        }
        if (req.is("GET", "pick/hang-up")) {
            return hangUp(me(req), pick(req.param("pick_id")));
        }
        if (req.is("GET", "gift/video-wall")) {
            JsonArray data = new JsonArray();
            for (int i = live.sends.size() - 1; i >= 0 && data.size() < WALL_SIZE; i--) {
                LiveArea.Sent s = live.sends.get(i);
                if (!backend.rooms.containsKey(s.starId)) {
                    data.add(wallGift(s));
                }
            }
            JsonObject o = Backend.ok();
            o.add("data", data);
            return o;
        }
        if (req.is("GET", "user/pick-record")) {
            Backend.User me = me(req);
            List<Record> mine = new ArrayList<>();
            for (int i = records.size() - 1; i >= 0; i--) {
                if (records.get(i).userId == me.id) {
                    mine.add(records.get(i));
                }
            }
            JsonArray list = new JsonArray();
            for (Record r : Backend.page(mine, req.intParam("page", 1), req.intParam("size", 20))) {
                Backend.User u = backend.users.get(r.other);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(records.indexOf(r) + 1));
                o.addProperty("user_id", u.id);
                o.addProperty("nickname", u.nickName);
                o.addProperty("pic", avatar(u));
                o.addProperty("online_status", 0);
                o.addProperty("time", r.seconds);
                o.addProperty("timestamp", r.timestamp);
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return withData(data);
        }
        if (req.is("GET", "pick_star/price-info")) {
            long yesterday = answered(me(req), java.time.LocalDate.now().minusDays(1));
            JsonObject data = new JsonObject();
            data.addProperty("pick_price", PICK_PRICE);
            data.addProperty("min_price", PICK_PRICE);
            data.addProperty("max_price", PICK_PRICE);
            data.addProperty("im_price", 0);
            data.addProperty("today_can_update", false);
            data.addProperty("yesterday_success_time", yesterday);
            data.addProperty("yesterday_score", String.valueOf(yesterday));
            return withData(data);
        }
        if (req.is("GET", "message/confirm")) {
            Backend.User me = me(req);
            for (Pick p : picks.values()) {
                if (p.from == me.id && p.replayId != null && p.replayId.equals(req.param("replay_id"))) {
                    p.confirmed = p.replayId;
                    return Backend.ok();
                }
            }
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "消息不存在");
        }
        if (req.is("GET", "__dev/pp/shift")) {
            Pick p = pick(req.param("pick_id"));
            p.invitedAt -= req.intParam("seconds", 0) * 1000L;
            p.connectedAt -= req.intParam("seconds", 0) * 1000L;
            return Backend.ok();
        }
        if (req.is("GET", "fate/match")) {
            return match(me(req));
        }
        if (req.is("GET", "__dev/pp/picks")) {
            JsonArray list = new JsonArray();
            for (Pick p : picks.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("from", p.from);
                o.addProperty("to", p.to);
                o.addProperty("status", p.status);
                o.addProperty("seconds", p.seconds);
                o.addProperty("cost", p.cost);
                o.addProperty("earned", p.earned);
                o.addProperty("from_call_status", p.callStatus);
                o.addProperty("to_call_status", p.toCallStatus);
                o.addProperty("confirmed", p.confirmed);
                o.addProperty("not_disturb", p.notDisturb);
                o.addProperty("pick_type", p.pickType);
                list.add(o);
            }
            return withData(list);
        }
        return null;
    }

    private JsonObject launch(Backend.User me, String invitees, String callStatus, String pickType) {
        if (invitees == null || !invitees.matches("\\d+") || !backend.users.containsKey(Long.parseLong(invitees))) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Backend.User to = backend.users.get(Long.parseLong(invitees));
        if (me.coins < PICK_PRICE) {
            throw new Backend.Failure(400, ERROR_COINS_TOO_FEW, "余额不足");
        }
        Pick p = new Pick();
        p.id = "pick" + nextPick++;
        p.from = me.id;
        p.to = to.id;
        p.callStatus = callStatus;
        p.pickType = pickType;
        p.roomId = CALL_ROOM_BASE + nextPick;
        p.invitedAt = System.currentTimeMillis();
        for (Appointment a : appointments.values()) {
            if ("SYSTEM_LAUNCH".equals(pickType) && a.userId == me.id && a.companion == to.id && a.status.equals("OPEN")) {
                a.status = "ACCEPTED";
                a.endedAt = p.invitedAt;
            }
        }
        boolean ignored = picks.values().stream().anyMatch(o -> o.from == me.id && o.to == to.id && o.notDisturb
                && p.invitedAt - o.endedAt < 3600 * 1000L);
        picks.put(p.id, p);
        if (ignored) {
            endUnanswered(p, "REJECT", REFUSED);
        } else {
            send(to.id, "PICK_INVITE", inviteData(p, me));
        }
        return withData(inviteData(p, to));
    }

    /** PickInviteData: the pick and the other user (user) */
    private JsonObject inviteData(Pick p, Backend.User other) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("pick_id", p.id);
        o.add("user", liveUser(other));
        o.addProperty("unit_income", PICK_PRICE);
        o.addProperty("surplus_time", ANSWER_SECONDS);
        o.addProperty("pick_type", p.pickType != null ? p.pickType : "USER_LAUNCH");
        return o;
    }

    /** The user is in a call: ringing or connected */
    private boolean busy(long userId) {
        return picks.values().stream().anyMatch(p -> (p.from == userId || p.to == userId)
                && (p.status.equals("PENDING") || p.status.equals("CONNECTED")));
    }

    /**
     * pick/system: an ordinary user who can pay a minute, in no call, with no appointment open and none refused within
     * the hour, is appointed a free companion (the one viewed for INFO) and gets SYSTEM_APPOINT_PICK
     */
    private JsonObject systemPick(Backend.User me, String pickUserId, String action) {
        long now = System.currentTimeMillis();
        boolean waiting = appointments.values().stream().anyMatch(a -> a.userId == me.id && (a.status.equals("OPEN")
                || a.status.equals("REFUSED") && now - a.endedAt < 3600 * 1000L));
        JsonObject data = new JsonObject();
        if (pp.pp(me).pickStar != 0 || me.coins < PICK_PRICE || waiting || busy(me.id)) {
            return withData(data);
        }
        List<Backend.User> companions = new ArrayList<>();
        if ("INFO".equals(action)) {
            if (pickUserId != null && pickUserId.matches("\\d+") && backend.users.containsKey(Long.parseLong(pickUserId))) {
                companions.add(backend.users.get(Long.parseLong(pickUserId)));
            }
        } else {
            companions.addAll(backend.users.values());
        }
        for (Backend.User c : companions) {
            PPArea.PPUser p = pp.pp(c);
            if (c.id != me.id && p.pickStar == 1 && p.receivingOrders && !busy(c.id) && appointments.values().stream()
                    .noneMatch(a -> a.companion == c.id && a.status.equals("OPEN"))) {
                Appointment a = new Appointment();
                a.id = "appoint" + nextAppointment++;
                a.userId = me.id;
                a.companion = c.id;
                a.createdAt = now;
                appointments.put(a.id, a);
                JsonObject body = new JsonObject();
                body.addProperty("id", a.id);
                body.addProperty("pick_id", a.id);
                body.add("user", liveUser(c));
                body.addProperty("surplus_time", ANSWER_SECONDS);
                body.addProperty("unit_income", PICK_PRICE);
                send(me.id, "SYSTEM_APPOINT_PICK", body);
                data.addProperty("id", a.id);
                break;
            }
        }
        return withData(data);
    }

    private JsonObject match(Backend.User me) {
        waiting.remove(Long.valueOf(me.id));
        JsonObject data = new JsonObject();
        data.addProperty("matched", !waiting.isEmpty());
        if (waiting.isEmpty()) {
            waiting.add(me.id);
            return withData(data);
        }
        Backend.User other = backend.users.get(waiting.remove(0));
        Pick p = new Pick();
        p.id = "pick" + nextPick++;
        p.from = me.id;
        p.to = other.id;
        p.callStatus = "OPEN_ALL";
        p.roomId = CALL_ROOM_BASE + nextPick;
        p.status = "CONNECTED";
        p.connectedAt = System.currentTimeMillis();
        picks.put(p.id, p);
        for (Backend.User u : new Backend.User[]{me, other}) {
            JsonObject push = new JsonObject();
            push.addProperty("free", false);
            push.addProperty("pick_id", p.id);
            push.addProperty("room_id", p.roomId);
            push.addProperty("stream_id", stream(p, u));
            push.add("user", liveUser(u == me ? other : me));
            send(u.id, "MATCHING_PUSH_STREAM", push);
        }
        data.addProperty("pick_id", p.id);
        return withData(data);
    }

    private JsonObject receive(Backend.User me, Pick p, boolean yes, String callStatus, boolean notDisturb) {
        if (p.to != me.id || !p.status.equals("PENDING")) {
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话已结束");
        }
        if (!yes) {
            p.notDisturb = notDisturb;
            endUnanswered(p, "REJECT", REFUSED);
            return Backend.ok();
        }
        p.status = "CONNECTED";
        p.toCallStatus = callStatus;
        p.connectedAt = System.currentTimeMillis();
        Backend.User from = backend.users.get(p.from);
        for (Backend.User u : new Backend.User[]{from, me}) {
            Backend.User other = u == from ? me : from;
            JsonObject push = new JsonObject();
            push.addProperty("free", false);
            push.addProperty("pick_id", p.id);
            push.addProperty("room_id", p.roomId);
            push.addProperty("stream_id", stream(p, u));
            push.add("user", liveUser(other));
            send(u.id, "PICK_PUSH_STREAM", push);
        }
        for (Backend.User u : new Backend.User[]{from, me}) {
            Backend.User other = u == from ? me : from;
            JsonObject play = new JsonObject();
            play.addProperty("room_id", p.roomId);
            play.addProperty("user_id", String.valueOf(other.id));
            play.addProperty("nickname", other.nickName);
            play.addProperty("pic", avatar(other));
            play.addProperty("call_status", other == from ? p.callStatus : callStatus);
            play.addProperty("stream_id", stream(p, other));
            play.addProperty("stream_url", stream(p, other));
            play.addProperty("income", 0);
            play.addProperty("free", false);
            send(u.id, "PICK_PULL_STREAM", play);
        }
        JsonObject time = new JsonObject();
        time.addProperty("pick_id", p.id);
        time.addProperty("surplus_time", from.coins / PICK_PRICE * 60);
        send(me.id, "ENABLE_PICK_TIME", time);
        return Backend.ok();
    }

    private JsonObject updateCallStatus(Backend.User me, Pick p, String callStatus) {
        if (p.from != me.id && p.to != me.id) {
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话不存在");
        }
        if (p.from == me.id) {
            p.callStatus = callStatus;
        } else {
            p.toCallStatus = callStatus;
        }
        JsonObject body = new JsonObject();
        body.addProperty("stream_id", stream(p, me));
        body.addProperty("call_status", callStatus);
        send(p.from == me.id ? p.to : p.from, "CALL_STATUS_UPDATE", body);
        return Backend.ok();
    }

    private JsonObject hangUp(Backend.User me, Pick p) {
        if (p.from != me.id && p.to != me.id) {
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话不存在");
        }
        Backend.User from = backend.users.get(p.from);
        if (p.status.equals("CONNECTED")) {
            p.seconds = (System.currentTimeMillis() - p.connectedAt) / 1000;
            long minutes = Math.max(1, (p.seconds + 59) / 60);
            p.cost = Math.min(from.coins, minutes * PICK_PRICE);
            from.coins -= p.cost;
            if (pp.pp(backend.users.get(p.to)).pickStar == 1) { // a companion answered: unit_income a minute
                p.earned = p.to == me.id ? Math.max(0, p.cost - PICK_PRICE) : p.cost;
                WalletArea.Wallet w = wallet.wallet(p.to);
                w.profit += p.earned;
                w.beans += p.earned;
                w.beansTotal += p.earned;
            }
            for (long[] pair : new long[][]{{p.from, p.to}, {p.to, p.from}}) {
                Record r = new Record();
                r.userId = pair[0];
                r.other = pair[1];
                r.seconds = p.seconds;
                r.timestamp = System.currentTimeMillis();
                records.add(r);
            }
        }
        boolean wasOpen = p.status.equals("CONNECTED") || p.status.equals("PENDING");
        if (wasOpen) {
            p.endedAt = System.currentTimeMillis();
            p.status = p.status.equals("CONNECTED") ? "SUCCESS" : "CANCEL";
        }
        long otherId = p.from == me.id ? p.to : p.from;
        JsonObject end = endData(p, backend.users.get(otherId));
        if (wasOpen) {
            send(otherId, "PICK_END", endData(p, me));
        }
        return withData(end);
    }

    /** The caller's words for a refused call (PPRejectData: title, text) */
    private static final String[] REFUSED = {"对方拒绝了你的视频邀请", "稍后再试，可以先去找Ta私聊"};
    /** The caller's words for a call its callee left unanswered */
    private static final String[] UNANSWERED = {"对方暂时没有接听你的视频邀请", "稍后再试，可以先去找Ta私聊"};

    /** A ringing pick ends unanswered (REJECT, PENDING_TIME_OUT): the caller gets PICK_INVITE_REJECT with the words */
    private void endUnanswered(Pick p, String status, String[] words) {
        p.status = status;
        p.endedAt = System.currentTimeMillis();
        JsonObject body = new JsonObject();
        if (words != null) {
            body.addProperty("title", words[0]);
            body.addProperty("text", words[1]);
        }
        send(p.from, "PICK_INVITE_REJECT", body);
    }

    /**
     * A connected call past another minute: that minute is charged, both sides get PICK_RENEW; a ringing one past
     * ANSWER_SECONDS times out, and so does an open appointment
     */
    private void renewCalls() {
        synchronized (backend) {
            for (Appointment a : appointments.values()) {
                if (a.status.equals("OPEN") && System.currentTimeMillis() - a.createdAt > ANSWER_SECONDS * 1000L) {
                    a.status = "TIME_OUT";
                    a.endedAt = System.currentTimeMillis();
                }
            }
            for (Pick p : picks.values()) {
                if (p.status.equals("PENDING") && System.currentTimeMillis() - p.invitedAt > ANSWER_SECONDS * 1000L) {
                    endUnanswered(p, "PENDING_TIME_OUT", UNANSWERED);
                }
                long minutes = (System.currentTimeMillis() - p.connectedAt) / 60000;
                if (p.status.equals("CONNECTED") && minutes > p.renewed) {
                    p.renewed = minutes;
                    p.replayId = p.id + "-renew-" + minutes;
                    JsonObject body = new JsonObject();
                    body.addProperty("income", pp.pp(backend.users.get(p.to)).pickStar == 1 ? minutes * PICK_PRICE : 0);
                    send(p.from, "PICK_RENEW", body, p.replayId);
                    send(p.to, "PICK_RENEW", body, null);
                }
            }
        }
    }

    /** PPPEndData */
    private JsonObject endData(Pick p, Backend.User other) {
        JsonObject o = new JsonObject();
        o.addProperty("pick_id", p.id);
        o.addProperty("pick_end_type", "HANG_UP");
        o.add("user", liveUser(other));
        return o;
    }

    /** PPLiveUser */
    private JsonObject liveUser(Backend.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickName);
        o.addProperty("pic", avatar(u));
        o.addProperty("mm_no", String.valueOf(u.id));
        o.addProperty("level", 1);
        o.addProperty("follow", false);
        o.addProperty("user_type", "intimate");
        o.addProperty("age", PPArea.age(pp.pp(u).birthday));
        o.addProperty("sex", pp.pp(u).sex);
        return o;
    }

    private static String stream(Pick p, Backend.User u) {
        return "pp_" + p.id + "_" + u.id;
    }

    /** A PP message to the user's PP socket */
    private void send(long userId, String businessType, JsonObject body) {
        send(userId, businessType, body, null);
    }

    /** A PP message; with a replay id the user is asked to confirm it (message/confirm) */
    private void send(long userId, String businessType, JsonObject body, String replayId) {
        JsonObject data = new JsonObject();
        data.addProperty("business_type", businessType);
        data.add("body", body);
        if (replayId != null) {
            data.addProperty("replay", true);
            data.addProperty("replay_id", replayId);
        }
        JsonObject message = new JsonObject();
        message.addProperty("action", "mm-pick");
        message.add("data", data);
        backend.socket.push(userId, message);
    }

    private Pick pick(String id) {
        Pick p = id == null ? null : picks.get(id);
        if (p == null) {
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话不存在");
        }
        return p;
    }

    private static String avatar(Backend.User u) {
        return u.pic != null ? u.pic : Backend.IMAGE_BASE + "user-" + u.id + ".png";
    }

    private Backend.User me(DevServer.Req req) {
        return backend.requireUser(req.token(null));
    }

    private static JsonObject withData(com.google.gson.JsonElement data) {
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** A call's gift as the wall shows it (PPVideoWallMessage: "SNED_GIFT", the app's spelling) */
    private JsonObject wallGift(LiveArea.Sent s) {
        Backend.User from = backend.users.get(s.fromId);
        Backend.User to = backend.users.get(s.starId);
        JsonObject o = new JsonObject();
        o.addProperty("business_type", "SNED_GIFT");
        o.addProperty("type", 0);
        o.addProperty("from_id", from.id);
        o.addProperty("from_name", from.nickName);
        o.addProperty("from_img", Backend.IMAGE_BASE + "user-" + from.id + ".png");
        o.addProperty("to_id", to.id);
        o.addProperty("to_name", to.nickName);
        o.addProperty("to_img", Backend.IMAGE_BASE + "user-" + to.id + ".png");
        o.addProperty("gift_id", s.giftId);
        o.addProperty("gift_count", s.count);
        o.addProperty("gift_name", live.gifts.get(s.giftId).name);
        o.addProperty("timestamp", s.time);
        o.addProperty("time", WALL_SECONDS);
        return o;
    }
}
