// Stand-in for the SenseTime demo module classes (com.sensetime.data / com.sensetime.model; they come with the
// SenseTime SDK sample, not with this project, and are not served).
// One entry of the beauty panel lists (a beauty setting, a filter, a sticker, or a title/divider row), kept
// as JSON by the app. Written from its callers: type is the beautify parameter type; viewType the row kind
// (read back as itemType); strength the value in use (also read as value, currentValue and, for filters,
// intensity), defaultValue the first strength it was given; a filter's or sticker's file is its path (read
// as style).
package com.sensetime.data;

public class BeautyBaseData {
    private String name;
    private String path;
    private String iconPath;
    private String stickerId = "";
    private int imageRes;
    private int type;
    private int viewType;
    private float strength;
    private float defaultStrength;
    private boolean hasDefaultStrength;
    private float minStrength = 0f;
    private float maxStrength = 1f;

    public BeautyBaseData(String name) {
        this.name = name;
    }

    public BeautyBaseData(String path, int imageRes, String name) {
        this.path = path;
        this.imageRes = imageRes;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The file a filter or sticker applies (its path). */
    public String getStyle() {
        return path;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getStickerId() {
        return stickerId;
    }

    public void setStickerId(String stickerId) {
        this.stickerId = stickerId;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setIcon(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getParamType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
        if (!hasDefaultStrength) {
            defaultStrength = strength;
            hasDefaultStrength = true;
        }
    }

    public void setMinStrength(float minStrength) {
        this.minStrength = minStrength;
    }

    public float getValue() {
        return strength;
    }

    public float getCurrentValue() {
        return strength;
    }

    public void setCurrentValue(float value) {
        setStrength(value);
    }

    public float getIntensity() {
        return strength;
    }

    public void setIntensity(float intensity) {
        setStrength(intensity);
    }

    public float getDefaultValue() {
        return defaultStrength;
    }

    public float getMinValue() {
        return minStrength;
    }

    public float getMaxValue() {
        return maxStrength;
    }

    /** Label reported when the entry is clicked: the sticker id, or else the name. */
    public String getTrackValue() {
        return stickerId != null && !stickerId.isEmpty() ? stickerId : name;
    }
}
