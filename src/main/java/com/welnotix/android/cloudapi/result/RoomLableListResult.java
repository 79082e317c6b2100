/*
 * Models a list result whose entries Gson fills from the JSON keys count, icon, id and name.
 * Callers can then set a position and a last-item flag on each entry through its setters. Entries
 * implement Serializable, so each entry's fields, including the position and flag, can travel with
 * it in serialized form.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomLableListResult extends DataListResult<RoomLableListResult.Data> {

    private static final long serialVersionUID = -6700901213056010209L;

    public static class Data implements Serializable {
        private static final long serialVersionUID = 4692040623172859645L;

        @SerializedName("count")
        private int count;

        @SerializedName("icon")
        private String mIcon;

        @SerializedName("id")
        private long mId;

        @SerializedName("name")
        private String mName;

        /**
         * Stays -1 until setIndex is called, so -1 means no position has been assigned.
         */
        private int mIndex = -1;

        /**
         * Stays false until setIsLast(true) marks this entry.
         */
        private boolean isLast = false;

        public int getCount() {
            return count;
        }

        /**
         * Returns the raw value of the icon key.
         */
        public String getIconUrl() {
            return mIcon;
        }

        public long getId() {
            return mId;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getName() {
            return mName;
        }

        public boolean isLast() {
            return isLast;
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        public void setIsLast(boolean isLast) {
            this.isLast = isLast;
        }
    }
}
