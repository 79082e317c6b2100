package com.welnotix.android.sdk.lib.thread;

import android.util.Log;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPool {

    /**
     * The time unit for keep-alive
     * is in seconds.
     */
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final String DEFAULT_POOL_NAME = "MemeDefaultThreadPool";
    private static final int QUEUE_CAPACITY = 128;
    private static final String TAG = "ThreadPool";

    /**
     * The number of processors
     */
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();

    /**
     * Core size is CPU count minus one, clamped to 2..8. For example, 1 CPU gives 2, 4 CPUs give
     * 3, and 16 CPUs give 8.
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Math.max(2,
            Math.min(CPU_COUNT - 1, 8));

    /**
     * For example, 4 CPUs give 9. The result is always at least 3 and never below the default core
     * size, which ThreadPoolExecutor requires.
     */
    private static final int DEFAULT_MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private String name;

    private ThreadPoolExecutor executor;

    /**
     * Construct a new instance.
     * 运行的最大线程数
     *
     * @param maxThreadCount Run the maximum number of threads。<p>
     *                       Must be > 0
     */
    public ThreadPool(String name, int coreThreadSize, int maxThreadCount, int queueCapacity,
                      long keepAliveSeconds) {
        // ThreadPoolExecutor separately rejects a negative core size, or a core size above
        // maxThreadCount, with IllegalArgumentException.
        if (maxThreadCount <= 0) {
            throw new IllegalArgumentException("maxThreadCount must be > 0 !");
        }
        this.name = name;
        // Threads beyond the core size start only after the bounded queue is full. Once the
        // maximum is also reached, DiscardOldestPolicy silently drops the oldest queued task to
        // admit the new one.
        executor = new ThreadPoolExecutor(coreThreadSize, maxThreadCount,
                keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(queueCapacity),
                new MemeThreadFactory(name),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * 创建一个默认的ThreadPool对象，尽量将工作都放在这里面做，
     * 如果有大量需要单独执行的tasks，请创建新的ThreadPool对象
     *
     * @return {@link #ThreadPool(String, int, int, int, long)}
     */
    public static ThreadPool createDefault() {
        return new ThreadPool(DEFAULT_POOL_NAME, DEFAULT_CORE_POOL_SIZE,
                DEFAULT_MAX_POOL_SIZE, QUEUE_CAPACITY, KEEP_ALIVE_SECONDS);
    }

    private void printDebugInfo() {
        Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
        Set<Thread> tset = ts.keySet();
        LogUtils.error(TAG, "---- print thread size: " + ts.size());
        // print fd count
        File fd_fd = new File("/proc/" + android.os.Process.myPid() + "/fd");
        File[] files = fd_fd.listFiles();
        Log.e(TAG, "---- fd number " + files.length);
    }

    public void execute(final Runnable r) {
        executor.execute(r);
    }

    public String getName() {
        return name;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    public boolean isShutdown() {
        return executor.isShutdown();
    }

    public boolean isTerminated() {
        return executor.isTerminated();
    }

    public void purge() {
        executor.purge();
    }

    public boolean remove(Runnable task) {
        return executor.remove(task);
    }

    /**
     * Queued tasks still run, but this waits at most 30 ms and may return before they finish.
     */
    public synchronized void shutdown() throws InterruptedException {
        executor.shutdown();
        executor.awaitTermination(30, TimeUnit.MILLISECONDS);
    }

    public synchronized List<Runnable> shutdownNow() throws InterruptedException {
        // The returned list holds queued tasks that never started. Running tasks are interrupted,
        // and the wait is bounded to 30 ms.
        List<Runnable> tasks = executor.shutdownNow();
        executor.awaitTermination(30, TimeUnit.MILLISECONDS);
        return tasks;
    }

    public Future<?> submit(final Runnable task) {
        // Unlike execute, an exception thrown by the task is captured in the returned Future
        // instead of reaching the worker thread.
        return executor.submit(task);
    }

    public <T> Future<T> submitCallable(final Callable<T> task) {
        return executor.submit(task);
    }

    private void init() {
    }

    /**
     * A thread factory giving new threads nicer names.
     */
    static class MemeThreadFactory implements ThreadFactory {
        /**
         * Number of thread pools created --- used to determine pool number.
         */
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);

        /**
         * Thread group of the thread being created
         */
        private final ThreadGroup group;

        /**
         * Thread number within this pool.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        /**
         * Prefix text for new thread names
         */
        private final String namePrefix;

        /**
         * Construct a new instance.
         *
         * @param namePrefix The thread pool name used in the names of all threads created
         *                   by this thread factory. e.g. MemeDefaultThreadPool
         */
        MemeThreadFactory(final String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            // New threads join the security manager's group if one is installed, otherwise the
            // creating thread's group.
            this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            // POOL_NUMBER is static, so every factory gets a distinct number, e.g.
            // "meme-MemeDefaultThreadPool-pool-1-thread-".
            this.namePrefix = "meme-" + namePrefix + "-pool-"
                    + POOL_NUMBER.getAndIncrement() + "-thread-";
        }

        /**
         * Call to get a new thread in this thread factory.
         *
         * @param r The runnable that the new thread should execute.
         * @return The new thread; is a non-daemon thread that has normal
         * priority.
         */
        @Override
        public Thread newThread(final Runnable r) {
            // A stack size of 0 requests the platform default. Names continue the prefix with 1,
            // 2, 3 and so on.
            Thread t = new Thread(group, r, namePrefix
                    + threadNumber.getAndIncrement(), 0);
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // here.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
