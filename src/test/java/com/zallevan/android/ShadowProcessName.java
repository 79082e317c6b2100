package com.zallevan.android;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: on a device the app reads its process name from /proc/<pid>/cmdline, where Android writes the
 * package name. Robolectric's JVM has no such process, so the name comes from the process Robolectric binds the
 * app to (the package name), as Android itself reports it.
 */
@Implements(com.welnotix.android.Application.class)
public class ShadowProcessName {
    @Implementation
    protected static String getProcessName() {
        return android.app.Application.getProcessName();
    }
}
