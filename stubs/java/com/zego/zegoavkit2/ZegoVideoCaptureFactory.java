// Stand-in for the Zego AVKit2 part of the LiveRoom SDK (com.zego.zegoavkit2, native engine, not served): base of an external video capture factory (the app's own factories extend it; no engine ever asks
// this stand-in for a capture device).
package com.zego.zegoavkit2;

public abstract class ZegoVideoCaptureFactory {
}
