/*
 * A ranked list of ItemsBean entries plus one MyBean from the "my" key. Each item carries
 * gonghui_id, gonghui_name, rank, score and a MasterBean; MyBean carries rank, score and a
 * MasterBean. Every object or list getter here creates and stores an empty instance when its field
 * is null. Chained calls such as getMy().getMaster() therefore never meet null, and the created
 * objects stay on their parent.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 公会麦序
 */
public class SocietyRoomRankResult extends BaseResult {

    private List<ItemsBean> items;
    private MyBean my;

    public List<ItemsBean> getItems() {
        if(items == null){
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * A missing "my" key yields a stored default MyBean whose rank and score are 0.
     */
    public MyBean getMy() {
        if(my == null){
            my = new MyBean();
        }
        return my;
    }

    public void setItems(List<ItemsBean> items) {
        this.items = items;
    }

    public void setMy(MyBean my) {
        this.my = my;
    }

    public static class ItemsBean {

        private long gonghui_id;
        private MasterBean master;
        private int rank;
        /**
         * long here, while MyBean.score is int, so the two scores have different ranges.
         */
        private long score;
        private String gonghui_name;

        public long getGonghui_id() {
            return gonghui_id;
        }

        /**
         * Same lazy rule as getItems: a missing "master" gives a new MasterBean stored on this
         * item.
         */
        public MasterBean getMaster() {
            if(master == null){
                master = new MasterBean();
            }
            return master;
        }

        public int getRank() {
            return rank;
        }

        public long getScore() {
            return score;
        }

        public String getGonghui_name() {
            return gonghui_name;
        }

        public void setGonghui_id(long gonghui_id) {
            this.gonghui_id = gonghui_id;
        }

        public void setMaster(MasterBean master) {
            this.master = master;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(long score) {
            this.score = score;
        }

        public void setGonghui_name(String gonghui_name) {
            this.gonghui_name = gonghui_name;
        }
    }

    public static class MyBean {

        private MasterBean master;
        private int rank;
        private int score;

        public MasterBean getMaster() {
            if(master == null){
                master = new MasterBean();
            }
            return master;
        }

        public int getRank() {
            return rank;
        }

        public int getScore() {
            return score;
        }

        public void setMaster(MasterBean master) {
            this.master = master;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
