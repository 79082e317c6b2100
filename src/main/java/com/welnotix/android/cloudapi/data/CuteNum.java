/*
 * Read-only model of one entry parsed by Gson from the JSON keys _id, length, price, sale and
 * show_price. There are no setters or constructor arguments, so the fields get values only when
 * Gson fills them by reflection; otherwise they stay 0.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class CuteNum {
    public static final int SALE = 1;
    public static final int NOSALE = 2;
    public static final int SOLD = 3;
    
    @SerializedName("_id")
    private long mId;
    @SerializedName("length")
    private int mLength;
    @SerializedName("price")
    private int mPrice;
    @SerializedName("sale")
    private int mSale;
    @SerializedName("show_price")
    private int mShowPrice;
    
    public long getId() {
        return mId;
    }
    
    public int getLength() {
        return mLength;
    }
    
    public int getPrice() {
        return mPrice;
    }
    
    public int getSaleStatus(){
        return mSale;
    }
    
    public int getShowPrice() {
        return mShowPrice;
    }
    
    /**
     * Formats price, not show_price, through StringUtils.formatCount.
     */
    public String getFormatPrice(){
        return StringUtils.formatCount(mPrice);
    }

}
