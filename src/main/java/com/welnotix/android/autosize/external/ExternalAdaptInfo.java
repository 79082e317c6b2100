/*
 * Carries one screen's adaptation settings: whether scaling follows the design drawing's width or
 * its height, and that drawing's total size in dp. It implements Parcelable so it can travel
 * through a Parcel. The flag is written as one byte and the float follows it, and the Parcel
 * constructor reads them back in that same order.
 */
package com.welnotix.android.autosize.external;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalAdaptInfo implements Parcelable {

    /**
     * 设计图的基准(宽度基准还是高度基准)
     */
    private boolean baseOnWidth;
    /**
     * the designDrawing's "width" or "height"
     * 设计图总宽度/总高度
     */
    private float sizeInDp;

    /**
     * Leaves sizeInDp at its default of 0 until setSizeInDp is called.
     */
    public ExternalAdaptInfo(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
    }

    public ExternalAdaptInfo(boolean baseOnWidth, float sizeInDp) {
        this.baseOnWidth = baseOnWidth;
        this.sizeInDp = sizeInDp;
    }

    public float getSizeInDp() {
        return sizeInDp;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public void setBaseOnWidth(boolean baseOnWidth) {
        this.baseOnWidth = baseOnWidth;
    }

    public void setSizeInDp(float sizeInDp) {
        this.sizeInDp = sizeInDp;
    }

    @Override
    public String toString() {
        return "ExternalAdaptInfo{" +
                "isBaseOnWidth=" + baseOnWidth +
                ", sizeInDp=" + sizeInDp +
                '}';
    }

    /******************************************** Implement Parcelable ***************************************/

    protected ExternalAdaptInfo(Parcel in) {
        // Reads must mirror writeToParcel, byte first and then float; any nonzero byte reads back
        // as true.
        baseOnWidth = in.readByte() != 0;
        sizeInDp = in.readFloat();
    }

    public static final Creator<ExternalAdaptInfo> CREATOR = new Creator<ExternalAdaptInfo>() {
        @Override
        public ExternalAdaptInfo createFromParcel(Parcel in) {
            return new ExternalAdaptInfo(in);
        }

        @Override
        public ExternalAdaptInfo[] newArray(int size) {
            return new ExternalAdaptInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these two writes must match the reads in the Parcel constructor, or the
        // values come back swapped or corrupted.
        dest.writeByte(baseOnWidth ? (byte) 1 : (byte) 0);
        dest.writeFloat(sizeInDp);
    }
}
