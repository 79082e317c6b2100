// Part of the backend stand-in (DevServer, Area): profiles and settings: user zones, editing, account security, youth mode.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class ProfileArea extends Area {

    ProfileArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
