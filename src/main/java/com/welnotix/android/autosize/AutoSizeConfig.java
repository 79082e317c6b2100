package com.welnotix.android.autosize;

/**
 * Settings of the screen adaptation: whether sizes follow the screen width (else its height),
 * and whether the full device size (with the status and navigation bars) is used.
 */
public final class AutoSizeConfig {

    private static volatile AutoSizeConfig sInstance;

    private boolean isBaseOnWidth = true;
    private boolean isUseDeviceSize = true;

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    private AutoSizeConfig() {
    }

    /** true: sizes follow the screen width; false: the screen height. */
    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        isBaseOnWidth = baseOnWidth;
        return this;
    }

    /** true: the screen size includes the status and navigation bars. */
    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        isUseDeviceSize = useDeviceSize;
        return this;
    }
}
