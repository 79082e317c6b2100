/*
 * Holds one lazily built instance through double-checked locking: get reads the volatile field
 * without a lock and only locks and rechecks when it is null. release clears it under the same
 * lock.
 */
package com.welnotix.android.sdk.lib.util;

/**
 * 懒加载的单例持有者：第一次 get 时调用 create 创建，release 后下次 get 重新创建
 *
 * @param <T> 实例类型
 */
public abstract class Singleton<T> {

    private volatile T instance;

    protected abstract T create();

    public final T get() {
        T result = instance;
        if (result == null) {
            synchronized (this) {
                result = instance;
                if (result == null) {
                    // If create returns null, nothing is cached, and every later get calls create
                    // again.
                    result = create();
                    instance = result;
                }
            }
        }
        return result;
    }

    /** 丢弃当前实例 */
    public final synchronized void release() {
        instance = null;
    }
}
