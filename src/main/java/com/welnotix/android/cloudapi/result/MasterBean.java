/*
 * Plain holder for one user record: names, picture, several numeric ids and flags, and two nested
 * beans. Most accessors get or set a field directly. getFinance differs: it never returns null,
 * because it creates an empty FinanceBean on first use. CarBean groups a current value with a
 * string-to-long map, and FinanceBean groups four long counters. None of the fields carries
 * @SerializedName, and no value is checked or converted on the way in or out.
 */
package com.welnotix.android.cloudapi.result;

import java.util.HashMap;

/**
 * 大师
 *
 */
public class MasterBean {

    private String pic;
    /**
     * tuid and id are separate long fields, and nothing in this class keeps them equal or derives
     * one from the other.
     */
    private long tuid;
    private String user_name;
    private long vip_expires;
    private String nickname;
    private long star_broker;
    private long priv;
    private String mm_no;
    private long timestamp;
    private long sex;
    private String via;
    private String qd;
    private long id;
    private long broker_can_guild_recomm;
    private long mvip;
    /**
     * car has no default, so getCar returns null until setCar is called.
     */
    private CarBean car;
    /**
     * finance may be null inside the bean, and getFinance hides that from callers.
     */
    private FinanceBean finance;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getTuid() {
        return tuid;
    }

    public void setTuid(long tuid) {
        this.tuid = tuid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public long getVip_expires() {
        return vip_expires;
    }

    public void setVip_expires(long vip_expires) {
        this.vip_expires = vip_expires;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getStar_broker() {
        return star_broker;
    }

    public void setStar_broker(long star_broker) {
        this.star_broker = star_broker;
    }

    public long getPriv() {
        return priv;
    }

    public void setPriv(long priv) {
        this.priv = priv;
    }

    public String getMm_no() {
        return mm_no;
    }

    public void setMm_no(String mm_no) {
        this.mm_no = mm_no;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getSex() {
        return sex;
    }

    public void setSex(long sex) {
        this.sex = sex;
    }

    public String getVia() {
        return via;
    }

    public void setVia(String via) {
        this.via = via;
    }

    public String getQd() {
        return qd;
    }

    public void setQd(String qd) {
        this.qd = qd;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBroker_can_guild_recomm() {
        return broker_can_guild_recomm;
    }

    public void setBroker_can_guild_recomm(long broker_can_guild_recomm) {
        this.broker_can_guild_recomm = broker_can_guild_recomm;
    }

    public long getMvip() {
        return mvip;
    }

    public void setMvip(long mvip) {
        this.mvip = mvip;
    }

    public CarBean getCar() {
        return car;
    }

    public void setCar(CarBean car) {
        this.car = car;
    }

    /**
     * On first call with no finance set, a FinanceBean with all four counters at 0 is created and
     * stored. Later calls return that same object, so changes made through it stick to this bean.
     * After setFinance(null) the next call builds a fresh zeroed one again.
     */
    public FinanceBean getFinance() {
        if(null == finance) {
            finance = new FinanceBean();
        }
        return finance;
    }

    public void setFinance(FinanceBean finance) {
        this.finance = finance;
    }

    /**
     * Pairs one long value, curr, with a map of long values keyed by string. Nothing checks that
     * curr appears among the map's values.
     */
    public static class CarBean {

        private long curr;
        /**
         * mCars stays null until setCars is called. getCars hands back the stored map itself, so a
         * caller that edits it changes this bean.
         */
        private HashMap<String, Long> mCars;

        public long getCurr() {
            return curr;
        }

        public void setCurr(long curr) {
            this.curr = curr;
        }

        public HashMap<String, Long> getCars() {
            return mCars;
        }

        public void setCars(HashMap<String, Long> mCars) {
            this.mCars = mCars;
        }


    }

    /**
     * Each counter defaults to 0 and is stored exactly as set, with no check that a total is at
     * least its matching count.
     */
    public static class FinanceBean {

        private long bean_count;
        private long coin_count;
        private long bean_count_total;
        private long coin_spend_total;

        public long getBean_count() {
            return bean_count;
        }

        public void setBean_count(long bean_count) {
            this.bean_count = bean_count;
        }

        public long getCoin_count() {
            return coin_count;
        }

        public void setCoin_count(long coin_count) {
            this.coin_count = coin_count;
        }

        public long getBean_count_total() {
            return bean_count_total;
        }

        public void setBean_count_total(long bean_count_total) {
            this.bean_count_total = bean_count_total;
        }

        public long getCoin_spend_total() {
            return coin_spend_total;
        }

        public void setCoin_spend_total(long coin_spend_total) {
            this.coin_spend_total = coin_spend_total;
        }
    }
}
