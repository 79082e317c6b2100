// Part of the backend stand-in (DevServer, Area): wallet, pay and shop: balances, orders, records, cards, mounts, numbers.
package com.zallevan.devserver;

import com.google.gson.JsonObject;

class WalletArea extends Area {

    WalletArea(Backend backend) {
        super(backend);
    }

    @Override
    JsonObject route(DevServer.Req req) {
        return null;
    }
}
