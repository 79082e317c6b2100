// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Animal face detector. The code only destroys it; without a licence no instance ever exists.
package com.sensetime.stmobile;

public class STMobileAnimalNative {
    public void destroyInstance() {
    }
}
