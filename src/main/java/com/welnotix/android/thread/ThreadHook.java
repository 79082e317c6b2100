package com.welnotix.android.thread;

/**
 * Switch of the thread-creation monitor. The monitor itself hooks thread creation in native code
 * (it logs, and with {@code printStack} dumps, the stack of every new thread); no native hook can
 * be installed on the JVM, so here it only records that monitoring was asked for.
 */
public final class ThreadHook {

    private static volatile boolean enabled;
    private static volatile boolean printStack;

    private ThreadHook() {
    }

    /**
     * @param withStack also record the stack of each created thread
     */
    public static void enableThreadHook(boolean withStack) {
        enabled = true;
        printStack = withStack;
    }
}
