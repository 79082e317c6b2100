// Part of the backend stand-in (DevServer, Area): families, their members, join requests, topics, love groups, guards.
//
// Families (FamilyAPI, on the api host; {token} is the caller's access token):
//   GET  public/family_list?page&size&type&sort      FamilyListResult      type 1 by week support, 2 by members, 3 newest
//   GET  rank/family_rank?size, rank/last_family_rank FamilyRankListResult  by week support (last week: the same order)
//   GET  public/family_info_client/{family_id}        FamilyInfoResult      (leaders, counts, notice, cost info)
//   GET  public/family_members/{family_id}            FamilyMemberListResult
//   GET  public/family_stars/{family_id}              FamilyStarListResult  the members who have a room
//   GET  rank/family_member_cost?id1={family_id}      FamilyMemberCostListResult
//   POST user/family_apply/{token}  family_name, badge_name, family_pic, family_notice
//                                   for CREATE_PRICE coins (NOT_ENOUGH_MONEY without) a new family, the caller its
//                                   leader, listed at once; its record stays in review (status 3): a second
//                                   application answers VERIFYING, a leader's ALREADY_CREATED
//   GET  user/member_apply_record/{token}             the caller's creation records (_id, status) and join
//                                                     requests (apply_id, family_id, family_name, apply_status)
//   GET  member/cancel/{token}/{id}                   withdraws a creation record (the family goes, the coins come
//                                                     back) or a join request (by its id or the family's)
//   GET  member/apply/{token}/{family_id}             a join request (VERIFYING while one is open)
//   GET  member/list/{token}?page&size                FamilyApplyListResult the join requests of the caller's family
//   GET  member/handle/{token}?_id&status             status 2 lets the user in, 1 refuses (leaders only)
//   GET  topic/list/{family_id}, topic/info/{topic_id}, topic/comments/{topic_id}
//   GET  topicmg/add/{token}/{family_id}?title&content&auth_code   members only; empty title or content refused
//   GET  comments/add/{token}/{topic_id}?content&auth_code
//   GET  comments/reply/{token}/{comment_id}?content&auth_code     quotes the comment replied to
//   GET  family/edit_notices/{token}?family_notice, family/edit_pic/{token}?family_pic   leaders only
//   GET  user/exit_family/{token}, family/close/{token}, family/kick/{token}/{user_id},
//        member/choose_leader/{token}/{family_id}/{user_id}
//   GET  member/bag_count?access_token, member/award_bag_logs?access_token&page&size,
//        member/award?access_token&user_id&count (or id1 = count, id2 = family id: to the caller himself)
//
// Love groups (真爱团), guards and managed rooms:
//   POST true-love-group/open  access_token, group_name, group_des   a star's love group made or edited: 33002 name
//                                   longer than 8, 33003 description longer than 30, 33006 name another star's
//   GET  true-love-group/info?access_token&anchor_id (cryolite v1)  LoveDetailResult (LoveGroupApi.getLoveDetail: the
//                                   room's star's group as the caller sees it: exist_love_group, is_member, his level
//                                   and intimacy, its members, when he joined)
//   GET  love-group/info?room_id&access_token (cryolite v1)  TrueLoveGroupInfoResult (LiveUtils.fetchLoveGroupStatus:
//                                   the same answer for the caller's own group: status 1 and its name, or status 0 and
//                                   no name while he has none)
//   GET  multi-room/join?access_token&room_id&room_mode (cryolite v1)  LoveGroupInfoResult (BaseRoomControllerView
//                                   .getJoinMultiRroom, entering a 神豪, multiplayer or PK room): "items" the room's
//                                   star's love group as the caller sees it (anchor_id, exist_love_group, group_name,
//                                   is_member, his love_group_level, type 1 while his guard of the star runs)
//   POST room/send_love_gift  access_token, room_id   BaseResult (JoinLoveGroupBottomView's 加入): the caller joins the
//                                   room's star's group for LOVE_GROUP_PRICE coins (NOT_ENOUGH_MONEY when short, 33005
//                                   a member already)
//   GET  lovegrouprank/fans_rank?room_id              RankGroupResult (LoveGroupRankDetailFragment's list) the room's
//                                   star's group's fans by their intimacy, most first
//   GET  lovegroupfans/fans_group_list?access_token   LoveGroupListResult   the groups the caller is a fan in
//   GET  lovegrouprank/{today|week|month|all}_intimate?limit  StarRankListResult (RankAPI.getIntimateRankRequest: the
//                                   rank pages' 真爱团榜) the fans by their intimacy in the love groups, most first;
//                                   the intimacy keeps no time, so it counts in every range
//   GET  user/guard_stars?access_token                MyGuardStarListResult the stars the caller guards ("items")
//   GET  user/manage_stars?access_token               ManageStarResult      the rooms the caller manages
//   DELETE user/manage_stars/{room_id}?access_token   gives up managing the room
// The room's guards and love group in the room:
//   GET  public/room_guards?id1={room_id}            GuardListResult (PublicAPI.getRoomGuards: the star card's 守护 count,
//                                   LiveModule's room guards): "curr_guards" the users whose guard of the room's star
//                                   runs now, latest end first; "last_champion" none (no weekly guard values are held)
//   GET  guard/guarders?star&offset&size (cryolite v1)  RoomRankResult (LiveAPI.getGuarders: the rank pages' 守护 tab,
//                                   GuardDeatilFragment): the same guards, a page of them ("offset" the page from 1)
//   room_star's "group_info" (RoomStarResult.GroupInfo, through Backend.roomStarParts): the star's love group with its
//                                   member count, which the star card shows as 真爱团
// The auth code the topic screens send is only checked for presence: its picture (APIConfig.getAuthCodeUrl) is not
// drawn here. A user's family goes into his user info ("family") through Backend.User.family.
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FamilyArea extends Area {

    static final int VERIFYING = 30443;
    static final int ALREADY_CREATED = 30442;
    static final int PERMISSION_DENIED = 30413;
    static final int AUTH_CODE_ERROR = 30419;
    static final int UNMATCHED_NORM = 30612;

    // apply statuses (Enums.MemerApplyStatus)
    static final int REFUSE = 1;
    static final int PASS = 2;
    static final int UNTREATED = 3;

    static class Family {
        long id;
        String name;
        String badge;
        String pic;
        String notice;
        long leaderId;
        final Set<Long> leaders = new LinkedHashSet<>();
        final Set<Long> members = new LinkedHashSet<>();   // the leader too
        final Map<Long, Long> cost = new LinkedHashMap<>();  // coins each member spent for the family this week
        long createdAt;
        int weekSupport;
        int awardBags;
        final List<JsonObject> awardLogs = new ArrayList<>();
    }

    /** Coins that joining a love group costs (JoinLoveGroupBottomView's 只需 200 柠檬币) */
    static final long LOVE_GROUP_PRICE = 200;
    static final int ALREADY_LOVE_MEMBER = 33005;

    /** Coins that founding a family costs (FamilyCreateActivity's FAMILY_CREATE_PRICE), back when withdrawn */
    static final long CREATE_PRICE = 30_000;
    static final int NOT_ENOUGH_MONEY = 30412;

    /** A creation record (user/family_apply) or a join request (member/apply) */
    static class Apply {
        String id;
        long userId;
        long familyId;
        int status = UNTREATED;
        boolean create;
        long time;
    }

    static class Topic {
        String id;
        long familyId;
        long uid;
        String title;
        String content;
        long time;
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id;
        String topicId;
        long uid;
        String content;
        String replyNick;
        String quote;
        long time;
    }

    /** A star's love group: its name, description and fans with their intimacy and when they joined */
    static class LoveGroup {
        long starId;
        String name;
        String desc;
        long createdAt;
        final Map<Long, Integer> fans = new LinkedHashMap<>();
        final Map<Long, Long> joined = new LinkedHashMap<>();  // a fan who joined; the seed's fans: since createdAt
    }

    final Map<Long, LoveGroup> loveGroups = new LinkedHashMap<>();      // by star id
    final Map<Long, Map<Long, Long>> guards = new LinkedHashMap<>();    // user id -> star id -> guard's end (ms)
    final Map<Long, Set<Long>> managers = new LinkedHashMap<>();        // room id -> the users who manage it
    final Map<Long, Family> families = new LinkedHashMap<>();
    final List<Apply> applies = new ArrayList<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    private long nextFamilyId = 101;
    private long nextId = 1;

    FamilyArea(Backend backend) {
        super(backend);
        backend.roomStarParts.add(this::groupInfo);
    }

    /**
     * Two leaders with their families (created as user/family_apply does, their records passed), a member who
     * joined the first by a request its leader let through (a star whose room is off air, followed by a rich user
     * who may found a family), a topic there with a comment, and award bags; love groups of the first seeded star and of
     * the 神豪 room's star.
     */
    @Override
    void seed() {
        Backend.User leader = backend.createUser("13800000021", "13800000021");
        Backend.User member = backend.createUser("13800000022", "13800000022");
        Backend.User other = backend.createUser("13800000023", "13800000023");
        Backend.User rich = backend.createUser("13800000024", "13800000024"); // level and coins enough to found one
        rich.coins = 100_000;
        rich.coinSpendTotal = 500_000;
        Family f = createFamily(leader, "星光家族", "星光", null, "欢迎加入星光家族");
        Family g = createFamily(other, "月影家族", "月影", null, "暂无公告");
        for (Apply a : applies) {
            a.status = PASS;
        }
        handle(leader, applyToJoin(member, f.id).id, PASS);
        f.weekSupport = 1200;
        g.weekSupport = 300;
        f.awardBags = 3;
        f.cost.put(member.id, 500L);
        backend.openRoom(member, member.nickName + "的直播间").live = false; // the family's star, off air now
        backend.follow(rich, member.id);
        Topic t = addTopic(leader, f.id, "家族周末活动", "周六晚上八点一起开播");
        addComment(member, t.id, "收到，一定到", null);
        // the first seeded star's love group with the rich user as a fan; he guards the second star's room and
        // manages the first's
        Backend.User star = backend.findByAccount("13800000001");
        Backend.User second = backend.findByAccount("13800000002");
        if (star != null && second != null) {
            openLoveGroup(star, "星光真爱团", "一起守护星光");
            loveGroups.get(star.id).fans.put(rich.id, 120);
            guards.computeIfAbsent(rich.id, k -> new LinkedHashMap<>()).put(second.id,
                    System.currentTimeMillis() + 30L * 24 * 3600_000L);
            managers.computeIfAbsent(star.id, k -> new LinkedHashSet<>()).add(rich.id);
            guards.computeIfAbsent(other.id, k -> new LinkedHashMap<>()).put(star.id, // the first star's guard
                    System.currentTimeMillis() + 30L * 24 * 3600_000L);
        }
        Backend.User bigr = backend.findByAccount("13800000031"); // the 神豪 room's star (LiveArea) has one too
        if (bigr != null) {
            openLoveGroup(bigr, "神豪真爱团", "陪神豪一起嗨");
        }
    }

    // ---------------------------------------------------------------- state

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    Family familyOf(long userId) {
        for (Family f : families.values()) {
            if (f.members.contains(userId)) {
                return f;
            }
        }
        return null;
    }

    private Family requireFamily(long id) {
        Family f = families.get(id);
        if (f == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "家族不存在");
        }
        return f;
    }

    private Family requireLeading(Backend.User u) {
        Family f = familyOf(u.id);
        if (f == null || !(f.leaderId == u.id || f.leaders.contains(u.id))) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        return f;
    }

    /** The user's family badge in his user info (UserInfo "family", Family's names), or none */
    private void updateBadge(long userId) {
        Backend.User u = backend.users.get(userId);
        Family f = familyOf(userId);
        if (f == null) {
            u.family = null;
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("family_id", f.id);
        o.addProperty("family_name", f.name);
        o.addProperty("family_priv", f.leaderId == userId ? 1 : f.leaders.contains(userId) ? 2 : 3);
        o.addProperty("badge_name", f.badge);
        o.addProperty("week_support", f.weekSupport);
        o.addProperty("timestamp", f.createdAt);
        u.family = o;
    }

    Family createFamily(Backend.User u, String name, String badge, String pic, String notice) {
        if (name == null || name.trim().isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "家族名称不能为空");
        }
        if (badge == null || badge.isEmpty() || badge.length() > 2) {
            throw new Backend.Failure(200, UNMATCHED_NORM, "家族徽章不能为空或者长度不能大于2");
        }
        for (Apply a : applies) {
            if (a.create && a.userId == u.id && a.status == UNTREATED) {
                throw new Backend.Failure(200, VERIFYING, "已提交申请，审核中");
            }
        }
        Family mine = familyOf(u.id);
        if (mine != null) {
            throw new Backend.Failure(200, mine.leaderId == u.id ? ALREADY_CREATED : PERMISSION_DENIED,
                    mine.leaderId == u.id ? "已经创建了一个" : "权限不足");
        }
        Family f = new Family();
        f.id = nextFamilyId++;
        f.name = name.trim();
        f.badge = badge;
        f.pic = pic != null ? pic : Backend.IMAGE_BASE + "family-" + f.id + ".png";
        f.notice = notice;
        f.leaderId = u.id;
        f.members.add(u.id);
        f.createdAt = System.currentTimeMillis();
        families.put(f.id, f);
        Apply record = new Apply();
        record.id = newId("c");
        record.userId = u.id;
        record.familyId = f.id;
        record.create = true;
        record.time = f.createdAt;
        applies.add(record);
        updateBadge(u.id);
        return f;
    }

    private void removeFamily(Family f) {
        families.remove(f.id);
        topics.values().removeIf(t -> t.familyId == f.id);
        for (long id : f.members) {
            backend.users.get(id).family = null;
        }
    }

    Apply applyToJoin(Backend.User u, long familyId) {
        requireFamily(familyId);
        if (familyOf(u.id) != null) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        for (Apply a : applies) {
            if (!a.create && a.userId == u.id && a.status == UNTREATED) {
                throw new Backend.Failure(200, VERIFYING, "已提交申请，审核中");
            }
        }
        Apply a = new Apply();
        a.id = newId("a");
        a.userId = u.id;
        a.familyId = familyId;
        a.time = System.currentTimeMillis();
        applies.add(a);
        return a;
    }

    /** A leader's answer to a join request of his family: PASS lets the user in, REFUSE turns him away */
    void handle(Backend.User leader, String applyId, int status) {
        Family f = requireLeading(leader);
        for (Apply a : applies) {
            if (!a.create && a.id.equals(applyId) && a.familyId == f.id) {
                if (a.status != UNTREATED || (status != PASS && status != REFUSE)) {
                    throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
                }
                a.status = status;
                if (status == PASS) {
                    f.members.add(a.userId);
                    updateBadge(a.userId);
                }
                return;
            }
        }
        throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
    }

    Topic addTopic(Backend.User u, long familyId, String title, String content) {
        Family f = requireFamily(familyId);
        if (!f.members.contains(u.id)) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        if (title == null || title.trim().isEmpty() || content == null || content.trim().isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Topic t = new Topic();
        t.id = String.valueOf(nextId++); // numeric: TopicInfoResult reads it as a number
        t.familyId = familyId;
        t.uid = u.id;
        t.title = title;
        t.content = content;
        t.time = System.currentTimeMillis();
        topics.put(t.id, t);
        return t;
    }

    /** A comment on a topic, or with quoted set a reply quoting that comment */
    Comment addComment(Backend.User u, String topicId, String content, Comment quoted) {
        Topic t = topics.get(topicId);
        if (t == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (content == null || content.trim().isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        Comment c = new Comment();
        c.id = String.valueOf(nextId++); // numeric: TopicCommentResult reads it as a number
        c.topicId = topicId;
        c.uid = u.id;
        c.content = content;
        c.time = System.currentTimeMillis();
        if (quoted != null) {
            c.replyNick = backend.users.get(quoted.uid).nickName;
            c.quote = quoted.content;
        }
        t.comments.add(c);
        comments.put(c.id, c);
        return c;
    }

    // ---------------------------------------------------------------- JSON

    private static JsonObject finance() {
        JsonObject o = new JsonObject();
        o.addProperty("coin_spend_total", 0);
        o.addProperty("bean_count_total", 0);
        return o;
    }

    private String pic(long userId) {
        return Backend.IMAGE_BASE + "user-" + userId + ".png";
    }

    private JsonObject memberJson(long userId) {
        Backend.User u = backend.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("nick_name", u.nickName);
        o.addProperty("pic", pic(u.id));
        o.add("finance", finance());
        return o;
    }

    private int starCount(Family f) {
        int n = 0;
        for (long id : f.members) {
            if (backend.rooms.containsKey(id)) {
                n++;
            }
        }
        return n;
    }

    /** FamilyData's (and FamilyRank's) names */
    private JsonObject familyJson(Family f) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", f.id);
        o.addProperty("family_name", f.name);
        o.addProperty("family_pic", f.pic);
        o.addProperty("badge_name", f.badge);
        o.addProperty("week_support", f.weekSupport);
        o.addProperty("leader_name", backend.users.get(f.leaderId).nickName);
        o.addProperty("member_count", f.members.size());
        o.addProperty("star_count", starCount(f));
        o.addProperty("family_notice", f.notice);
        o.addProperty("timestamp", f.createdAt);
        return o;
    }

    private static JsonObject list(JsonArray data, int total) {
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("count", total);
        return o;
    }

    JsonObject familyList(int page, int size, int type) {
        List<Family> list = new ArrayList<>(families.values());
        if (type == 2) {
            list.sort(Comparator.comparingInt((Family f) -> -f.members.size()));
        } else if (type == 3) {
            list.sort(Comparator.comparingLong((Family f) -> -f.createdAt));
        } else {
            list.sort(Comparator.comparingInt((Family f) -> -f.weekSupport));
        }
        JsonArray arr = new JsonArray();
        for (Family f : Backend.page(list, page, size)) {
            arr.add(familyJson(f));
        }
        return list(arr, list.size());
    }

    JsonObject familyRank(int page, int size) {
        List<Family> list = new ArrayList<>(families.values());
        list.sort(Comparator.comparingInt((Family f) -> -f.weekSupport));
        JsonArray arr = new JsonArray();
        int rank = (Math.max(page, 1) - 1) * size;
        for (Family f : Backend.page(list, page, size)) {
            JsonObject o = familyJson(f);
            o.addProperty("rank", ++rank);
            arr.add(o);
        }
        return list(arr, list.size());
    }

    JsonObject familyInfo(long id) {
        Family f = requireFamily(id);
        JsonObject d = familyJson(f);
        d.addProperty("leader_id", f.leaderId);
        d.add("big_leader", memberJson(f.leaderId));
        JsonArray leaders = new JsonArray();
        for (long l : f.leaders) {
            leaders.add(memberJson(l));
        }
        d.add("leaders", leaders);
        int topicCount = 0;
        for (Topic t : topics.values()) {
            if (t.familyId == f.id) {
                topicCount++;
            }
        }
        d.addProperty("topic_count", topicCount);
        JsonObject cost = new JsonObject();
        long total = 0;
        for (long c : f.cost.values()) {
            total += c;
        }
        cost.addProperty("cur_week_cost", total);
        cost.addProperty("total_cost", total);
        cost.addProperty("last_week_experience", 0);
        d.add("cost_info", cost);
        // the family's room (FamilyRoom's names): none here, "_id" 0 hides the room entry
        JsonObject room = new JsonObject();
        room.addProperty("_id", 0);
        room.addProperty("family_id", f.id);
        room.addProperty("family_name", f.name);
        d.add("family_room", room);
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    JsonObject members(long id, int page, int size) {
        Family f = requireFamily(id);
        List<Long> list = new ArrayList<>(f.members);
        JsonArray arr = new JsonArray();
        for (long m : Backend.page(list, page, size)) {
            JsonObject o = memberJson(m);
            o.addProperty("leader_tag", f.leaderId == m ? 1 : f.leaders.contains(m) ? 2 : 0);
            arr.add(o);
        }
        return list(arr, list.size());
    }

    JsonObject stars(long id, int page, int size) {
        Family f = requireFamily(id);
        List<Backend.Room> list = new ArrayList<>();
        for (long m : f.members) {
            Backend.Room r = backend.rooms.get(m);
            if (r != null) {
                list.add(r);
            }
        }
        JsonArray arr = new JsonArray();
        for (Backend.Room r : Backend.page(list, page, size)) {
            JsonObject o = backend.roomJson(r);
            o.addProperty("pic", pic(r.starId));
            o.addProperty("mm_no", r.starId);
            o.add("finance", finance());
            JsonObject family = new JsonObject();
            family.addProperty("family_id", f.id);
            family.addProperty("family_name", f.name);
            family.addProperty("badge_name", f.badge);
            o.add("family", family);
            arr.add(o);
        }
        return list(arr, list.size());
    }

    JsonObject memberCost(long id) {
        Family f = requireFamily(id);
        List<Long> list = new ArrayList<>(f.members);
        list.sort(Comparator.comparingLong((Long m) -> -f.cost.getOrDefault(m, 0L)));
        JsonArray cur = new JsonArray();
        for (long m : list.subList(0, Math.min(10, list.size()))) {
            JsonObject o = memberJson(m);
            o.addProperty("family_cost", f.cost.getOrDefault(m, 0L));
            cur.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("cur_list", cur);
        d.add("last_list", new JsonArray());
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    JsonObject applyRecords(Backend.User u) {
        JsonArray arr = new JsonArray();
        for (Apply a : applies) {
            if (a.userId == u.id) {
                Family f = families.get(a.familyId);
                JsonObject o = new JsonObject();
                o.addProperty(a.create ? "_id" : "apply_id", a.id);
                o.addProperty(a.create ? "status" : "apply_status", a.status);
                o.addProperty("family_id", a.familyId);
                o.addProperty("family_name", f == null ? "" : f.name);
                arr.add(o);
            }
        }
        return list(arr, arr.size());
    }

    void cancel(Backend.User u, String id) {
        for (Apply a : applies) {
            if (a.userId == u.id && a.status == UNTREATED && (a.id.equals(id) || (!a.create && String.valueOf(a.familyId).equals(id)))) {
                applies.remove(a);
                Family f = families.get(a.familyId);
                if (a.create && f != null) {
                    removeFamily(f);
                    u.coins += CREATE_PRICE;
                }
                return;
            }
        }
        throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
    }

    JsonObject applyList(Backend.User u, int page, int size) {
        Family f = requireLeading(u);
        List<Apply> list = new ArrayList<>();
        for (Apply a : applies) {
            if (!a.create && a.familyId == f.id) {
                list.add(a);
            }
        }
        JsonArray arr = new JsonArray();
        for (Apply a : Backend.page(list, page, size)) {
            Backend.User applier = backend.users.get(a.userId);
            JsonObject o = new JsonObject();
            o.addProperty("apply_id", a.id);
            o.addProperty("xy_user_id", applier.id);
            o.addProperty("nick_name", applier.nickName);
            o.addProperty("applyer_pic", pic(applier.id));
            o.add("finance", finance());
            o.addProperty("status", a.status);
            arr.add(o);
        }
        return list(arr, list.size());
    }

    JsonObject topicList(long familyId, int page, int size) {
        requireFamily(familyId);
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) {
            if (t.familyId == familyId) {
                list.add(0, t);
            }
        }
        JsonArray arr = new JsonArray();
        for (Topic t : Backend.page(list, page, size)) {
            Backend.User u = backend.users.get(t.uid);
            JsonObject o = new JsonObject();
            o.addProperty("_id", t.id);
            o.addProperty("uid", u.id);
            o.addProperty("nick_name", u.nickName);
            o.add("finance", finance());
            o.addProperty("top", 0);
            o.addProperty("title", t.title);
            o.addProperty("priv", 0);
            o.addProperty("replyCount", t.comments.size());
            Comment last = t.comments.isEmpty() ? null : t.comments.get(t.comments.size() - 1);
            long replyUid = last == null ? u.id : last.uid;
            JsonObject reply = new JsonObject();
            reply.addProperty("nick_name", backend.users.get(replyUid).nickName);
            reply.add("finance", finance());
            reply.addProperty("priv", 0);
            o.add("replyUser", reply);
            o.addProperty("replyUid", replyUid);
            o.addProperty("replyTime", last == null ? t.time : last.time);
            arr.add(o);
        }
        return list(arr, list.size());
    }

    private Topic requireTopic(String id) {
        Topic t = topics.get(id);
        if (t == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        return t;
    }

    JsonObject topicInfo(String id) {
        Topic t = requireTopic(id);
        JsonObject d = memberJson(t.uid);
        d.addProperty("_id", t.id);
        d.addProperty("uid", t.uid);
        d.addProperty("title", t.title);
        d.addProperty("content", t.content);
        d.addProperty("timestamp", t.time);
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    JsonObject topicComments(String id, int page, int size) {
        Topic t = requireTopic(id);
        JsonArray arr = new JsonArray();
        for (Comment c : Backend.page(t.comments, page, size)) {
            JsonObject o = memberJson(c.uid);
            o.addProperty("_id", c.id);
            o.addProperty("uid", c.uid);
            o.addProperty("content", c.content);
            if (c.replyNick != null) {
                o.addProperty("reply_nick_name", c.replyNick);
                o.addProperty("quote_content", c.quote);
            }
            o.addProperty("timestamp", c.time);
            arr.add(o);
        }
        return list(arr, t.comments.size());
    }

    JsonObject awardLogs(Backend.User u, int page, int size) {
        Family f = requireLeading(u);
        JsonArray arr = new JsonArray();
        for (JsonObject log : Backend.page(f.awardLogs, page, size)) {
            arr.add(log);
        }
        return list(arr, f.awardLogs.size());
    }

    /** Hands count award bags of the caller's family to one of its members */
    void award(Backend.User u, long memberId, int count) {
        Family f = requireLeading(u);
        if (!f.members.contains(memberId) || count < 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (count > f.awardBags) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "红包数量不足");
        }
        f.awardBags -= count;
        JsonObject log = new JsonObject();
        log.addProperty("nick_name", backend.users.get(memberId).nickName);
        log.addProperty("award_name", "家族红包x" + count);
        log.addProperty("timestamp", System.currentTimeMillis());
        f.awardLogs.add(0, log);
    }

    /** A star makes his love group or changes its name and description */
    void openLoveGroup(Backend.User u, String name, String desc) {
        if (!backend.rooms.containsKey(u.id)) {
            throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
        }
        if (name == null || name.isEmpty() || desc == null || desc.isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (name.length() > 8) {
            throw new Backend.Failure(200, 33002, "名称过长");
        }
        if (desc.length() > 30) {
            throw new Backend.Failure(200, 33003, "简介过长");
        }
        for (LoveGroup g : loveGroups.values()) {
            if (g.starId != u.id && g.name.equals(name)) {
                throw new Backend.Failure(200, 33006, "名称已存在");
            }
        }
        LoveGroup g = loveGroups.computeIfAbsent(u.id, k -> new LoveGroup());
        if (g.createdAt == 0) {
            g.starId = u.id;
            g.createdAt = System.currentTimeMillis();
        }
        g.name = name;
        g.desc = desc;
    }

    /** The user joins the star's love group for LOVE_GROUP_PRICE coins */
    void joinLoveGroup(Backend.User u, long starId) {
        LoveGroup g = loveGroups.get(starId);
        if (g == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (g.fans.containsKey(u.id)) {
            throw new Backend.Failure(200, ALREADY_LOVE_MEMBER, "已加入该真爱团");
        }
        if (u.coins < LOVE_GROUP_PRICE) {
            throw new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
        }
        u.coins -= LOVE_GROUP_PRICE;
        u.coinSpendTotal += LOVE_GROUP_PRICE;
        g.fans.put(u.id, 0);
        g.joined.put(u.id, System.currentTimeMillis());
    }

    /**
     * The star's love group as the user sees it, in the names of both result classes that read it: LoveDetailResult
     * (exist_love_group, is_member, the user's level and intimacy ...) and TrueLoveGroupInfoResult (status 1 with the
     * group's name and description as audited, status 0 without them while the star has no group)
     */
    JsonObject loveGroupInfo(Backend.User u, long starId) {
        LoveGroup g = loveGroups.get(starId);
        Backend.User star = backend.users.get(starId);
        JsonObject o = Backend.ok();
        o.addProperty("exist_love_group", g != null);
        o.addProperty("status", g != null ? 1 : 0);
        o.addProperty("nick_name", star == null ? "" : star.nickName);
        if (g == null) {
            return o;
        }
        Integer intimate = g.fans.get(u.id);
        o.addProperty("name", g.name);
        o.addProperty("describe", g.desc);
        o.addProperty("audit_name", g.name);
        o.addProperty("audit_describe", g.desc);
        o.addProperty("is_member", intimate != null);
        o.addProperty("member_count", g.fans.size());
        o.addProperty("level", intimate == null ? 0 : 1 + intimate / 100);
        o.addProperty("intimate_value", intimate == null ? 0 : intimate);
        o.addProperty("next_intimate_value", intimate == null ? 0 : 100 * (1 + intimate / 100));
        o.addProperty("total_intimate_value", g.fans.values().stream().mapToLong(Integer::longValue).sum());
        o.addProperty("day_add_intimate_value", 0);
        o.addProperty("is_guard", guards.getOrDefault(u.id, new LinkedHashMap<>()).getOrDefault(starId, 0L)
                > System.currentTimeMillis());
        o.addProperty("join_group_time", intimate == null ? 0 : g.joined.getOrDefault(u.id, g.createdAt));
        return o;
    }

    /** LoveGroupInfoResult: "items" the star's love group as the user sees it (LoveGroupInfo's names) */
    JsonObject roomLoveGroups(Backend.User u, long starId) {
        JsonObject info = loveGroupInfo(u, starId);
        JsonObject item = new JsonObject();
        item.addProperty("anchor_id", starId);
        item.add("exist_love_group", info.get("exist_love_group"));
        item.add("status", info.get("status"));
        item.add("group_name", info.get("name"));
        item.add("is_member", info.get("is_member"));
        item.add("level", info.get("level"));
        item.add("love_group_level", info.get("level"));
        item.addProperty("type", info.has("is_guard") && info.get("is_guard").getAsBoolean() ? 1 : 0);
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    /** RankGroupResult: the fans of the star's love group by their intimacy, most first */
    JsonObject fansRank(long starId) {
        LoveGroup g = loveGroups.get(starId);
        List<Map.Entry<Long, Integer>> fans = new ArrayList<>(g == null ? List.of() : g.fans.entrySet());
        fans.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Integer> fan : fans) {
            JsonObject o = fanRow(fan.getKey(), data.size() + 1);
            o.addProperty("intimate", fan.getValue());
            o.addProperty("level", 1 + fan.getValue() / 100);
            data.add(o);
        }
        return list(data, data.size());
    }

    /** A fan's row of a rank (RankGroupResult's and StarRankListResult's names): id, rank, name, picture, finance */
    private JsonObject fanRow(long userId, int rank) {
        Backend.User u = backend.users.get(userId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("rank", rank);
        o.addProperty("nick_name", u.nickName);
        o.addProperty("pic", pic(u.id));
        o.add("finance", backend.userInfoJson(u).get("finance"));
        return o;
    }

    /** StarRankListResult: the fans by their intimacy, summed over the love groups they are in, most first */
    JsonObject intimateRank(int limit) {
        Map<Long, Long> intimacy = new LinkedHashMap<>();
        for (LoveGroup g : loveGroups.values()) {
            for (Map.Entry<Long, Integer> fan : g.fans.entrySet()) {
                intimacy.merge(fan.getKey(), (long) fan.getValue(), Long::sum);
            }
        }
        List<Map.Entry<Long, Long>> ranked = new ArrayList<>(intimacy.entrySet());
        ranked.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        JsonArray data = new JsonArray();
        for (Map.Entry<Long, Long> e : ranked.subList(0, Math.min(limit, ranked.size()))) {
            JsonObject o = fanRow(e.getKey(), data.size() + 1);
            o.addProperty("num", e.getValue());
            data.add(o);
        }
        return list(data, data.size());
    }

    /** LoveGroupListResult: the groups the user is a fan in, with the star and his room */
    JsonObject fansGroups(Backend.User u) {
        JsonArray arr = new JsonArray();
        for (LoveGroup g : loveGroups.values()) {
            Integer intimate = g.fans.get(u.id);
            if (intimate != null) {
                Backend.User star = backend.users.get(g.starId);
                Backend.Room room = backend.rooms.get(g.starId);
                JsonObject o = new JsonObject();
                o.addProperty("_id", String.valueOf(g.starId));
                o.addProperty("user_id", star.id);
                o.addProperty("nick_name", star.nickName);
                o.addProperty("pic", pic(star.id));
                o.addProperty("intimate", intimate);
                o.addProperty("level", 1 + intimate / 100);
                o.addProperty("intimate_top", 100 * (1 + intimate / 100));
                o.addProperty("day_intimate", 0);
                o.addProperty("day_intimate_top", 100);
                o.addProperty("group_id", room == null ? star.id : room.id);
                o.addProperty("group_name", g.name);
                o.addProperty("timestamp", g.createdAt);
                o.addProperty("live", room != null && room.live);
                arr.add(o);
            }
        }
        return list(arr, arr.size());
    }

    /** MyGuardStarListResult: the stars the user guards (GuardStar's names; the id is the star's and his room's) */
    JsonObject guardStars(Backend.User u) {
        JsonArray arr = new JsonArray();
        for (Map.Entry<Long, Long> e : guards.getOrDefault(u.id, new LinkedHashMap<>()).entrySet()) {
            Backend.User star = backend.users.get(e.getKey());
            Backend.Room room = backend.rooms.get(star.id);
            JsonObject o = new JsonObject();
            o.addProperty("id", star.id);
            o.addProperty("nick_name", star.nickName);
            o.addProperty("pic", pic(star.id));
            o.add("finance", finance());
            o.addProperty("live", room != null && room.live);
            o.addProperty("timestamp", room == null ? 0 : room.openedAt);
            o.addProperty("expire", e.getValue());
            o.addProperty("visiter_count", 0);
            o.addProperty("room", star.id);
            o.addProperty("live_type", 1);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", arr); // MyGuardStarListResult reads its list there
        return o;
    }

    // ---------------------------------------------------------------- the room's guards and love group

    /** The users whose guard of the star runs now, the latest end first */
    List<Backend.User> guardsOf(long starId) {
        List<Map.Entry<Long, Long>> running = new ArrayList<>();
        for (Map.Entry<Long, Map<Long, Long>> e : guards.entrySet()) {
            Long end = e.getValue().get(starId);
            if (end != null && end > System.currentTimeMillis()) {
                running.add(Map.entry(e.getKey(), end));
            }
        }
        running.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Backend.User> users = new ArrayList<>();
        for (Map.Entry<Long, Long> e : running) {
            users.add(backend.users.get(e.getKey()));
        }
        return users;
    }

    /** GuardListResult: the room's star's guards ("curr_guards", Guard's names) */
    JsonObject roomGuards(long roomId) {
        Backend.Room room = backend.rooms.get(roomId);
        JsonArray curr = new JsonArray();
        for (Backend.User u : room == null ? new ArrayList<Backend.User>() : guardsOf(room.starId)) {
            JsonObject o = memberJson(u.id);
            o.addProperty("user_id", u.id);
            o.addProperty("rank", curr.size() + 1);
            curr.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("curr_guards", curr);
        d.add("last_champion", new JsonArray());
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    /** RoomRankResult: a page of the star's guards ("items": uid, rank, nickname, avatar) */
    JsonObject guarders(long starId, int page, int size) {
        List<Backend.User> all = guardsOf(starId);
        JsonArray items = new JsonArray();
        int rank = (Math.max(page, 1) - 1) * size;
        for (Backend.User u : Backend.page(all, page, size)) {
            JsonObject o = userRow(u, "uid", "avatar");
            o.addProperty("rank", ++rank);
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        o.addProperty("count", all.size());
        return o;
    }

    /** room_star's "group_info": the star's love group (RoomStarResult.GroupInfo's names), when he has one */
    void groupInfo(Backend.User star, JsonObject data) {
        LoveGroup g = loveGroups.get(star.id);
        if (g != null) {
            JsonObject o = new JsonObject();
            o.addProperty("star_id", star.id);
            o.addProperty("star_name", star.nickName);
            o.addProperty("group_name", g.name);
            o.addProperty("group_des", g.desc);
            o.addProperty("status", 1);
            o.addProperty("member_count", g.fans.size());
            o.addProperty("timestamp", g.createdAt);
            data.add("group_info", o);
        }
    }

    /** ManageStarResult: the rooms the user manages under "data" "star_rooms" (RoomStarResult.Room's names) */
    JsonObject manageStars(Backend.User u) {
        JsonArray arr = new JsonArray();
        for (Map.Entry<Long, Set<Long>> e : managers.entrySet()) {
            Backend.Room r = backend.rooms.get(e.getKey());
            if (r != null && e.getValue().contains(u.id)) {
                Backend.User star = backend.users.get(r.starId);
                JsonObject o = new JsonObject();
                o.addProperty("_id", r.id);
                o.addProperty("xy_star_id", r.starId);
                o.addProperty("nick_name", star.nickName);
                o.addProperty("pic", pic(star.id));
                o.addProperty("pic_url", Backend.IMAGE_BASE + "room-" + r.id + ".png");
                o.addProperty("live", r.live);
                o.addProperty("live_type", 1);
                o.addProperty("visiter_count", 0);
                o.addProperty("timestamp", r.openedAt);
                o.add("finance", finance());
                arr.add(o);
            }
        }
        JsonObject d = new JsonObject();
        d.add("star_rooms", arr);
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    private static void requireAuthCode(String code) {
        if (code == null || code.isEmpty()) {
            throw new Backend.Failure(200, AUTH_CODE_ERROR, "验证码错误");
        }
    }

    // ---------------------------------------------------------------- routes

    @Override
    JsonObject route(DevServer.Req req) {
        List<String> p = req.path;
        String path = String.join("/", p);
        int page = req.intParam("page", 1);
        int size = req.intParam("size", 20);
        if (req.is("POST", "true-love-group/open")) {
            openLoveGroup(backend.requireUser(req.token(null)), req.param("group_name"), req.param("group_des"));
            return Backend.ok();
        }
        if (req.is("GET", "true-love-group/info")) {
            return loveGroupInfo(backend.requireUser(req.token(null)), Long.parseLong(req.param("anchor_id")));
        }
        if (req.is("GET", "love-group/info")) {
            Backend.User u = backend.requireUser(req.token(null));
            return loveGroupInfo(u, u.id);
        }
        if (req.is("GET", "multi-room/join")) {
            Backend.Room room = backend.rooms.get(Long.parseLong(req.param("room_id")));
            if (room == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            return roomLoveGroups(backend.requireUser(req.token(null)), room.starId);
        }
        if (req.is("POST", "room/send_love_gift")) {
            Backend.Room room = backend.rooms.get(Long.parseLong(req.param("room_id")));
            if (room == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            joinLoveGroup(backend.requireUser(req.token(null)), room.starId);
            return Backend.ok();
        }
        if (req.is("GET", "lovegrouprank/fans_rank")) {
            return fansRank(Long.parseLong(req.param("room_id")));
        }
        if (req.is("GET", "lovegroupfans/fans_group_list")) {
            return fansGroups(backend.requireUser(req.token(null)));
        }
        if (req.method.equals("GET") && p.size() == 2 && p.get(0).equals("lovegrouprank")
                && p.get(1).matches("(today|week|month|all)_intimate")) {
            return intimateRank(req.intParam("limit", 50));
        }
        if (req.is("GET", "user/guard_stars")) {
            return guardStars(backend.requireUser(req.token(null)));
        }
        if (req.is("GET", "public/room_guards")) {
            return roomGuards(Long.parseLong(req.param("id1")));
        }
        if (req.is("GET", "guard/guarders")) {
            return guarders(Long.parseLong(req.param("star")), req.intParam("offset", 1), req.intParam("size", 20));
        }
        if (req.is("GET", "user/manage_stars")) {
            return manageStars(backend.requireUser(req.token(null)));
        }
        if (req.method.equals("DELETE") && p.size() == 3 && path.startsWith("user/manage_stars/")) {
            Backend.User u = backend.requireUser(req.token(null));
            Set<Long> m = managers.get(Long.parseLong(p.get(2)));
            if (m == null || !m.remove(u.id)) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            return Backend.ok();
        }
        if (!req.method.equals("GET") && !req.startsWith("user/family_apply")) {
            return null;
        }
        if (req.is("GET", "public/family_list")) {
            return familyList(page, size, req.intParam("type", 1));
        }
        if (req.is("GET", "rank/family_rank") || req.is("GET", "rank/last_family_rank")) {
            return familyRank(page, size);
        }
        if (p.size() == 3 && path.startsWith("public/family_info_client/")) {
            return familyInfo(Long.parseLong(p.get(2)));
        }
        if (p.size() == 3 && path.startsWith("public/family_members/")) {
            return members(Long.parseLong(p.get(2)), page, size);
        }
        if (p.size() == 3 && path.startsWith("public/family_stars/")) {
            return stars(Long.parseLong(p.get(2)), page, size);
        }
        if (req.is("GET", "rank/family_member_cost")) {
            return memberCost(Long.parseLong(req.param("id1")));
        }
        if (p.size() == 3 && path.startsWith("topic/list/")) {
            return topicList(Long.parseLong(p.get(2)), page, size);
        }
        if (p.size() == 3 && path.startsWith("topic/info/")) {
            return topicInfo(p.get(2));
        }
        if (p.size() == 3 && path.startsWith("topic/comments/")) {
            return topicComments(p.get(2), page, size);
        }
        if (req.startsWith("user/family_apply") && req.method.equals("POST")) {
            Backend.User u = backend.requireUser(req.token(p.size() == 3 ? p.get(2) : null));
            if (u.coins < CREATE_PRICE) {
                throw new Backend.Failure(200, NOT_ENOUGH_MONEY, "没有足够的柠檬");
            }
            createFamily(u, req.param("family_name"), req.param("badge_name"), req.param("family_pic"),
                    req.param("family_notice"));
            u.coins -= CREATE_PRICE;
            return Backend.ok();
        }
        if (p.size() <= 3 && req.startsWith("user/member_apply_record")) {
            return applyRecords(backend.requireUser(req.token(p.size() == 3 ? p.get(2) : null)));
        }
        if (p.size() == 4 && path.startsWith("member/cancel/")) {
            cancel(backend.requireUser(p.get(2)), p.get(3));
            return Backend.ok();
        }
        if (p.size() == 4 && path.startsWith("member/apply/")) {
            applyToJoin(backend.requireUser(p.get(2)), Long.parseLong(p.get(3)));
            return Backend.ok();
        }
        if (p.size() <= 3 && req.startsWith("member/list")) {
            return applyList(backend.requireUser(req.token(p.size() == 3 ? p.get(2) : null)), page, size);
        }
        if (p.size() <= 3 && req.startsWith("member/handle")) {
            handle(backend.requireUser(req.token(p.size() == 3 ? p.get(2) : null)), req.param("_id"),
                    req.intParam("status", 0));
            return Backend.ok();
        }
        if (p.size() == 4 && path.startsWith("topicmg/add/")) {
            Backend.User u = backend.requireUser(p.get(2));
            requireAuthCode(req.param("auth_code"));
            addTopic(u, Long.parseLong(p.get(3)), req.param("title"), req.param("content"));
            return Backend.ok();
        }
        if (p.size() == 4 && (path.startsWith("comments/add/") || path.startsWith("comments/reply/"))) {
            Backend.User u = backend.requireUser(p.get(2));
            requireAuthCode(req.param("auth_code"));
            if (p.get(0).equals("comments") && p.get(1).equals("add")) {
                addComment(u, p.get(3), req.param("content"), null);
            } else {
                Comment quoted = comments.get(p.get(3));
                if (quoted == null) {
                    throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
                }
                addComment(u, quoted.topicId, req.param("content"), quoted);
            }
            return Backend.ok();
        }
        if (p.size() == 3 && path.startsWith("family/edit_notices/")) {
            String notice = req.param("family_notice");
            if (notice == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            requireLeading(backend.requireUser(p.get(2))).notice = notice;
            return Backend.ok();
        }
        if (p.size() == 3 && path.startsWith("family/edit_pic/")) {
            String pic = req.param("family_pic");
            if (pic == null) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            requireLeading(backend.requireUser(p.get(2))).pic = pic;
            return Backend.ok();
        }
        if (p.size() == 3 && path.startsWith("user/exit_family/")) {
            Backend.User u = backend.requireUser(p.get(2));
            Family f = familyOf(u.id);
            if (f == null || f.leaderId == u.id) {
                throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
            }
            f.members.remove(u.id);
            f.leaders.remove(u.id);
            updateBadge(u.id);
            return Backend.ok();
        }
        if (p.size() == 3 && path.startsWith("family/close/")) {
            Backend.User u = backend.requireUser(p.get(2));
            Family f = familyOf(u.id);
            if (f == null || f.leaderId != u.id) {
                throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
            }
            removeFamily(f);
            return Backend.ok();
        }
        if (p.size() == 4 && path.startsWith("family/kick/")) {
            Family f = requireLeading(backend.requireUser(p.get(2)));
            long id = Long.parseLong(p.get(3));
            if (id == f.leaderId || !f.members.remove(id)) {
                throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
            }
            f.leaders.remove(id);
            updateBadge(id);
            return Backend.ok();
        }
        if (p.size() == 5 && path.startsWith("member/choose_leader/")) {
            Backend.User u = backend.requireUser(p.get(2));
            Family f = requireFamily(Long.parseLong(p.get(3)));
            long id = Long.parseLong(p.get(4));
            if (f.leaderId != u.id || !f.members.contains(id)) {
                throw new Backend.Failure(200, PERMISSION_DENIED, "权限不足");
            }
            f.leaders.add(id);
            updateBadge(id);
            return Backend.ok();
        }
        if (req.is("GET", "member/bag_count")) {
            Family f = requireLeading(backend.requireUser(req.token(null)));
            JsonObject d = new JsonObject();
            d.addProperty("count", f.awardBags);
            JsonObject o = Backend.ok();
            o.add("data", d);
            return o;
        }
        if (req.is("GET", "member/award_bag_logs")) {
            return awardLogs(backend.requireUser(req.token(null)), page, size);
        }
        if (req.is("GET", "member/award")) {
            Backend.User u = backend.requireUser(req.token(null));
            if (req.param("user_id") != null) {
                award(u, Long.parseLong(req.param("user_id")), req.intParam("count", 1));
            } else {
                award(u, u.id, req.intParam("id1", 1));
            }
            return Backend.ok();
        }
        return null;
    }
}
