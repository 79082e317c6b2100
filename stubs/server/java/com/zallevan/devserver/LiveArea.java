// Part of the backend stand-in (DevServer, Area): live rooms, audience side: room info, gifts, ranks, audience lists.
//
// Room socket (SocketServer) messages:
//   {"msg": {...}, "user_id"} (chat, Message.SendModel)   -> "message.receive" to the room, from the sender's user
//   statistics.info, history.get                          kept to the sender (nothing sent to the room)
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class LiveArea extends Area {

    private long nextMessageId = 1;

    LiveArea(Backend backend) {
        super(backend);
        backend.socket.on("", this::chat);
        backend.socket.on("statistics.info", (room, user, message) -> null);
        backend.socket.on("history.get", (room, user, message) -> null);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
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
