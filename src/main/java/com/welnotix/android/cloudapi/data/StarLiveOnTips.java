/*
 * Pairs a stage room id string with a nested StarInfo profile made of finance, nickname, picture
 * and uid. Both top-level fields are public as well as reachable through accessors, and neither
 * class is Serializable.
 */
package com.welnotix.android.cloudapi.data;

public class StarLiveOnTips {

    /**
     * The field is named star_info while its accessors are getStarInfo and setStarInfo, so a
     * mapper that works by field name sees star_info.
     */
    public StarInfo star_info;
    /**
     * Held as a String here, while the other room ids in these classes are numeric.
     */
    public String stage_room_id;


    public String getStage_room_id() {
        return stage_room_id;
    }

    public StarInfo getStarInfo() {
        return star_info;
    }

    public void setStage_room_id(String stage_room_id) {
        this.stage_room_id = stage_room_id;
    }

    public void setStarInfo(StarInfo starInfo) {
        this.star_info = starInfo;
    }



    /**
     * 主播对象
     *
     */
    public static class StarInfo {

        private Finance finance;
        private String nickname;
        private String pic;
        private long uid;

        public Finance getFinance() {
            return finance;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPic() {
            return pic;
        }

        public long getUid() {
            return uid;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }


    }
}
