// Part of the backend stand-in (DevServer, Area): live rooms, anchor side: a star starts and ends a live. It holds,
// per room, when the current (or last) live started and ended, and the audience its room socket saw meanwhile.
//
//   GET    live/on/{token}/{star_id}?title=&...   LiveOnResult      (LiveAPI.startLive): the caller's room goes live
//                                                                  (title kept when given), so it shows on the home
//                                                                  lists; a user without a room gets 参数无效
//   GET    live/off/{star_id}/{stream_id}          BaseResult        (LiveAPI.stopLive): the room ends its live
//   GET    stars/live-stat?access_token=           RoomStarLiveData  (ApiV2Service.getStarLiveData: the end page's
//                                                                  figures of the caller's last live: start and end,
//                                                                  audience seen on the room socket, followers)
//   GET    broker/list                             AgentResult       (UserSystemAPI.getBrokerList: the agents to apply with)
//   GET    user/favor_category                     FavorCategoryResult (ApiHostService.getFavorCategory: the categories)
//   POST   star/apply?access_token&mobile&category&agent_id (cryolite v1)   StarApplyResult (ApiV1SerVice.starApply):
//          the application is kept and passed at once (status 2): the user gets a room (not live) and is a star;
//          an unknown agent or category gets 参数无效, a star applying again 已经是主播
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
    }

    /** agent id -> name, category id -> name */
    final Map<Long, String> agents = new LinkedHashMap<>();
    final Map<Long, String> categories = new LinkedHashMap<>();
    /** user id -> the user's application to become a star */
    final Map<Long, Application> applications = new LinkedHashMap<>();

    /** room id -> its current or last live */
    final Map<Long, Live> lives = new LinkedHashMap<>();

    AnchorArea(Backend backend) {
        super(backend);
    }

    /** A star whose room is not live, to start broadcasting (13800000004) */
    @Override
    void seed() {
        agents.put(1L, "官方代理");
        agents.put(2L, "星光经纪");
        categories.put(1L, "唱歌");
        categories.put(2L, "聊天");
        categories.put(3L, "跳舞");
        Backend.User star = backend.createUser("13800000004", "13800000004");
        backend.openRoom(star, star.nickName + "的直播间");
        liveOff(star.id);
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
        room.live = false;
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

    private Set<Long> audienceIds(long roomId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Backend.User v : backend.socket.users(roomId)) {
            ids.add(v.id);
        }
        return ids;
    }
}
