// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): the
// callback for sound levels inside a mixed stream. The code only clears it, so its callback is not declared here.
package com.zego.zegoavkit2.mixstream;

public interface IZegoSoundLevelInMixStreamCallback {
}
