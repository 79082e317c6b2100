/*
 * Holds a user's profile as decoded from a server response: attribute numbers, equipment entries
 * keyed by string, a fragment count, worn equipment names, a sex code and society data read from
 * the "gonghui" key. Nested classes model each part with fields and accessors. The getters for
 * attrs and society data create and store an empty object on first call when none was decoded, so
 * they never return null. The equips and wear_equips getters return their fields as they are, so
 * they may return null. The outer fields are public, so reading them directly skips that lazy
 * creation and can still give null.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserProfileResult extends BaseResult {

    public AttrsEntity attrs;
    public HashMap<String,VpData> equips;
    public long fragment;
    public WearEquipsEntity wear_equips;
    public int sex;
    @SerializedName("gonghui")
    public SocietyData mSocietyData;

    /**
     * True only when sex is exactly 1; a sex of 0 or any other code gives false.
     */
    public boolean isMan() {
        return sex == 1;
    }

    /**
     * When no attrs were decoded, this creates an empty AttrsEntity and stores it, so later calls
     * and direct reads of attrs see the same instance with every value at zero.
     */
    public AttrsEntity getAttrs() {
        if(attrs == null) {
            attrs = new AttrsEntity();
        }
        return this.attrs;
    }

    public HashMap<String, VpData> getEquips() {
        return this.equips;
    }

    public long getFragment() {
        return this.fragment;
    }

    public WearEquipsEntity getWear_equips() {
        return this.wear_equips;
    }

    /**
     * Works the same way as getAttrs: an absent "gonghui" object yields a stored SocietyData whose
     * numbers are zero and whose name is null.
     */
    public SocietyData getmSocietyData() {
        if(mSocietyData == null){
            mSocietyData = new SocietyData();
        }
        return mSocietyData;
    }

    public void setAttrs(AttrsEntity attrs) {
        this.attrs = attrs;
    }

    public void setEquips(HashMap<String, VpData> equips) {
        this.equips = equips;
    }

    public void setFragment(long fragment) {
        this.fragment = fragment;
    }

    public void setWear_equips(WearEquipsEntity wear_equips) {
        this.wear_equips = wear_equips;
    }

    /**
     * Eleven numeric attributes copied straight from the response; any key missing from the JSON
     * leaves its field at zero.
     */
    public static class AttrsEntity implements Serializable {
        public int atr_plus;
        public double crr;
        public int sdr;
        public int vp;
        public int vp_max;
        public int max_atp;
        public int min_atp;
        public int aim;
        public long vp_secs;
        public long speed;
        public int com_eff;

    }

    /**
     * Value type of the equips map, carrying one vp number for each key.
     */
    public static class VpData implements Serializable{
        public int vp;
    }

    /**
     * Holds the name of the item worn in each of five slots; a slot with nothing decoded holds
     * null.
     */
    public class WearEquipsEntity implements Serializable {
        public String clothes;
        public String hands;
        public String hats;
        public String shoes;
        public String trousers;

        public String getClothes() {
            return this.clothes;
        }

        public String getHands() {
            return this.hands;
        }

        public String getHats() {
            return this.hats;
        }

        public String getShoes() {
            return this.shoes;
        }

        public String getTrousers() {
            return this.trousers;
        }

        public void setClothes(String clothes) {
            this.clothes = clothes;
        }

        public void setHands(String hands) {
            this.hands = hands;
        }

        public void setHats(String hats) {
            this.hats = hats;
        }

        public void setShoes(String shoes) {
            this.shoes = shoes;
        }

        public void setTrousers(String trousers) {
            this.trousers = trousers;
        }
    }

    /**
     * Society record whose private fields are reached only through accessors; the member_info and
     * second_master_ids getters create and store empty collections when null, whereas getMembers
     * can return null.
     */
    public static class SocietyData implements Serializable {
        private long com_eff;
        private long id;
        private long master_id;
        private Map<Long, MemberInfo> member_info;
        private List<Long> members;
        private String name;
        private long person_num_limit;
        private List<Long> second_master_ids;
        private long timestamp;

        public long getCom_eff() {
            return com_eff;
        }

        public long getId() {
            return id;
        }

        public long getMaster_id() {
            return master_id;
        }

        public Map<Long, MemberInfo> getMember_info() {
            if(member_info == null){
                member_info = new HashMap<>();
            }
            return member_info;
        }

        public List<Long> getMembers() {
            return members;
        }

        public String getName() {
            return name;
        }

        public long getPerson_num_limit() {
            return person_num_limit;
        }

        /**
         * This getter's name differs from both the field and setSecond_master_ids, but all three
         * refer to the same list.
         */
        public List<Long> getSecondMasterIds() {
            if(second_master_ids == null){
                second_master_ids = new ArrayList<>();
            }
            return second_master_ids;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setCom_eff(int com_eff) {
            this.com_eff = com_eff;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMaster_id(int master_id) {
            this.master_id = master_id;
        }

        public void setMember_info(Map<Long, MemberInfo> member_info) {
            this.member_info = member_info;
        }

        public void setMembers(List<Long> members) {
            this.members = members;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPerson_num_limit(long person_num_limit) {
            this.person_num_limit = person_num_limit;
        }

        public void setSecond_master_ids(List<Long> second_master_ids) {
            this.second_master_ids = second_master_ids;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

    }

    /**
     * Entry for one member, stored in SocietyData.member_info under a Long key and holding a kind
     * code and a timestamp.
     */
    public static class MemberInfo implements Serializable {
        private int kind;
        private long timestamp;

        public int getKind() {
            return kind;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }
}
