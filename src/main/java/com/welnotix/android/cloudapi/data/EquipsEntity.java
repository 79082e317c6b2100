/*
 * Serializable equipment record holding combat stats, level, price, name and several image
 * references, including separate male and female pictures. Each field has one getter and one
 * setter that read or write it directly, with no validation or derived values, so unset ints and
 * the timestamp read 0 and unset strings read null. The accessor names keep the fields' underscore
 * spelling, as in getAtp_luck_max.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class EquipsEntity implements Serializable {
    private int aim; //Aim(瞄准率)
    private int atp; //Power(杀伤力)
    /**
     * atp_luck_max and atp_luck_min are set independently and nothing here orders them, so code
     * using the range must cope with min above max.
     */
    private int atp_luck_max; //Power Up Max Limit(杀伤提升上限)
    private int atp_luck_min; //Power Up Min Limit(杀伤提升下限)
    private int atr_plus; //Toughness Up(护甲提升绝对值)
    private int crr; //Critical(暴击率)
    private String icon; //图标
    /**
     * id is a String, so comparing two ids needs equals rather than ==.
     */
    private String id; //装备id
    /**
     * The image fields (icon, shot_icon, launcher_pic_url, woman_icon and the man and woman
     * picture URLs) are independent; no getter falls back from one to another, so a missing
     * woman_icon stays null instead of using icon.
     */
    private String launcher_pic_url; //标号图片
    private int level; //装备等级
    /**
     * limit_level is stored alongside level, and this class never compares the two.
     */
    private int limit_level; //免除等级限制
    private String name; //装备名
    /**
     * price is a bare int; unlike CuteNum.getFormatPrice, nothing here formats it.
     */
    private int price; //价格
    private int sdr; //Stun Resistance（抗击晕）
    private String shot_icon; //装备小图
    private int speed; //Move Speed(移动速度)
    private int vp; //Vitality Up(生命值提升绝对值)
    /**
     * timestamp is a long with no unit fixed by this class; it is only stored and returned.
     */
    private long timestamp;
    private String woman_icon;
    /**
     * pos, like remark, is kept as plain text and is not parsed here.
     */
    private String pos;
    private String man_pic_url;
    private String woman_pic_url;
    private String remark;

    public String getWoman_pic_url() {
        return woman_pic_url;
    }

    public void setWoman_pic_url(String woman_pic_url) {
        this.woman_pic_url = woman_pic_url;
    }

    public String getWoman_icon() {
        return woman_icon;
    }

    public void setWoman_icon(String woman_icon) {
        this.woman_icon = woman_icon;
    }

    public int getAim() {
        return aim;
    }

    public void setAim(int aim) {
        this.aim = aim;
    }

    public int getAtp() {
        return atp;
    }

    public void setAtp(int atp) {
        this.atp = atp;
    }

    public int getAtp_luck_max() {
        return atp_luck_max;
    }

    public void setAtp_luck_max(int atp_luck_max) {
        this.atp_luck_max = atp_luck_max;
    }

    public int getAtp_luck_min() {
        return atp_luck_min;
    }

    public void setAtp_luck_min(int atp_luck_min) {
        this.atp_luck_min = atp_luck_min;
    }

    public int getAtr_plus() {
        return atr_plus;
    }

    public void setAtr_plus(int atr_plus) {
        this.atr_plus = atr_plus;
    }

    public int getCrr() {
        return crr;
    }

    public void setCrr(int crr) {
        this.crr = crr;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLauncher_pic_url() {
        return launcher_pic_url;
    }

    public void setLauncher_pic_url(String launcher_pic_url) {
        this.launcher_pic_url = launcher_pic_url;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLimit_level() {
        return limit_level;
    }

    public void setLimit_level(int limit_level) {
        this.limit_level = limit_level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getSdr() {
        return sdr;
    }

    public void setSdr(int sdr) {
        this.sdr = sdr;
    }

    public String getShot_icon() {
        return shot_icon;
    }

    public void setShot_icon(String shot_icon) {
        this.shot_icon = shot_icon;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getVp() {
        return vp;
    }

    public void setVp(int vp) {
        this.vp = vp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getMan_pic_url() {
        return man_pic_url;
    }

    public void setMan_pic_url(String man_pic_url) {
        this.man_pic_url = man_pic_url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
