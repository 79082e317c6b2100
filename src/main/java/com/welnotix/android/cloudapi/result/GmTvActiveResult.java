/*
 * Carries a list of item records on top of whatever BaseResult holds. Each item bundles a title,
 * an award type and count, a start and end time, a count and a room id, and the container only
 * stores and returns the list, with no checks or conversion.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class GmTvActiveResult extends BaseResult {

    /**
     * Null until setItems is called, and getItems hands back the stored list itself, so callers
     * must handle null and will see any changes made to it.
     */
    private List<ItemsBean> items;

    public List<ItemsBean> getItems() {
        return items;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    /**
     * Static nested class, so items can be created without an outer GmTvActiveResult instance.
     */
    public static class ItemsBean {

        private String title;
        private String award_type;
        private int award_num;
        /**
         * Start and end times are plain longs with no check that one comes before the other.
         */
        private long start_time;
        private long end_time;
        private int num;
        private long gm_room_id;

        public int getAward_num() {
            return award_num;
        }

        public String getAward_type() {
            return award_type;
        }

        public long getEnd_time() {
            return end_time;
        }

        public long getGm_room_id() {
            return gm_room_id;
        }

        public int getNum() {
            return num;
        }

        public long getStart_time() {
            return start_time;
        }

        public String getTitle() {
            return title;
        }

        public void setAward_num(int award_num) {
            this.award_num = award_num;
        }

        public void setAward_type(String award_type) {
            this.award_type = award_type;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        public void setGm_room_id(long gm_room_id) {
            this.gm_room_id = gm_room_id;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public void setStart_time(long start_time) {
            this.start_time = start_time;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
