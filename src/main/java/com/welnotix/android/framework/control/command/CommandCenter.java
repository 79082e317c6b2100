/*
 * Singleton router that maps CommandIDs to reflective methods on registered receivers, modules and
 * pages alike. execute may hop to the main thread; dispatch then loads the module that owns the
 * command through ModuleManager so its table is registered. Matching receivers are snapshotted
 * under the lock and invoked outside it, with the argument array fitted to each method's parameter
 * count. receivers is the only shared state, and every access to it synchronizes on this instance.
 */
package com.welnotix.android.framework.control.command;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.ModuleManager;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 命令中心
 * <p>
 * 模块和页面把自己能处理的命令（CommandID -&gt; 方法）注册到这里。执行一条命令时：
 * 若该命令属于某个模块（CommandID.getModuleID），先让 ModuleManager 载入该模块
 * （模块载入时注册自己的命令表）；然后把命令交给所有注册了该命令的接收方，
 * 按方法的参数个数传入命令参数。模块处理完后以结果通知命令（带 CommonResult）回复。
 */
public final class CommandCenter {
    private static final String TAG = "CommandCenter";

    private static final CommandCenter INSTANCE = new CommandCenter();

    /** 接收方 -&gt; 它的命令表，按注册顺序 */
    private final Map<Object, Map<CommandID, Method>> receivers = new LinkedHashMap<Object, Map<CommandID, Method>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CommandCenter() {
    }

    public static CommandCenter getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- 注册

    /** 注册接收方的命令表，已注册的接收方以新表替换旧表 */
    public synchronized void register(Object receiver, Map<CommandID, Method> commandMap) {
        if (receiver == null || commandMap == null) {
            return;
        }
        // The table is copied, so later changes to the caller's map do not affect dispatch;
        // because receivers is a LinkedHashMap, a re-registered receiver keeps its original place
        // in the call order.
        receivers.put(receiver, new LinkedHashMap<CommandID, Method>(commandMap));
    }

    public synchronized boolean isRegistered(Object receiver) {
        return receiver != null && receivers.containsKey(receiver);
    }

    public synchronized void unregister(Object receiver) {
        if (receiver != null) {
            receivers.remove(receiver);
        }
    }

    /** 移除属于该分组页面的接收方（页面本身及其中的 Fragment） */
    public synchronized void removeGroup(GroupID groupID) {
        if (groupID == null) {
            return;
        }
        Iterator<Object> it = receivers.keySet().iterator();
        while (it.hasNext()) {
            Object receiver = it.next();
            Activity host = null;
            if (receiver instanceof Activity) {
                host = (Activity) receiver;
            } else if (receiver instanceof Fragment) {
                host = ((Fragment) receiver).getActivity();
            }
            // Matches by simple class name, so any Activity class with that simple name counts; a
            // Fragment not attached to an Activity has a null host and is kept.
            if (host != null && groupID.getActivityName().equals(host.getClass().getSimpleName())) {
                // Removing through the iterator is what allows deletion while walking the key set.
                it.remove();
            }
        }
    }

    // ---------------------------------------------------------------- 执行

    /**
     * 执行命令：先载入处理该命令的模块，再交给所有注册了该命令的接收方
     */
    public void execute(final Command command) {
        if (command == null || command.getCommandID() == null) {
            return;
        }
        // Only commands built with runInCurrentThread false and issued off the main thread are
        // posted; all others dispatch synchronously here, including those issued on the main
        // thread.
        if (!command.isRunInCurrentThread() && Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCommand(command);
                }
            });
            // A posted command returns before any handler runs, so the caller cannot rely on its
            // effects yet.
            return;
        }
        dispatchCommand(command);
    }

    /** 先载入指定模块，再执行命令 */
    public void executeInModule(Command command, ModuleID moduleID) {
        if (moduleID != null) {
            // Loading here first registers that module's table even when the CommandID names no
            // module or names a different one.
            loadModule(moduleID);
        }
        execute(command);
    }

    private void loadModule(ModuleID moduleID) {
        ModuleManager manager = ModuleManager.getInstance();
        try {
            // refreshModuleActiveTime is called on every load request, so each command counts as
            // activity for its module.
            if (!manager.isModuleLoaded(moduleID)) {
                manager.loadModule(moduleID);
            }
            manager.refreshModuleActiveTime(moduleID);
        } catch (RuntimeException e) {
            // A failed load is only logged, and dispatch continues with whatever receivers are
            // already registered.
            LogUtils.error(TAG, "load module " + moduleID + " failed: " + e);
        }
    }

    private void dispatchCommand(Command command) {
        CommandID id = command.getCommandID();
        if (id.getModuleID() != null) {
            loadModule(id.getModuleID());
        }

        List<Object> targets = new ArrayList<Object>();
        List<Method> methods = new ArrayList<Method>();
        // Targets are copied under the lock and invoked outside it, so handlers can register or
        // unregister receivers without a ConcurrentModificationException and without holding the
        // lock while handler code runs.
        synchronized (this) {
            for (Map.Entry<Object, Map<CommandID, Method>> entry : receivers.entrySet()) {
                Method method = entry.getValue().get(id);
                if (method != null) {
                    targets.add(entry.getKey());
                    methods.add(method);
                }
            }
        }
        if (targets.isEmpty()) {
            LogUtils.debug(TAG, "no receiver for " + id);
            return;
        }
        for (int i = 0; i < targets.size(); i++) {
            // 前面的接收方处理时可能注销了后面的接收方
            if (isRegistered(targets.get(i))) {
                // A receiver that re-registered with a new table during the loop still gets the
                // method found in the snapshot.
                invoke(targets.get(i), methods.get(i), command);
            }
        }
    }

    /** 按方法的参数个数传参：多余的参数丢弃，不足的补 null */
    private void invoke(Object receiver, Method method, Command command) {
        // Example: a method taking (String, int) and given args ["a"] receives ("a", 0); given
        // ["a", 5, true] it receives ("a", 5), and the third value is dropped.
        Class<?>[] types = method.getParameterTypes();
        Object[] args = command.getArgs();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            params[i] = i < args.length ? args[i] : null;
            if (params[i] == null && types[i].isPrimitive()) {
                params[i] = defaultValue(types[i]);
            }
        }
        try {
            // setAccessible lets private handler methods be called.
            method.setAccessible(true);
            method.invoke(receiver, params);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            LogUtils.error(TAG, "command " + command.getCommandID() + " failed in " + receiver.getClass().getName() + ": " + cause);
            if (cause instanceof RuntimeException) {
                // Unchecked failures from a handler propagate to the caller of execute and skip
                // any remaining receivers; checked ones are only logged.
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            // Type mismatches between arguments and parameters land here and are only logged, so
            // the remaining receivers still run.
            LogUtils.error(TAG, "command " + command.getCommandID() + " can not be delivered to "
                    + receiver.getClass().getName() + "." + method.getName() + ": " + e);
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == char.class) {
            return (char) 0;
        } else if (type == byte.class) {
            return (byte) 0;
        } else if (type == short.class) {
            return (short) 0;
        } else if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == float.class) {
            return 0f;
        }
        // Only double is left once the other seven primitive types are ruled out.
        return 0d;
    }
}
