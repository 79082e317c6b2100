/*
 * Fills a map from CommandID to Method for one receiver, finding each method by name through
 * reflection, and can hand the map and the receiver to CommandCenter. create wraps either a map
 * the caller supplies or a new one. add returns the builder, so calls can be chained. register
 * passes whatever has been bound so far, so it comes after the adds. A later add for the same
 * command id replaces the earlier binding.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 命令表构建器：把命令ID绑定到接收方的公开方法（按方法名查找）
 * <pre>
 * CommandMapBuilder.create(this, map)
 *         .add(CommandID.LOGIN_FINISHED, "onLoginFinish");
 * </pre>
 * 找不到方法时只记一条警告、不绑定这个命令，其余命令照常绑定（页面登记了自己没有的方法时照常打开）。
 */
public final class CommandMapBuilder {

    private final Object receiver;
    private final Map<CommandID, Method> commandMap;

    private CommandMapBuilder(Object receiver, Map<CommandID, Method> commandMap) {
        this.receiver = receiver;
        this.commandMap = commandMap;
    }

    /**
     * Bindings are written straight into the given map, which stays the caller's.
     */
    public static CommandMapBuilder create(Object receiver, Map<CommandID, Method> commandMap) {
        return new CommandMapBuilder(receiver, commandMap);
    }

    /** 自带命令表，绑定完后调用 register() 注册到 CommandCenter */
    public static CommandMapBuilder create(Object receiver) {
        return new CommandMapBuilder(receiver, new HashMap<CommandID, Method>());
    }

    /**
     * 把 commandID 绑定到接收方名为 methodName 的方法：
     * 先找公开方法（含继承的），再找本类及父类声明的方法；有重名时取第一个。
     */
    public CommandMapBuilder add(CommandID commandID, String methodName) {
        Method method = findMethod(receiver.getClass(), methodName);
        if (method == null) {
            Log.w("CommandMapBuilder", "no method " + receiver.getClass().getName() + "." + methodName + ", " + commandID + " not bound");
            return this;
        }
        // Needed so that non-public methods found by the second search can be invoked.
        method.setAccessible(true);
        commandMap.put(commandID, method);
        return this;
    }

    /** 把命令表注册到 CommandCenter */
    public void register() {
        CommandCenter.getInstance().register(receiver, commandMap);
    }

    private static Method findMethod(Class<?> clazz, String methodName) {
        // getMethods covers public methods, inherited ones included; overloads are not told apart,
        // and Java does not fix the order of the returned array, so with same-name overloads any
        // one of them may be bound.
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName)) {
                return method;
            }
        }
        // Walks the class and its superclasses, stopping before Object, to find protected,
        // package-private or private methods.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(methodName)) {
                    return method;
                }
            }
        }
        return null;
    }
}
