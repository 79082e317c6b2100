// Part of the backend stand-in (DevServer, Area): the home tab's lists and pages beyond the start chain: plaza, follow tab, ranks, search, history.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class HomeArea extends Area {

    HomeArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
