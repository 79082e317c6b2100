/*
 * Holds mutable static build metadata: debug flag, version name and code, a legacy label and
 * channel.
 */
package tinker.welnotix.android;

/**
 * 应用的编译版本信息
 */
public class BuildInfo {
    public static boolean isDebug = false;
    public static String VERSION_NAME = "8.9.2";
    public static int VERSION_CODE = 8902;
    public static String LEGACY_VERSION_NAME = "8.8.11版本";
    public static String CHANNEL = "all";
}
