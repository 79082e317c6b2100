/*
 * Offers preset gift quantities with labels. getList lazily builds a default list of eight entries
 * when none is present. The last two entries use the negative sentinel counts CLEAR_COUNT and
 * EDIT_COUNT in place of real quantities, and the other six counts are all positive, so a negative
 * count marks one of these special options.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GiftCountInfo implements Serializable{

    /**
     * CLEAR_COUNT is -1 and EDIT_COUNT is -2. getList reads both at the moment it builds the list.
     */
    public static long CLEAR_COUNT = -1;//清空余额

    public static long EDIT_COUNT = -2;//自定义金额

    private List<Data> list;

    /**
     * The list is built only while the field is null and is then cached, so later calls return the
     * same instance and caller changes persist. For example, the first call yields eight entries,
     * starting with count 1 and ending with count -2.
     */
    public List<Data> getList() {
        if(list == null){
            list = new ArrayList<Data>();
            list.add(new Data(1,"一心一意"));
            list.add(new Data(10,"十全十美"));
            list.add(new Data(188,"要抱抱"));
            list.add(new Data(520,"我爱你"));
            list.add(new Data(999,"长长久久"));
            list.add(new Data(1314,"生生世世"));
            list.add(new Data(CLEAR_COUNT,"余额清空"));
            list.add(new Data(EDIT_COUNT,"自定义"));
        }
        return list;
    }

    public static class Data implements Serializable {
        private long count;

        private String desc;

        /**
         * This no-arg constructor leaves count at 0 and desc at null.
         */
        public Data() {
        }

        public long getCount() {
            return count;
        }

        public String getDesc() {
            return desc;
        }

        public void setCount(long count) {
            this.count = count;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Data(long count, String desc) {
            this.count = count;
            this.desc = desc;
        }
    }
}
