// Part of the backend stand-in (DevServer, Area): profiles and settings: user zones, editing, account security, youth mode.
// State, keyed by user id: the album photos, the blacklists, the privacy and friend-apply switches, the reports
// made, the pictures uploaded, the invite codes bound, the chat lines and watch minutes of each day, the days signed
// in, the daily task awards received each day; the profile fields and the youth-mode setting
// live on Backend.User (user info shows them).
//
//   POST   user/edit  (nick_name | pic | sex | location | constellation)   BaseResult   (UserSystemModule.editUser);
//                                                  a pic edit answers UserEditResult {"data": {"pic_url"}}
//   GET    zone/user_archive/{id}                  UserArchiveResult     (UserSystemAPI.getUserArchive)
//   GET    zone/photo_list/{id}?page&size          StarPhotoListResult   (PublicAPI.getStarPhotos)
//   POST   photo/album  (url, short_url), DELETE photo/album?short_url   BaseResult (UserSystemAPI.uploadAlbumPhoto,
//                                                  deleteAlbumPhoto): a photo added to / taken from my album
//   GET    zone/user_badges/{id}                   UserBadgeResult       (UserSystemAPI.getUserBadges): the badges, awarded
//                                                  by the user's state (a phone bound, a room, a follower)
//   GET    photo/upload_token/{token}              UploadTokenResult     (UserSystemAPI.getUploadToken): an UpYun form
//                                                  policy (Base64 JSON: save-key, expiration) and its signature
//   POST   /{bucket}  on v0.api.upyun.com           UpYun's form upload as Uploader sends it (multipart: policy,
//                                                  signature, file): the file is kept; answers {"code": 200, "url"},
//                                                  the full address it is served under (GET /upyun/{bucket}/...)
//   POST   qiniu/upload_pic  (a picture, multipart) {"data": {"pic_url"}} (SyncUploadUtils.uploadFile, PickImageHelper):
//                                                  the address the file is kept and served under (GET /upload/...),
//                                                  named with the uploaded file's extension (a voice clip's .aac)
//   GET    user/is_set_pwd                         HasPasswordResult     (PublicAPI.isSetPassword)
//   POST   verify_code/mm_no {mm_no, geetest_...}   MmNoResult           (PublicAPI.verifyMmNo: forgotten password by
//                                                  account; the code goes to its phone, Backend.retrieveByAccount)
//   POST   user/change_pwd  (old_pwd, new_pwd)     BaseResult            (UserSystemAPI.changePassword)
//   POST   user/bind_mobile, user/complete_mobile  (mobile, sms_code)    BindNumberGiftResult (UserSystemAPI.bindMobile ...)
//   GET    user/chat-switch, POST user/pot-switch  ChatSwtichResult      (ApiV5Service: the private-chat switch)
//   GET    friend/refuse_apply?status=1|0          BaseResult            (FriendAPI.setRefuseApply: strangers may not add me)
//   GET    friend/setting_status                   FriendApplySettingStatusResult (FriendAPI.getFriendApplySettingStatus:
//                                                  "status" 1 while refuse_apply has it on, else 0)
//   GET    friend/blacklist?page&size              BlackListResult       (FriendAPI.getBlacklist)
//   POST   chat/add-blacklist, chat/del-blacklist  {"target_id"}         BaseResult (FriendAPI.addBlacklist, removeBlacklist)
//   GET    partner/bind-status, POST partner/bind  InviteCodeResult      (ApiV5Service: invite code)
//   POST   youth-mode/switch?open, youth-mode/password?password, youth-mode/password-clear   BaseResult; the state
//                                                  shows in user info "youth" {status, password}
//   POST   user/accuse  (id1, type, desc)          BaseResult            (PublicAPI.accuseUser)
//   GET    user/prerogatives/{token}               MyPrerogativeResult   (UserSystemAPI.requestMyPrerogatives)
//   GET    user-task                               TaskListResult        (TaskApi.fetchTaskList, UserTaskView): the daily tasks, each of
//                                                  the type UserTaskListAdapter.doTask acts on, done by the user's state of
//                                                  the day (signed in, watch minutes, chat lines, a phone bound, a star followed)
//   GET    user-task/receive/[{id}]                TaskAwardResult       (TaskApi.receiveTaskAward): a done task's award, or
//                                                  with no id the whole award once all are done; each once a day
//   GET    user-task/can_receive                   TaskCanReceiveResult  (TaskApi.fetchCanReceiveTask: the room's 更多 menu's
//                                                  任务): "status" true while a done task's award (or the whole award) waits
//   GET    user-task/chat?room_id&time             BaseResult            (UserTaskManager.reportChatCount): a chat line sent,
//                                                  counted for the user and day
//   GET    user-task/watch?time                    BaseResult            (UserTaskManager.updateWatchTime: the watch span
//                                                  reached, in minutes): added to the user's watch minutes of the day
//   GET    qiandao/me  (cryolite v2)               SignInfoResult        (PublicAPI.getSignInfo: days signed, signed today)
//   POST   qiandao  (cryolite v2)                  SignGiftResult        (PublicAPI.signIn, SignUtils): today's sign-in, its
//                                                  two awards; a second one the same day answers 2600
//   GET    old-user/sign-info  (cryolite v5)       OldUserSignInfoResult (OlderSignDailyView: the home tab's sign-in card
//                                                  and 签到 icon): the sign-ins counted toward the mount, signed today
//   GET    pay/sign-info  (cryolite v1)            PaySignInfoResult     (XglHomeFragment's 付费签到 icon): offered once the
//                                                  day's sign-in is done; bought never (billing answers unpaid)
//   GET    bioVerify/aliyun/token_encode?name&idCardNumber (user host)  VerifyTokenResult (UserCenterV1Service.getVerifyToken,
//                                                  VerifiedActivity's 开始认证): "verifyToken" for the face
//                                                  check (RPVerify), kept with the user, name and number
//   GET    bioVerify/aliyun/verifyResult?uid&verifyToken (user host)  VerifyTokenResult (getverifyResult): "verifyStatus"
//                                                  1 once the user passed the real-name check (identity_auth), else 0;
//                                                  参数无效 for a token not handed to the caller
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ProfileArea extends Area {

    // ResultCode values of this area's answers
    static final int ERROR_CODE_1005 = 1005;           // 密码不正确
    static final int ERROR_CODE_2600 = 2600;           // 今日已经签到 (SignUtils)

    static class Photo {
        String id;
        String url;
        String shortUrl;     // the name the app deletes it by
    }

    static class Report {
        long from;
        long target;
        String type;
        String desc;
    }

    /** A daily task (UserTaskManager's type), done when the user's progress of the day reaches complete */
    static class Task {
        int id;
        String type;
        String name;
        int exp;             // the award: experience (and a mount fragment)
        int complete;
        java.util.function.ToIntFunction<Backend.User> progress;
    }

    private final Map<Long, List<Photo>> albums = new LinkedHashMap<>();
    private final Map<Long, Set<Long>> blacklists = new LinkedHashMap<>();
    private final Map<Long, Boolean> chatSwitches = new LinkedHashMap<>();
    final Set<Long> refuseFriendApply = new LinkedHashSet<>();
    private final Map<Long, String> inviteCodes = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    /** The pictures uploaded (qiniu/upload_pic), by path */
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The UpYun policies handed out (by policy) with the user they were handed to, and the files uploaded by path */
    private final Map<String, Long> upyunPolicies = new LinkedHashMap<>();
    private final Map<String, byte[]> upyunFiles = new LinkedHashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    /** The awards received, as "user/day/task id" (0: the whole award) */
    private final Set<String> tasksReceived = new LinkedHashSet<>();
    /** The chat lines ("user/day/chat") and watch minutes ("user/day/watch") reported */
    private final Map<String, Integer> dayCounts = new LinkedHashMap<>();
    /** The days each user signed in on */
    private final Map<Long, Set<LocalDate>> signIns = new LinkedHashMap<>();
    /** The sign-ins that give the sign-in card's mount (OldUserSignInfoResult gift_require) and its name */
    static final int SIGN_GIFT_REQUIRE = 7;
    static final String SIGN_GIFT_NAME = "皇蟹";
    /** The award of the daily tasks (TaskAwardResult items: type, number) */
    static final Object[][] TASK_AWARD = {{"EXP", 50}, {"EQUIP_FRAGMENT", 1}};
    private int nextPhotoId = 1;
    /** The face-check tokens handed out: token -> {user id, name, ID number} */
    private final Map<String, String[]> verifyTokens = new LinkedHashMap<>();

    ProfileArea(Backend backend) {
        super(backend);
    }

    /** Two photos in the album of each seeded user, and the daily tasks */
    @Override
    void seed() {
        for (Backend.User u : backend.users.values()) {
            addPhoto(u, Backend.IMAGE_BASE + "photo-" + u.id + "-1.png");
            addPhoto(u, Backend.IMAGE_BASE + "photo-" + u.id + "-2.png");
        }
        addTask("QIAN_DAO", "每日签到", 10, 1, u -> signIns.getOrDefault(u.id, Set.of()).contains(LocalDate.now()) ? 1 : 0);
        addTask("WATCH", "观看直播15分钟", 20, 15, u -> dayCount(u, "watch"));
        addTask("CHAT", "在直播间发言3次", 15, 3, u -> dayCount(u, "chat"));
        addTask("COMPLETE_MOBILE", "绑定手机", 25, 1, u -> u.mobile != null ? 1 : 0);
        addTask("FOLLOW_STAR", "关注一位主播", 25, 1, u -> u.follows.isEmpty() ? 0 : 1);
    }

    void addPhoto(Backend.User u, String url) {
        Photo p = new Photo();
        p.id = String.valueOf(nextPhotoId++);
        p.url = url;
        p.shortUrl = "photo-" + p.id;
        albums.computeIfAbsent(u.id, k -> new ArrayList<>()).add(p);
    }

    void addTask(String type, String name, int exp, int complete, java.util.function.ToIntFunction<Backend.User> progress) {
        Task t = new Task();
        t.id = tasks.size() + 1;
        t.type = type;
        t.name = name;
        t.exp = exp;
        t.complete = complete;
        t.progress = progress;
        tasks.add(t);
    }

    /** The user's count of the day (chat lines, watch minutes) */
    private int dayCount(Backend.User u, String kind) {
        return dayCounts.getOrDefault(u.id + "/" + LocalDate.now() + "/" + kind, 0);
    }

    private void addDayCount(Backend.User u, String kind, int n) {
        dayCounts.merge(u.id + "/" + LocalDate.now() + "/" + kind, n, Integer::sum);
    }

    @Override
    byte[] file(DevServer.Req req) {
        if (req.rawSegments.size() >= 2 && req.rawSegments.get(0).equals("upload")) {
            return uploads.get(String.join("/", req.rawSegments.subList(1, req.rawSegments.size())));
        }
        return req.rawSegments.size() >= 2 && req.rawSegments.get(0).equals("upyun")
                ? upyunFiles.get(String.join("/", req.rawSegments.subList(1, req.rawSegments.size()))) : null;
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.host.equals("v0.api.upyun.com")) {
            return req.method.equals("POST") && req.path.size() == 1 ? upyunUpload(req.path.get(0), req) : null;
        }
        if (req.method.equals("GET") && req.startsWith("photo/upload_token") && req.path.size() == 3) {
            Backend.User u = backend.requireUser(req.path.get(2));
            JsonObject policy = new JsonObject();
            policy.addProperty("save-key", "/" + u.id + "/{random32}{.suffix}");
            policy.addProperty("expiration", System.currentTimeMillis() / 1000 + 3600);
            String encoded = java.util.Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            upyunPolicies.put(encoded, u.id);
            JsonObject data = new JsonObject();
            data.addProperty("policy", encoded);
            data.addProperty("signature", upyunSignature(encoded));
            JsonObject o = Backend.ok();
            o.add("data", data);
            return o;
        }
        if (req.is("POST", "user/edit")) {
            return edit(backend.requireUser(req.token(null)), req);
        }
        if (req.method.equals("GET") && req.startsWith("zone/user_archive") && req.path.size() == 3) {
            return archive(user(Long.parseLong(req.path.get(2))));
        }
        if (req.method.equals("GET") && req.startsWith("zone/photo_list") && req.path.size() == 3) {
            return photos(Long.parseLong(req.path.get(2)), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.method.equals("GET") && req.startsWith("zone/user_badges") && req.path.size() == 3) {
            return badges(user(Long.parseLong(req.path.get(2))));
        }
        if (req.is("POST", "qiniu/upload_pic")) {
            Backend.User u = backend.requireUser(req.token(null));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("filename=\"[^\"]*?(\\.\\w+)\"")
                    .matcher(new String(req.body, StandardCharsets.ISO_8859_1));
            String path = u.id + "/" + (uploads.size() + 1) + (name.find() ? name.group(1) : ".png"); // the file's kind (.aac a voice clip)
            uploads.put(path, PPArea.multipart(req.contentType, req.body).get("file"));
            JsonObject data = new JsonObject();
            data.addProperty("pic_url", "https://img.example/upload/" + path);
            JsonObject o = Backend.ok();
            o.add("data", data);
            return o;
        }
        if (req.is("POST", "photo/album") || req.is("DELETE", "photo/album")) {
            Backend.User u = backend.requireUser(req.token(null));
            String shortUrl = req.param("short_url");
            if (req.method.equals("POST")) {
                addPhoto(u, req.param("url"));
                return Backend.ok();
            }
            List<Photo> album = albums.getOrDefault(u.id, new ArrayList<>());
            if (shortUrl == null || !album.removeIf(p -> p.shortUrl.equals(shortUrl))) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            return Backend.ok();
        }
        if (req.is("POST", "verify_code/mm_no")) {
            return backend.retrieveByAccount(req.param("mm_no"), req.param("geetest_challenge"), req.param("geetest_validate"),
                    req.param("geetest_seccode"));
        }
        if (req.is("GET", "user/is_set_pwd")) {
            JsonObject o = Backend.ok();
            o.addProperty("is_set_pwd", backend.requireUser(req.token(null)).password != null);
            return o;
        }
        if (req.is("POST", "user/change_pwd")) {
            return changePassword(backend.requireUser(req.token(null)), req.param("old_pwd"), req.param("new_pwd"));
        }
        if (req.is("POST", "user/bind_mobile") || req.is("POST", "user/complete_mobile")) {
            return bindMobile(backend.requireUser(req.token(null)), req.param("mobile"), req.param("sms_code"));
        }
        if (req.is("GET", "user/chat-switch") || req.is("POST", "user/pot-switch")) {
            Backend.User u = backend.requireUser(req.token(null));
            if (req.method.equals("POST")) {
                chatSwitches.put(u.id, !chatSwitches.getOrDefault(u.id, false));
            }
            JsonObject o = Backend.ok();
            o.addProperty("chat_switch", chatSwitches.getOrDefault(u.id, false));
            return o;
        }
        if (req.is("GET", "friend/refuse_apply")) {
            Backend.User u = backend.requireUser(req.token(null));
            String status = req.param("status");
            if (!"1".equals(status) && !"0".equals(status)) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            if ("1".equals(status)) {
                refuseFriendApply.add(u.id);
            } else {
                refuseFriendApply.remove(u.id);
            }
            return Backend.ok();
        }
        if (req.is("GET", "friend/setting_status")) {
            Backend.User u = backend.requireUser(req.token(null));
            JsonObject o = Backend.ok();
            o.addProperty("status", refuseFriendApply.contains(u.id) ? 1 : 0);
            return o;
        }
        if (req.is("GET", "friend/blacklist")) {
            return blacklist(backend.requireUser(req.token(null)), req.intParam("page", 1), req.intParam("size", 20));
        }
        if (req.is("POST", "chat/add-blacklist") || req.is("POST", "chat/del-blacklist")) {
            Backend.User u = backend.requireUser(req.token(null));
            long target = Long.parseLong(req.param("target_id"));
            user(target);
            Set<Long> list = blacklists.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
            if (req.path.get(1).startsWith("add")) {
                list.add(target);
            } else {
                list.remove(target);
            }
            return Backend.ok();
        }
        if (req.is("GET", "partner/bind-status") || req.is("POST", "partner/bind")) {
            // a bind with an empty code is a code refused, not the status query
            return invite(backend.requireUser(req.token(null)), req.method.equals("POST")
                    ? java.util.Objects.toString(req.param("invite_code", "code"), "") : null);
        }
        if (req.method.equals("POST") && req.startsWith("youth-mode")) {
            return youthMode(backend.requireUser(req.token(null)), req.path.get(1), req);
        }
        if (req.is("POST", "user/accuse")) {
            Backend.User u = backend.requireUser(req.token(null));
            Report r = new Report();
            r.from = u.id;
            r.target = user(Long.parseLong(req.param("id1"))).id;
            r.type = req.param("type");
            r.desc = req.param("desc");
            reports.add(r);
            return Backend.ok();
        }
        if (req.method.equals("GET") && req.startsWith("user/prerogatives") && req.path.size() == 3) {
            return prerogatives(backend.requireUser(req.token(req.path.get(2))));
        }
        if (req.is("GET", "user-task")) {
            return taskList(backend.requireUser(req.token(null)));
        }
        if (req.method.equals("GET") && req.startsWith("user-task/receive")) {
            List<String> id = req.rest("user-task/receive");
            return receiveTasks(backend.requireUser(req.token(null)), id.isEmpty() || id.get(0).isEmpty() ? 0 : Integer.parseInt(id.get(0)));
        }
        if (req.is("GET", "user-task/can_receive")) {
            Backend.User u = backend.requireUser(req.token(null));
            JsonObject o = Backend.ok();
            o.addProperty("status", taskStatus(u, 0) == 1 || tasks.stream().anyMatch(t -> taskStatus(u, t.id) == 1));
            return o;
        }
        if (req.is("GET", "user-task/chat") || req.is("GET", "user-task/watch")) {
            addDayCount(backend.requireUser(req.token(null)), req.path.get(1), req.path.get(1).equals("chat") ? 1 : req.intParam("time", 0));
            return Backend.ok();
        }
        if (req.is("GET", "qiandao/me") || req.is("POST", "qiandao")) {
            return signIn(backend.requireUser(req.token(null)), req.method.equals("POST"));
        }
        if (req.is("GET", "old-user/sign-info") || req.is("GET", "pay/sign-info")) {
            return signCard(backend.requireUser(req.token(null)), req.path.get(0).equals("pay"));
        }
        if (req.is("GET", "bioVerify/aliyun/token_encode") || req.is("GET", "bioVerify/aliyun/verifyResult")) {
            return bioVerify(backend.requireUser(req.token(null)), req);
        }
        return null;
    }

    /** A face-check token for the name and number given, or the check's state for a token handed out */
    private JsonObject bioVerify(Backend.User u, DevServer.Req req) {
        JsonObject o = Backend.ok();
        if (req.path.get(2).equals("token_encode")) {
            String name = req.param("name");
            String number = req.param("idCardNumber");
            if (name == null || name.isEmpty() || number == null || number.isEmpty()) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            String token = "verify-" + u.id + "-" + (verifyTokens.size() + 1);
            verifyTokens.put(token, new String[] {String.valueOf(u.id), name, number});
            o.addProperty("verifyToken", token);
            return o;
        }
        String[] held = verifyTokens.get(req.param("verifyToken"));
        if (held == null || !held[0].equals(String.valueOf(u.id))) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        o.addProperty("verifyStatus", u.identityAuth ? 1 : 0);
        return o;
    }

    private Backend.User user(long id) {
        Backend.User u = backend.users.get(id);
        if (u == null) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        return u;
    }

    /** The fields given change; a nickname must be 1 to 16 characters (the app checks the same before it asks) */
    private JsonObject edit(Backend.User u, DevServer.Req req) {
        String nick = req.param("nick_name");
        if (req.params.containsKey("nick_name")) {
            if (nick == null || nick.trim().isEmpty() || nick.length() > 16) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            u.nickName = nick;
        }
        if (req.param("pic") != null) {
            u.pic = req.param("pic");
        }
        if (req.param("sex") != null) {
            u.sex = Integer.parseInt(req.param("sex"));
        }
        if (req.param("location") != null) {
            u.location = req.param("location");
        }
        if (req.param("constellation") != null) {
            u.constellation = Integer.parseInt(req.param("constellation"));
        }
        JsonObject o = Backend.ok();
        if (req.param("pic") != null) {
            JsonObject data = new JsonObject();
            data.addProperty("pic_url", u.pic);
            o.add("data", data);
        }
        return o;
    }

    /** UserArchiveResult.Data's names */
    private JsonObject archive(Backend.User u) {
        JsonObject d = new JsonObject();
        d.addProperty("_id", u.id);
        d.addProperty("nick_name", u.nickName);
        d.addProperty("pic", u.pic != null ? u.pic : Backend.IMAGE_BASE + "user-" + u.id + ".png");
        d.addProperty("priv", backend.rooms.containsKey(u.id) ? 2 : 3);
        d.addProperty("vip", 0);
        d.addProperty("mm_no", u.id);
        d.addProperty("location", u.location);
        d.addProperty("constellation", u.constellation);
        d.addProperty("sex", u.sex);
        d.addProperty("followers", backend.followers(u.id));
        d.addProperty("followings", u.follows.size());
        Backend.Room room = backend.rooms.get(u.id);
        d.addProperty("live", room != null && room.live);
        JsonObject finance = new JsonObject();
        finance.addProperty("bean_count_total", 0);
        finance.addProperty("coin_spend_total", 0);
        d.add("finance", finance);
        d.add("cars", new JsonObject());
        JsonObject o = Backend.ok();
        o.add("data", d);
        return o;
    }

    /** UpYun's form upload: a policy handed out, its signature, the file; UpYun's error answers otherwise */
    private JsonObject upyunUpload(String bucket, DevServer.Req req) {
        Map<String, byte[]> parts = PPArea.multipart(req.contentType, req.body);
        String policy = parts.containsKey("policy") ? new String(parts.get("policy"), StandardCharsets.UTF_8) : null;
        String signature = parts.containsKey("signature") ? new String(parts.get("signature"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        if (policy == null || !upyunPolicies.containsKey(policy) || !upyunSignature(policy).equals(signature)) {
            throw new Backend.Failure(401, 401, "authorization failed");
        }
        if (file == null || file.length == 0) {
            throw new Backend.Failure(400, 400, "file not found");
        }
        String path = bucket + "/" + upyunPolicies.get(policy) + "/" + (upyunFiles.size() + 1) + ".jpg";
        upyunFiles.put(path, file);
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        o.addProperty("url", "https://img.example/upyun/" + path);
        return o;
    }

    /** The form API's signature: MD5 of the policy, '&' and the bucket's form secret (the stand-in's own) */
    private static String upyunSignature(String policy) {
        return Backend.md5(policy + "&devserver-form-secret");
    }

    /** StarPhotoListResult: the album's photos under "data", with "count" */
    private JsonObject photos(long userId, int page, int size) {
        user(userId);
        List<Photo> all = albums.getOrDefault(userId, new ArrayList<>());
        JsonArray arr = new JsonArray();
        for (Photo p : Backend.page(all, page, size)) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", p.id);
            o.addProperty("thumbnail", p.url);
            o.addProperty("short_url", p.shortUrl);
            o.addProperty("url", p.url);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", all.size());
        o.addProperty("all_page", (all.size() + Math.max(size, 1) - 1) / Math.max(size, 1));
        o.addProperty("is_end", page * size >= all.size());
        return o;
    }

    private static final String[] BADGES = {"手机认证", "主播", "人气之星"};

    /** UserBadgeResult: every badge under "data", "award" when the user's state earns it */
    private JsonObject badges(Backend.User u) {
        boolean[] awarded = {u.mobile != null, backend.rooms.containsKey(u.id), backend.followers(u.id) > 0};
        JsonArray arr = new JsonArray();
        for (int i = 0; i < BADGES.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", i + 1);
            o.addProperty("name", BADGES[i]);
            o.addProperty("pic_url", Backend.IMAGE_BASE + "badge-" + (i + 1) + ".png");
            o.addProperty("grey_pic", Backend.IMAGE_BASE + "badge-grey-" + (i + 1) + ".png");
            o.addProperty("award", awarded[i]);
            o.addProperty("type", 1);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", arr.size());
        return o;
    }

    private JsonObject changePassword(Backend.User u, String oldPwd, String newPwd) {
        if (newPwd == null || newPwd.isEmpty()) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
        }
        if (u.password != null && !u.password.equals(oldPwd)) {
            throw new Backend.Failure(200, ERROR_CODE_1005, "密码不正确");
        }
        u.password = newPwd;
        return Backend.ok();
    }

    /** The code last sent to the phone binds it, used once (as an SMS login uses it) */
    private JsonObject bindMobile(Backend.User u, String mobile, String code) {
        String sent = backend.lastSmsCode(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Backend.Failure(200, Backend.ERROR_CODE_4002, "短信验证码不正确");
        }
        Backend.User other = backend.findByAccount(mobile);
        if (other != null && other != u) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "该手机号已绑定其他账号");
        }
        u.mobile = mobile;
        JsonObject o = Backend.ok();
        o.addProperty("exec", 0);
        return o;
    }

    /** BlackListResult: "data" {"users": [...]} */
    private JsonObject blacklist(Backend.User u, int page, int size) {
        List<Long> ids = new ArrayList<>(blacklists.getOrDefault(u.id, new LinkedHashSet<>()));
        JsonArray users = new JsonArray();
        for (long id : Backend.page(ids, page, size)) {
            Backend.User b = backend.users.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("_id", b.id);
            o.addProperty("nick_name", b.nickName);
            o.addProperty("pic", b.pic != null ? b.pic : Backend.IMAGE_BASE + "user-" + b.id + ".png");
            o.addProperty("priv", String.valueOf(backend.rooms.containsKey(b.id) ? 2 : 3));
            users.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("users", users);
        JsonObject o = Backend.ok();
        o.add("data", data);
        o.addProperty("page", page);
        o.addProperty("size", size);
        return o;
    }

    /** InviteCodeResult: status 1 once a code is bound (0 before); a code is another user's id */
    private JsonObject invite(Backend.User u, String code) {
        if (code != null) {
            if (inviteCodes.containsKey(u.id)) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "已绑定邀请码");
            }
            Backend.User inviter = code.matches("\\d{1,18}") ? backend.users.get(Long.parseLong(code)) : null;
            if (inviter == null || inviter == u) {
                throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "邀请码无效");
            }
            inviteCodes.put(u.id, code);
        }
        JsonObject o = Backend.ok();
        String bound = inviteCodes.get(u.id);
        o.addProperty("status", bound != null ? 1 : 0);
        o.addProperty("promoter", false);
        if (bound != null) {
            o.addProperty("invite_code", bound);
            o.addProperty("nickname", backend.users.get(Long.parseLong(bound)).nickName);
        }
        return o;
    }

    /** switch?open=1|0, password?password= sets the password, password-clear drops it and the mode */
    private JsonObject youthMode(Backend.User u, String what, DevServer.Req req) {
        switch (what) {
            case "password":
                String pwd = req.param("password");
                if (pwd == null || pwd.isEmpty()) {
                    throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, "参数无效");
                }
                u.youthPassword = pwd;
                return Backend.ok();
            case "password-clear":
                u.youthPassword = "";
                u.youthOpen = false;
                return Backend.ok();
            case "switch":
                u.youthOpen = "1".equals(req.param("open"));
                return Backend.ok();
            default:
                return null;
        }
    }

    private static final String[][] PREROGATIVES = {
            {"专属勋章", "佩戴专属勋章"}, {"进场特效", "进入直播间时的特效"}, {"爱豆群", "加入主播的爱豆群"},
    };

    /** MyPrerogativeResult: the perks, active for a user with a phone bound (the first) or all of them */
    private JsonObject prerogatives(Backend.User u) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < PREROGATIVES.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", i + 1);
            o.addProperty("label", "");
            o.addProperty("type", i + 1);
            o.addProperty("title", PREROGATIVES[i][0]);
            o.addProperty("desc", PREROGATIVES[i][1]);
            o.addProperty("icon_url", Backend.IMAGE_BASE + "perk-" + (i + 1) + ".png");
            o.addProperty("active_icon_url", Backend.IMAGE_BASE + "perk-on-" + (i + 1) + ".png");
            o.addProperty("link_url", "");
            o.addProperty("order", i);
            o.addProperty("is_active", i == 0 && u.mobile != null);
            arr.add(o);
        }
        JsonObject o = Backend.ok();
        o.add("data", arr);
        o.addProperty("count", arr.size());
        return o;
    }

    /** A task's state of the day (UserTaskManager): 0 not done, 1 done (to receive), 2 received; id 0: all of them */
    private int taskStatus(Backend.User u, int id) {
        if (tasksReceived.contains(u.id + "/" + LocalDate.now() + "/" + id)) {
            return 2;
        }
        for (Task t : tasks) {
            if ((id == 0 || id == t.id) && t.progress.applyAsInt(u) < t.complete) {
                return 0;
            }
        }
        return 1;
    }

    /** TaskListResult: the daily tasks with their progress of the day */
    private JsonObject taskList(Backend.User u) {
        JsonArray items = new JsonArray();
        for (Task t : tasks) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("type", t.type);
            o.addProperty("name", t.name);
            o.addProperty("award", "经验值" + t.exp + "，座驾碎片1个");
            o.addProperty("complete", String.valueOf(t.complete));
            o.addProperty("progress", String.valueOf(Math.min(t.progress.applyAsInt(u), t.complete)));
            o.addProperty("status", taskStatus(u, t.id));
            items.add(o);
        }
        JsonObject o = Backend.ok();
        o.addProperty("title", "每日任务");
        o.addProperty("desc", "完成全部任务可领取经验值和座驾碎片");
        o.addProperty("status", taskStatus(u, 0));
        o.add("items", items);
        return o;
    }

    /** TaskAwardResult (two items at least, as UserTaskGetGoodsDialog reads them): a done task's experience and a mount
     *  fragment, or (id 0) the whole award; once a day */
    private JsonObject receiveTasks(Backend.User u, int id) {
        int status = taskStatus(u, id);
        if (status != 1) {
            throw new Backend.Failure(200, Backend.PARAMETER_NOT_VALID, status == 2 ? "奖励已领取" : "任务未完成");
        }
        tasksReceived.add(u.id + "/" + LocalDate.now() + "/" + id);
        JsonArray items = new JsonArray();
        for (Object[] award : id == 0 ? TASK_AWARD : new Object[][] {{"EXP", tasks.get(id - 1).exp}, {"EQUIP_FRAGMENT", 1}}) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", items.size() + 1);
            item.addProperty("type", (String) award[0]);
            item.addProperty("num", (Integer) award[1]);
            items.add(item);
        }
        JsonObject o = Backend.ok();
        o.add("items", items);
        return o;
    }

    /** SignInfoResult (qiandao/me) or, signing in today, SignGiftResult: its two awards (experience, a mount fragment) */
    private JsonObject signIn(Backend.User u, boolean sign) {
        Set<LocalDate> days = signIns.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
        LocalDate today = LocalDate.now();
        JsonObject o = Backend.ok();
        if (sign) {
            if (!days.add(today)) {
                throw new Backend.Failure(200, ERROR_CODE_2600, "今日已经签到");
            }
            JsonArray items = new JsonArray();
            for (Object[] award : TASK_AWARD) {
                JsonObject item = new JsonObject();
                item.addProperty("type", (String) award[0]);
                item.addProperty(award[0].equals("EXP") ? "exp" : "qty", (Integer) award[1]);
                items.add(item);
            }
            o.add("items", items);
            return o;
        }
        int current = 0;
        for (LocalDate d = days.contains(today) ? today : today.minusDays(1); days.contains(d); d = d.minusDays(1)) {
            current++;
        }
        o.addProperty("current_days", current);
        o.addProperty("qiandao_days", days.size());
        o.addProperty("already_qiandao", days.contains(today));
        return o;
    }

    /** OldUserSignInfoResult (the sign-in card: shown until the mount is got, drawn once signed today) or PaySignInfoResult */
    private JsonObject signCard(Backend.User u, boolean pay) {
        Set<LocalDate> days = signIns.getOrDefault(u.id, Set.of());
        boolean today = days.contains(LocalDate.now());
        JsonObject o = Backend.ok();
        if (pay) {
            o.addProperty("show", today);
            o.addProperty("buy", false);
            return o;
        }
        o.addProperty("title", "每日签到");
        o.addProperty("gift_name", SIGN_GIFT_NAME);
        o.addProperty("gift_require", SIGN_GIFT_REQUIRE);
        o.addProperty("time", days.size());
        o.addProperty("star_num", days.size());
        o.addProperty("get_gift", days.size() >= SIGN_GIFT_REQUIRE);
        o.addProperty("show", today || days.size() < SIGN_GIFT_REQUIRE);
        o.addProperty("draw", today);
        return o;
    }
}
