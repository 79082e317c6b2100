/*
 * Holds one page of a star's dynamic posts together with page-level figures: a count, an index, a
 * visitor count and a live flag. Getters use camelCase names while most setters keep the
 * underscore form of the field, for example getVisiterCount paired with setVisiter_count.
 * DynamicData is a plain mutable holder with no equals or hashCode of its own, so two instances
 * compare equal only when they are the same object.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class StarDynamicInfoResult extends BaseResult implements Serializable {

    private int count;
    private int index;
    private int visiter_count;
    private boolean live;
    /**
     * Returned as is by getItems, so it is null until setItems or some other assignment provides a
     * list.
     */
    private List<DynamicData> items;

    public int getCount() {
        return count;
    }

    public boolean isLive() {
        return live;
    }

    public int getIndex() {
        return index;
    }

    public int getVisiterCount() {
        return visiter_count;
    }

    public List<DynamicData> getItems() {
        return items;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setVisiter_count(int visiter_count) {
        this.visiter_count = visiter_count;
    }

    public void setItems(List<DynamicData> items) {
        this.items = items;
    }

    /**
     * Shares its simple name with StarDynamicResult.DynamicData, so code using both must qualify
     * the name with its outer class.
     */
    public static class DynamicData implements Serializable{

        private String _id;
        private boolean is_up;
        private String nick_name;
        private String pic;
        private int share_count;
        private long star_id;
        private int status;
        private long timestamp;
        private int type;
        private String url;
        private int up_count;
        private int view_count;
        /**
         * width and height stay 0 when no value is assigned.
         */
        private int width;
        private int height;

        public int getHeight() {
            return height;
        }

        /**
         * Reads _id, which set_id writes.
         */
        public String getId() {
            return _id;
        }

        public String getNickName() {
            return nick_name;
        }

        public String getPic() {
            return pic;
        }

        public int getShareCount() {
            return share_count;
        }

        public long getStarId() {
            return star_id;
        }

        public int getStatus() {
            return status;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getType() {
            return type;
        }

        public int getUpCount() {
            return up_count;
        }

        public String getUrl() {
            return url;
        }

        /**
         * Reads is_up, which setIsUp writes.
         */
        public boolean isUp() {
            return is_up;
        }

        /**
         * view_count is read through getViewount and written through setView_count.
         */
        public int getViewount() {
            return view_count;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setIsUp(boolean is_up) {
            this.is_up = is_up;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setShare_count(int share_count) {
            this.share_count = share_count;
        }

        public void setStar_id(long star_id) {
            this.star_id = star_id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUp_count(int up_count) {
            this.up_count = up_count;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setView_count(int view_count) {
            this.view_count = view_count;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void set_id(String _id) {
            this._id = _id;
        }
    }
}
