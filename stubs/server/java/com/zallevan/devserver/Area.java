// Part of the backend stand-in (DevServer): one area of the app's backend (home lists, live rooms, IM, profile,
// wallet, family, PP, web ...), each in a class of its own beside Backend. An area holds the state of its part
// (keyed by the user ids Backend holds), answers the endpoints of its part from it and lists them in its header
// comment. DevServer asks each area in turn after its own routes; the first answer that is not null is sent.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

abstract class Area {
    final Backend backend;

    Area(Backend backend) {
        this.backend = backend;
    }

    /** Puts the area's first state in place through the same methods its endpoints use */
    void seed() {
    }

    /** The bytes of a file this area holds at the request's path (a GET), or null when none */
    byte[] file(DevServer.Req req) {
        return null;
    }

    /** A user's row in a list answer: his id, "nickname" and picture under the names the result class reads */
    static JsonObject userRow(Backend.User u, String idKey, String picKey) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, u.id);
        o.addProperty("nickname", u.nickName);
        o.addProperty(picKey, Backend.IMAGE_BASE + "user-" + u.id + ".png");
        return o;
    }

    /** The answer of a route of this area, or null when the path is not this area's */
    abstract JsonObject route(DevServer.Req req);
}
