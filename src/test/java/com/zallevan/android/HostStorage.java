package com.zallevan.android;

import android.os.Environment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The host's part: a phone's data partition has free space, where Robolectric's StatFs reports none for a path
 * nobody registered. Before each test's app starts (StartApp and every test), the data partition gets 16 GB with
 * 8 GB free, so the app's low-storage check (LowStorgeDialog) finds space. Registered in META-INF/services.
 */
public class HostStorage implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4 << 20, 2 << 20, 2 << 20);
    }
}
