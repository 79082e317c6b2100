// Part of the backend stand-in (DevServer, Area): IM: the IM server the io.rong client stand-in talks to (connect with
// the user's token, send, sync what is addressed to the user, conversations with unread counts and read state),
// friends, friend requests and the blacklist. The seed turns the IM entries of rooms and zones on (key
// im_chat_version_switch {"main_switch": true} of the Flint config "public").
//
// IM server (host im.example, io.rong.imlib.RongIMClient stand-in); the IM token is the access token the user
// connects with (user info "access_token"), and it stays the user's IM token when the access token is refreshed:
//   POST   im/connect                                  {"user_id"}
//   POST   im/send  (conversation_type, target_id, object_name, content)   {"uid","sent_time"}; a target who
//                                                     blacklisted the sender answers code 405 (REJECTED_BY_BLACKLIST)
//   GET    im/sync?after=                             {"messages": [...], "seq", "pushes"}: messages to the user
//                                                     after seq; the pushes waiting for his phone (User.pushes), gone
//   GET    im/conversations                           {"conversations": [{conversation_type, target_id, unread,
//                                                     object_name, content, sender_id, sent_time}]}, newest first
//   GET    im/unread                                  {"count"}: the user's unread messages
//   POST   im/read  (conversation_type, target_id)    BaseResult: the conversation's messages to the user are read
//   POST   im/clear (conversation_type, target_id)    BaseResult: the conversation's history is gone for the user
//   GET    im/history?conversation_type&target_id&before&count  {"messages": [...]}: the conversation's messages the
//                                                     user still has, newest first, before seq `before` (all when < 0)
//   POST   im/delete (conversation_type, target_id, uids)  BaseResult: those messages (uids comma-separated) are gone
//                                                     for the user
// The IM's user profiles (api host; ImHelper.refreshZoneUserInfo, the chat's title, LogUploadFragment):
//   GET    zone/user_info/{id}                        ZoneUserInfoResult {"data": {_id, nick_name, pic, priv, live, finance}}
//   GET    im/chat_day_count                          ChatDayCountResult (ImHelper.requestImLimitInfo: the users the caller
//                                                     sent private messages to today (contacted), those new today
//                                                     (day_new_count); one limit level without limits, as this IM
//                                                     server limits none)
// Friends (api host, access_token parameter; FriendAPI, UserSystemModule):
//   GET    friend/list, friends                       FriendListResult  {"data": {"users": [...]}}
//   GET    friend/apply?id1&content                   BaseResult: a request to id1 (pending); code 30609 while id1 has
//                                                     friend/refuse_apply on (ProfileArea): no request
//   POST   friends/{id}  (message)                    BaseResult: the same, as UserSystemModule.addFriend asks
//   GET    friend/apply_list?page&size                FriendApplyListResult {"data": [...]} requests to the user
//   GET    friend/agree?id1, friend/refuse?id1        BaseResult: the request of id1 accepted (friends) / refused
//   GET    friend/del_apply?id1                       BaseResult: the request of id1 gone
//   GET    friend/delete?id1                          BaseResult: no longer friends
//   GET    friend/is_friend?id1                       FriendConfirmResult {"data": {"is_friend"}}
//   GET    friend/blacklist?page&size                 BlackListResult {"data": {"users": [...]}}
//   POST   chat/add-blacklist, chat/del-blacklist  (amber v2, JSON target_id)   BaseResult
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ImArea extends Area {

    static final int REJECTED_BY_BLACKLIST = 405;
    static final int APPLY_PENDING = 1;
    static final int APPLY_ACCEPTED = 2;
    static final int APPLY_REFUSED = 3;
    /** FriendAPI.FRIEND_RESULT_CODE_30609: the addressee lets nobody add him (ProfileArea's friend/refuse_apply) */
    static final int NOBODY_CAN_ADD = 30609;
    private static final Set<String> IM_PATHS =
            new LinkedHashSet<>(java.util.Arrays.asList("connect", "send", "sync", "conversations", "unread", "read", "clear", "history", "delete"));

    /** One IM message: from sender to target (a user id), its content as the client encoded it */
    static class ImMessage {
        long seq;
        String uid;
        String type;
        long senderId;
        long targetId;
        String objectName;
        String content;
        long sentTime;
        boolean read;
        final Set<Long> clearedFor = new LinkedHashSet<>();
    }

    static class Apply {
        long id;
        long from;
        long to;
        String content;
        int status = APPLY_PENDING;
        long timestamp;
    }

    /** IM tokens users connected with, to their user id */
    private final Map<String, Long> imTokens = new LinkedHashMap<>();
    private final List<ImMessage> messages = new ArrayList<>();
    private final Map<Long, Set<Long>> friends = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> blacklists = new LinkedHashMap<>();
    private final List<Apply> applies = new ArrayList<>();
    private long nextSeq = 1;
    private long nextApplyId = 1;
    private final ProfileArea profile;

    ImArea(Backend backend, ProfileArea profile) {
        super(backend);
        this.profile = profile;
    }

    /**
     * The IM entries in rooms and zones are on (the bottom bar's IM, the user card's 私聊, the zone's 加好友: key
     * im_chat_version_switch of the "public" config, ImSwitchFlint); the second seeded user asks the first to be
     * friends and sends them a message
     */
    @Override
    void seed() {
        JsonObject imSwitch = new JsonObject();
        imSwitch.addProperty("main_switch", true);
        imSwitch.add("android_switch_map", new JsonObject());
        JsonObject pub = backend.config("meme/public");
        pub.add("im_chat_version_switch", imSwitch);
        backend.putConfig("meme/public", pub);
        List<Backend.User> list = new ArrayList<>(backend.users.values());
        if (list.size() < 2) {
            return;
        }
        Backend.User first = list.get(0);
        Backend.User second = list.get(1);
        apply(second, first.id, "你好，交个朋友吧");
        JsonObject text = new JsonObject();
        text.addProperty("content", "你好");
        send(second, "PRIVATE", first.id, "RC:TxtMsg", text.toString());
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.startsWith("im") && req.path.size() == 2
                && IM_PATHS.contains(req.path.get(1)) && req.host.startsWith("im.")) {
            String imToken = req.token(null);
            Backend.User me = imTokens.containsKey(imToken) ? backend.users.get(imTokens.get(imToken))
                    : backend.requireUser(imToken);
            switch (req.method + " " + req.path.get(1)) {
                case "POST connect": {
                    imTokens.put(imToken, me.id);
                    JsonObject o = Backend.ok();
                    o.addProperty("user_id", String.valueOf(me.id));
                    return o;
                }
                case "POST send":
                    return send(me, req.param("conversation_type"), Long.parseLong(req.param("target_id")),
                            req.param("object_name"), req.param("content"));
                case "GET sync":
                    return sync(me, Long.parseLong(req.params.getOrDefault("after", "0")));
                case "GET conversations":
                    return conversations(me);
                case "GET unread": {
                    JsonObject o = Backend.ok();
                    o.addProperty("count", unread(me.id, null));
                    return o;
                }
                case "POST read":
                    return read(me, Long.parseLong(req.param("target_id")));
                case "POST clear":
                    return clear(me, Long.parseLong(req.param("target_id")));
                case "GET history":
                    return history(me, Long.parseLong(req.param("target_id")), Long.parseLong(req.param("before")),
                            Integer.parseInt(req.param("count")));
                case "POST delete": {
                    List<String> uids = java.util.Arrays.asList(req.param("uids").split(","));
                    messages.stream().filter(m -> uids.contains(m.uid) && (m.senderId == me.id || m.targetId == me.id))
                            .forEach(m -> m.clearedFor.add(me.id));
                    return Backend.ok();
                }
                default:
                    return null;
            }
        }
        if (req.method.equals("GET") && (req.is("GET", "friend/list") || req.is("GET", "friends"))) {
            return friendList(backend.requireUser(req.token(null)));
        }
        if (req.is("GET", "im/chat_day_count")) {
            return chatDayCount(backend.requireUser(req.token(null)));
        }
        if (req.method.equals("GET") && req.startsWith("zone/user_info") && req.path.size() == 3) {
            Backend.User user = backend.users.get(Long.parseLong(req.path.get(2)));
            if (user == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            JsonObject o = Backend.ok();
            o.add("data", userJson(user));
            return o;
        }
        if (req.method.equals("POST") && req.startsWith("friends") && req.path.size() == 2) {
            return apply(backend.requireUser(req.token(null)), Long.parseLong(req.path.get(1)), req.param("message"));
        }
        if (req.method.equals("GET") && req.startsWith("friend") && req.path.size() == 2) {
            Backend.User me = backend.requireUser(req.token(null));
            String id1 = req.param("id1");
            switch (req.path.get(1)) {
                case "apply":
                    return apply(me, Long.parseLong(id1), req.param("content"));
                case "apply_list":
                    return applyList(me, req.intParam("page", 1), req.intParam("size", 20));
                case "agree":
                    return answerApply(me, Long.parseLong(id1), APPLY_ACCEPTED);
                case "refuse":
                    return answerApply(me, Long.parseLong(id1), APPLY_REFUSED);
                case "del_apply":
                    applies.removeIf(a -> a.to == me.id && a.from == Long.parseLong(id1));
                    return Backend.ok();
                case "delete":
                    unfriend(me.id, Long.parseLong(id1));
                    return Backend.ok();
                case "is_friend": {
                    JsonObject data = new JsonObject();
                    data.addProperty("is_friend", friendsOf(me.id).contains(Long.parseLong(id1)));
                    JsonObject o = Backend.ok();
                    o.add("data", data);
                    return o;
                }
                case "blacklist":
                    return blacklist(me);
                default:
                    return null;
            }
        }
        if (req.method.equals("POST") && (req.is("POST", "chat/add-blacklist") || req.is("POST", "chat/del-blacklist"))) {
            Backend.User me = backend.requireUser(req.token(null));
            long target = Long.parseLong(req.param("target_id"));
            if (!backend.users.containsKey(target) || target == me.id) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            if (req.path.get(1).startsWith("add")) {
                blacklists.computeIfAbsent(me.id, k -> new LinkedHashSet<>()).add(target);
                unfriend(me.id, target);
            } else {
                blacklists.getOrDefault(me.id, new LinkedHashSet<>()).remove(target);
            }
            return Backend.ok();
        }
        return null;
    }

    // ---------------------------------------------------------------- IM

    JsonObject send(Backend.User me, String type, long targetId, String objectName, String content) {
        if (!backend.users.containsKey(targetId) || objectName == null || content == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (blacklists.getOrDefault(targetId, new LinkedHashSet<>()).contains(me.id)) {
            throw new Backend.Failure(200, REJECTED_BY_BLACKLIST, "rejected by blacklist");
        }
        ImMessage m = new ImMessage();
        m.seq = nextSeq++;
        m.uid = "M" + m.seq;
        m.type = type == null ? "PRIVATE" : type;
        m.senderId = me.id;
        m.targetId = targetId;
        m.objectName = objectName;
        m.content = content;
        m.sentTime = System.currentTimeMillis();
        messages.add(m);
        JsonObject o = Backend.ok();
        o.addProperty("uid", m.uid);
        o.addProperty("sent_time", m.sentTime);
        return o;
    }

    /** A message as the user sees it: target_id is the other side of the conversation */
    private JsonObject messageJson(ImMessage m, long me) {
        JsonObject o = new JsonObject();
        o.addProperty("seq", m.seq);
        o.addProperty("uid", m.uid);
        o.addProperty("conversation_type", m.type);
        o.addProperty("target_id", String.valueOf(m.senderId == me ? m.targetId : m.senderId));
        o.addProperty("sender_id", String.valueOf(m.senderId));
        o.addProperty("object_name", m.objectName);
        o.addProperty("content", m.content);
        o.addProperty("sent_time", m.sentTime);
        o.addProperty("read", m.read);
        return o;
    }

    /** ChatDayCountResult: today's private conversations the user started or went on with, and his one limit level */
    private JsonObject chatDayCount(Backend.User me) {
        java.time.LocalDate today = java.time.LocalDate.now();
        Set<Long> contacted = new LinkedHashSet<>();
        Set<Long> before = new LinkedHashSet<>();
        for (ImMessage m : messages) {
            if (m.senderId == me.id && m.type.equals("PRIVATE")) {
                boolean isToday = java.time.Instant.ofEpochMilli(m.sentTime).atZone(java.time.ZoneId.systemDefault())
                        .toLocalDate().equals(today);
                (isToday ? contacted : before).add(m.targetId);
            }
        }
        JsonObject level = new JsonObject();
        level.addProperty("recharge", 0);
        level.addProperty("day_msg_limit", -1);
        level.addProperty("day_new_limit", -1);
        level.addProperty("has_limit", false);
        JsonArray levels = new JsonArray();
        levels.add(level);
        JsonArray ids = new JsonArray();
        contacted.forEach(ids::add);
        JsonObject o = Backend.ok();
        o.addProperty("limit_key", 0);
        o.addProperty("recharge", 0);
        o.add("limit_infos", levels);
        o.addProperty("day_new_count", contacted.stream().filter(id -> !before.contains(id)).count());
        o.add("contacted", ids);
        return o;
    }

    private JsonObject sync(Backend.User me, long after) {
        JsonArray arr = new JsonArray();
        long seq = after;
        for (ImMessage m : messages) {
            if (m.seq > after && m.targetId == me.id) {
                arr.add(messageJson(m, me.id));
            }
            seq = Math.max(seq, m.seq);
        }
        JsonObject o = Backend.ok();
        o.add("messages", arr);
        o.addProperty("seq", seq);
        JsonArray pushes = new JsonArray();
        me.pushes.forEach(pushes::add);
        me.pushes.clear();
        o.add("pushes", pushes);
        return o;
    }

    private int unread(long me, Long other) {
        int n = 0;
        for (ImMessage m : messages) {
            if (m.targetId == me && !m.read && !m.clearedFor.contains(me) && (other == null || m.senderId == other)) {
                n++;
            }
        }
        return n;
    }

    private JsonObject conversations(Backend.User me) {
        Map<Long, ImMessage> last = new LinkedHashMap<>();
        for (ImMessage m : messages) {
            if ((m.senderId == me.id || m.targetId == me.id) && !m.clearedFor.contains(me.id)) {
                long other = m.senderId == me.id ? m.targetId : m.senderId;
                last.remove(other);
                last.put(other, m);
            }
        }
        List<Long> others = new ArrayList<>(last.keySet());
        JsonArray arr = new JsonArray();
        for (int i = others.size() - 1; i >= 0; i--) {
            ImMessage m = last.get(others.get(i));
            JsonObject o = messageJson(m, me.id);
            o.addProperty("unread", unread(me.id, others.get(i)));
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("conversations", arr);
        return o;
    }

    private JsonObject read(Backend.User me, long other) {
        for (ImMessage m : messages) {
            if (m.targetId == me.id && m.senderId == other) {
                m.read = true;
            }
        }
        return Backend.ok();
    }

    private JsonObject clear(Backend.User me, long other) {
        for (ImMessage m : messages) {
            if ((m.targetId == me.id && m.senderId == other) || (m.senderId == me.id && m.targetId == other)) {
                m.clearedFor.add(me.id);
            }
        }
        return Backend.ok();
    }

    private JsonObject history(Backend.User me, long other, long before, int count) {
        JsonArray arr = new JsonArray();
        for (int i = messages.size() - 1; i >= 0 && arr.size() < count; i--) {
            ImMessage m = messages.get(i);
            if (((m.targetId == me.id && m.senderId == other) || (m.senderId == me.id && m.targetId == other))
                    && !m.clearedFor.contains(me.id) && (before < 0 || m.seq < before)) {
                arr.add(messageJson(m, me.id));
            }
        }
        JsonObject o = Backend.ok();
        o.add("messages", arr);
        return o;
    }

    // ---------------------------------------------------------------- friends

    private Set<Long> friendsOf(long id) {
        return friends.computeIfAbsent(id, k -> new LinkedHashSet<>());
    }

    private void unfriend(long a, long b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
    }

    /** FriendListResult.User's names */
    private JsonObject userJson(Backend.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("nick_name", u.nickName);
        o.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
        Backend.Room room = backend.rooms.get(u.id);
        o.addProperty("live", room != null && room.live);
        o.addProperty("priv", room != null ? 2 : 3);
        JsonObject finance = new JsonObject();
        finance.addProperty("bean_count_total", 0);
        finance.addProperty("coin_spend_total", 0);
        o.add("finance", finance);
        return o;
    }

    private JsonObject friendList(Backend.User me) {
        JsonArray users = new JsonArray();
        for (long id : friendsOf(me.id)) {
            users.add(userJson(backend.users.get(id)));
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    JsonObject apply(Backend.User me, long to, String content) {
        if (!backend.users.containsKey(to) || to == me.id) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (profile.refuseFriendApply.contains(to)) {
            throw new Backend.Failure(200, NOBODY_CAN_ADD, "对方不允许任何人添加好友");
        }
        applies.removeIf(a -> a.from == me.id && a.to == to);
        Apply a = new Apply();
        a.id = nextApplyId++;
        a.from = me.id;
        a.to = to;
        a.content = content;
        a.timestamp = System.currentTimeMillis();
        applies.add(a);
        return Backend.ok();
    }

    private JsonObject applyList(Backend.User me, int page, int size) {
        List<Apply> mine = new ArrayList<>();
        for (int i = applies.size() - 1; i >= 0; i--) {
            if (applies.get(i).to == me.id) {
                mine.add(applies.get(i));
            }
        }
        JsonArray arr = new JsonArray();
        for (Apply a : Backend.page(mine, page, size)) {
            Backend.User from = backend.users.get(a.from);
            JsonObject o = userJson(from);
            o.addProperty("_id", a.id);
            o.addProperty("uid", a.from);
            o.addProperty("fid", a.to);
            o.addProperty("content", a.content);
            o.addProperty("status", a.status);
            o.addProperty("timestamp", a.timestamp);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", mine.size());
        o.addProperty("all_page", (mine.size() + Math.max(size, 1) - 1) / Math.max(size, 1));
        o.addProperty("is_end", page * size >= mine.size());
        return o;
    }

    private JsonObject answerApply(Backend.User me, long from, int status) {
        for (Apply a : applies) {
            if (a.to == me.id && a.from == from && a.status == APPLY_PENDING) {
                a.status = status;
                if (status == APPLY_ACCEPTED) {
                    friendsOf(me.id).add(from);
                    friendsOf(from).add(me.id);
                }
                return Backend.ok();
            }
        }
        throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
    }

    private JsonObject blacklist(Backend.User me) {
        JsonArray users = new JsonArray();
        for (long id : blacklists.getOrDefault(me.id, new LinkedHashSet<>())) {
            users.add(userJson(backend.users.get(id)));
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }
}
