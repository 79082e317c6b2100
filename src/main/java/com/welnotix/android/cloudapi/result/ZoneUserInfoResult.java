/*
 * Converts a PersonInfoResult into the zone-profile shape that other code reads, and carries that
 * shape as a BaseResult. The static from method copies the result code, then fills a DataBean from
 * the person data. On the way it turns null boxed numbers into zero, maps the role to a privilege
 * value and sets fields the source does not carry to fixed defaults. Several getters fill in
 * defaults on read, so getData, getFinance, getNick_name and isShowing can change the object they
 * are called on.
 */
package com.welnotix.android.cloudapi.result;

import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.data.PersonInfoData;
import com.welnotix.android.cloudapi.data.PersonInfoResult;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.util.PropertiesUtils;

import java.util.List;
import java.util.Map;

public class ZoneUserInfoResult extends BaseResult {

    private static final long serialVersionUID = 3094010890339736339L;

    /**
     * Returns null only for null input. A result whose data is null keeps just the code, and its
     * getData later hands back an empty DataBean.
     */
    public static ZoneUserInfoResult from(PersonInfoResult personInfoResult) {
        if (null == personInfoResult) {
            return null;
        }
        ZoneUserInfoResult zoneUserInfoResult = new ZoneUserInfoResult();
        zoneUserInfoResult.setCode(personInfoResult.getCode());
        PersonInfoData data = personInfoResult.getData();
        if (data == null) {
            return zoneUserInfoResult;
        }
        DataBean dataBean = new DataBean();

        // Each boxed field is unboxed with a zero fallback, so a null id becomes 0 instead of
        // failing on unboxing.
        dataBean._id = null == data.getId() ? 0 : data.getId();
        dataBean.mm_no = null == data.getMm_no() ? 0 : data.getMm_no();
        // user_name is not read from the source data; it is always set to the empty string here.
        dataBean.user_name = "";
        dataBean.pic = data.getPic();
        dataBean.nick_name = data.getNickname();
        // Only role 2 maps to STAR. A null role (read as 0) and every other value, such as 1 or 3,
        // become NORMAL_USER.
        int role = null == data.getRole() ? 0 : data.getRole();
        if (role == 2) {
            dataBean.priv = UserRole.STAR.getValue();
        } else {
            dataBean.priv = UserRole.NORMAL_USER.getValue();
        }
        dataBean.timestamp = null == data.getTimestamp() ? 0L : data.getTimestamp();
        // Finance is left null here, but getFinance replaces it with a new Finance on first read.
        dataBean.finance = null;

        dataBean.sex = null == data.getSex() ? 0 : data.getSex();
        // These values are fixed rather than copied: not live, no tags, zero follower counts and
        // -1 for both ranks. Fields that from does not assign, such as car, medals, position and
        // m_vip, keep their Java defaults.
        dataBean.live = false;
        dataBean.tags = null;
        dataBean.followers = 0;
        dataBean.followings = 0;
        dataBean.rank = -1;
        dataBean.bean_rank = -1;
        dataBean.remark = data.getRemark();
        zoneUserInfoResult.setData(dataBean);
        return zoneUserInfoResult;
    }

    private DataBean data;

    /**
     * Creates and stores an empty DataBean when none is set, so this never returns null, even
     * after setData(null).
     */
    public DataBean getData() {
        if (null == data) {
            data = new DataBean();
        }
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Profile fields for one user. Accessor names follow the field names as they stand, except
     * _id, which is read by getId and written by set_id.
     */
    public static class DataBean {

        private int _id;
        private int mm_no;
        private String user_name;
        private String pic;
        private String nick_name;
        private int priv;
        private long timestamp;
        private Finance finance;
        private int sex;
        private boolean live;
        private Object tags;
        private int followers;
        private int followings;
        private int rank;
        private int bean_rank;

        private Map<String, Long> car;
        private Map<Long, Long> medals;
        /**
         * 用户星座
         */
        private int constellation;
        private List<?> title_medals;
        /**
         * 是否主播在轮播中
         */
        //true时表示在轮播中
        private Boolean showing = false;

        /**
         * 是否隐藏位置
         */
        private boolean position_hidden;
        /**
         * 位置
         */
        private Location position;
        /**
         * 地理位置
         */
        private String location;

        /**
         * 备注
         */
        private String remark;

        /**
         * vip等级
         */
        private int m_vip;

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public Location getPosition() {
            return position;
        }

        public void setPosition(Location position) {
            this.position = position;
        }

        /**
         * Returns the primitive field, so a bean that never had the flag set reports false.
         */
        public boolean getPosition_hidden() {
            return position_hidden;
        }

        /**
         * The Boolean argument is unboxed when it is assigned to the primitive field, so callers
         * must pass a non-null value.
         */
        public void setPosition_hidden(Boolean position_hidden) {
            this.position_hidden = position_hidden;
        }

        public List<?> getTitle_medals() {
            return title_medals;
        }

        public void setTitle_medals(List<?> title_medals) {
            this.title_medals = title_medals;
        }

        public int getConstellation() {
            return constellation;
        }

        public void setConstellation(int constellation) {
            this.constellation = constellation;
        }

        public Map<String, Long> getCar() {

            return car;
        }

        public void setCar(Map<String, Long> car) {
            this.car = car;
        }

        public Map<Long, Long> getMedals() {
            return medals;
        }

        public void setMedals(Map<Long, Long> medals) {
            this.medals = medals;
        }

        /**
         * Read side of _id, which from fills with 0 when the source id is null.
         */
        public int getId() {
            return _id;
        }

        public void set_id(int _id) {
            this._id = _id;
        }

        public int getMm_no() {
            return mm_no;
        }

        public void setMm_no(int mm_no) {
            this.mm_no = mm_no;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        /**
         * A null or empty nickname is replaced by "" and stored back, so the result is never null.
         */
        public String getNick_name() {
            if (TextUtils.isEmpty(nick_name)) {
                nick_name = "";
            }

            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getPriv() {
            return priv;
        }

        public void setPriv(int priv) {
            this.priv = priv;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        /**
         * Lazily creates and stores an empty Finance, so a bean built by from, which sets finance
         * to null, still yields a non-null object here.
         */
        public Finance getFinance() {
            if (finance == null) {
                finance = new Finance();
            }
            return finance;
        }

        public void setFinance(Finance finance) {
            this.finance = finance;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public boolean isLive() {
            return live;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        /**
         * True when either flag holds. It goes through isShowing, so a null showing value counts
         * as false.
         */
        public boolean isLiveOrShowing() {
            return this.live || isShowing();
        }

        /**
         * showing is a boxed Boolean. A null value is replaced by false and stored, so this method
         * never unboxes null.
         */
        public boolean isShowing() {
            if (showing == null) {
                showing = false;
            }
            return showing;
        }

        public void setShowing(boolean showing) {
            this.showing = showing;
        }

        public Object getTags() {
            return tags;
        }

        public void setTags(Object tags) {
            this.tags = tags;
        }

        public int getFollowers() {
            return followers;
        }

        public void setFollowers(int followers) {
            this.followers = followers;
        }

        public int getFollowings() {
            return followings;
        }

        public void setFollowings(int followings) {
            this.followings = followings;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public int getBean_rank() {
            return bean_rank;
        }

        public void setBean_rank(int bean_rank) {
            this.bean_rank = bean_rank;
        }

        /**
         * Returns 1 when this user's id, written as a decimal string, equals the target id of an
         * entry in the configured list, and 0 otherwise. For id 123, an entry whose target id is
         * "123" gives 1. The list is fetched from PropertiesUtils on every call, and the scan
         * stops at the first match.
         */
        public int getImRole() {
            List<ImConversionIdConfig.ConversionInfo> list = PropertiesUtils.getImConversionIdConfig().getMeme_housemaid_ids();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getTargetId().equals(getId() + "")) {
                    return 1;
                }
            }
            return 0;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public int getM_vip() {
            return m_vip;
        }

        public void setM_vip(int m_vip) {
            this.m_vip = m_vip;
        }
    }
}
