/*
 * Tags observer registrations with a named group. Six shared groups are fixed singletons created
 * with the class, and create makes a new group on each call with a numbered name. No equals is
 * defined, so two groups are the same only when they are the same object.
 */
package com.welnotix.android.framework.control.observer;

/**
 * 观察者分组
 * <p>
 * 注册观察者时可以带上分组，记录观察者属于哪一类页面。
 * 几个常用的共享分组按名字提供；create 创建一个新的独立分组。
 */
public final class ObserverGroup {

    private static final ObserverGroup DEFAULT_GROUP = new ObserverGroup("default");
    private static final ObserverGroup SHARED_GROUP = new ObserverGroup("shared");
    private static final ObserverGroup ACTIVITY_GROUP = new ObserverGroup("activity");
    private static final ObserverGroup FAMILY_GROUP = new ObserverGroup("family");
    private static final ObserverGroup IMAGE_GROUP = new ObserverGroup("image");
    private static final ObserverGroup ROOM_LIST_GROUP = new ObserverGroup("roomList");

    /**
     * Counts calls to create and is touched only inside that synchronized method, so the names
     * come out distinct within a process: group_1, group_2 and so on.
     */
    private static int sCreatedCount = 0;

    private final String name;

    private ObserverGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** 新建一个独立分组 */
    public static synchronized ObserverGroup create() {
        sCreatedCount++;
        return new ObserverGroup("group_" + sCreatedCount);
    }

    public static ObserverGroup getDefaultGroup() {
        return DEFAULT_GROUP;
    }

    public static ObserverGroup getSharedGroup() {
        return SHARED_GROUP;
    }

    public static ObserverGroup getActivityGroup() {
        return ACTIVITY_GROUP;
    }

    public static ObserverGroup getFamilyGroup() {
        return FAMILY_GROUP;
    }

    public static ObserverGroup getImageGroup() {
        return IMAGE_GROUP;
    }

    public static ObserverGroup getRoomListGroup() {
        return ROOM_LIST_GROUP;
    }

    @Override
    public String toString() {
        return "ObserverGroup{" + name + "}";
    }
}
