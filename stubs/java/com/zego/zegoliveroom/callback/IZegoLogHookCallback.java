// Stand-in for the Zego LiveRoom SDK (com.zego.zegoliveroom, native engine, not served): hook for the engine's log lines (the code only hands null to the SDK context).
package com.zego.zegoliveroom.callback;

public interface IZegoLogHookCallback {
}
