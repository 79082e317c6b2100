// Stand-in for RongCloud's io.rong.imlib.common.SavePathUtils: where the SDK keeps its files.
// No custom save path is configured here, so the given directory is used.
package io.rong.imlib.common;

import java.io.File;

public class SavePathUtils {
    public static String getSavePath(File dir) {
        return dir == null ? null : dir.getAbsolutePath();
    }
}
