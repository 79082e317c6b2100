/*
 * Records which classes should be adapted from outside configuration and what settings each one
 * uses, keyed by each class's canonical name. Registering either kind turns the manager on. The
 * two lookups read the collections under the same lock as the registrations. Both collections are
 * created lazily, so a lookup made before any registration returns null or false.
 */
package com.welnotix.android.autosize.external;

import com.welnotix.android.autosize.utils.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalAdaptManager {
    private boolean enabled;
    private List<String> adaptedClassNames;
    private Map<String, ExternalAdaptInfo> adaptInfos;

    /**
     * 设置目标类使用外部配置信息进行屏幕适配
     *
     * @param targetClass 需要使用外部配置信息进行适配的目标类
     */
    public synchronized ExternalAdaptManager addAdaptedClass(Class<?> targetClass) {
        Preconditions.checkNotNull(targetClass, "targetClass == null");
        // Any registration turns the manager back on, even after setEnabled(false).
        if (!enabled) {
            enabled = true;
        }
        if (adaptedClassNames == null) {
            adaptedClassNames = new ArrayList<>();
        }
        // This is a list, so registering the same class twice stores its name twice;
        // isAdaptedClass still answers true.
        adaptedClassNames.add(targetClass.getCanonicalName());
        return this;
    }

    /**
     * 设置目标类使用外部配置信息进行屏幕适配
     *
     * @param targetClass     需要使用外部配置信息进行适配的目标类
     * @param externalAdaptInfo 用于适配的目标类的外部适配信息
     */
    public synchronized ExternalAdaptManager putAdaptInfo(Class<?> targetClass, ExternalAdaptInfo externalAdaptInfo) {
        Preconditions.checkNotNull(targetClass, "targetClass == null");
        if (!enabled) {
            enabled = true;
        }
        if (adaptInfos == null) {
            adaptInfos = new HashMap<>(16);
        }
        // A second put for the same class replaces the earlier info. A null info is stored as is,
        // and getAdaptInfo then returns null just as it does for an unregistered class.
        adaptInfos.put(targetClass.getCanonicalName(), externalAdaptInfo);
        return this;
    }

    public synchronized ExternalAdaptInfo getAdaptInfo(Class<?> activityClass) {
        Preconditions.checkNotNull(activityClass, "targetClass == null");
        if (adaptInfos == null) {
            return null;
        }
        return adaptInfos.get(activityClass.getCanonicalName());
    }

    public synchronized boolean isAdaptedClass(Class<?> activityClass) {
        Preconditions.checkNotNull(activityClass, "targetClass == null");
        if (adaptedClassNames == null) {
            return false;
        }
        return adaptedClassNames.contains(activityClass.getCanonicalName());
    }

    /**
     * This is not synchronized, unlike the registration methods; clearing the flag leaves the
     * registered names and infos in place.
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
