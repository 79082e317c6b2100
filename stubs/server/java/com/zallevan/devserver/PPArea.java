// Part of the backend stand-in (DevServer, Area): the PP part: PP users (their PP profile: gender, nickname, avatar ...),
// photos, visitors, reports and the files uploaded to Qiniu. Each user's PP state is keyed by the user id Backend holds.
// User info (Backend.userInfoJson) gets the real-person review's result, "real_people_auth", and the user's PP role,
// "pick_star" (PLATFORMROLE: 1 companion, the users PPCallArea seeds as such; 0 an ordinary user, everyone else).
//
//   GET    user/is-update-sex                      PPSexStateResult      (PPAPIService.getSexUpdateState: gender set yet)
//   POST   user/update  (PersonInfoData)           BaseResult            (PPAPIService.updateUser: gender, nickname, avatar,
//                                                                         birthday, place, job, character, interests)
//   GET    pick_star/binding-pick-star             BaseResult            (PPAPIService.bindPickStar)
//   POST   pick_star/page  (PPRecommendRequest: page_num, page_size)  PickStarListInfo  (PPAPIService.getPickStarPage: the
//                                                  遇见 list, Backend.pickStarPage, with each user's age and constellation
//                                                  (0 白羊座 .. 11 双鱼座) from the birthday; none without one)
//   GET    pick_star/info?user_id                  PersonInfoResult      (PPAPIService.getPersonInfo; a look at another's
//                                                                         profile makes the looker its visitor; photo:
//                                                                         the album (type 0 photos); remark: the looker's)
//   GET    user/set-remarks?toId&remark            BaseResult            (PPAPIService.setRemarks: the caller's remark for
//                                                                         the user, none without remark)
//   GET    wxAskFor?userId                         BaseResult            (PPAPIService.askForWx, 要微信: the asker kept with the
//                                                  user, who gets a cus:PPGetWechatMessage (content, targetUserId: the
//                                                  asker) from him over IM (ImArea))
//   GET    wxAskFor/replay?id&replay               BaseResult            (PPAPIService.replyAskFor: the open request of user id
//                                                  ends agreed (replay true) or refused; one answered or never asked:
//                                                  code 1000, which PPGetWechatMessageItemProvider takes for gone)
//   GET    pick_star/search?key&page_num&page_size PPSearchResultInfo    (PPAPIService.searchPickStar: by id or nickname)
//   GET    pick_star/visitor-list?page&size        PPDataTabListUserInfo (data.list: PickStarInfo1 of the visitors, newest
//                                                  first, say_hello: the caller greeted that visitor; pending_read_num:
//                                                  those not read yet)
//   GET    pick_star/read-visitor                  BaseResult            (PPAPIService.readVisitors: all read)
//   GET    chat/sayHello?userId                    PPSayHelloResult      (PPAPIService.sayHello: a companion greets a user,
//                                                  kept: each greeting of his (我的招呼; DEFAULT_GREET when none) reaches
//                                                  the user as a private IM message from him (ImArea); data.greet: his
//                                                  greetings; a second time code 500102, nothing sent)
//   GET    pick_star/startPick?start, pick_star/chatHelper?start  BaseResult  (receiving calls, chat helper on or off)
//   GET    pick_star/banner                        PPActivityListInfo    (PPAPIService.getPickStarBanner: the PP activities'
//                                                  banners, the mine page's; banner_type 1 opens the new-user guide)
//   GET    common/client-params                    PickParamsResult      (PPAPIService.getClientParams: balance, the PP coin
//                                                                         packages as pay_list)
//   POST   common/report  (PPCommonReportRequest)  BaseResult            (PPAPIService.reportCommon: kept in reports)
//   GET    photo/page?user_id&type&page_num&page_size  PhotoResult       (PPAPIService.getPhotoPage: type 0 photos, 1 videos)
//   POST   photo/add  (PPUploadRequest)            BaseResult            (PPAPIService.addPhoto: a URL this area serves)
//   GET    photo/del?id                            BaseResult            (PPAPIService.deletePhoto: the caller's own)
//   GET    photo/buy?id                            BaseResult            (PPAPIService.buyPhoto: a private photo for
//                                                  PHOTO_PRICE coins of the buyer's balance; too few: code 100007)
//   GET    photo/set?id&type                       BaseResult            (PPAPIService.setPhotoType: PHOTO_WALL or CRBT)
//   GET    pick_star/greet                         PPGreetResult         (PPAPIService.getGreet: the caller's greetings)
//   POST   pick_star/add-greet  (PPGreetRequest)   BaseResult            (PPAPIService.addGreet: TEXT, IMG or AUDIO)
//   GET    pick_star/update-greet?id&content&audio_time  BaseResult      (PPAPIService.updateGreet)
//   GET    pick_star/delete-greet?id               BaseResult            (PPAPIService.deleteGreet)
//   GET    user/real-person-auth?pic               BaseResult            (PPAPIService.submitRealPersonAuth: the photo is kept
//                                                                         pending review; real_people_auth stays false)
//   GET    crbt/add?url                            BaseResult            (PPAPIService.addCrbt: the ringtone video, pending
//                                                                         review as the profile's audit_in_crbt)
//   POST   dynamic/push  (PPDynamicRequest)        BaseResult            (PPAPIService.pushDynamic: text and files, a post)
//   GET    dynamic/page?look_user_id&page_num&page_size&type  PPDynamicDataInfo  (one user's posts, or everyone's when
//                                                  look_user_id is absent; newest first)
//   GET    dynamic/del?id                          BaseResult            (PPAPIService.deleteDynamic: the caller's own)
//   GET    dynamic/likes?id                        BaseResult            (PPAPIService.likeDynamic: like, again to take back)
//   GET    follow?user_id, follow/cancel?user_id   BaseResult            (PPAPIService.followUser/unfollowUser: Backend's follows)
//   GET    follow/black?user_id, follow/black/cancel?user_id  BaseResult (PPAPIService.blockUser/unblockUser)
//   GET    follow/count                            PPFriendsTabDataInfo  (intimacy, friends = mutual follows, follows, fans)
//   GET    follow/list?type&page&size              PPFriendsDataInfo     (type intimacy|friends: mutual follows; follows; fans)
//   GET    qiniu/token/upload-img?type&channel&suffix  FileTokenResult   (PPFileInterface.getFileToken: domain, token, filekey)
//   POST   /  on upload-z2.qbox.me, up-z2.qbox.me  Qiniu's form upload as the SDK sends it (multipart: token, key, file):
//                                                  the file is kept under the key; answers {"key", "hash"} and X-Reqid
//   GET    /qiniu/{key}                            the bytes uploaded under the key (FileTokenData.domain + key)
// A failure answers HTTP 400 with the app's code and message ({"code", "msg"}): the PP API's RetrofitRequest takes any
// 2xx answer for success.
//
//   GET    /__dev/pp/reports                       for tests: the reports made (from, user_id, type, text, imgs)
//   GET    /__dev/pp/pending                       for tests: the caller's items pending review (auth_pic, crbt)
//   GET    /__dev/pp/pages-fail                    for tests: the caller's 遇见 pages (pick_star/page) fail from now on
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PPArea extends Area {

    /** Where the uploaded files are served: FileTokenData.domain, the key follows */
    static final String FILE_DOMAIN = "https://img.example/qiniu/";
    /** The PP part's web pages (APIConfig's yixing H5 host, PPConstant's pages) */
    static final String H5 = "h5.partner.example/";

    static final int ERROR_PHOTO_NOT_FOUND = 100404;
    /** Too few coins to buy a private photo (the code PhotoActivity answers with the pay dialog) */
    static final int ERROR_COINS_TOO_FEW = 100007;
    /** Coins a private photo costs (PrivatePayTipDialog's text: 400柠檬) */
    static final long PHOTO_PRICE = 400;
    /** The greeting a companion's hello sends when he has set none under 我的招呼 */
    static final String DEFAULT_GREET = "你好，很高兴认识你";

    /** A user's PP profile: the fields of PersonInfoData the user sets */
    static class PPUser {
        boolean sexUpdated;
        int sex = 1;
        String pic;
        String birthday;
        String location;
        String vocation;
        String character;
        String autograph;
        JsonObject interest;  // interest tags by category (PPInterestActivity)
        String authPic;      // the real-person photo sent, pending review
        String crbtAudit;    // the ringtone video sent, pending review
        String crbtInUse;
        boolean realPeopleAuth;   // passed review (seeded: the first seeded user)
        boolean receivingOrders;
        boolean chatHelper;
        int pickStar;        // the PP role (user info "pick_star"): 1 companion, 0 an ordinary user
        boolean pagesFail;   // for tests: pick_star/page answers this user with a failure
        final List<Photo> photos = new ArrayList<>();
        final List<Long> visitors = new ArrayList<>();   // newest first, each once
        final Map<Long, Long> visitTimes = new LinkedHashMap<>();
        final java.util.Set<Long> unreadVisitors = new java.util.HashSet<>();
        final List<Greet> greets = new ArrayList<>();
        final java.util.Set<Long> blocked = new java.util.LinkedHashSet<>();
        final java.util.Set<Long> greeted = new java.util.LinkedHashSet<>();  // the users he said hello to
        final Map<Long, String> remarks = new LinkedHashMap<>();            // his remarks for other users, by their id
        final java.util.Set<Long> wxAskers = new java.util.LinkedHashSet<>(); // the users who asked for his WeChat
        final Map<Long, Boolean> wxAnswers = new LinkedHashMap<>();          // his answers to them: true agreed
    }

    /** A greeting (PPGreetFile): TEXT (its text), IMG or AUDIO (the uploaded file's URL) */
    static class Greet {
        String id;
        String type;
        String content;
        Integer audioTime;
    }

    static class Photo {
        String id;
        long userId;
        String url;
        String format;
        String text;
        int type;
        long timestamp;
        boolean needPay;                                   // private: others buy it
        final java.util.Set<Long> buyers = new java.util.HashSet<>();
    }

    /** A post (PPDynamicInfo): text and files (photos or a video) */
    static class Dynamic {
        long id;
        long userId;
        String text;
        JsonArray files;
        long timestamp;
        final java.util.Set<Long> likes = new java.util.LinkedHashSet<>();
    }

    static class Report {
        long from;
        long userId;
        String type;
        String text;
        JsonElement imgs;
    }

    private final Map<Long, PPUser> ppUsers = new LinkedHashMap<>();
    /** Upload tokens handed out, each to the key it may write */
    private final Map<String, String> uploadTokens = new LinkedHashMap<>();
    /** The files uploaded, by key */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    /** The PP coin packages on sale (PPPayListInfo: id, title, coin, money) */
    final List<JsonObject> packages = new ArrayList<>();
    /** The PP activities' banners (PPActivityBannerInfo: desc, pic, url, banner_type) */
    final List<JsonObject> banners = new ArrayList<>();
    /** Every post, newest first */
    final List<Dynamic> dynamics = new ArrayList<>();
    private long nextDynamicId = 1;
    private long nextPhotoId = 1;
    private long nextGreetId = 1;
    private long nextFileId = 1;

    private final HomeArea home;
    private final ImArea im;
    /** The beans a user earned today (PPCallArea: his calls and the gifts in them); none until it is set */
    java.util.function.ToLongFunction<Backend.User> todayEarnings = u -> 0;

    PPArea(Backend backend, HomeArea home, ImArea im) {
        super(backend);
        this.home = home;
        this.im = im;
        backend.userInfoParts.add((u, o) -> o.addProperty("real_people_auth", pp(u).realPeopleAuth));
        backend.userInfoParts.add((u, o) -> o.addProperty("pick_star", pp(u).pickStar));
    }

    /**
     * The seeded users have set their PP gender and each has a photo; the PK room LiveArea seeds (13800000033) is in
     * category 3, which the 动态 tab's header asks for
     */
    @Override
    void seed() {
        synchronized (backend) {
            home.setRoomCategory(backend.findByAccount("13800000033").id, 3);
            for (int money : new int[]{6, 30, 98}) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "pp-coin-" + money);
                o.addProperty("title", money * 100 + "柠檬币");
                o.addProperty("coin", money * 100);
                o.addProperty("money", money);
                packages.add(o);
            }
            JsonObject banner = new JsonObject();
            banner.addProperty("desc", "新手任务");
            banner.addProperty("pic", Backend.IMAGE_BASE + "pp-banner-1.png");
            banner.addProperty("banner_type", 1);
            banners.add(banner);
            for (Backend.User u : backend.users.values()) {
                PPUser p = pp(u);
                p.sexUpdated = true;
                p.sex = u.id % 2 == 0 ? 0 : 1;
                p.realPeopleAuth = p.sex == 1;
                addPhoto(u, Backend.IMAGE_BASE + "photo-" + u.id + ".png", "png", 0, null);
                addPhoto(u, Backend.IMAGE_BASE + "private-" + u.id + ".png", "png", 0, null).needPay = true;
            }
        }
    }

    /** The seeded users' birthdays (yyyy-MM-dd, from 1990 on, each from the user id), once every area has seeded its users */
    void seedBirthdays() {
        synchronized (backend) {
            for (Backend.User u : backend.users.values()) {
                pp(u).birthday = java.time.LocalDate.of(1990, 1, 1).plusDays(u.id * 397 % 5000).toString();
            }
        }
    }

    PPUser pp(Backend.User u) {
        return ppUsers.computeIfAbsent(u.id, id -> new PPUser());
    }

    @Override
    byte[] file(DevServer.Req req) {
        if (req.rawSegments.size() >= 2 && req.rawSegments.get(0).equals("qiniu")) {
            return files.get(String.join("/", req.rawSegments.subList(1, req.rawSegments.size())));
        }
        return null;
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.host.endsWith("qbox.me")) {
            return req.method.equals("POST") && req.path.isEmpty() ? formUpload(req) : null;
        }
        if (req.is("GET", "user/is-update-sex")) {
            JsonObject data = new JsonObject();
            data.addProperty("update", pp(me(req)).sexUpdated);
            return withData(data);
        }
        if (req.is("POST", "pick_star/page")) {
            Backend.User asker = backend.optionalUser(req.token(null));
            if (asker != null && pp(asker).pagesFail) {
                throw new Backend.Failure(400, Backend.ERROR_GENERAL, "异常");
            }
            JsonObject page = backend.pickStarPage(req.token(null), req.intParam("page_num", 1), req.intParam("page_size", 20));
            for (JsonElement item : page.getAsJsonObject("data").getAsJsonArray("items")) {
                String birthday = pp(backend.users.get(item.getAsJsonObject().get("id").getAsLong())).birthday;
                item.getAsJsonObject().addProperty("age", age(birthday));
                if (birthday != null) {
                    item.getAsJsonObject().addProperty("constellation", constellation(birthday));
                }
            }
            return page;
        }
        if (req.is("POST", "user/update")) {
            return updateUser(me(req), req.json == null ? new JsonObject() : req.json);
        }
        if (req.is("GET", "pick_star/binding-pick-star")) {
            me(req);
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/info")) {
            Backend.User me = me(req);
            String id = req.param("user_id");
            Backend.User u = id == null ? me : user(Long.parseLong(id));
            if (u.id != me.id) {
                List<Long> visitors = pp(u).visitors;
                visitors.remove(me.id);
                visitors.add(0, me.id);
                pp(u).visitTimes.put(me.id, System.currentTimeMillis());
                pp(u).unreadVisitors.add(me.id);
            }
            return withData(personInfo(u, me));
        }
        if (req.is("GET", "pick_star/search")) {
            return search(me(req), req.param("key"), req.intParam("page_num", 1), req.intParam("page_size", 20));
        }
        if (req.is("GET", "pick_star/visitor-list")) {
            Backend.User me = me(req);
            PPUser p = pp(me);
            JsonArray list = new JsonArray();
            for (long id : Backend.page(p.visitors, req.intParam("page", 1), req.intParam("size", 20))) {
                Backend.User u = backend.users.get(id);
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(u.id));
                o.addProperty("user_id", u.id);
                o.addProperty("nickname", u.nickName);
                o.addProperty("pic", avatar(u));
                o.addProperty("online_status", 0);
                o.addProperty("read", !p.unreadVisitors.contains(id));
                o.addProperty("say_hello", p.greeted.contains(id));
                o.addProperty("timestamp", p.visitTimes.get(id));
                list.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.addProperty("pending_read_num", p.unreadVisitors.size());
            return withData(data);
        }
        if (req.is("GET", "chat/sayHello")) {
            Backend.User me = me(req);
            Backend.User to = user(Long.parseLong(req.param("userId")));
            PPUser p = pp(me);
            if (!p.greeted.add(to.id)) {
                throw new Backend.Failure(400, 500102, "已经打过招呼了");
            }
            sendGreets(me, to);
            JsonArray greet = new JsonArray();
            for (Greet g : p.greets) {  // PPSayHelloGreetItem: "1" a text, "2" a voice
                if (!g.type.equals("IMG")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("greet_type", g.type.equals("TEXT") ? "1" : "2");
                    o.addProperty("audio_time", g.audioTime == null ? 0 : g.audioTime);
                    o.addProperty("content", g.content);
                    greet.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("greet", greet);
            return withData(data);
        }
        if (req.is("GET", "user/set-remarks")) {
            Backend.User me = me(req);
            long to = user(Long.parseLong(req.param("toId"))).id;
            if (req.param("remark") == null) {
                pp(me).remarks.remove(to);
            } else {
                pp(me).remarks.put(to, req.param("remark"));
            }
            return Backend.ok();
        }
        if (req.is("GET", "wxAskFor")) {
            Backend.User me = me(req);
            Backend.User to = user(Long.parseLong(req.param("userId")));
            pp(to).wxAskers.add(me.id);
            JsonObject content = new JsonObject();
            content.addProperty("content", me.nickName + "向你索要微信");
            content.addProperty("targetUserId", String.valueOf(me.id));
            im.send(me, "PRIVATE", to.id, "cus:PPGetWechatMessage", content.toString());
            return Backend.ok();
        }
        if (req.is("GET", "wxAskFor/replay")) {
            PPUser me = pp(me(req));
            long asker = Long.parseLong(req.param("id"));
            if (!me.wxAskers.remove(asker)) {
                throw new Backend.Failure(400, 1000, "该申请已处理");
            }
            me.wxAnswers.put(asker, Boolean.parseBoolean(req.param("replay")));
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/read-visitor")) {
            pp(me(req)).unreadVisitors.clear();
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/startPick")) {
            pp(me(req)).receivingOrders = Boolean.parseBoolean(req.param("start"));
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/banner")) {
            me(req);
            JsonArray list = new JsonArray();
            banners.forEach(list::add);
            return withData(list);
        }
        if (req.is("GET", "pick_star/chatHelper")) {
            pp(me(req)).chatHelper = Boolean.parseBoolean(req.param("start"));
            return Backend.ok();
        }
        if (req.is("GET", "common/client-params")) {
            Backend.User me = me(req);
            JsonObject data = new JsonObject();
            data.addProperty("have_new_user_activity", false);
            data.addProperty("balance", me.coins);
            data.addProperty("free_times", 0);
            data.addProperty("current_charm_level", "NORMAL");
            JsonArray payList = new JsonArray();
            packages.forEach(payList::add);
            data.add("pay_list", payList);  // the PP coin packages (PPPayActivity)
            return withData(data);
        }
        if (req.is("POST", "common/report")) {
            Report r = new Report();
            r.from = me(req).id;
            r.userId = Long.parseLong(req.param("user_id"));
            user(r.userId);
            r.type = req.param("type");
            r.text = req.param("text");
            r.imgs = req.json.get("imgs");
            reports.add(r);
            return Backend.ok();
        }
        if (req.is("GET", "photo/page")) {
            Backend.User me = me(req);
            String id = req.param("user_id");
            Backend.User u = id == null ? me : user(Long.parseLong(id));
            List<Photo> photos = new ArrayList<>();
            for (Photo p : pp(u).photos) {
                if (req.param("type") == null || p.type == req.intParam("type", 0)) {
                    photos.add(p);
                }
            }
            JsonArray items = new JsonArray();
            for (Photo p : Backend.page(photos, req.intParam("page_num", 1), req.intParam("page_size", 20))) {
                items.add(photoJson(p, me));
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", photos.size());
            data.add("items", items);
            return withData(data);
        }
        if (req.is("POST", "photo/add")) {
            String url = req.param("url");
            if (url == null) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            addPhoto(me(req), url, req.param("format"), req.intParam("type", 0), req.param("text")).needPay =
                    Boolean.parseBoolean(req.param("need_pay"));
            return Backend.ok();
        }
        if (req.is("GET", "photo/del")) {
            Backend.User me = me(req);
            if (!pp(me).photos.removeIf(p -> p.id.equals(req.param("id")))) {
                throw new Backend.Failure(400, ERROR_PHOTO_NOT_FOUND, "照片不存在");
            }
            return Backend.ok();
        }
        if (req.is("GET", "user/real-person-auth")) {
            String pic = req.param("pic");
            if (pic == null) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            pp(me(req)).authPic = pic;
            return Backend.ok();
        }
        if (req.is("GET", "crbt/add")) {
            String url = req.param("url");
            if (url == null) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            pp(me(req)).crbtAudit = url;
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/greet")) {
            JsonArray items = new JsonArray();
            for (Greet g : pp(me(req)).greets) {
                JsonObject o = new JsonObject();
                o.addProperty("id", g.id);
                o.addProperty("greet_type", g.type);
                o.addProperty("content", g.content);
                o.addProperty("audio_time", g.audioTime);
                o.addProperty("status", "USING");
                items.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return withData(data);
        }
        if (req.is("POST", "pick_star/add-greet")) {
            Greet g = new Greet();
            g.type = req.param("greet_type");
            g.content = req.param("content");
            if (g.type == null || g.content == null) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "参数无效");
            }
            g.id = String.valueOf(nextGreetId++);
            g.audioTime = req.params.containsKey("audio_time") ? req.intParam("audio_time", 0) : null;
            pp(me(req)).greets.add(g);
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/update-greet")) {
            Greet g = greet(me(req), req.param("id"));
            if (req.param("content") != null) {
                g.content = req.param("content");
            }
            if (req.param("audio_time") != null) {
                g.audioTime = req.intParam("audio_time", 0);
            }
            return Backend.ok();
        }
        if (req.is("GET", "pick_star/delete-greet")) {
            Backend.User me = me(req);
            pp(me).greets.remove(greet(me, req.param("id")));
            return Backend.ok();
        }
        if (req.is("POST", "dynamic/push")) {
            Backend.User me = me(req);
            JsonElement files = req.json == null ? null : req.json.get("files");
            String text = req.param("text");
            if ((text == null || text.trim().isEmpty()) && (files == null || !files.isJsonArray() || files.getAsJsonArray().size() == 0)) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "动态内容不能为空");
            }
            Dynamic d = new Dynamic();
            d.id = nextDynamicId++;
            d.userId = me.id;
            d.text = text;
            d.files = files != null && files.isJsonArray() ? files.getAsJsonArray() : new JsonArray();
            d.timestamp = System.currentTimeMillis();
            dynamics.add(0, d);
            return Backend.ok();
        }
        if (req.is("GET", "dynamic/page")) {
            Backend.User me = me(req);
            String look = req.param("look_user_id");
            List<Dynamic> list = new ArrayList<>();
            for (Dynamic d : dynamics) {
                if (look == null || String.valueOf(d.userId).equals(look)) {
                    list.add(d);
                }
            }
            JsonArray items = new JsonArray();
            for (Dynamic d : Backend.page(list, req.intParam("page_num", 1), req.intParam("page_size", 10))) {
                items.add(dynamicJson(d, me));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("total", list.size());
            return withData(data);
        }
        if (req.is("GET", "dynamic/del")) {
            Backend.User me = me(req);
            if (!dynamics.removeIf(d -> d.userId == me.id && String.valueOf(d.id).equals(req.param("id")))) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "动态不存在");
            }
            return Backend.ok();
        }
        if (req.is("GET", "dynamic/likes")) {
            Backend.User me = me(req);
            for (Dynamic d : dynamics) {
                if (String.valueOf(d.id).equals(req.param("id"))) {
                    if (!d.likes.remove(me.id)) {
                        d.likes.add(me.id);
                    }
                    return Backend.ok();
                }
            }
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "动态不存在");
        }
        if (req.is("GET", "follow")) {
            backend.follow(me(req), Long.parseLong(req.param("user_id")));
            return Backend.ok();
        }
        if (req.is("GET", "follow/cancel")) {
            me(req).follows.remove(Long.parseLong(req.param("user_id")));
            return Backend.ok();
        }
        if (req.is("GET", "follow/black")) {
            pp(me(req)).blocked.add(user(Long.parseLong(req.param("user_id"))).id);
            return Backend.ok();
        }
        if (req.is("GET", "follow/black/cancel")) {
            pp(me(req)).blocked.remove(Long.parseLong(req.param("user_id")));
            return Backend.ok();
        }
        if (req.is("GET", "follow/count")) {
            Backend.User me = me(req);
            JsonObject data = new JsonObject();
            data.addProperty("intimacy", friends(me, "friends").size());
            data.addProperty("friends", friends(me, "friends").size());
            data.addProperty("follows", friends(me, "follows").size());
            data.addProperty("fans", friends(me, "fans").size());
            return withData(data);
        }
        if (req.is("GET", "follow/list")) {
            Backend.User me = me(req);
            String type = req.param("type");
            List<Backend.User> list = friends(me, "intimacy".equals(type) ? "friends" : type);
            JsonArray items = new JsonArray();
            for (Backend.User u : Backend.page(list, req.intParam("page", 1), req.intParam("size", 20))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", u.id);
                o.addProperty("nickname", u.nickName);
                o.addProperty("pic", avatar(u));
                o.addProperty("sex", pp(u).sex);
                o.addProperty("location", pp(u).location);
                o.addProperty("autograph", pp(u).autograph);
                o.addProperty("birthday", pp(u).birthday);
                o.addProperty("mm_no", String.valueOf(u.id));
                items.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            data.addProperty("total", list.size());
            return withData(data);
        }
        if (req.is("GET", "__dev/pp/pages-fail")) {
            pp(me(req)).pagesFail = true;
            return Backend.ok();
        }
        if (req.is("GET", "__dev/pp/pending")) {
            PPUser p = pp(me(req));
            JsonObject data = new JsonObject();
            data.addProperty("auth_pic", p.authPic);
            data.addProperty("crbt", p.crbtAudit);
            return withData(data);
        }
        if (req.is("GET", "__dev/pp/reports")) {
            JsonArray arr = new JsonArray();
            for (Report r : reports) {
                JsonObject o = new JsonObject();
                o.addProperty("from", r.from);
                o.addProperty("user_id", r.userId);
                o.addProperty("type", r.type);
                o.addProperty("text", r.text);
                o.add("imgs", r.imgs);
                arr.add(o);
            }
            return withData(arr);
        }
        if (req.is("GET", "photo/buy")) {
            Backend.User me = me(req);
            Photo p = photo(req.param("id"));
            if (p.userId != me.id && p.needPay && !p.buyers.contains(me.id)) {
                if (me.coins < PHOTO_PRICE) {
                    throw new Backend.Failure(400, ERROR_COINS_TOO_FEW, "柠檬不足，请先充值");
                }
                me.coins -= PHOTO_PRICE;
                p.buyers.add(me.id);
            }
            return Backend.ok();
        }
        if (req.is("GET", "photo/set")) {
            Backend.User me = me(req);
            Photo p = photo(req.param("id"));
            if (p.userId != me.id) {
                throw new Backend.Failure(400, ERROR_PHOTO_NOT_FOUND, "照片不存在");
            }
            if ("CRBT".equals(req.param("type"))) {
                pp(me).crbtInUse = p.url;
            }
            return Backend.ok();
        }
        if (req.is("GET", "qiniu/token/upload-img")) {
            return uploadToken(me(req), req.param("type"), req.param("suffix"));
        }
        return null;
    }

    private Backend.User me(DevServer.Req req) {
        return backend.requireUser(req.token(null));
    }

    /** friends: both follow each other; follows: those the user follows; fans: those following the user */
    private List<Backend.User> friends(Backend.User me, String type) {
        List<Backend.User> list = new ArrayList<>();
        for (Backend.User u : backend.users.values()) {
            boolean follows = me.follows.contains(u.id);
            boolean fan = u.follows.contains(me.id);
            if ("friends".equals(type) ? follows && fan : "follows".equals(type) ? follows : "fans".equals(type) && fan) {
                list.add(u);
            }
        }
        return list;
    }

    /** His greetings to the user as private IM messages from him: a text, a picture, a voice (ImArea) */
    private void sendGreets(Backend.User me, Backend.User to) {
        List<Greet> greets = new ArrayList<>(pp(me).greets);
        if (greets.isEmpty()) {
            Greet g = new Greet();
            g.type = "TEXT";
            g.content = DEFAULT_GREET;
            greets.add(g);
        }
        JsonObject user = new JsonObject();  // the sender as the IM client puts him in a message
        user.addProperty("id", String.valueOf(me.id));
        user.addProperty("name", me.nickName);
        user.addProperty("portrait", avatar(me));
        for (Greet g : greets) {
            JsonObject content = new JsonObject();
            content.addProperty(g.type.equals("TEXT") ? "content" : g.type.equals("IMG") ? "imageUri" : "remoteUrl", g.content);
            if (g.audioTime != null) {
                content.addProperty("duration", g.audioTime);
            }
            content.add("user", user);
            im.send(me, "PRIVATE", to.id, g.type.equals("TEXT") ? "RC:TxtMsg" : g.type.equals("IMG") ? "RC:ImgMsg" : "RC:HQVCMsg",
                    content.toString());
        }
    }

    private Greet greet(Backend.User u, String id) {
        for (Greet g : pp(u).greets) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "招呼不存在");
    }

    private Photo photo(String id) {
        for (PPUser p : ppUsers.values()) {
            for (Photo photo : p.photos) {
                if (photo.id.equals(id)) {
                    return photo;
                }
            }
        }
        throw new Backend.Failure(400, ERROR_PHOTO_NOT_FOUND, "照片不存在");
    }

    private Backend.User user(long id) {
        Backend.User u = backend.users.get(id);
        if (u == null) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "用户不存在");
        }
        return u;
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject o = Backend.ok();
        o.add("data", data);
        return o;
    }

    // ---------------------------------------------------------------- profile

    /** The PersonInfoData fields a user sets; the gender counts as set once one is given */
    private JsonObject updateUser(Backend.User u, JsonObject body) {
        PPUser p = pp(u);
        if (body.has("nickname")) {
            String nickname = body.get("nickname").getAsString().trim();
            if (nickname.isEmpty()) {
                throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "昵称不能为空");
            }
            u.nickName = nickname;
        }
        if (body.has("sex")) {
            p.sex = body.get("sex").getAsInt();
            p.sexUpdated = true;
        }
        p.pic = text(body, "pic", p.pic);
        p.birthday = text(body, "birthday", p.birthday);
        p.location = text(body, "location", p.location);
        p.vocation = text(body, "vocation", p.vocation);
        p.character = text(body, "character", p.character);
        p.autograph = text(body, "autograph", p.autograph);
        if (body.has("interest") && body.get("interest").isJsonObject()) {
            p.interest = body.getAsJsonObject("interest").deepCopy();
        }
        return Backend.ok();
    }

    private static String text(JsonObject body, String name, String old) {
        JsonElement v = body.get(name);
        return v == null || v.isJsonNull() ? old : v.getAsString();
    }

    /** Whole years since a birthday given as yyyy-MM-dd; 0 when none */
    static int age(String birthday) {
        try {
            return java.time.Period.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The sign of a birthday given as yyyy-MM-dd: 0 白羊座 (from March 21) .. 11 双鱼座, as ConstellationMap numbers them */
    private static int constellation(String birthday) {
        java.time.LocalDate date = java.time.LocalDate.parse(birthday);
        int sign = (date.getMonthValue() + 9) % 12; // the sign that starts in the month
        return date.getDayOfMonth() >= new int[]{21, 20, 21, 22, 23, 23, 23, 24, 23, 22, 20, 19}[sign] ? sign : (sign + 11) % 12;
    }

    /** The wealth level of the coins spent: level i from 100 * i * (i + 1) / 2 coins on, up to 49 (the app's LevelUtils) */
    private static int level(Backend.User u) {
        int level = 0;
        while (level < 49 && 100L * (level + 1) * (level + 2) / 2 <= u.coinSpendTotal) {
            level++;
        }
        return level;
    }

    String avatar(Backend.User u) {
        String pic = pp(u).pic;
        return pic != null ? pic : Backend.IMAGE_BASE + "user-" + u.id + ".png";
    }

    /** PersonInfoData's JSON names */
    private JsonObject personInfo(Backend.User u, Backend.User me) {
        PPUser p = pp(u);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("user_id", u.id);
        o.addProperty("mm_no", u.id);
        o.addProperty("nickname", u.nickName);
        o.addProperty("pic", avatar(u));
        o.addProperty("sex", p.sex);
        o.addProperty("age", age(p.birthday));
        o.addProperty("level", level(u));
        o.addProperty("location", p.location);
        o.addProperty("birthday", p.birthday);
        o.addProperty("vocation", p.vocation);
        o.addProperty("character", p.character);
        o.addProperty("autograph", p.autograph);
        if (p.interest != null) {
            o.add("interest", p.interest.deepCopy());
        }
        o.addProperty("follow", me.follows.contains(u.id));
        o.addProperty("black", pp(me).blocked.contains(u.id));
        o.addProperty("role", backend.rooms.containsKey(u.id) ? 2 : p.pickStar);
        o.addProperty("status", 1);
        o.addProperty("fans_count", backend.followers(u.id));
        o.addProperty("album_num", p.photos.stream().filter(photo -> photo.type == 0).count());
        o.addProperty("dynamic_num", dynamics.stream().filter(d -> d.userId == u.id).count());
        o.addProperty("video_num", p.photos.stream().filter(photo -> photo.type == 1).count());
        o.addProperty("identity_auth", u.identityAuth);
        o.addProperty("real_people_auth", p.realPeopleAuth);
        o.addProperty("receiving_orders", p.receivingOrders);
        o.addProperty("launch_pick", u.id != me.id && p.receivingOrders);  // others may video-call one who takes calls
        o.addProperty("chat_helper", p.chatHelper);
        o.addProperty("audit_in_crbt", p.crbtAudit);
        o.addProperty("use_in_crbt", p.crbtInUse);
        o.addProperty("timestamp", u.createdAt);
        JsonArray covers = new JsonArray();
        for (Photo photo : p.photos) {
            covers.add(photoJson(photo, me));
        }
        o.add("covers", covers);
        JsonArray album = new JsonArray();
        for (Photo photo : p.photos) {
            if (photo.type == 0) {
                album.add(photoJson(photo, me));
            }
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("total", album.size());
        photo.add("items", album);
        o.add("photo", photo);
        o.addProperty("remark", pp(me).remarks.get(u.id));
        o.add("finance", backend.userInfoJson(u).get("finance"));  // coins, and the beans earned (WalletArea)
        o.addProperty("pick_price", PPCallArea.PICK_PRICE);
        o.addProperty("today_earnings", todayEarnings.applyAsLong(u));
        return o;
    }

    /** PickStarInfo's JSON names */
    private JsonObject pickStarInfo(Backend.User u, Backend.User me) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("user_id", u.id);
        o.addProperty("nickname", u.nickName);
        o.addProperty("pic", avatar(u));
        o.addProperty("location", pp(u).location);
        o.addProperty("sex", pp(u).sex);
        o.addProperty("follow", me.follows.contains(u.id));
        o.addProperty("mm_no", String.valueOf(u.id));
        o.addProperty("autograph", pp(u).autograph);
        o.addProperty("role", backend.rooms.containsKey(u.id) ? 2 : 1);
        return o;
    }

    /** Users whose id is the key or whose nickname holds it, the caller left out */
    private JsonObject search(Backend.User me, String key, int page, int size) {
        if (key == null || key.trim().isEmpty()) {
            throw new Backend.Failure(400, Backend.PARAMETER_NOT_VALID, "请输入搜索内容");
        }
        List<Backend.User> found = new ArrayList<>();
        for (Backend.User u : backend.users.values()) {
            if (u.id != me.id && (String.valueOf(u.id).equals(key.trim()) || u.nickName.contains(key.trim()))) {
                found.add(u);
            }
        }
        JsonArray arr = new JsonArray();
        for (Backend.User u : Backend.page(found, page, size)) {
            arr.add(pickStarInfo(u, me));
        }
        return withData(arr);
    }

    /** PPDynamicInfo's JSON names; the files in Photo's */
    private JsonObject dynamicJson(Dynamic d, Backend.User me) {
        Backend.User u = backend.users.get(d.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("user_id", d.userId);
        o.addProperty("nickname", u.nickName);
        o.addProperty("pic", avatar(u));
        o.addProperty("sex", pp(u).sex);
        o.addProperty("age", age(pp(u).birthday));
        o.addProperty("level", level(u));
        o.addProperty("text", d.text);
        o.addProperty("timestamp", d.timestamp);
        o.addProperty("audit", 1);
        o.addProperty("likes_count", d.likes.size());
        o.addProperty("self_like", d.likes.contains(me.id));
        JsonArray files = new JsonArray();
        for (JsonElement f : d.files) {
            JsonObject file = f.getAsJsonObject().deepCopy();
            file.addProperty("user_id", d.userId);
            files.add(file);
        }
        o.add("files", files);
        o.add("comments", new JsonArray());
        return o;
    }

    // ---------------------------------------------------------------- photos

    Photo addPhoto(Backend.User u, String url, String format, int type, String text) {
        Photo p = new Photo();
        p.id = String.valueOf(nextPhotoId++);
        p.userId = u.id;
        p.url = url;
        p.format = format;
        p.type = type;
        p.text = text;
        p.timestamp = System.currentTimeMillis();
        pp(u).photos.add(p);
        return p;
    }

    /** Photo's JSON names */
    private static JsonObject photoJson(Photo p, Backend.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("user_id", p.userId);
        o.addProperty("url", p.url);
        o.addProperty("format", p.format);
        o.addProperty("type", p.type);
        o.addProperty("text", p.text);
        o.addProperty("timestamp", p.timestamp);
        o.addProperty("encrypt", p.needPay && p.userId != viewer.id && !p.buyers.contains(viewer.id));
        o.addProperty("buy_price", p.needPay ? PHOTO_PRICE : 0);
        o.addProperty("audit", 1);
        return o;
    }

    // ---------------------------------------------------------------- Qiniu uploads

    /**
     * FileTokenResult: the key the file is to be kept under, and a Qiniu upload token for it in the form the SDK's
     * UpToken.parse reads (access key, signature, URL-safe Base64 of the put policy with "scope" and "deadline").
     */
    private JsonObject uploadToken(Backend.User u, String type, String suffix) {
        String key = (type == null ? "file" : type) + "/" + u.id + "/" + (nextFileId++)
                + (suffix == null || suffix.isEmpty() ? "" : "." + suffix);
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "pp:" + key);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String token = "devserver:" + b64.encodeToString(sha1(key.getBytes(StandardCharsets.UTF_8))) + ":"
                + b64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, key);
        JsonObject data = new JsonObject();
        data.addProperty("domain", FILE_DOMAIN);
        data.addProperty("token", token);
        data.addProperty("filekey", key);
        return withData(data);
    }

    /** Qiniu's form upload: a token handed out, its key, the file; Qiniu's own error answers otherwise */
    private JsonObject formUpload(DevServer.Req req) {
        Map<String, byte[]> parts = multipart(req.contentType, req.body);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
        String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
        byte[] file = parts.get("file");
        req.exchange.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        if (token == null || !uploadTokens.containsKey(token)) {
            throw new QiniuFailure(401, "bad token");
        }
        if (file == null || key == null || !key.equals(uploadTokens.get(token))) {
            throw new QiniuFailure(400, "key doesn't match with scope");
        }
        files.put(key, file);
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", Base64.getUrlEncoder().encodeToString(sha1(file)));
        return o;
    }

    /** Qiniu's error answer (HTTP status, {"error": ...}) through DevServer's failure path */
    static class QiniuFailure extends Backend.Failure {
        private static final long serialVersionUID = 1L;

        QiniuFailure(int status, String error) {
            super(status, Backend.ERROR_GENERAL, error);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || body == null) {
            return parts;
        }
        String boundary = contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int n = headers.indexOf("name=\"");
                if (n >= 0) {
                    String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                    int from = headerEnd + 4;
                    int to = next - 2; // the CRLF before the delimiter
                    parts.put(name, java.util.Arrays.copyOfRange(body, from, Math.max(from, to)));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
