// Part of the backend stand-in (DevServer, Area): families, their members, join requests, topics, love groups, guards.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class FamilyArea extends Area {

    FamilyArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
