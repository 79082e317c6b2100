/*
 * Holds a Gson-parsed payload of background themes split into three lists, one per JSON key
 * whiteTheme, blackTheme and mobileTheme, each entry carrying a colour string and an int model.
 * The outer object and its entries implement Serializable, so a parsed result can pass through
 * Java serialization.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TemplateBgResult implements Serializable {

    /**
     * A key missing from the JSON leaves its list null, so callers must check each of the three
     * lists on its own.
     */
    @SerializedName("whiteTheme")
    private List<ThemeBean> whiteTheme;
    @SerializedName("blackTheme")
    private List<ThemeBean> blackTheme;
    @SerializedName("mobileTheme")
    private List<ThemeBean> mobileTheme;

    public List<ThemeBean> getBlackTheme() {
        return blackTheme;
    }

    public List<ThemeBean> getMobileTheme() {
        return mobileTheme;
    }

    public List<ThemeBean> getWhiteTheme() {
        return whiteTheme;
    }

    public void setBlackTheme(List<ThemeBean> blackTheme) {
        this.blackTheme = blackTheme;
    }

    public void setMobileTheme(List<ThemeBean> mobileTheme) {
        this.mobileTheme = mobileTheme;
    }

    public void setWhiteTheme(List<ThemeBean> whiteTheme) {
        this.whiteTheme = whiteTheme;
    }

    /**
     * A fixed version id keeps previously serialized instances readable as long as the field
     * layout stays compatible.
     */
    private static final long serialVersionUID = 4020314944756704971L;
    public static class ThemeBean implements Serializable{

        @SerializedName("bgColor")
        private String bgColor;
        @SerializedName("model")
        private int model;

        public String getBgColor() {
            return bgColor;
        }

        public int getModel() {
            return model;
        }

        public void setBgColor(String bgColor) {
            this.bgColor = bgColor;
        }

        public void setModel(int model) {
            this.model = model;
        }
        private static final long serialVersionUID = 6428398685467031969L;


    }
}
