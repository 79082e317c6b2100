/*
 * Wraps a parsed room description under the key data, holding the live mode, the voice
 * configuration mode and a voice_live flag.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;

public class RoomInfoResult extends BaseResult {

    private static final long serialVersionUID = -1559431422033876585L;

    @SerializedName("data")
    private Data mData;

    /**
     * Returns null when the response had no data; unlike getters in the sibling results, there is
     * no fallback object.
     */
    public Data getmData() {
        return mData;
    }

    public void setmData(Data data) {
        mData = data;
    }


    /**
     * The two modes are ints that read as 0, and voice_live reads as false, when their keys are
     * absent; no mode values are interpreted here.
     */
    public static class Data implements Serializable {

        @SerializedName("live_type")
        private int live_type;        // 当前直播间直播模式
        @SerializedName("voice_type")
        private int voice_type;       // 声波配置模式

        @SerializedName("voice_live")
        private boolean voice_live;
        // 如果仅仅是想判断当前直播间是否是纯语音房 则要求此字段true
        public int getLive_type(){
            return live_type;
        }
        public int getVoice_type(){
            return voice_type;
        }

        public boolean isVoice_live() {
            return voice_live;
        }


        public void setLive_type(int live_type) {
            this.live_type = live_type;
        }

        public void setVoice_live(boolean voice_live) {
            this.voice_live = voice_live;
        }

        public void setVoice_type(int voice_type) {
            this.voice_type = voice_type;
        }
    }
}
