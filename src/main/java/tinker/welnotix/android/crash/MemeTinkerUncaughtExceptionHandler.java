/*
 * Forwards every uncaught exception unchanged to the default handler that was installed when this
 * instance was created.
 */
package tinker.welnotix.android.crash;

public class MemeTinkerUncaughtExceptionHandler
        implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = "MemeTinkerUncaughtExceptionHandler";

    private static final long TIMEOUT_MS = 10000L;

    public static final int MAX_RETRY_COUNT = 3;

    private static final String CLASS_REF_ERROR_MESSAGE = "Class ref in pre-verified class resolved to unexpected implementation";

    // 创建时的默认处理器，异常交由它处理
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Requires a default handler to have been installed before construction, as the field
        // captures it only then.
        defaultHandler.uncaughtException(thread, ex);
    }
}
