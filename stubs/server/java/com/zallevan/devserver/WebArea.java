// Part of the backend stand-in (DevServer, Area): web pages and the JS bridge's requests.
//
// The app's web screens (BannerActivity, PrimevalWebViewActivity, HybridWebViewActivity, CommonWebActivity,
// GameEquipWebActivity, UnionApplicationActivity, GameGridListActivity, HelpWebActivity, AuthorizeActivity, the in-room
// web windows) load pages from the portal hosts (h5/m/www.portal.example, www.notice-host.example, ...). A web engine
// asks for HTML (Accept: text/html,application/xhtml+xml,...); such a GET on any host is answered with a plain page
// from the pages this area holds (keyed by host and path), titled as the page is and naming the user whose
// access_token / token parameter comes along. DevServer hands such a request here before its JSON routes. The seed
// also turns on the rooms' activity entry page: key wv_activity {"android_open":1} of the Flint config "public".
// HomeArea adds the page of each home banner it holds (addBanner: the banner's click_url, titled as the banner).
// A page about the user's own data shows it from the areas' state: the wallet's detail page (MyRecoderHelper,
// MyRecordActivity's 收支明细, BillingRecordActivity, the exchange fragments: h5 app/star/data-detail?tab=pay|exchange|
// withdrawal|fragment, no tab the pay tab) lists the user's records WalletArea holds (pay: recharges, gifts sent and
// received, exchanges; exchange: exchanges; withdrawal: withdrawals; fragment: fragments got and spent); the love page
// (H5_2339Flint.love_group, h5 app/love, the star card's 真爱团 in a room) the love group FamilyArea holds of the star
// of the room the user's socket is in (name, price, members); the love list (H5_2339Flint.loveGroupUrl, h5 app/love/my,
// the follow tab's 真爱团) the groups FamilyArea holds the user as a fan of (name, star, intimacy); the cute numbers
// (H5_2339Flint.myGoodNumber, h5 app/shop/numbers: a chat name's or card's cute number, the room menu's 靓号) the
// numbers the user bought WalletArea holds. The other pages the app's code opens are plain: H5_2339Flint's noble page
// (贵族特权: the me tab's noble strip), award log, decorate centre, star exam, love guard, PK MVP and agreement update;
// the h5 pages built in code (agreement-cancellation, cancellation, medal, baseball, guild info, invite, star-join),
// www notice 10067 (红包's 玩法规则) and ACT_2339Flint's (star apply check, star tasks, first charge, activity preview,
// new-user tasks, fortune cat, charge sign), the PK rule's act page and PPConstant's 福利中心 (app/my/welfare) and
// 我要上电视 (app/my/wall). The love group's help (h5 app/love/help, 真爱团说明) says what a love group is and its price;
// the seed puts its address in the Flint config "android" (key love_group_help). Notice 223 on www.notice.example
// (关于我们's 功能介绍) says what the app offers. Each game of LiveArea.GAMES has a plain page
// (games.example/h5/{page}) that names it. The search page's ranks (key rank of the Flint config "public", each rank a
// page of H5_2339Flint's rank2 with a tab per range) are plain pages too.
//
//   POST   public/notice  type=4                   HelpListResult        (PublicAPI.getNoticeList: the help list, HelpActivity)
//   GET    {host}/{path}  (Accept: ...xhtml...)    a plain HTML page (<title> the page's title, the user's nickname),
//                                                  a 404 page when the area holds none at that address
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

class WebArea extends Area {

    static class Page {
        String title;
        Map<String, String> tabs;                        // a page of tabs ("tab" parameter): each tab's title (none: pay)
        BiFunction<Backend.User, String, String> data;   // the user's own data it shows (HTML) on a tab; null: none
    }

    /** A help notice (the settings' help list): a page of its own or, without click_url, the www notice page */
    static class Notice {
        long id;
        String title;
        String clickUrl;
    }

    /** The pages, keyed by host + path (no query) */
    private final Map<String, Page> pages = new LinkedHashMap<>();
    private final List<Notice> helpNotices = new ArrayList<>();

    private final WalletArea wallet;
    private final FamilyArea family;

    WebArea(Backend backend, WalletArea wallet, FamilyArea family) {
        super(backend);
        this.wallet = wallet;
        this.family = family;
    }

    /**
     * The pages the app opens: agreements, activity and room pages, games, the PP part's, union and help pages, the
     * wallet's details, the love group's pages, the anchor application's notice and the other pages the app's entries open
     */
    @Override
    void seed() {
        addPage("www.notice-host.example/mobile/notice/10278", "用户协议");
        addPage("www.notice-host.example/mobile/notice/10279", "隐私政策");
        // 关于我们's 功能介绍 (AboutActivity.FUNCTION_INTRO_URL): what the app offers, in its own pages' words
        addPage("www.notice.example/mobile/notice/223", "功能介绍").data = (u, tab) -> "<ul><li>直播：推荐、看看里的直播间，"
                + "聊天、送礼物、抢红包，关注喜欢的主播</li><li>遇见：一对一视频聊天，认识新朋友</li><li>消息：私信、好友和系统通知</li>"
                + "<li>家族、真爱团和守护：和主播一起成长</li><li>任务中心：完成任务领奖励</li><li>开播：申请成为主播，开启自己的直播间</li></ul>";
        addPage("h5.portal.example/act/banner.html", "活动");
        addPage("h5.portal.example/act/task.html", "任务中心");
        addPage("act.portal.example/pages/meme/taskcenter_v2", "任务中心");
        addPage("act.portal.example/pages/activity_center", "活动中心");
        addPage("act.portal.example/pages/activity_mobile_entry", "活动入口");
        addPage("h5.portal.example/inner-app/equip-center", "游戏装备");
        addPage("h5.portal.example/apply-intro", "公会入驻");
        addPage("m.portal.example/game/index.html", "游戏中心");
        addPage("games.example/h5/index.html", "游戏");
        for (Object[] game : LiveArea.GAMES) { // the rooms' games
            addPage("games.example/h5/" + game[2], (String) game[1]);
        }
        addPage("h5.partner.example/app/acts/fate", "缘分匹配");
        addPage("h5.partner.example/app/live/evaluate", "测评");
        addPage("h5.partner.example/app/my/welfare", "福利中心"); // PPConstant.welfareUrl (遇见's and the 看看 head's 福利中心)
        addPage("h5.partner.example/app/my/wall", "我要上电视"); // PPConstant.wallUrl (遇见's video wall)
        addPage("test-hybrid.example/", "Hybrid");
        addPage("www.portal.example/mobile/notice/351", "主播申请须知");
        Page detail = addPage("h5.portal.example/app/star/data-detail", "收支明细");
        detail.tabs = Map.of("pay", "收支明细", "exchange", "兑换明细", "withdrawal", "提现明细", "fragment", "碎片明细");
        detail.data = this::walletRecords;
        addPage("h5.portal.example/app/love", "真爱团").data = (u, tab) -> loveGroup(u);
        // the love group's help (key love_group_help of the app's "android" config: 我的粉丝团's 真爱团说明)
        addPage("h5.portal.example/app/love/help", "真爱团说明").data = (u, tab) -> "<p>真爱团是主播的粉丝团：在直播间花 "
                + FamilyArea.LOVE_GROUP_PRICE + " 柠檬币加入，陪伴主播积累亲密度</p>";
        JsonObject android = backend.config("meme/android");
        android.addProperty("love_group_help", "https://h5.portal.example/app/love/help");
        backend.putConfig("meme/android", android);
        // H5_2339Flint's pages some entry opens (myBag, myShop, shopV2, starCenter, copartner, sociaty*, game*, discover,
        // master*: none does; rank2's: the search page's rank list, below)
        addPage("h5.portal.example/app/love/my", "守护列表").data = (u, tab) -> joinedLoveGroups(u);
        addPage("h5.portal.example/app/shop/numbers", "我的靓号").data = (u, tab) -> list(new StringBuilder(), null,
                wallet.wallet(u.id).cuteNums.stream().map(n -> "靓号 " + n).collect(Collectors.toList())).toString();
        addPage("h5.portal.example/app/privilege/level", "贵族特权");
        addPage("h5.portal.example/app/award-log", "我的奖励");
        addPage("h5.portal.example/app/star/decorate-center", "装扮中心");
        addPage("h5.portal.example/app/star/exam/prepare", "主播考核");
        addPage("h5.portal.example/app/defend", "爱情守护");
        addPage("h5.portal.example/app/pk-lottery", "PK MVP");
        addPage("h5.portal.example/app/agreement-update", "用户协议更新");
        // pages the app's code builds from the h5 / www / act hosts
        addPage("h5.portal.example/app/agreement-cancellation", "注销账号");
        addPage("h5.portal.example/app/cancellation", "注销账号");
        addPage("h5.portal.example/app/medal", "勋章");
        addPage("h5.portal.example/app/game/baseball", "棒球");
        addPage("h5.portal.example/app/ultraman/guild/info", "军团详情");
        addPage("h5.portal.example/app/invite/v2", "邀请好友");
        addPage("h5.portal.example/app/account/star-join", "主播入驻");
        addPage("www.portal.example/mobile/notice/10067", "玩法规则");
        addPage("act.portal.example/pages/star_apply_check", "星级认证");
        addPage("act.portal.example/star_tasks", "主播任务");
        addPage("act.portal.example/pages/star_hour_rank_rule", "小时榜规则");
        addPage("act.portal.example/activity/first_charge", "首充礼包");
        addPage("act.portal.example/pages/activity_preview", "活动预览");
        addPage("act.portal.example/pages/newuser_tasks", "任务中心");
        addPage("act.portal.example/pages/act_fortune_cat", "福猫活动");
        addPage("act.portal.example/activity/charge_sign", "签到");
        addPage("act.portal.example/activity_mobile_tabs", "PK规则");
        addHelpNotice(104, "常见问题", "https://h5.portal.example/help/faq.html");
        addHelpNotice(105, "充值说明", null);
        // the rooms' activity entry page (MobileHybridActivityView) is on: key wv_activity of the "public" config
        JsonObject entry = new JsonObject();
        entry.addProperty("android_open", 1);
        JsonObject pub = backend.config("meme/public");
        pub.add("wv_activity", entry);
        // the search page's rank list (key rank of the "public" config, SearchRankResult): H5_2339Flint's three
        // rank pages, each with a tab (RankListActivity) per range of RankAPI's
        JsonArray ranks = new JsonArray();
        for (String[] r : new String[][] {{"star", "明星榜"}, {"user", "富豪榜"}, {"love", "魅力榜"}}) {
            addPage("h5.portal.example/app/rank2/" + r[0], r[1]);
            JsonArray tabs = new JsonArray();
            for (String[] t : new String[][] {{"day", "日榜"}, {"week", "周榜"}, {"month", "月榜"}}) {
                JsonObject tab = new JsonObject();
                tab.addProperty("name", t[1]);
                tab.addProperty("url", "https://h5.portal.example/app/rank2/" + r[0] + "?range=" + t[0] + "&access_token={access_token}");
                tabs.add(tab);
            }
            JsonObject rank = new JsonObject();
            rank.addProperty("rank_id", r[0]);
            rank.addProperty("rank_name", r[1]);
            rank.addProperty("platform", "all");
            rank.add("children", tabs);
            ranks.add(rank);
        }
        JsonObject rankList = new JsonObject();
        rankList.add("list", ranks);
        pub.add("rank", rankList);
        backend.putConfig("meme/public", pub);
    }

    /** A help notice and its page */
    void addHelpNotice(long id, String title, String clickUrl) {
        Notice notice = new Notice();
        notice.id = id;
        notice.title = title;
        notice.clickUrl = clickUrl;
        helpNotices.add(notice);
        addPage(clickUrl != null ? clickUrl : "www.portal.example/mobile/notice/" + id, title);
    }

    Page addPage(String url, String title) {
        Page page = new Page();
        page.title = title;
        pages.put(key(url), page);
        return page;
    }

    /** The user's records of the wallet's detail page on the tab, newest first (pay: each kind under its heading) */
    private String walletRecords(Backend.User u, String tab) {
        StringBuilder html = new StringBuilder();
        if (tab.equals("fragment")) {
            List<String> rows = new ArrayList<>();
            for (JsonObject f : wallet.fragmentLogs) {
                if (f.get("uid").getAsLong() == u.id) {
                    int n = f.get("fragment").getAsInt();
                    rows.add(0, f.get("type_title").getAsString() + (f.get("gift_name").isJsonNull() ? "" : " "
                            + f.get("gift_name").getAsString() + " x" + f.get("gift_qty").getAsInt()) + " "
                            + (n > 0 ? "+" : "") + n + " 碎片");
                }
            }
            return list(html, null, rows).toString();
        }
        String[][] kinds = tab.equals("pay") ? new String[][] {{"recharge_records", "充值"}, {"cost_log", "送出礼物"},
                {"gift_log", "收到礼物"}, {"exchange_log", "兑换"}}
                : new String[][] {{tab.equals("withdrawal") ? "cash_records" : "exchange_log", null}};
        for (String[] kind : kinds) {
            List<String> rows = new ArrayList<>();
            for (JsonElement e : wallet.records(kind[0], u, 1, 1000).getAsJsonArray("data")) {
                JsonObject r = e.getAsJsonObject();
                JsonObject gift = r.has("session") ? r.getAsJsonObject("session").getAsJsonObject("data") : null;
                String other = r.has("session") ? r.getAsJsonObject("session").get("nick_name").getAsString() : null;
                String name = gift == null ? null : gift.get("gift_name").getAsString() + " x " + gift.get("count").getAsInt();
                switch (kind[0]) {
                    case "recharge_records":
                        rows.add(r.get("via").getAsString() + " +" + r.get("coin").getAsLong() + " 柠檬币");
                        break;
                    case "cost_log":
                        rows.add("送给 " + other + " " + name + " -" + gift.get("coin_price").getAsLong()
                                * gift.get("count").getAsInt() + " 柠檬币");
                        break;
                    case "gift_log":
                        rows.add(other + " 送的 " + name + " +¥"
                                + java.math.BigDecimal.valueOf(gift.get("earned").getAsLong()).movePointLeft(2));
                        break;
                    case "exchange_log":
                        rows.add("兑换 +" + r.get("exchange").getAsLong() + " 柠檬币");
                        break;
                    default:
                        rows.add("提现 " + r.get("exchange").getAsLong() + " 元" + (r.get("status").getAsInt() == 0 ? "（审核中）" : ""));
                }
            }
            list(html, kind[1], rows);
        }
        return html.toString();
    }

    private static StringBuilder list(StringBuilder html, String heading, List<String> rows) {
        html.append(heading == null ? "" : "<h2>" + heading + "</h2>");
        return html.append(rows.isEmpty() ? "<p>暂无记录</p>" : "<ul><li>" + String.join("</li><li>", rows) + "</li></ul>");
    }

    /** The love group of the star of the room the user is in (his room socket's): name, price, members */
    private String loveGroup(Backend.User u) {
        for (long roomId : backend.socket.rooms(u)) {
            Backend.Room room = backend.rooms.get(roomId);
            FamilyArea.LoveGroup g = room == null ? null : family.loveGroups.get(room.starId);
            if (g != null) {
                List<String> members = new ArrayList<>();
                for (long fan : g.fans.keySet()) {
                    members.add(backend.users.get(fan).nickName);
                }
                return list(new StringBuilder("<h2>" + g.name + "</h2><p>" + backend.users.get(g.starId).nickName
                        + "的真爱团</p><p>加入 " + FamilyArea.LOVE_GROUP_PRICE + " 柠檬币</p><p>成员 " + members.size() + "</p>"),
                        null, members).toString();
            }
        }
        return "<p>暂无真爱团</p>";
    }

    /** The love groups the user is a fan in (MyLoveGroupsActivity's list): the group, its star, his intimacy */
    private String joinedLoveGroups(Backend.User u) {
        List<String> rows = new ArrayList<>();
        for (FamilyArea.LoveGroup g : family.loveGroups.values()) {
            if (g.fans.containsKey(u.id)) {
                rows.add(g.name + " " + backend.users.get(g.starId).nickName + " 亲密度 " + g.fans.get(u.id));
            }
        }
        return list(new StringBuilder(), null, rows).toString();
    }

    private static String key(String url) {
        String k = url.replaceFirst("^https?://", "");
        int q = k.indexOf('?');
        k = q >= 0 ? k.substring(0, q) : k;
        return k.contains("/") ? k : k + "/";
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("POST", "public/notice") && "4".equals(req.param("type"))) {
            JsonArray list = new JsonArray();
            for (Notice notice : helpNotices) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", String.valueOf(notice.id));
                o.addProperty("title", notice.title);
                o.addProperty("click_url", notice.clickUrl);
                list.add(o);
            }
            JsonObject answer = Backend.ok();
            answer.add("data", list);
            return answer;
        }
        return null;
    }

    /**
     * Answers a page a web engine asks for (a GET that accepts XHTML, as web engines ask; the JDK's and OkHttp's clients don't) and returns its HTTP status, or 0 when the
     * request is not one
     */
    int page(DevServer.Req req) throws IOException {
        String accept = req.exchange.getRequestHeaders().getFirst("Accept");
        if (!req.method.equals("GET") || accept == null || !accept.contains("application/xhtml+xml")) {
            return 0;
        }
        int status = 200;
        String html;
        synchronized (backend) {
            Page page = pages.get(key(req.host + req.exchange.getRequestURI().getRawPath()));
            if (page == null) {
                status = 404;
                html = "<html><head><meta charset=\"utf-8\"><title>404</title></head><body><p>页面不存在</p></body></html>";
            } else {
                String token = req.param("access_token", "token");
                Backend.User user = backend.isToken(token) ? backend.requireUser(token) : null;
                String tab = page.tabs == null ? null : page.tabs.containsKey(String.valueOf(req.param("tab"))) ? req.param("tab") : "pay";
                String title = tab == null ? page.title : page.tabs.get(tab);
                html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1>" + (user == null ? "" : "<p>" + user.nickName + "</p>"
                        + (page.data == null ? "" : page.data.apply(user, tab))) + "</body></html>";
            }
        }
        byte[] body = html.getBytes(StandardCharsets.UTF_8);
        req.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        req.exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = req.exchange.getResponseBody()) {
            out.write(body);
        }
        return status;
    }
}
