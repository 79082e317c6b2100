/*
 * Result wrapping a nested ItemsBeanX of room entries plus paging values; page and size live in
 * this object's own fields through the overridden BaseResult accessors. isAllDataLoaded treats
 * paging as finished when the returned page is empty or shorter than the requested size.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class HeatRoomData extends BaseResult {

    private ItemsBeanX items;

    private long updateTimeStamp;
    private int mPage;
    private int mSize;

    public ItemsBeanX getItems() {
        return items;
    }

    @Override
    public int getPage() {
        return mPage;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    public boolean isAllDataLoaded(){
       // Example: size 20 with 12 items gives true, with 20 items gives false, so another page is
       // expected.
       return items.getItems().size() == 0 || items.getItems().size() < getSize();
    }

    public void setItems(ItemsBeanX items) {
        this.items = items;
    }

    @Override
    public void setPage(int page) {
        this.mPage = page;
    }

    @Override
    public void setSize(int size) {
        this.mSize = size;
    }

    public static class ItemsBeanX extends BaseResult {

        private List<RoomListResult.Data> items;
        private int total;

        public List<RoomListResult.Data> getItems() {
            // Stores the empty list it creates, so size checks see 0 when the inner "items" key
            // was missing.
            if(items == null){
                items = new ArrayList<>();
            }
            return items;
        }

        public int getTotal() {
            return total;
        }

        public void setItems(List<RoomListResult.Data> items) {
            this.items = items;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
