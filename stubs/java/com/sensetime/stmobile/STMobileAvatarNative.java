// Stand-in for the SenseTime SenseAR/STMobile SDK (com.sensetime.stmobile; native, not served, licensed).
// Avatar expression detector. The code only destroys it; without a licence no instance ever exists.
package com.sensetime.stmobile;

public class STMobileAvatarNative {
    public void destroyInstance() {
    }
}
