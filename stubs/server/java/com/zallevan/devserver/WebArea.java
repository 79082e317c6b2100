// Part of the backend stand-in (DevServer, Area): web pages and the JS bridge's requests.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class WebArea extends Area {

    WebArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
