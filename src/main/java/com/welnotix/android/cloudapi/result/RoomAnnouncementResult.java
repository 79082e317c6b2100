/*
 * Carries a parsed list of room announcements. Each entry holds an id, message text with text and
 * background colours, a link, two image fields, a begin and end time, and lower and upper bounds
 * for user level and room level. Nothing here filters entries by time or level; the bounds are
 * only stored.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class RoomAnnouncementResult extends BaseResult {

    /**
     * Public and returned as is, so it can be null when items is absent, and callers may also
     * assign it directly.
     */
    public List<AnnouncementContent> items;

    public List<AnnouncementContent> getItems() {
        return items;
    }

    public void setItems(List<AnnouncementContent> items) {
        this.items = items;
    }

    /**
     * An inner class rather than a static nested one, so creating one in code needs an enclosing
     * RoomAnnouncementResult. No field has a SerializedName, so renaming a field is not shielded
     * by an explicit key.
     */
    public class AnnouncementContent {

        private long id;

        private String msg;

        private String msg_color;

        private String url;

        private String msg_bg_color;

        private String final_img_btn;

        private String hour_icon;

        /**
         * Held as long; the class does not check that begin_time comes before end_time.
         */
        private long begin_time;

        private long end_time;

        /**
         * The down and up values form pairs for user level and room level; nothing checks that
         * down is not above up.
         */
        private long user_level_down;

        private long user_level_up;

        private long room_level_down;

        private long room_level_up;

        public long getBegin_time() {
            return begin_time;
        }

        public long getEnd_time() {
            return end_time;
        }

        public String getFinal_img_btn() {
            return final_img_btn;
        }

        public String getHour_icon() {
            return hour_icon;
        }

        public long getId() {
            return id;
        }

        public String getMsg() {
            return msg;
        }

        public String getMsg_bg_color() {
            return msg_bg_color;
        }

        public String getMsg_color() {
            return msg_color;
        }

        public long getRoom_level_down() {
            return room_level_down;
        }

        public long getRoom_level_up() {
            return room_level_up;
        }

        public String getUrl() {
            return url;
        }

        public long getUser_level_down() {
            return user_level_down;
        }

        public long getUser_level_up() {
            return user_level_up;
        }

        public void setBegin_time(long begin_time) {
            this.begin_time = begin_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public void setFinal_img_btn(String final_img_btn) {
            this.final_img_btn = final_img_btn;
        }

        public void setHour_icon(String hour_icon) {
            this.hour_icon = hour_icon;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setMsg_bg_color(String msg_bg_color) {
            this.msg_bg_color = msg_bg_color;
        }

        public void setMsg_color(String msg_color) {
            this.msg_color = msg_color;
        }

        public void setRoom_level_down(long room_level_down) {
            this.room_level_down = room_level_down;
        }

        public void setRoom_level_up(long room_level_up) {
            this.room_level_up = room_level_up;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Takes an int, widened to the long field, unlike the other level setters, which take
         * long.
         */
        public void setUser_level_down(int user_level_down) {
            this.user_level_down = user_level_down;
        }

        public void setUser_level_up(long user_level_up) {
            this.user_level_up = user_level_up;
        }
    }
}
