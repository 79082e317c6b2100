// Part of the backend stand-in (DevServer, Area): IM: IM tokens, friends, friend requests, blacklist, reports.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class ImArea extends Area {

    ImArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
