package com.welnotix.android.utils.beauty;

import com.sensetime.SenseTimeManagerForFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;

/**
 * External video filter for the live SDK with SenseTime beauty: the frames the SDK captures go
 * through the SenseTime manager (beauty, stickers) before they are encoded.
 */
public class VideoFilterFactoryByST extends ZegoVideoFilterFactory {

    private final SenseTimeManagerForFilter senseTimeManager;

    public VideoFilterFactoryByST(SenseTimeManagerForFilter senseTimeManager) {
        this.senseTimeManager = senseTimeManager;
    }

    public SenseTimeManagerForFilter getSenseTimeManager() {
        return senseTimeManager;
    }

    /** Whether frames are being filtered: a SenseTime manager is attached. */
    public Boolean getFilterStatus() {
        return senseTimeManager != null;
    }
}
