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
//
//   POST   public/notice  type=4                   HelpListResult        (PublicAPI.getNoticeList: the help list, HelpActivity)
//   GET    {host}/{path}  (Accept: ...xhtml...)    a plain HTML page (<title> the page's title, the user's nickname),
//                                                  a 404 page when the area holds none at that address
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class WebArea extends Area {

    static class Page {
        String title;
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

    WebArea(Backend backend) {
        super(backend);
    }

    /** The pages the app opens: agreements, activity and room pages, games, the PP part's, union and help pages */
    @Override
    void seed() {
        addPage("www.notice-host.example/mobile/notice/10278", "用户协议");
        addPage("www.notice-host.example/mobile/notice/10279", "隐私政策");
        addPage("h5.portal.example/act/banner.html", "活动");
        addPage("h5.portal.example/act/task.html", "任务中心");
        addPage("act.portal.example/pages/meme/taskcenter_v2", "任务中心");
        addPage("act.portal.example/pages/activity_center", "活动中心");
        addPage("act.portal.example/pages/activity_mobile_entry", "活动入口");
        addPage("h5.portal.example/inner-app/equip-center", "游戏装备");
        addPage("h5.portal.example/apply-intro", "公会入驻");
        addPage("m.portal.example/game/index.html", "游戏中心");
        addPage("games.example/h5/index.html", "游戏");
        addPage("h5.partner.example/app/acts/fate", "缘分匹配");
        addPage("h5.partner.example/app/live/evaluate", "测评");
        addPage("test-hybrid.example/", "Hybrid");
        addHelpNotice(104, "常见问题", "https://h5.portal.example/help/faq.html");
        addHelpNotice(105, "充值说明", null);
        // the rooms' activity entry page (MobileHybridActivityView) is on: key wv_activity of the "public" config
        JsonObject entry = new JsonObject();
        entry.addProperty("android_open", 1);
        JsonObject pub = backend.config("meme/public");
        pub.add("wv_activity", entry);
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

    void addPage(String url, String title) {
        Page page = new Page();
        page.title = title;
        pages.put(key(url), page);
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
                html = "<html><head><meta charset=\"utf-8\"><title>" + page.title + "</title></head><body><h1>"
                        + page.title + "</h1>" + (user == null ? "" : "<p>" + user.nickName + "</p>") + "</body></html>";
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
