/*
 * Describes what opening a red packet yields. A type string decides which parsed field is the
 * reward id and which is its amount. getRealId and getRealValue make that choice, so callers can
 * handle any reward type through two calls.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.math.BigDecimal;

public class RedPacketOpenResult extends BaseResult {

    @SerializedName("type")
    private String type;

    @SerializedName("qty")
    private int giftNum;

    @SerializedName("gift_id")
    private int gift_id;

    @SerializedName("car_id")
    private int car_id;


    @SerializedName("money")
    private BigDecimal money;         // 现金

    @SerializedName("spall")
    private BigDecimal spall;         // 星豆

    @SerializedName("day")
    private int day;

    @SerializedName("v")
    private int value;              // 等级、经验值等所有的value 类型都是int


    public int getCar_id() {
        return car_id;
    }

    public int getDay() {
        return day;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public int getGift_id() {
        return gift_id;
    }

    public BigDecimal getMoney() {
        return money;
    }

    /**
     * Switching on a String throws NullPointerException when type is null. Only CAR returns
     * car_id; any other type, listed or not, returns gift_id, so type GIFT with gift_id 12 gives
     * 12.
     */
    public int getRealId(){
        switch (type){
            case "CAR":
                return car_id;
            case "WEEK_STAR":
            case "GIFT":
            case "LEMON_WATER":
                return gift_id;
            default:
                return gift_id;
        }
    }

    /**
     * Returns text. VIP and CAR give day, so 30 becomes "30". SPALL and CASH give the BigDecimal's
     * toString, which keeps its scale so 1.50 stays "1.50", and throw if that field is null. Any
     * other type gives value.
     */
    public String getRealValue() {
        switch (type){
            case "VIP":
            case "CAR":
                return day +"";
            case "SPALL":
                return spall.toString();
            case "CASH":
                return money.toString();
            case "EXP":
            case "GIFT":
            case "WEEK_STAR":
            case "LEMON_WATER":
                return value +"";
            default:
                return value +"";
        }
    }



    public BigDecimal getSpall() {
        return spall;
    }

    public String getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setCar_id(int car_id) {
        this.car_id = car_id;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setGift_id(int gift_id) {
        this.gift_id = gift_id;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setSpall(BigDecimal spall) {
        this.spall = spall;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
