/*
 * Serializable sound-level sample for one stream, holding an id, a float level and a show flag in
 * public fields. Some accessor names differ from the fields: getLevel reads soundLevel and
 * getStreamid reads streamID.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

public class StreamSoundLevel implements Serializable {
    private static final long serialVersionUID = -2864689024433827268L;
    public String streamID;
    public float soundLevel;
    public boolean soundShowFlag;


    public float getLevel() {
        return soundLevel;
    }

    public String getStreamid() {
        return streamID;
    }

    public boolean isSoundShowFlag() {
        return soundShowFlag;
    }



    public void setLevel(float level) {
        soundLevel = level;
    }

    public void setSoundShowFlag(boolean soundShowFlag) {
        this.soundShowFlag = soundShowFlag;
    }

    public void setStreamid(String streamid) {
        this.streamID = streamid;
    }


}
