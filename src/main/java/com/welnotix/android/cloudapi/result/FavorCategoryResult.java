/*
 * Maps a list of favour categories, each a name string and a long _id. getData returns null when
 * the data key is absent, since no empty-list fallback is applied here.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;

public class FavorCategoryResult extends BaseResult {
    private ArrayList<FavorCategory> data;

    public ArrayList<FavorCategory> getData() {
        return data;
    }

    public void setData(ArrayList<FavorCategory> data) {
        this.data = data;
    }

    public static class FavorCategory{
        private String name;
        private long _id;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long get_id() {
            return _id;
        }

        public void set_id(long _id) {
            this._id = _id;
        }
    }


}
