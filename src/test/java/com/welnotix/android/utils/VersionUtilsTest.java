package com.welnotix.android.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check offers a version only when it is numerically newer. */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(VersionUtils.isVersionNewer("8.9.2", "8.9.10", false));
        assertFalse(VersionUtils.isVersionNewer("8.10.0", "8.9.9", false));
        assertTrue(VersionUtils.isVersionNewer("8.9", "8.9.1", false));
        // missing parts count as 0, so equal versions upgrade only when asked to
        assertFalse(VersionUtils.isVersionNewer("8.9.0", "8.9", false));
        assertTrue(VersionUtils.isVersionNewer("8.9.0", "8.9", true));
        assertFalse(VersionUtils.isVersionNewer("8.9.2", "", true));
    }
}
