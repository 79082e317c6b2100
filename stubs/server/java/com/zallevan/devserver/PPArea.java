// Part of the backend stand-in (DevServer, Area): the PP part: PP users, photos, dynamics, greetings, auth, visitors, uploads.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class PPArea extends Area {

    PPArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
