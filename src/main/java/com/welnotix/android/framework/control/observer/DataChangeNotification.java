/*
 * Singleton publish/subscribe hub keyed by IssueKey. addObserver stores each observer once per key
 * together with an ObserverGroup, and removeObserver drops it from every key. notifyDataChanged
 * delivers on the main thread, at once when already there and otherwise through a posted Runnable.
 * Delivery takes a snapshot under the lock and calls observers outside it, checking before each
 * call that the observer is still registered, so removals made during a callback take effect
 * immediately.
 */
package com.welnotix.android.framework.control.observer;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数据变化通知中心
 * <p>
 * 按 IssueKey 保存观察者（同一主题下同一观察者只保存一次），
 * notifyDataChanged 时依次回调该主题的观察者。回调在主线程进行：
 * 在主线程发出的通知立即回调，其他线程发出的通知投递到主线程。
 * 许多方法名是注册/移除/通知的不同叫法。
 */
public final class DataChangeNotification {

    private static final DataChangeNotification INSTANCE = new DataChangeNotification();

    /**
     * Entry keeps default identity equality, so contains below matches only this exact object, not
     * another Entry for the same observer.
     */
    private static final class Entry {
        final OnDataChangeObserver observer;
        final ObserverGroup group;

        Entry(OnDataChangeObserver observer, ObserverGroup group) {
            this.observer = observer;
            this.group = group;
        }
    }

    /**
     * A key has a list only while it has at least one observer, because removeObserver deletes
     * lists once they are empty.
     */
    private final Map<IssueKey, List<Entry>> observers = new EnumMap<IssueKey, List<Entry>>(IssueKey.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataChangeNotification() {
    }

    public static DataChangeNotification getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- 注册

    /** 返回自身，可以连着注册多个主题 */
    public DataChangeNotification addObserver(IssueKey issueKey, OnDataChangeObserver observer) {
        addObserver(issueKey, observer, null);
        // Only this overload returns this; the three-argument form returns nothing.
        return this;
    }

    /** 注册观察者；已经注册过同一主题的同一观察者时不重复添加 */
    public synchronized void addObserver(IssueKey issueKey, OnDataChangeObserver observer, ObserverGroup group) {
        if (issueKey == null || observer == null) {
            return;
        }
        List<Entry> list = observers.get(issueKey);
        if (list == null) {
            list = new ArrayList<Entry>();
            observers.put(issueKey, list);
        }
        for (Entry entry : list) {
            // Compared by identity, so a second registration with a different group keeps the
            // first group.
            if (entry.observer == observer) {
                return;
            }
        }
        // A null group is stored as the shared default group.
        list.add(new Entry(observer, group == null ? ObserverGroup.getDefaultGroup() : group));
    }

    /** 从所有主题中移除该观察者 */
    public synchronized void removeObserver(OnDataChangeObserver observer) {
        if (observer == null) {
            return;
        }
        Iterator<Map.Entry<IssueKey, List<Entry>>> it = observers.entrySet().iterator();
        while (it.hasNext()) {
            List<Entry> list = it.next().getValue();
            Iterator<Entry> entries = list.iterator();
            while (entries.hasNext()) {
                if (entries.next().observer == observer) {
                    entries.remove();
                }
            }
            if (list.isEmpty()) {
                it.remove();
            }
        }
    }

    /** 该主题下是否有观察者 */
    public synchronized boolean hasObserver(IssueKey issueKey) {
        List<Entry> list = observers.get(issueKey);
        return list != null && !list.isEmpty();
    }

    // ---------------------------------------------------------------- 通知

    public void notifyDataChanged(IssueKey issueKey) {
        notifyDataChanged(issueKey, null);
    }

    /** 通知该主题的所有观察者 */
    public void notifyDataChanged(final IssueKey issueKey, final Object data) {
        if (issueKey == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread, observers run before this method returns; from other threads it
            // returns at once, and they run later in post order.
            dispatchNow(issueKey, data);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchNow(issueKey, data);
                }
            });
        }
    }

    private void dispatchNow(IssueKey issueKey, Object data) {
        List<Entry> snapshot;
        synchronized (this) {
            List<Entry> list = observers.get(issueKey);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Copying lets observers add or remove registrations during the callback loop without
            // disturbing it.
            snapshot = new ArrayList<Entry>(list);
        }
        for (Entry entry : snapshot) {
            // 回调过程中被移除的观察者不再回调
            if (isRegistered(issueKey, entry)) {
                // An observer removed and re-added during the loop gets a new Entry, so it is
                // skipped for this notification.
                entry.observer.onDataChanged(issueKey, data);
            }
        }
    }

    private synchronized boolean isRegistered(IssueKey issueKey, Entry entry) {
        List<Entry> list = observers.get(issueKey);
        // contains walks the list, so the cost grows with the number of observers on that key.
        return list != null && list.contains(entry);
    }

}
