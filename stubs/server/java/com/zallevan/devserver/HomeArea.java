// Part of the backend stand-in (DevServer, Area): the home tab's lists and pages beyond the start chain: plaza, follow tab, ranks, search, history.
// Also the login screens' account endpoints beyond the start chain (their state in Backend's login code).
//
//   GET    users/retrieves/password?mobile&code     KeyResult        (PublicAPI.verifyRetrieveKey: SMS code -> key)
//   GET    users/retrieves/users?mobile&key         UserListResult   (PublicAPI.getRetrieveUsers: the phone's accounts)
//   POST   users/retrieves/password {uid,pwd,key,mobile}  BaseResult (PublicAPI.resetPassword: the new password)
//   GET    categories?version                       CategorieResult  (PublicAPI.getCategories: the plaza's category tabs)
//   GET    categories/{id}/all-stars?offset&limit   CategorieContentResult (PublicAPI.getAllCategoryStars: its live rooms)
//   GET    categories/{id}/stars?offset&limit (v5)  CategorieContentResult (PublicAPI.getCategoryStars: the same rooms; the
//                                                  PP 动态 tab's header, PPWatchHeadView, asks 3 and 5)
//   GET    labels/{id}/stars?offset&limit           LableListResult  (PublicAPI.getLabelStars: a tag's rooms; the tags are
//                                                  the categories, as the category deep link hands its id as the tag)
//   GET    public/poster/{type}?cat_id              BannerResult     (PublicAPI.getBanner/getBannerByCategory; each banner's
//                                                  click_url is a page WebArea serves, titled as the banner)
//   GET    user/recent_view?access_token&star_id    RecentlyViewStarListResult (ADD_RECENTLY_VIEW_STAR: records the room
//                                                  watched, answers the user's watched rooms, latest first)
//   GET    public/room_by_ids?ids=a_b_c             RoomListResult   (PublicAPI.getRoomsByIds: the history's rooms now)
//   GET    public/new_room_list?cid&page&size       RoomListResult   (PublicAPI.getNewRoomList/requestRoomList: the live
//                                                  rooms newest opened first, of the category cid unless 0; the follow
//                                                  tab's 去看看 enters the first)
//   GET    hot/room_list?filter&offset&limit        RoomItemListResult (PublicAPI.getHotRooms: the live rooms, filter 0 by
//                                                  followers, 2 newest opened (刚刚开播), 3 newest stars (新星推荐))
//   GET    xgl/hot-list (v5)                        CategorieContentResult (ApiV5Service.xglHotlist: the 热门 tab that the
//                                                  zallevan_hotTab_show config's hours show, the live rooms by followers)
//   GET    guess-likes?offset&limit&uid             LableListResult  (PublicAPI.getGuessLikeLabels: live rooms of stars the
//                                                  user does not follow, by followers)
//   GET    heats/rankings?size                      HeatsRankingsResult (PublicAPI.getHeatsRankings: one heat list a
//                                                  category, its heat the followers of its live rooms)
//   GET    public/room_citys                        CityRoomResult   (PublicAPI.getRoomCities: the provinces with live rooms)
//   GET    public/room_list?live_province&page&size RoomListResult   (PublicAPI.getProvinceRoomList: a province's live rooms)
//   GET    search/room_list?keyword                 RoomListResult   (PublicAPI.searchRoomList: rooms whose star's id, or
//                                                  name or title part, is the keyword)
//   GET    trend/list                               TrendResult      (PublicAPI.getTrendList: the search page's topics)
//   GET    trend/search/{id}?offset&limit           TrendStarListResult (PublicAPI.searchTrendStars: a topic's live rooms,
//                                                  offset counted in pages of limit as the app sends it)
//   GET    recommend/rooms?access_token             RecommendRoom    (ApiV5Service.getRecommendRooms: the follow tab's stars
//                                                  under 换一批, six rooms of stars the user does not follow, live first,
//                                                  then most followed, filled up with followed stars' rooms while there are
//                                                  fewer; each call the next six, as 换一批 asks again)
//   GET    home-page-recommend                      HomeRecomResult  (ApiV6Service.getHomePageRecommend: the support-video
//                                                  strip's videos, the stars' support videos)
//   GET    rank/star_{range}/{count}, rank/user_{range}/{count}  StarRankListResult (RankAPI.getStarRankRequest/
//                                                  getUserRankRequest: the rank pages' 人气 and 富豪 lists, range hour, day,
//                                                  week, month or total): the stars by the coins of the gifts they got, the
//                                                  users by the coins they sent, most first; from WalletArea's gift records
//                                                  since the range's start (the seed's and those sent in rooms and calls)
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeArea extends Area {

    static class Banner {
        long id;
        int type;            // BannerType value
        String catId;        // the category it shows on, or null
        String title;
        String clickUrl;
    }

    /** Category id -> name (the plaza's tabs) */
    final Map<Long, String> categories = new LinkedHashMap<>();
    /** Room id -> its category id */
    final Map<Long, Long> roomCategories = new LinkedHashMap<>();
    final List<Banner> banners = new ArrayList<>();
    /** Room id -> the province it is broadcast from (同城) */
    final Map<Long, String> roomProvinces = new LinkedHashMap<>();
    /** User id -> the rooms the user watched, latest first */
    final Map<Long, List<Long>> watched = new LinkedHashMap<>();
    /** Topic id -> name (the search page's topics) */
    final Map<Long, String> trends = new LinkedHashMap<>();
    /** Room id -> its topic id */
    final Map<Long, Long> roomTrends = new LinkedHashMap<>();
    /** Star id -> the star's support video */
    final Map<Long, String> supportVideos = new LinkedHashMap<>();
    /** User id (0 logged out) -> the follow tab's recommend batches given, 换一批 asking for the next */
    final Map<Long, Integer> recommendBatches = new LinkedHashMap<>();

    private final WalletArea wallet;
    private final WebArea web;

    HomeArea(Backend backend, WalletArea wallet, WebArea web) {
        super(backend);
        this.wallet = wallet;
        this.web = web;
    }

    /**
     * Three categories, the seeded rooms put in the first two (and in two topics), a banner for the star area and a
     * category, and a support video of each seeded star
     */
    @Override
    void seed() {
        addCategory(1, "音乐");
        addCategory(2, "舞蹈");
        addCategory(3, "聊天");
        addTrend(1, "好声音");
        addTrend(2, "颜值");
        long n = 0;
        for (Backend.Room r : backend.rooms.values()) {
            setRoomProvince(r.id, n % 2 == 0 ? "广东" : "北京");
            setRoomTrend(r.id, 1 + (n % 2));
            setSupportVideo(r.starId, "https://img.example/video/support-" + r.starId + ".mp4");
            setRoomCategory(r.id, 1 + (n++ % 2));
        }
        addBanner(10, null, "红人专区", "https://www.portal.example/act/star");
        addBanner(13, "1", "音乐专场", "https://www.portal.example/act/music");
        addBanner(3, null, "新人礼包", "https://www.portal.example/act/newbie");
    }

    void addCategory(long id, String name) {
        categories.put(id, name);
    }

    void setRoomCategory(long roomId, long catId) {
        if (!categories.containsKey(catId) || !backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        roomCategories.put(roomId, catId);
    }

    void addTrend(long id, String name) {
        trends.put(id, name);
    }

    void setRoomTrend(long roomId, long trendId) {
        if (!trends.containsKey(trendId) || !backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        roomTrends.put(roomId, trendId);
    }

    void setSupportVideo(long starId, String videoUrl) {
        if (!backend.users.containsKey(starId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        supportVideos.put(starId, videoUrl);
    }

    void setRoomProvince(long roomId, String province) {
        if (!backend.rooms.containsKey(roomId)) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        roomProvinces.put(roomId, province);
    }

    /** A banner, its click_url a page of WebArea (BannerActivity opens it on a tap) */
    Banner addBanner(int type, String catId, String title, String clickUrl) {
        Banner b = new Banner();
        b.id = banners.size() + 1;
        b.type = type;
        b.catId = catId;
        b.title = title;
        b.clickUrl = clickUrl;
        banners.add(b);
        web.addPage(clickUrl, title);
        return b;
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("GET", "users/retrieves/password")) {
            return backend.retrieveKey(req.param("mobile"), req.param("code"));
        }
        if (req.is("GET", "users/retrieves/users")) {
            return backend.retrieveUsers(req.param("key"), req.param("mobile"));
        }
        if (req.is("POST", "users/retrieves/password")) {
            return backend.resetPassword(req.param("uid"), req.param("pwd"), req.param("key"), req.param("mobile"));
        }
        if (req.is("GET", "categories")) {
            return categoryList();
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.path.get(0).equals("categories")
                && (req.path.get(2).equals("all-stars") || req.path.get(2).equals("stars"))) {
            return categoryRooms(Long.parseLong(req.path.get(1)), req.intParam("offset", 0), req.intParam("limit", 30));
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.path.get(0).equals("labels")
                && req.path.get(2).equals("stars")) {
            return categoryRooms(Long.parseLong(req.path.get(1)), req.intParam("offset", 0), req.intParam("limit", 30));
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.startsWith("public/poster")) {
            return bannerList(Integer.parseInt(req.path.get(2)), req.param("cat_id"));
        }
        if (req.is("GET", "user/recent_view")) {
            String star = req.param("star_id");
            return recentViews(backend.requireUser(req.token(null)), star == null ? 0 : Long.parseLong(star));
        }
        if (req.is("GET", "hot/room_list")) {
            return hotRoomList(req.intParam("filter", 0), req.intParam("offset", 0), req.intParam("limit", 30));
        }
        if (req.is("GET", "xgl/hot-list")) {
            return guessLikes(0, 0, 30);
        }
        if (req.is("GET", "guess-likes")) {
            String uid = req.param("uid");
            return guessLikes(uid == null ? 0 : Long.parseLong(uid), req.intParam("offset", 0), req.intParam("limit", 20));
        }
        if (req.is("GET", "heats/rankings")) {
            return heatRankings(req.intParam("size", 30));
        }
        if (req.is("GET", "public/room_citys")) {
            return provinces();
        }
        if (req.is("GET", "public/room_list") && req.param("live_province") != null) {
            return provinceRooms(req.param("live_province"), req.intParam("page", 1), req.intParam("size", 30));
        }
        if (req.is("GET", "search/room_list")) {
            return searchRooms(req.param("keyword", "key"));
        }
        if (req.is("GET", "public/new_room_list")) {
            return newRooms(req.intParam("cid", 0), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.is("GET", "public/room_by_ids")) {
            return roomsByIds(req.param("ids"));
        }
        if (req.is("GET", "trend/list")) {
            return trendList();
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.startsWith("trend/search")) {
            int limit = req.intParam("limit", 30);
            return trendRooms(Long.parseLong(req.path.get(2)), (Math.max(1, req.intParam("offset", 1)) - 1) * limit, limit);
        }
        if (req.is("GET", "recommend/rooms")) {
            return recommendStars(backend.optionalUser(req.token(null)));
        }
        if (req.is("GET", "home-page-recommend")) {
            return supportVideoList();
        }
        if (req.method.equals("GET") && req.path.size() == 3 && req.path.get(0).equals("rank")
                && req.path.get(1).matches("(star|user)_(hour|day|week|month|total)")) {
            String[] sortRange = req.path.get(1).split("_");
            return giftRank(sortRange[0].equals("star"), sortRange[1], Integer.parseInt(req.path.get(2)));
        }
        return null;
    }

    /** StarRankListResult: the stars by the coins of the gifts they got (stars) or the users by the coins they sent */
    JsonObject giftRank(boolean stars, String range, int count) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        LocalDateTime start = range.equals("hour") ? now.truncatedTo(ChronoUnit.HOURS)
                : range.equals("day") ? today.atStartOfDay()
                : range.equals("week") ? today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay()
                : range.equals("month") ? today.withDayOfMonth(1).atStartOfDay() : LocalDateTime.MIN;
        long since = start.equals(LocalDateTime.MIN) ? Long.MIN_VALUE : start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        Map<Long, Long> coins = new LinkedHashMap<>();
        for (WalletArea.GiftRecord g : wallet.giftRecords()) {
            if (g.time >= since) {
                coins.merge(stars ? g.toId : g.fromId, g.coinPrice * g.count, Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(coins.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> e : ranked.subList(0, Math.min(count, ranked.size()))) {
            Backend.User u = backend.users.get(e.getKey());
            Backend.Room room = backend.rooms.get(u.id);
            JsonObject o = new JsonObject();
            o.addProperty("_id", u.id);
            o.addProperty("rank", data.size() + 1);
            o.addProperty("nick_name", u.nickName);
            o.addProperty("pic", Backend.IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("num", e.getValue());
            o.addProperty("live", room != null && room.live);
            o.add("finance", backend.userInfoJson(u).get("finance"));
            if (room != null) {
                JsonObject star = new JsonObject();
                star.addProperty("room_id", room.id);
                o.add("star", star);
            }
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", data.size());
        return o;
    }

    /** Records a watched room (one the stand-in holds) and answers the user's watched rooms */
    JsonObject recentViews(Backend.User u, long roomId) {
        List<Long> list = watched.computeIfAbsent(u.id, k -> new ArrayList<>());
        if (backend.rooms.containsKey(roomId)) {
            list.remove(roomId);
            list.add(0, roomId);
        }
        JsonArray data = new JsonArray();
        for (long id : list) {
            JsonObject o = backend.roomJson(backend.rooms.get(id));
            o.addProperty("real_visitor_count", 0);
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    JsonObject hotRoomList(int filter, int offset, int limit) {
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (r.live) {
                list.add(r);
            }
        }
        if (filter == 2) {
            list.sort((a, b) -> Long.compare(b.openedAt, a.openedAt));
        } else if (filter == 3) {
            list.sort((a, b) -> Long.compare(backend.users.get(b.starId).createdAt, backend.users.get(a.starId).createdAt));
        } else {
            list.sort((a, b) -> Integer.compare(backend.followers(b.starId), backend.followers(a.starId)));
        }
        JsonObject page = roomItems(list, offset, limit);
        JsonObject data = new JsonObject();
        data.add("items", page.remove("items"));
        page.add("data", data);
        return page;
    }

    JsonObject provinces() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map.Entry<Long, String> e : roomProvinces.entrySet()) {
            if (backend.rooms.get(e.getKey()).live) {
                counts.merge(e.getValue(), 1, Integer::sum);
            }
        }
        JsonArray data = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", e.getKey());
            o.addProperty("count", e.getValue());
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    JsonObject provinceRooms(String province, int page, int size) {
        List<Backend.Room> list = new ArrayList<>();
        for (Map.Entry<Long, String> e : roomProvinces.entrySet()) {
            Backend.Room r = backend.rooms.get(e.getKey());
            if (r.live && e.getValue().equals(province)) {
                list.add(r);
            }
        }
        JsonArray data = new JsonArray();
        for (Backend.Room r : Backend.page(list, page, size)) {
            JsonObject o = backend.roomJson(r);
            JsonObject location = new JsonObject();
            location.addProperty("province", province);
            location.addProperty("city", province);
            o.add("location", location);
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", list.size());
        return o;
    }

    JsonObject guessLikes(long userId, int offset, int limit) {
        Backend.User me = backend.users.get(userId);
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (r.live && r.starId != userId && (me == null || !me.follows.contains(r.starId))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Integer.compare(backend.followers(b.starId), backend.followers(a.starId)));
        return roomItems(list, offset, limit);
    }

    JsonObject heatRankings(int size) {
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, String> e : categories.entrySet()) {
            if (items.size() == size) {
                break;
            }
            long heat = 0;
            for (Map.Entry<Long, Long> rc : roomCategories.entrySet()) {
                Backend.Room r = backend.rooms.get(rc.getKey());
                if (rc.getValue().equals(e.getKey()) && r.live) {
                    heat += 1 + backend.followers(r.starId);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("_id", String.valueOf(e.getKey()));
            o.addProperty("title", e.getValue() + "热度榜");
            o.addProperty("icon", Backend.IMAGE_BASE + "category-" + e.getKey() + ".png");
            o.addProperty("heat", heat);
            o.addProperty("link", "https://www.portal.example/rank/" + e.getKey());
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    JsonObject searchRooms(String keyword) {
        JsonArray data = new JsonArray();
        for (Backend.Room r : backend.rooms.values()) {
            Backend.User star = backend.users.get(r.starId);
            if (keyword != null && !keyword.isEmpty() && (keyword.equals(String.valueOf(r.id))
                    || star.nickName.contains(keyword) || (r.title != null && r.title.contains(keyword)))) {
                data.add(backend.roomJson(r));
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    JsonObject roomsByIds(String ids) {
        JsonArray data = new JsonArray();
        for (String id : ids == null ? new String[0] : ids.split("[_,]")) {
            Backend.Room r = id.isEmpty() ? null : backend.rooms.get(Long.parseLong(id));
            if (r != null) {
                data.add(backend.roomJson(r));
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    JsonObject categoryList() {
        JsonArray items = new JsonArray();
        for (Map.Entry<Long, String> e : categories.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("name", e.getValue());
            o.addProperty("img_url", Backend.IMAGE_BASE + "category-" + e.getKey() + ".png");
            o.addProperty("order", items.size());
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    JsonObject trendList() {
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, String> e : trends.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", e.getKey());
            o.addProperty("name", e.getValue());
            data.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    /** TrendStarListResult: the topic's live rooms, newest first, as a LableListResult under "data" */
    JsonObject trendRooms(long trendId, int offset, int limit) {
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (r.live && Long.valueOf(trendId).equals(roomTrends.get(r.id))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.openedAt, a.openedAt));
        JsonObject page = roomItems(list, offset, limit);
        JsonObject data = new JsonObject();
        data.add("items", page.remove("items"));
        data.add("total", page.remove("total"));
        page.add("data", data);
        return page;
    }

    /** RecommendRoom: the next six rooms of the stars the user does not follow, live first, then most followed */
    JsonObject recommendStars(Backend.User me) {
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (me == null || (r.starId != me.id && !me.follows.contains(r.starId))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> a.live != b.live ? (a.live ? -1 : 1)
                : Integer.compare(backend.followers(b.starId), backend.followers(a.starId)));
        for (Backend.Room r : backend.rooms.values()) { // fewer than six: the followed stars' rooms fill the six boxes
            if (list.size() < 6 && me != null && r.starId != me.id && me.follows.contains(r.starId)) {
                list.add(r);
            }
        }
        int batch = recommendBatches.merge(me == null ? 0L : me.id, 1, Integer::sum) - 1;
        JsonArray rooms = new JsonArray();
        for (int i = 0; i < Math.min(6, list.size()); i++) {
            rooms.add(backend.roomJson(list.get((batch * 6 + i) % list.size())));
        }
        JsonObject o = Backend.ok();
        o.add("recommend", rooms);
        return o;
    }

    /** HomeRecomResult: the stars' support videos under "video_recos" */
    JsonObject supportVideoList() {
        JsonArray videos = new JsonArray();
        for (Map.Entry<Long, String> e : supportVideos.entrySet()) {
            JsonObject o = userRow(backend.users.get(e.getKey()), "id", "app_pic_url");
            o.addProperty("video_url", e.getValue());
            videos.add(o);
        }
        JsonObject o = Backend.ok();
        o.addProperty("tag", "recommend");
        o.add("video_recos", videos);
        return o;
    }

    /** The live rooms of a category, newest first, from offset */
    JsonObject categoryRooms(long catId, int offset, int limit) {
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (r.live && Long.valueOf(catId).equals(roomCategories.get(r.id))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.openedAt, a.openedAt));
        return roomItems(list, offset, limit);
    }

    /** A LableListResult-shaped answer: the rooms from offset under "items", with "total" */
    JsonObject roomItems(List<Backend.Room> list, int offset, int limit) {
        JsonArray items = new JsonArray();
        for (int i = Math.max(0, offset); i < list.size() && items.size() < limit; i++) {
            items.add(backend.roomJson(list.get(i)));
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("total", list.size());
        return o;
    }

    /** RoomListResult: the live rooms newest opened first (of the category when cid is not 0), paged from 1 */
    JsonObject newRooms(long cid, int page, int size) {
        List<Backend.Room> list = new ArrayList<>();
        for (Backend.Room r : backend.rooms.values()) {
            if (r.live && (cid == 0 || Long.valueOf(cid).equals(roomCategories.get(r.id)))) {
                list.add(r);
            }
        }
        list.sort((a, b) -> Long.compare(b.openedAt, a.openedAt));
        JsonArray data = new JsonArray();
        for (Backend.Room r : Backend.page(list, page, size)) {
            data.add(backend.roomJson(r));
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", list.size());
        return o;
    }

    /** BannerResult: the banners of a type (and category) under "data" */
    JsonObject bannerList(int type, String catId) {
        JsonArray data = new JsonArray();
        for (Banner b : banners) {
            if (b.type == type && (b.catId == null || b.catId.equals(catId))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", b.id);
                o.addProperty("title", b.title);
                o.addProperty("pic_url", Backend.IMAGE_BASE + "banner-" + b.id + ".png");
                o.addProperty("click_url", b.clickUrl);
                o.addProperty("type", b.type);
                o.addProperty("order", data.size());
                o.addProperty("status", true);
                data.add(o);
            }
        }
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", data.size());
        return o;
    }
}
