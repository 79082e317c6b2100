/*
 * Stores the room-entry display settings for three guard tiers, star, king and god, each as a
 * StarConfig holding a text background and an icon string. A tier's getter returns null when that
 * tier was never set. Every setter returns its own object, so calls can be chained, for example
 * new GuardRoomEnterConfig().setStar(a).setKing(b).
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GuardRoomEnterConfig implements Serializable {

    private StarConfig star;
    private StarConfig king;
    private StarConfig god;

    public StarConfig getGod() {
        return god;
    }

    public StarConfig getKing() {
        return king;
    }

    public StarConfig getStar() {
        return star;
    }

    public GuardRoomEnterConfig setGod(StarConfig god) {
        this.god = god;
        return this;
    }

    public GuardRoomEnterConfig setKing(StarConfig king) {
        this.king = king;
        return this;
    }

    public GuardRoomEnterConfig setStar(StarConfig star) {
        this.star = star;
        return this;
    }

    public static class StarConfig implements Serializable{

        /**
         * The JSON key is text_bg.
         */
        @SerializedName("text_bg")
        private String textBg;
        private String icon;

        public String getIcon() {
            return icon;
        }

        public String getTextBg() {
            return textBg;
        }

        /**
         * This returns this so the icon and text background can be set in one chain.
         */
        public StarConfig setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public StarConfig setTextBg(String textBg) {
            this.textBg = textBg;
            return this;
        }
    }
}
