// Stand-in for RongCloud's io.rong.imlib.IMLibExtensionModuleManager. No extension module (VoIP, ...)
// is loaded here, so nothing ever holds the camera or microphone.
package io.rong.imlib;

import io.rong.imlib.model.HardwareResource;

public class IMLibExtensionModuleManager {
    private static final IMLibExtensionModuleManager INSTANCE = new IMLibExtensionModuleManager();

    public static IMLibExtensionModuleManager getInstance() {
        return INSTANCE;
    }

    /** True when a loaded module occupies the resource; with no modules, never. */
    public boolean onRequestHardwareResource(HardwareResource.ResourceType type) {
        return false;
    }
}
