// Stand-in for the app's backend (the *.backend.example / *.portal.example servers that cloudapi/config/APIConfig
// names): the state it holds and the answers built from it. DevServer carries the HTTPS side and the routes.
// State lives in memory only: users (created by SMS or password login from the phone number or account given),
// their tokens, the SMS codes and captcha challenges issued, the rooms users open, the follows they make, the launch images and the
// Flint config spaces. Every answer is built from that state in the JSON shapes the app's result classes read
// (BaseResult: "code" 1 = success, "msg"; the codes are those of cloudapi/ResultCode). A refusal of status 200 (Failure)
// answers HTTP 400 instead on an endpoint the app calls through RetrofitManager (RETROFIT_ENDPOINTS).
package com.zallevan.devserver;

import com.elvedor.android.PPAPIService;
import com.elvedor.android.base.PPFileInterface;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV1SerVice;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV2Service;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV3Service;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV4Service;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service;
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV6Service;
import com.welnotix.android.framework.utils.retrofit.apiservice.FlintService;
import com.welnotix.android.framework.utils.retrofit.apiservice.H5StaticFileService;
import com.welnotix.android.framework.utils.retrofit.apiservice.UserCenterV1Service;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Backend {

    // ResultCode values the answers use
    static final int SUCCESS = 1;
    static final int ERROR_GENERAL = 0;
    static final int ACCESS_TOKEN_EXPIRED = 30405;
    static final int PARAMETER_NOT_VALID = 30406;
    static final int ERROR_AUTHENTICATION = 30301;  // 授权失败
    static final int ERROR_PHONE_NUM_FORMAT = 30432;
    static final int ERROR_CODE_1005 = 1005;       // 密码不正确
    static final int ERROR_CODE_4002 = 4002;       // 短信验证码不正确
    static final int ERROR_CODE_1101 = 1101;       // 手机号未设置密码
    static final int ERROR_CODE_1505 = 1505;       // 登录过期,请重新登录
    static final int ERROR_CODE_30539 = 30539;     // 极验证失败

    /** Seconds a token is good for, as the app reads "expires_in" (AccessTokenResult) */
    static final long TOKEN_EXPIRES_IN = 30L * 24 * 3600;

    /** Where the generated pictures are served (DevServer answers /img/<name>.png on every host) */
    static final String IMAGE_BASE = "https://img.example/img/";

    static class User {
        long id;
        String account;      // user name given at password login, or the phone number
        String mobile;       // null for an account made from a non-phone user name
        String password;     // null until set by a password login
        String nickName;
        int sex = 1;         // profile fields the edit page changes (ProfileArea): sex, constellation, location
        int constellation = -1;
        String location = "";
        String pic;          // null: the generated avatar user-<id>.png
        boolean youthOpen;   // youth mode (ProfileArea), shown in user info "youth"
        String youthPassword = "";
        String token;
        String refreshToken;
        long createdAt;
        boolean firstLogin = true;
        long coins;          // the user's coin balance (finance.coin_count); areas that charge or top up change it
        long coinSpendTotal; // the coins spent in all (finance.coin_spend_total: the wealth level)
        boolean identityAuth; // passed the real-name check (user info "identity_auth"): the seeded stars (AnchorArea)
        final Set<Long> follows = new LinkedHashSet<>();
        final List<JsonObject> pushes = new ArrayList<>(); // pushes not yet on the user's phone (ImArea's sync hands them on)
        JsonObject family;   // the user's family badge (UserInfo "family"), set by FamilyArea; null outside a family
    }

    static class Room {
        long id;             // the room id is the star's user id
        long starId;
        String title;
        long openedAt;
        boolean live = true;
        int extensionType = -1; // the room's type (extension_type: 1 multiplayer, 2 神豪, 3 PK; -1 a normal room)
    }

    static class LaunchImage {
        long id;
        String picUrl;
        String title;
        long startTime;
        long endTime;
    }

    /** Thrown by a handler to answer a failure result (HTTP status, ResultCode value, message) */
    static class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        Failure(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /**
     * The endpoints the app calls through RetrofitManager: each method of its Retrofit services that answers a
     * RetrofitRequest, as its HTTP method and path segments ("{name}" stands for any one segment). RetrofitRequest takes
     * every 2xx answer for success and reads a refusal from an error status only, so a refusal (a Failure of status 200)
     * there answers HTTP 400 (DevServer); the older request classes (sdk.lib.request) read the body's code whatever the
     * status.
     */
    private static final List<String[]> RETROFIT_ENDPOINTS = new ArrayList<>();

    static {
        for (Class<?> service : new Class<?>[] {ApiHostService.class, ApiV1SerVice.class, ApiV2Service.class,
                ApiV3Service.class, ApiV4Service.class, ApiV5Service.class, ApiV6Service.class, FlintService.class,
                H5StaticFileService.class, UserCenterV1Service.class, PPAPIService.class, PPFileInterface.class}) {
            for (java.lang.reflect.Method m : service.getMethods()) {
                for (java.lang.annotation.Annotation a : m.getAnnotations()) {
                    String verb = a.annotationType().getSimpleName();
                    if (m.getReturnType() == RetrofitRequest.class && verb.matches("GET|POST|PUT|DELETE|PATCH")) {
                        try {
                            String path = (String) a.annotationType().getMethod("value").invoke(a);
                            RETROFIT_ENDPOINTS.add((verb + "/" + path.replaceFirst("^/", "")).split("/"));
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            }
        }
    }

    /** Whether the request is one of the endpoints the app calls through RetrofitManager (RETROFIT_ENDPOINTS) */
    static boolean retrofitEndpoint(DevServer.Req req) {
        for (String[] e : RETROFIT_ENDPOINTS) {
            boolean same = e[0].equals(req.method) && e.length == req.path.size() + 1;
            for (int i = 1; same && i < e.length; i++) {
                same = e[i].startsWith("{") || e[i].equals(req.path.get(i - 1));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }

    private final SecureRandom random = new SecureRandom();
    /** The room socket (SocketServer): areas register their message handlers on it and push into rooms */
    final SocketServer socket = new SocketServer(this);
    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>();
    private final Map<String, User> byRefreshToken = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> retrieveKeys = new LinkedHashMap<>(); // password-retrieve key -> phone
    private final Set<String> captchaChallenges = new LinkedHashSet<>(); // captcha challenges issued, not yet validated
    private final Set<String> activatedDevices = new HashSet<>();
    private final List<LaunchImage> launchImages = new ArrayList<>();
    private final Map<String, JsonObject> configs = new LinkedHashMap<>();
    private final Map<String, Integer> configStates = new LinkedHashMap<>();
    private long nextUserId = 10001;
    /** Fields of user info an area holds (WalletArea: the balances but coins ...), added to each user's JSON */
    final List<java.util.function.BiConsumer<User, JsonObject>> userInfoParts = new ArrayList<>();
    /** Fields of a room's star an area holds (FamilyArea: the love group), added to room_star's "data" */
    final List<java.util.function.BiConsumer<User, JsonObject>> roomStarParts = new ArrayList<>();

    // ---------------------------------------------------------------- seed

    /**
     * Two users made the way an SMS login makes them (createUser), each opening a room (openRoom), the
     * second following the first (follow); one launch image shown from now for a day; the Android app config.
     */
    synchronized void seed() {
        User first = createUser("13800000001", "13800000001");
        User second = createUser("13800000002", "13800000002");
        Room firstRoom = openRoom(first, first.nickName + "的直播间");
        // both at one moment, so that newest first (a new user's home head) keeps this order whatever the clock
        openRoom(second, second.nickName + "的直播间").openedAt = firstRoom.openedAt;
        follow(second, first.id);
        LaunchImage image = new LaunchImage();
        image.id = 1;
        image.picUrl = IMAGE_BASE + "launch-1.png";
        image.title = "";
        image.startTime = System.currentTimeMillis() - 60_000L;
        image.endTime = image.startTime + 24L * 3600_000L;
        launchImages.add(image);
        // the Android app config: the whole app, not the restricted (review) mode that "feature_open" left unset means
        JsonObject android = new JsonObject();
        android.addProperty("feature_open", false);
        putConfig("meme/android", android);
    }

    // ---------------------------------------------------------------- users and tokens

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    User createUser(String account, String mobile) {
        User u = new User();
        u.id = nextUserId++;
        u.account = account;
        u.mobile = mobile;
        u.createdAt = System.currentTimeMillis();
        if (mobile != null && mobile.length() >= 4) {
            u.nickName = "用户" + mobile.substring(mobile.length() - 4);
        } else {
            u.nickName = account;
        }
        users.put(u.id, u);
        return u;
    }

    User findByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.account) || account.equals(u.mobile) || account.equals(String.valueOf(u.id))) {
                return u;
            }
        }
        return null;
    }

    /** A new token pair for the user; earlier pairs keep working, so requests already on their way with one pass */
    private void issueTokens(User u) {
        u.token = newToken();
        u.refreshToken = newToken();
        byToken.put(u.token, u);
        byRefreshToken.put(u.refreshToken, u);
    }

    synchronized boolean isToken(String token) {
        return token != null && byToken.containsKey(token);
    }

    /** The user of a token the caller must hold; none or unknown answers 401 with ACCESS_TOKEN_EXPIRED */
    synchronized User requireUser(String token) {
        User u = token == null ? null : byToken.get(token);
        if (u == null) {
            throw new Failure(401, ACCESS_TOKEN_EXPIRED, "Token失效");
        }
        return u;
    }

    /** The user of an optional token: none gives null, an unknown one fails as in requireUser */
    synchronized User optionalUser(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        return requireUser(token);
    }

    // ---------------------------------------------------------------- SMS codes and login

    private static boolean isPhone(String s) {
        return s != null && s.matches("\\d{5,15}");
    }

    /** Issues a six-digit code for the phone and logs it (a test reads it there or at /__dev/sms) */
    synchronized JsonObject sendSmsCode(String mobile) {
        if (!isPhone(mobile)) {
            throw new Failure(200, ERROR_PHONE_NUM_FORMAT, "手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        System.out.println("[devserver] sms code for " + mobile + ": " + code);
        return ok();
    }

    /**
     * A captcha challenge (the Geetest GT3 one the app's captcha step asks for: GeeTestInfoResult under "data", and
     * the dialog's own first request reads gt, challenge, success at the top), kept until it is validated
     */
    synchronized JsonObject issueCaptcha() {
        String challenge = newToken();
        captchaChallenges.add(challenge);
        JsonObject data = new JsonObject();
        data.addProperty("gt", CAPTCHA_ID);
        data.addProperty("challenge", challenge);
        data.addProperty("success", 1);
        data.addProperty("new_captcha", true);
        data.addProperty("is_open", true);
        JsonObject o = ok();
        o.add("data", data);
        data.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }

    /** The captcha id the challenges are issued under */
    static final String CAPTCHA_ID = "devserver-captcha";

    /**
     * The captcha result a request carries (geetest_challenge, geetest_validate, geetest_seccode), when it carries
     * one: a challenge issued here, validated once, with the validate the stand-in dialog (GT3GeetestUtilsBind)
     * reports for it (the MD5 of the challenge) and the seccode "{validate}|jordan"; else ERROR_CODE_30539
     */
    synchronized void checkCaptcha(String challenge, String validate, String seccode) {
        if (challenge == null && validate == null && seccode == null) {
            return;
        }
        if (challenge == null || !captchaChallenges.remove(challenge) || !md5(challenge).equals(validate)
                || !(validate + "|jordan").equals(seccode)) {
            throw new Failure(200, ERROR_CODE_30539, "极验证失败");
        }
    }

    /** The lower-case hex MD5 of the text's UTF-8 */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String lastSmsCode(String mobile) {
        return mobile == null ? null : smsCodes.get(mobile);
    }

    /** SMS login: the code last sent to the phone, used once; a phone seen for the first time makes a new user */
    synchronized JsonObject loginBySms(String mobile, String code) {
        if (!isPhone(mobile)) {
            throw new Failure(200, ERROR_PHONE_NUM_FORMAT, "手机号码格式错误");
        }
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(200, ERROR_CODE_4002, "短信验证码不正确");
        }
        smsCodes.remove(mobile);
        User u = findByAccount(mobile);
        if (u == null) {
            u = createUser(mobile, mobile);
        } else {
            u.firstLogin = false;
        }
        issueTokens(u);
        return loginResult(u);
    }

    /**
     * Password login by phone number, user id or user name. An account seen for the first time is made with this
     * password; a phone user who never set one gets ERROR_CODE_1101, a wrong password ERROR_CODE_1005.
     */
    synchronized JsonObject loginByPassword(String account, String password) {
        if (account == null || account.isEmpty() || password == null || password.isEmpty()) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
        User u = findByAccount(account);
        if (u == null) {
            u = createUser(account, isPhone(account) ? account : null);
            u.password = password;
        } else {
            if (u.password == null) {
                throw new Failure(200, ERROR_CODE_1101, "手机号未设置密码");
            }
            if (!u.password.equals(password)) {
                throw new Failure(200, ERROR_CODE_1005, "密码不正确");
            }
            u.firstLogin = false;
        }
        issueTokens(u);
        return loginResult(u);
    }

    /**
     * Forgotten password by account (PublicAPI.verifyMmNo: "mm_no" and the captcha's result): a code is sent to the
     * account's phone; MmNoResult: uid and the phone hidden (hiddenMobile), which the next steps send back
     */
    synchronized JsonObject retrieveByAccount(String mmNo, String challenge, String validate, String seccode) {
        checkCaptcha(challenge, validate, seccode);
        User u = mmNo == null || !mmNo.matches("\\d{1,18}") ? null : users.get(Long.parseLong(mmNo));
        if (u == null || u.mobile == null) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
        sendSmsCode(u.mobile);
        JsonObject o = ok();
        o.addProperty("uid", String.valueOf(u.id));
        o.addProperty("hidden_mobile", hiddenMobile(u.mobile));
        return o;
    }

    /** A phone number as the account pages show it: 139****0001 */
    private static String hiddenMobile(String mobile) {
        return mobile.length() < 8 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    /**
     * Forgotten password, first step: the SMS code last sent to the phone (or to the phone hidden as retrieveByAccount
     * shows it), used once, gives a key for the phone (KeyResult "key"); a wrong code is ERROR_CODE_4002.
     */
    synchronized JsonObject retrieveKey(String mobile, String code) {
        for (String phone : smsCodes.keySet()) {
            if (mobile != null && mobile.contains("*") && hiddenMobile(phone).equals(mobile) && smsCodes.get(phone).equals(code)) {
                mobile = phone;
            }
        }
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new Failure(200, ERROR_CODE_4002, "短信验证码不正确");
        }
        smsCodes.remove(mobile);
        String key = newToken();
        retrieveKeys.put(key, mobile);
        JsonObject o = ok();
        o.addProperty("key", key);
        return o;
    }

    private String requireRetrieveKey(String key, String mobile) {
        String keyMobile = key == null ? null : retrieveKeys.get(key);
        if (keyMobile == null || !keyMobile.equals(mobile) && !hiddenMobile(keyMobile).equals(mobile)) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
        return keyMobile;
    }

    /** UserListResult: the accounts of the key's phone under "items" (uid, nickname, avatar, finance) */
    synchronized JsonObject retrieveUsers(String key, String mobile) {
        requireRetrieveKey(key, mobile);
        JsonArray items = new JsonArray();
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", String.valueOf(u.id));
                o.addProperty("nickname", u.nickName);
                o.addProperty("avatar", IMAGE_BASE + "user-" + u.id + ".png");
                o.add("finance", userInfoJson(u).get("finance"));
                items.add(o);
            }
        }
        JsonObject o = ok();
        o.add("items", items);
        return o;
    }

    /** Sets the password of one account of the key's phone; the app sends password and phone DES-encrypted (Des) */
    synchronized JsonObject resetPassword(String uid, String encryptedPwd, String key, String encryptedMobile) {
        String mobile = requireRetrieveKey(key, desDecrypt(encryptedMobile));
        User u = uid == null ? null : users.get(Long.parseLong(uid));
        if (u == null || !mobile.equals(u.mobile)) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
        u.password = desDecrypt(encryptedPwd);
        retrieveKeys.remove(key);
        return ok();
    }

    /** The backend's side of the app's Des.encrypt (DES/CBC, IV the key's first 8 bytes, Base64) */
    private static String desDecrypt(String text) {
        try {
            byte[] key = "DES_KEY_PLACEHOLDER".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES")
                    .generateSecret(new javax.crypto.spec.DESKeySpec(key)),
                    new javax.crypto.spec.IvParameterSpec(java.util.Arrays.copyOf(key, 8)));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
    }

    synchronized JsonObject refreshToken(String refreshToken) {
        User u = refreshToken == null ? null : byRefreshToken.get(refreshToken);
        if (u == null) {
            throw new Failure(401, ERROR_CODE_1505, "登录过期,请重新登录");
        }
        issueTokens(u);
        return loginResult(u);
    }

    /** AccessTokenResult's fields at the top, the user (as in user info) under "data" */
    private JsonObject loginResult(User u) {
        JsonObject o = ok();
        o.addProperty("access_token", u.token);
        o.addProperty("refresh_token", u.refreshToken);
        o.addProperty("expires_in", TOKEN_EXPIRES_IN);
        o.add("data", userInfoJson(u));
        return o;
    }

    synchronized JsonObject validUserName(String name) {
        JsonObject o = ok();
        o.addProperty("result", name != null && findByAccount(name) != null);
        return o;
    }

    synchronized JsonObject userInfo(String token) {
        JsonObject o = ok();
        o.add("data", userInfoJson(requireUser(token)));
        return o;
    }

    /** UserInfo's JSON names */
    JsonObject userInfoJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.id);
        o.addProperty("nick_name", u.nickName);
        o.addProperty("user_name", u.account);
        o.addProperty("pic", u.pic != null ? u.pic : IMAGE_BASE + "user-" + u.id + ".png");
        o.addProperty("location", u.location);
        Room room = rooms.get(u.id);
        o.addProperty("priv", room != null ? 2 : 3);
        o.addProperty("sex", u.sex);
        o.addProperty("constellation", u.constellation);
        o.addProperty("vip", 0);
        o.addProperty("mm_no", u.id);
        o.addProperty("timestamp", u.createdAt);
        o.addProperty("first_login", u.firstLogin);
        o.addProperty("identity_auth", u.identityAuth);
        o.addProperty("access_token", u.token);
        JsonObject youth = new JsonObject();
        youth.addProperty("status", u.youthOpen ? 1 : 0);
        youth.addProperty("password", u.youthPassword);
        o.add("youth", youth);
        JsonObject finance = new JsonObject();
        finance.addProperty("bean_count", 0);
        finance.addProperty("bean_count_total", 0);
        finance.addProperty("coin_count", u.coins);
        finance.addProperty("coin_spend_total", u.coinSpendTotal);
        o.add("finance", finance);
        JsonObject detail = new JsonObject();
        detail.addProperty("mobile", u.mobile);
        detail.addProperty("mobile_bind", u.mobile != null);
        o.add("detail_info", detail);
        if (u.family != null) {
            o.add("family", u.family);
        }
        if (room != null) {
            JsonObject star = new JsonObject();
            star.addProperty("room_id", room.id);
            star.addProperty("timestamp", room.openedAt);
            o.add("star", star);
        }
        for (java.util.function.BiConsumer<User, JsonObject> part : userInfoParts) {
            part.accept(u, o);
        }
        return o;
    }

    synchronized JsonObject activateDevice(String deviceId) {
        if (deviceId != null) {
            activatedDevices.add(deviceId);
        }
        return ok();
    }

    // ---------------------------------------------------------------- rooms and follows

    Room openRoom(User u, String title) {
        Room r = rooms.get(u.id);
        if (r == null) {
            r = new Room();
            r.id = u.id;
            r.starId = u.id;
            rooms.put(r.id, r);
        }
        r.title = title;
        r.openedAt = System.currentTimeMillis();
        r.live = true;
        return r;
    }

    int followers(long starId) {
        int n = 0;
        for (User u : users.values()) {
            if (u.follows.contains(starId)) {
                n++;
            }
        }
        return n;
    }

    void follow(User u, long starId) {
        if (starId == u.id || !users.containsKey(starId)) {
            throw new Failure(200, PARAMETER_NOT_VALID, "参数无效");
        }
        u.follows.add(starId);
    }

    synchronized JsonObject addFollow(String token, long starId) {
        follow(requireUser(token), starId);
        return ok();
    }

    synchronized JsonObject delFollow(String token, long starId) {
        requireUser(token).follows.remove(starId);
        return ok();
    }

    /** RoomListResult.Data's JSON names */
    JsonObject roomJson(Room r) {
        User star = users.get(r.starId);
        JsonObject o = new JsonObject();
        o.addProperty("_id", r.id);
        o.addProperty("room_id", r.id);
        o.addProperty("star_id", r.starId);
        o.addProperty("xy_star_id", r.starId);
        o.addProperty("nick_name", star.nickName);
        o.addProperty("title", r.title);
        o.addProperty("pic_url", IMAGE_BASE + "user-" + star.id + ".png");
        o.addProperty("cover_url", IMAGE_BASE + "room-" + r.id + ".png");
        o.addProperty("app_cover_url", IMAGE_BASE + "room-" + r.id + ".png");
        o.addProperty("live", r.live);
        o.addProperty("showing", r.live);
        o.addProperty("live_type", 1);
        o.addProperty("followers", followers(r.starId));
        o.addProperty("visitor_count", 0);
        o.addProperty("timestamp", r.openedAt);
        o.addProperty("extension_type", r.extensionType);
        if (r.extensionType != -1) { // a room of several stars (神豪, multiplayer, PK): its show, under the room's title
            JsonObject show = new JsonObject();
            show.addProperty("title", r.title);
            o.add("show_info", show);
        }
        return o;
    }

    private List<Room> liveRooms(Comparator<Room> order) {
        List<Room> list = new ArrayList<>();
        for (Room r : rooms.values()) {
            if (r.live) {
                list.add(r);
            }
        }
        list.sort(order);
        return list;
    }

    private final Comparator<Room> newestFirst = (a, b) -> Long.compare(b.openedAt, a.openedAt);
    private final Comparator<Room> mostFollowedFirst =
            Comparator.comparingInt((Room r) -> -followers(r.starId)).thenComparing(newestFirst);

    /** Rooms on the head of the home tab (PlazaData "recommed_rooms"): up to four live rooms */
    synchronized JsonObject recommendRooms(String token, boolean newUser) {
        optionalUser(token);
        JsonArray arr = new JsonArray();
        for (Room r : liveRooms(newUser ? newestFirst : mostFollowedFirst)) {
            if (arr.size() == 4) {
                break;
            }
            arr.add(roomJson(r));
        }
        JsonObject o = ok();
        o.add("recommed_rooms", arr);
        return o;
    }

    /** The waterfall below (HeatRoomData): live rooms by followers, those in excludeIds left out, paged from 1 */
    synchronized JsonObject heatRooms(int page, int size, String excludeIds) {
        Set<String> excluded = new HashSet<>();
        if (excludeIds != null) {
            for (String s : excludeIds.split(",")) {
                excluded.add(s.trim());
            }
        }
        List<Room> list = new ArrayList<>();
        for (Room r : liveRooms(mostFollowedFirst)) {
            if (!excluded.contains(String.valueOf(r.id))) {
                list.add(r);
            }
        }
        JsonArray arr = new JsonArray();
        for (Room r : page(list, page, size)) {
            arr.add(roomJson(r));
        }
        JsonObject items = new JsonObject();
        items.add("items", arr);
        items.addProperty("total", list.size());
        JsonObject o = ok();
        o.add("items", items);
        return o;
    }

    /** RoomItemListResult: the live rooms by followers under "data" "items", paged from 1, with "total" */
    synchronized JsonObject hotRooms(int page, int size) {
        List<Room> list = liveRooms(mostFollowedFirst);
        JsonArray arr = new JsonArray();
        for (Room r : page(list, page, size)) {
            arr.add(roomJson(r));
        }
        JsonObject data = new JsonObject();
        data.add("items", arr);
        JsonObject o = ok();
        o.add("data", data);
        o.addProperty("total", list.size());
        return o;
    }

    /**
     * RoomStarResult: a room and its star (room id = the star's user id) under "data": "room" (RoomStarResult.Room's
     * names) and "user" (RoomStarResult.User's), with the areas' parts (roomStarParts); a user without a room is the
     * generic failure.
     */
    synchronized JsonObject roomStar(long roomId) {
        Room r = rooms.get(roomId);
        if (r == null) {
            throw new Failure(404, ERROR_GENERAL, "异常");
        }
        User star = users.get(r.starId);
        JsonObject room = new JsonObject();
        room.addProperty("_id", r.id);
        room.addProperty("xy_star_id", r.starId);
        room.addProperty("title", r.title);
        room.addProperty("nick_name", star.nickName);
        room.addProperty("pic", IMAGE_BASE + "user-" + star.id + ".png");
        room.addProperty("pic_url", IMAGE_BASE + "room-" + r.id + ".png");
        room.addProperty("app_pic_url", IMAGE_BASE + "room-" + r.id + ".png");
        room.addProperty("live", r.live);
        room.addProperty("live_type", 1);
        room.addProperty("visiter_count", 0);
        room.addProperty("timestamp", r.openedAt);
        if (r.live) {
            room.addProperty("live_id", r.id + "-" + r.openedAt); // the show on air: the room and its opening time
        }
        JsonObject user = new JsonObject();
        user.addProperty("_id", star.id);
        user.addProperty("nick_name", star.nickName);
        user.addProperty("pic", IMAGE_BASE + "user-" + star.id + ".png");
        user.addProperty("sex", 1);
        user.addProperty("location", "");
        user.addProperty("mm_no", star.id);
        user.addProperty("vip", 0);
        user.addProperty("priv", 2);
        user.addProperty("followers", followers(star.id));
        user.addProperty("broker_verified", true); // a star with a room here has settled in: the room may be shared
        JsonObject finance = new JsonObject();
        finance.addProperty("bean_count_total", 0);
        finance.addProperty("coin_spend_total", 0);
        user.add("finance", finance);
        JsonObject starInfo = new JsonObject();
        starInfo.addProperty("room_id", r.id);
        user.add("star", starInfo);
        JsonObject data = new JsonObject();
        data.add("room", room);
        data.add("user", user);
        for (java.util.function.BiConsumer<User, JsonObject> part : roomStarParts) {
            part.accept(star, data);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** PickStarListInfo: the other users, those with a live room first, paged by page_num/page_size */
    synchronized JsonObject pickStarPage(String token, int pageNum, int pageSize) {
        User me = optionalUser(token);
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (me == null || u.id != me.id) {
                list.add(u);
            }
        }
        list.sort(Comparator.comparing((User u) -> !isLive(u)).thenComparing((User u) -> -u.createdAt));
        JsonArray items = new JsonArray();
        JsonArray ids = new JsonArray();
        for (User u : page(list, pageNum, pageSize)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("user_id", u.id);
            o.addProperty("nickname", u.nickName);
            o.addProperty("pic", IMAGE_BASE + "user-" + u.id + ".png");
            o.addProperty("location", "");
            o.addProperty("follow", me != null && me.follows.contains(u.id));
            o.addProperty("black", false);
            o.addProperty("role", rooms.containsKey(u.id) ? 2 : 1);
            o.addProperty("status", rooms.containsKey(u.id) ? (isLive(u) ? 1 : 2) : 3);
            o.addProperty("online_status", isLive(u) ? 1 : 0);
            o.addProperty("sex", 1);
            o.addProperty("mm_no", String.valueOf(u.id));
            items.add(o);
            ids.add(String.valueOf(u.id));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.add("user_label_map", new JsonArray());
        data.add("recommend_ids", ids);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    private boolean isLive(User u) {
        Room r = rooms.get(u.id);
        return r != null && r.live;
    }

    /** FavStarListResult: the rooms of the users the caller follows, joined to them by xy_star_id, each with its star's finance */
    synchronized JsonObject following(String token) {
        User me = requireUser(token);
        JsonArray roomArr = new JsonArray();
        JsonArray userArr = new JsonArray();
        for (long starId : me.follows) {
            User star = users.get(starId);
            JsonObject u = new JsonObject();
            u.addProperty("_id", star.id);
            u.addProperty("nick_name", star.nickName);
            u.addProperty("pic", IMAGE_BASE + "user-" + star.id + ".png");
            userArr.add(u);
            Room r = rooms.get(starId);
            if (r != null) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", r.id);
                o.addProperty("xy_star_id", r.starId);
                o.addProperty("nick_name", star.nickName);
                o.addProperty("pic_url", IMAGE_BASE + "room-" + r.id + ".png");
                o.addProperty("pic", IMAGE_BASE + "user-" + star.id + ".png");
                o.addProperty("followers", followers(r.starId));
                o.addProperty("timestamp", r.openedAt);
                o.addProperty("live", r.live);
                o.addProperty("live_type", 1);
                o.add("finance", userInfoJson(star).get("finance"));
                roomArr.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("rooms", roomArr);
        data.add("users", userArr);
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    static <T> List<T> page(List<T> list, int page, int size) {
        if (page < 1) {
            page = 1;
        }
        if (size < 1) {
            size = 20;
        }
        int from = Math.min(list.size(), (page - 1) * size);
        int to = Math.min(list.size(), from + size);
        return list.subList(from, to);
    }

    // ---------------------------------------------------------------- launch

    /** LaunchImageResult: the launch images held, under "data" */
    synchronized JsonObject launchImages() {
        JsonArray arr = new JsonArray();
        for (LaunchImage image : launchImages) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", image.id);
            o.addProperty("pic_url", image.picUrl);
            o.addProperty("title", image.title);
            o.addProperty("stime", image.startTime);
            o.addProperty("etime", image.endTime);
            o.addProperty("order", 0);
            o.addProperty("goto_type", 0);
            o.addProperty("goto_val", "");
            arr.add(o);
        }
        JsonObject o = ok();
        o.add("data", arr);
        return o;
    }

    /** TimeStampResult: the server time in seconds, as hex text under "data" */
    JsonObject hexTimeStamp() {
        JsonObject o = ok();
        o.addProperty("data", Long.toHexString(System.currentTimeMillis() / 1000));
        return o;
    }

    /** Flint state of a config space entry (FlintStateResult "state"); a config not set yet is empty, state 1 */
    synchronized JsonObject configState(String name) {
        JsonObject o = ok();
        o.addProperty("state", configStates.getOrDefault(name, 1));
        return o;
    }

    /** The config itself: a JSON object of its keys */
    synchronized JsonObject config(String name) {
        JsonObject c = configs.get(name);
        return c == null ? new JsonObject() : c.deepCopy();
    }

    /** Sets a config (a test does so through /__dev/config); its state goes up so the app fetches it again */
    synchronized JsonObject putConfig(String name, JsonObject value) {
        configs.put(name, value.deepCopy());
        configStates.put(name, configStates.getOrDefault(name, 1) + 1);
        return ok();
    }

    /** One key of a config, answered as the object it holds; a missing key is the generic failure */
    synchronized JsonObject configKey(String name, String key) {
        JsonObject c = configs.get(name);
        JsonElement value = c == null ? null : c.get(key);
        if (value == null || !value.isJsonObject()) {
            throw new Failure(404, ERROR_GENERAL, "异常");
        }
        JsonObject o = value.getAsJsonObject().deepCopy();
        o.addProperty("code", SUCCESS);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("code", SUCCESS);
        o.addProperty("msg", "");
        return o;
    }
}
