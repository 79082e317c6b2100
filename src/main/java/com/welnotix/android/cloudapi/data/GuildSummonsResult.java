/*
 * Holds one decoded response as plain fields. The outer object extends BaseResult and carries a
 * single CenterBean. CenterBean groups scalar state with a nested MeBean, a MvpBean, and lists of
 * WinShowGiftsBean and MembersBean, and each member may carry a FinanceBean. No method computes,
 * checks or converts anything: every getter returns its field as stored and every setter
 * overwrites it. Unset numbers read as 0 and unset strings, lists and nested objects read as null,
 * so readers must check nested objects and lists before walking them. Every nested type also
 * implements Serializable, which Java serialization needs for center and its contents to be
 * written along with the outer object.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

public class GuildSummonsResult extends BaseResult implements Serializable {
    /**
     * Fixed stream identifier for the outer class; changing it makes previously serialized copies
     * fail to read back with InvalidClassException.
     */
    private static final long serialVersionUID = 8504930070222363789L;

    /**
     * The only payload of the outer object; it stays null until set, so callers of getCenter()
     * must check it before reading any nested value.
     */
    private CenterBean center;

    public CenterBean getCenter() {
        return center;
    }

    public void setCenter(CenterBean center) {
        this.center = center;
    }

    /**
     * The nested types declare no serialVersionUID, so Java derives one from each class's
     * structure; adding, removing or retyping a field here or in the inner classes changes that
     * value and older serialized data no longer reads back.
     */
    public static class CenterBean implements Serializable {

        /**
         * Stored exactly as given; this class defines no named values or allowed range for it.
         */
        private int status;
        private long begin_time;
        private long battle_expires_in;
        private long round;
        private String monster_id;
        private String monster_name;
        private String monster_pic;
        /**
         * monster_hp and monster_max_hp are independent fields, and nothing here keeps the current
         * value at or below the maximum. A ratio such as 250 of 1000, that is 25 percent, must be
         * worked out by the caller, which must also handle a maximum of 0, the default when the
         * field is unset.
         */
        private long monster_hp;
        private long monster_max_hp;
        private int gonghui_id;
        private String gonghui_name;
        private long price;
        /**
         * Both buff lists hold the very reference passed to their setters, so later changes to
         * that list show through the getters.
         */
        private List<String> gonghui_buffs;
        private List<String> monster_buffs;
        private MeBean me;
        private MvpBean mvp;
        private int win_show_lemon;
        private String per_capita_text;
        /**
         * member_size and member_alive_size are stored counts, not derived from the members list;
         * they can differ from members.size(), and nothing here keeps the alive count at or below
         * the total.
         */
        private long member_size;
        private long member_alive_size;
        private List<WinShowGiftsBean> win_show_gifts;
        private List<MembersBean> members;
        private String monster_svga_url;

        private long current_total;
        private long match_expires_in;
        private String match_id;

        public long getBattle_expires_in() {
            return battle_expires_in;
        }

        public long getBegin_time() {
            return begin_time;
        }

        public long getCurrent_total() {
            return current_total;
        }

        public List<String> getGonghui_buffs() {
            return gonghui_buffs;
        }

        public int getGonghui_id() {
            return gonghui_id;
        }

        public String getGonghui_name() {
            return gonghui_name;
        }

        public long getMatch_expires_in() {
            return match_expires_in;
        }

        public String getMatch_id() {
            return match_id;
        }

        public MeBean getMe() {
            return me;
        }

        public long getMember_alive_size() {
            return member_alive_size;
        }

        public long getMember_size() {
            return member_size;
        }

        /**
         * Returns the stored list itself, or null when none was set, so an empty list and a
         * missing list are different states for callers.
         */
        public List<MembersBean> getMembers() {
            return members;
        }

        public List<String> getMonster_buffs() {
            return monster_buffs;
        }

        public long getMonster_hp() {
            return monster_hp;
        }

        public String getMonster_id() {
            return monster_id;
        }

        public long getMonster_max_hp() {
            return monster_max_hp;
        }

        public String getMonster_name() {
            return monster_name;
        }

        public String getMonster_pic() {
            return monster_pic;
        }

        public String getMonster_svga_url() {
            return monster_svga_url;
        }

        public MvpBean getMvp() {
            return mvp;
        }

        public String getPer_capita_text() {
            return per_capita_text;
        }

        public long getPrice() {
            return price;
        }

        public long getRound() {
            return round;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Returns the stored list or null; its order is whatever the setter received, since
         * nothing here sorts it.
         */
        public List<WinShowGiftsBean> getWin_show_gifts() {
            return win_show_gifts;
        }

        public int getWin_show_lemon() {
            return win_show_lemon;
        }

        public void setBattle_expires_in(long battle_expires_in) {
            this.battle_expires_in = battle_expires_in;
        }

        public void setBegin_time(int begin_time) {
            this.begin_time = begin_time;
        }

        public void setCurrent_total(int current_total) {
            this.current_total = current_total;
        }

        public void setGonghui_buffs(List<String> gonghui_buffs) {
            this.gonghui_buffs = gonghui_buffs;
        }

        public void setGonghui_id(int gonghui_id) {
            this.gonghui_id = gonghui_id;
        }

        public void setGonghui_name(String gonghui_name) {
            this.gonghui_name = gonghui_name;
        }

        public void setMatch_expires_in(long match_expires_in) {
            this.match_expires_in = match_expires_in;
        }

        public void setMatch_id(String match_id) {
            this.match_id = match_id;
        }

        /**
         * Replaces the whole MeBean reference; no values are carried over from the previous
         * object.
         */
        public void setMe(MeBean me) {
            this.me = me;
        }

        public void setMember_alive_size(long member_alive_size) {
            this.member_alive_size = member_alive_size;
        }

        public void setMember_size(long member_size) {
            this.member_size = member_size;
        }

        public void setMembers(List<MembersBean> members) {
            this.members = members;
        }

        public void setMonster_buffs(List<String> monster_buffs) {
            this.monster_buffs = monster_buffs;
        }

        public void setMonster_hp(long monster_hp) {
            this.monster_hp = monster_hp;
        }

        public void setMonster_id(String monster_id) {
            this.monster_id = monster_id;
        }

        public void setMonster_max_hp(long monster_max_hp) {
            this.monster_max_hp = monster_max_hp;
        }

        public void setMonster_name(String monster_name) {
            this.monster_name = monster_name;
        }

        public void setMonster_pic(String monster_pic) {
            this.monster_pic = monster_pic;
        }

        public void setMonster_svga_url(String monster_svga_url) {
            this.monster_svga_url = monster_svga_url;
        }

        public void setMvp(MvpBean mvp) {
            this.mvp = mvp;
        }

        public void setPer_capita_text(String per_capita_text) {
            this.per_capita_text = per_capita_text;
        }

        public void setPrice(long price) {
            this.price = price;
        }

        public void setRound(int round) {
            this.round = round;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setWin_show_gifts(List<WinShowGiftsBean> win_show_gifts) {
            this.win_show_gifts = win_show_gifts;
        }

        public void setWin_show_lemon(int win_show_lemon) {
            this.win_show_lemon = win_show_lemon;
        }

        /**
         * Holds two int values that share names with fields in MvpBean but live in a separate
         * object, so setting one never changes the other.
         */
        public static class MeBean implements Serializable {

            private int contr_lemon;
            private int award_lemon;

            public int getAward_lemon() {
                return award_lemon;
            }

            public int getContr_lemon() {
                return contr_lemon;
            }

            public void setAward_lemon(int award_lemon) {
                this.award_lemon = award_lemon;
            }

            public void setContr_lemon(int contr_lemon) {
                this.contr_lemon = contr_lemon;
            }
        }

        /**
         * Identity fields id and nickname plus three int totals. coin_spend_total here is an int
         * while FinanceBean's field of the same name is a long, so copying from that one into this
         * one needs a range check.
         */
        public static class MvpBean implements Serializable {

            private int id;
            private String nickname;
            private int contr_lemon;
            private int award_lemon;
            private int coin_spend_total;

            public int getAward_lemon() {
                return award_lemon;
            }

            public int getCoin_spend_total() {
                return coin_spend_total;
            }

            public int getContr_lemon() {
                return contr_lemon;
            }

            public int getId() {
                return id;
            }

            public String getNickname() {
                return nickname;
            }

            public void setAward_lemon(int award_lemon) {
                this.award_lemon = award_lemon;
            }

            public void setCoin_spend_total(int coin_spend_total) {
                this.coin_spend_total = coin_spend_total;
            }

            public void setContr_lemon(int contr_lemon) {
                this.contr_lemon = contr_lemon;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }
        }

        /**
         * Each element pairs an id and a numeric value with a picture string, and is read and
         * written only through these accessors.
         */
        public static class WinShowGiftsBean implements Serializable {

            private long id;
            private long lemon;
            private String pic;

            public long getId() {
                return id;
            }

            public long getLemon() {
                return lemon;
            }

            public String getPic() {
                return pic;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setLemon(int lemon) {
                this.lemon = lemon;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }
        }

        /**
         * One entry per element of the members list. Its buffs list and finance object belong to
         * that entry alone, separate from the center-level buff lists, and its hp and max_hp have
         * no enforced relation, just as for the monster fields.
         */
        public static class MembersBean implements Serializable {

            private int uid;
            private String nickname;
            private String pic;
            /**
             * com_eff and damage are stored as given; damage is not computed from hp or max_hp
             * here.
             */
            private long com_eff;
            private long max_hp;
            private long hp;
            private long damage;
            private List<String> buffs;
            /**
             * Null when not set, so read the coin and bean totals through it only after a null
             * check.
             */
            private FinanceBean finance;

            public List<String> getBuffs() {
                return buffs;
            }

            public long getCom_eff() {
                return com_eff;
            }

            public long getDamage() {
                return damage;
            }

            public FinanceBean getFinance() {
                return finance;
            }

            public long getHp() {
                return hp;
            }

            public long getMax_hp() {
                return max_hp;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPic() {
                return pic;
            }

            public int getUid() {
                return uid;
            }

            public void setBuffs(List<String> buffs) {
                this.buffs = buffs;
            }

            public void setCom_eff(long com_eff) {
                this.com_eff = com_eff;
            }

            public void setDamage(long damage) {
                this.damage = damage;
            }

            public void setFinance(FinanceBean finance) {
                this.finance = finance;
            }

            public void setHp(long hp) {
                this.hp = hp;
            }

            public void setMax_hp(long max_hp) {
                this.max_hp = max_hp;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setUid(int uid) {
                this.uid = uid;
            }

            /**
             * Four independent long totals; nothing here sums them or keeps a count at or below
             * its matching total.
             */
            public static class FinanceBean implements Serializable {

                private long coin_count;
                private long coin_spend_total;
                private long bean_count;
                private long bean_count_total;

                public long getBean_count() {
                    return bean_count;
                }

                public long getBean_count_total() {
                    return bean_count_total;
                }

                public long getCoin_count() {
                    return coin_count;
                }

                public long getCoin_spend_total() {
                    return coin_spend_total;
                }

                public void setBean_count(long bean_count) {
                    this.bean_count = bean_count;
                }

                public void setBean_count_total(long bean_count_total) {
                    this.bean_count_total = bean_count_total;
                }

                public void setCoin_count(long coin_count) {
                    this.coin_count = coin_count;
                }

                public void setCoin_spend_total(long coin_spend_total) {
                    this.coin_spend_total = coin_spend_total;
                }
            }
        }
    }
}
