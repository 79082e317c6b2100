// Part of the backend stand-in (DevServer, Area): the PP one-to-one video call (pick). A call ("pick") is kept from the
// caller's request to its end; its messages reach the users over the PP socket (PPSocketManager, SocketServer): each
// user's PP socket joins the room of its own user id, and a message is {"action":"mm-pick","data":{"business_type",
// "body"}} as PPLiveMessageParseUtils reads it.
//
//   POST   pick/launch-invite  (invitees, call_status, entry ...)  PickRequestResult  (PPAPIService.launchPickInvite: a
//                                                  pick PENDING; the callee gets PICK_INVITE; too few coins for a
//                                                  minute: ERROR_COINS_TOO_FEW)
//   GET    pick/invite-ack?pick_id&app_receive_type&app_check_click  BaseResult  (PPAPIService.ackInvite: kept with the
//                                                  pick)
//   GET    pick/heart?pick_id                      BaseResult          (PPAPIService.sendHeart: the call's heartbeat, kept)
//   GET    pick/check?pick_id                      CheckPickInfo       (PPAPIService.checkPick: data.pick_status)
//   POST   pick/receive-invite  (receive, call_status, pick_id)  BaseResult  (PPAPIService.receiveInvite: the callee
//                                                  answers; yes: the pick is CONNECTED, both get PICK_PUSH_STREAM (the
//                                                  call's room and their own stream) and PICK_PULL_STREAM (the other's
//                                                  stream); no: REJECT, the caller gets PICK_INVITE_REJECT)
//   GET    pick/hang-up?pick_id                    PPEndResultData     (PPAPIService.hangUp: the pick SUCCESS (CANCEL before it was answered), its minutes
//                                                  (at least one once connected) cost PICK_PRICE coins each off the
//                                                  caller's balance; the other side gets PICK_END; both get a record)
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
//   GET    /__dev/pp/picks                         for tests: every pick (id, from, to, status, seconds, cost, the sides'
//                                                  call_status: from_call_status, to_call_status)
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

    static class Pick {
        String id;
        long from;
        long to;
        String status = "PENDING";   // PENDING, CONNECTED, then REJECT, CANCEL or SUCCESS (the statuses PPRoomProduct reads)
        String callStatus;
        String toCallStatus;  // the callee's, as callStatus is the caller's
        long roomId;
        long connectedAt;
        long seconds;
        long cost;
        Integer ackType;
        long heartAt;        // the last heartbeat of a side during the call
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

    /** The gifts on the 遇见 wall, and the seconds it shows each */
    static final int WALL_SIZE = 10;
    static final long WALL_SECONDS = 3;

    private final LiveArea live;

    PPCallArea(Backend backend, LiveArea live) {
        super(backend);
        this.live = live;
    }

    /** PP users with coins for a few minutes of calls (13800000026, 13800000027) */
    @Override
    void seed() {
        synchronized (backend) {
            backend.createUser("13800000026", "13800000026").coins = 1000;
            backend.createUser("13800000027", "13800000027").coins = 1000;
        }
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("POST", "pick/launch-invite")) {
            return launch(me(req), req.param("invitees"), req.param("call_status"));
        }
        if (req.is("GET", "pick/invite-ack")) {
            pick(req.param("pick_id")).ackType = req.intParam("app_receive_type", 0);
            return Backend.ok();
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
                    req.param("call_status"));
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
                o.addProperty("from_call_status", p.callStatus);
                o.addProperty("to_call_status", p.toCallStatus);
                list.add(o);
            }
            return withData(list);
        }
        return null;
    }

    private JsonObject launch(Backend.User me, String invitees, String callStatus) {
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
        p.roomId = CALL_ROOM_BASE + nextPick;
        picks.put(p.id, p);
        JsonObject invite = inviteData(p, me);
        send(to.id, "PICK_INVITE", invite);
        return withData(inviteData(p, to));
    }

    /** PickInviteData: the pick and the other user (user) */
    private JsonObject inviteData(Pick p, Backend.User other) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("pick_id", p.id);
        o.add("user", liveUser(other));
        o.addProperty("unit_income", PICK_PRICE);
        o.addProperty("surplus_time", backend.users.get(p.from).coins / PICK_PRICE * 60);
        o.addProperty("pick_type", "USER_LAUNCH");
        return o;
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

    private JsonObject receive(Backend.User me, Pick p, boolean yes, String callStatus) {
        if (p.to != me.id || !p.status.equals("PENDING")) {
            throw new Backend.Failure(400, ERROR_PICK_NOT_FOUND, "通话已结束");
        }
        if (!yes) {
            p.status = "REJECT";
            JsonObject body = new JsonObject();
            body.addProperty("title", "对方拒绝了你的视频邀请");
            body.addProperty("text", "稍后再试，可以先去找Ta私聊");
            send(p.from, "PICK_INVITE_REJECT", body);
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
            p.status = p.status.equals("CONNECTED") ? "SUCCESS" : "CANCEL";
        }
        long otherId = p.from == me.id ? p.to : p.from;
        JsonObject end = endData(p, backend.users.get(otherId));
        if (wasOpen) {
            send(otherId, "PICK_END", endData(p, me));
        }
        return withData(end);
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
        return o;
    }

    private static String stream(Pick p, Backend.User u) {
        return "pp_" + p.id + "_" + u.id;
    }

    /** A PP message to the user's PP socket */
    private void send(long userId, String businessType, JsonObject body) {
        JsonObject data = new JsonObject();
        data.addProperty("business_type", businessType);
        data.add("body", body);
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
