// Part of the backend stand-in (DevServer, Area): the app's own releases, for the update check and the APK download.
//
// No release is seeded: the main page checks for an update at start and would show every run the update dialog.
// A release is published as the operators do, through the test path below; its APK is a few bytes of its own.
//
//   GET    app/update?version_code=            UpdateAppResult       (ApiV1SerVice.updateApp: the newest release above
//                                                                     the asking app's version_code; force_update
//                                                                     false and no apk_url when there is none)
//   GET    /apk/{name}.apk                     the release's APK     (MemeUpdateDialog.ApkUpdateSerVice's download)
//   PUT    /__dev/app/release  {version_code, title, items, force_update, closeable}   for tests: publish a release
package com.zallevan.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class AppArea extends Area {

    static class Release {
        int versionCode;
        String title;
        List<String> items = new ArrayList<>();
        boolean force;
        boolean closeable;
        byte[] apk;

        String apkName() {
            return "welnotix_" + versionCode + ".apk";
        }
    }

    /** The published releases, oldest first */
    private final List<Release> releases = new ArrayList<>();

    AppArea(Backend backend) {
        super(backend);
    }

    Release publish(JsonObject body) {
        Release r = new Release();
        r.versionCode = body.get("version_code").getAsInt();
        r.title = body.has("title") ? body.get("title").getAsString() : "新版本";
        if (body.has("items")) {
            for (JsonElement item : body.getAsJsonArray("items")) {
                r.items.add(item.getAsString());
            }
        }
        r.force = body.has("force_update") && body.get("force_update").getAsBoolean();
        r.closeable = !body.has("closeable") || body.get("closeable").getAsBoolean();
        r.apk = ("release " + r.versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        releases.add(r);
        return r;
    }

    /** The newest release above the given version, or null */
    Release newestAbove(int versionCode) {
        Release newest = null;
        for (Release r : releases) {
            if (r.versionCode > versionCode && (newest == null || r.versionCode > newest.versionCode)) {
                newest = r;
            }
        }
        return newest;
    }

    @Override
    byte[] file(DevServer.Req req) {
        if (req.rawSegments.size() == 2 && req.rawSegments.get(0).equals("apk")) {
            for (Release r : releases) {
                if (r.apkName().equals(req.rawSegments.get(1))) {
                    return r.apk;
                }
            }
        }
        return null;
    }

    @Override
    JsonObject route(DevServer.Req req) {
        if (req.is("GET", "app/update")) {
            Release r = newestAbove(req.intParam("version_code", 0));
            JsonObject o = Backend.ok();
            if (r == null) {
                o.addProperty("force_update", false);
                return o;
            }
            o.addProperty("version_code", r.versionCode);
            o.addProperty("force_update", r.force);
            o.addProperty("closeable", r.closeable);
            o.addProperty("channel", req.param("channel"));
            o.addProperty("apk_url", "https://" + req.host + "/apk/" + r.apkName());
            JsonObject desc = new JsonObject();
            desc.addProperty("title", r.title);
            JsonArray items = new JsonArray();
            r.items.forEach(items::add);
            desc.add("items", items);
            o.add("desc", desc);
            return o;
        }
        if (req.is("PUT", "__dev/app/release") && req.json != null) {
            publish(req.json);
            return Backend.ok();
        }
        return null;
    }
}
