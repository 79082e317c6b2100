// Part of the backend stand-in (DevServer, Area): live rooms, audience side: room info, gifts, ranks, audience lists.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class LiveArea extends Area {

    LiveArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
