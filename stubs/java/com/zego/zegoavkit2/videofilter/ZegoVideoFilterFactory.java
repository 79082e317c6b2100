// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): base of an external video filter factory (the app's own factories extend it; no engine ever asks
// this stand-in for a filter).
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
}
