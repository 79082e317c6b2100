// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Face attribute detector. The code only destroys it; without a licence no instance ever exists.
package com.sensetime.stmobile;

public class STMobileFaceAttributeNative {
    public void destroyInstance() {
    }
}
