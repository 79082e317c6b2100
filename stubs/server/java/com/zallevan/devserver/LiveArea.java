// Part of the backend stand-in (DevServer, Area): live rooms, audience side: room info, gifts, ranks, audience lists.
// It holds the gift catalogue and, per room, the coins each user spent there on gifts.
//
//   GET    cats/gifts (cryolite v2/v3)             RoomGiftListResult    (ApiV3Service.requestCatGifts: "cats", "gifts")
//   GET    cats/gift-token (cryolite v2)           GiftTokenResult       (ApiV2Service.requestCatGiftToken)
//   GET    room/send_gift/{token}/{room}/{gift}?count=&user_id=   BaseResult (GiftAPI.sendGift): the price times the
//          count comes off the sender's coins (30412 没有足够的柠檬 when short) and "gift.notify" goes to the room
//          (a room id that is a user without a live room: the PP call's gift to that user, PPGiftPacketDialogViewModel; it
//          goes to the rooms that user's sockets are in, the call's room among them, where PPLiveFragment's room socket is)
//   GET    gift/list (PP host)                     PPGiftListResult      (PPAPIService.getGiftList: the same catalogue,
//                                                                        "data" {"categories", "gifts"})
//   GET    public/room_viewer/{room}?page&size     AudienceListResult    (LiveAPI.getRoomViewers): the users on the room's
//                                                                        socket, most spent in the room first
//   GET    public/room_admin/{room}                AudienceListResult    (LiveAPI.getRoomAdmins): the room's managers (none)
//   GET    zone/user_archive/{user}                UserArchiveResult     (UserSystemAPI.getUserArchive: the room's user card)
//
// Room socket (SocketServer) messages:
//   {"msg": {...}, "user_id"} (chat, Message.SendModel)   -> "message.receive" to the room, from the sender's user
//   statistics.info, history.get                          kept to the sender (nothing sent to the room)
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LiveArea extends Area {

    static final int NOT_ENOUGH_MONEY = 30412;

    static class Gift {
        long id;
        String name;
        long price;
    }

    private long nextMessageId = 1;
    final Map<Long, Gift> gifts = new LinkedHashMap<>();
    /** room id -> user id -> coins the user spent on gifts in that room */
    final Map<Long, Map<Long, Long>> spent = new LinkedHashMap<>();

    LiveArea(Backend backend) {
        super(backend);
        backend.socket.on("", this::chat);
        backend.socket.on("statistics.info", (room, user, message) -> null);
        backend.socket.on("history.get", (room, user, message) -> null);
    }

    /** A few gifts, and a viewer with coins to send them (13800000003) */
    @Override
    void seed() {
        addGift(1, "棒棒糖", 1);
        addGift(2, "玫瑰", 10);
        addGift(3, "跑车", 1000);
        backend.createUser("13800000003", "13800000003").coins = 500;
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
            return audience(new ArrayList<>(), 0, new LinkedHashMap<>());
        }
        if (req.method.equals("GET") && req.startsWith("zone/user_archive") && req.path.size() == 3) {
            return userArchive(Long.parseLong(req.path.get(2)));
        }
        if (req.method.equals("GET") && req.startsWith("room/send_gift") && req.path.size() == 5) {
            List<String> p = req.rest("room/send_gift");
            return sendGift(req.token(p.get(0)), Long.parseLong(p.get(1)), Long.parseLong(p.get(2)),
                    req.intParam("count", 1));
        }
        return null;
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
            catGifts.add(cg);
            JsonObject o = new JsonObject();
            o.addProperty("_id", g.id);
            o.addProperty("name", g.name);
            o.addProperty("desc", g.name);
            o.addProperty("category_id", 1);
            o.addProperty("parent_id", "1");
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
        JsonObject o = Backend.ok();
        o.add("cats", cats);
        o.add("gifts", list);
        return o;
    }

    /** Charges the sender, records the spend in the room and tells the room ("gift.notify", SendGiftModel) */
    JsonObject sendGift(String token, long roomId, long giftId, long count) {
        Backend.User u = backend.requireUser(token);
        Gift g = gifts.get(giftId);
        Backend.Room room = backend.rooms.get(roomId);
        Backend.User star = backend.users.get(room != null ? room.starId : roomId);
        if (g == null || star == null || count < 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        long cost = g.price * count;
        if (u.coins < cost) {
            throw new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= cost;
        spent.computeIfAbsent(roomId, k -> new LinkedHashMap<>()).merge(u.id, cost, Long::sum);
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
        return Backend.ok();
    }

    /** A chat line (SendModel) as the room receives it (ReceiveModel): from the sender's user; guests can't chat */
    private JsonObject chat(long roomId, Backend.User user, JsonObject sent) {
        JsonObject msg = sent.has("msg") && sent.get("msg").isJsonObject() ? sent.getAsJsonObject("msg") : null;
        if (user == null || msg == null || !msg.has("content")) {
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
        return message("message.receive", data);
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
        return from;
    }

    static JsonObject message(String action, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.add("data", data);
        return o;
    }
}
