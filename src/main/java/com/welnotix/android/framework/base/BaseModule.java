/*
 * Base for modules that ModuleManager creates and destroys. onCreate gathers the subclass's
 * command table and registers the module with CommandCenter, and onDestroy removes that
 * registration. timeOutInMills tells how long the module may sit idle before it is unloaded.
 * Subclasses fill the table through registerCommands or initCommandMap, and name themselves
 * through getModuleId or getModuleID.
 */
package com.welnotix.android.framework.base;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 核心模块基类
 * <p>
 * 由 ModuleManager 创建：onCreate 时收集命令表（registerCommands/initCommandMap）
 * 并注册到 CommandCenter，onDestroy 时注销。
 * 子类可重写 timeOutInMills 让模块空闲一段时间后被卸载。
 */
public abstract class BaseModule {
    private static final String TAG = "BaseModule";

    public void onCreate() {
        // A fresh table on each call, so a second onCreate replaces the registration instead of
        // merging into it.
        Map<CommandID, Method> commandMap = new HashMap<CommandID, Method>();
        try {
            registerCommands(commandMap);
        } catch (NoSuchMethodException e) {
            // 命令表里的方法名写错了，属于编码错误
            throw new IllegalStateException(getClass().getName() + " command map error", e);
        }
        // Registration happens only after the table is complete, so a NoSuchMethodException above
        // leaves the module unregistered.
        CommandCenter.getInstance().register(this, commandMap);
        LogUtils.debug(TAG, "module created: " + getModuleId());
    }

    /** 卸载前调用，模块仍在 */
    public void onPreDestroy() {
    }

    public void onDestroy() {
        CommandCenter.getInstance().unregister(this);
    }

    /** 空闲多久后卸载，Long.MIN_VALUE 表示常驻 */
    public long timeOutInMills() {
        return Long.MIN_VALUE;
    }

    /** 模块ID，子类重写 getModuleId 或 getModuleID 之一 */
    protected ModuleID getModuleId() {
        // The default chain ends in getModuleID returning null, so a subclass that overrides
        // neither method has no ID.
        return getModuleID();
    }

    protected ModuleID getModuleID() {
        return null;
    }

    /** 收集本模块处理的命令，默认交给 initCommandMap */
    protected void registerCommands(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // The throws clause lets overriding subclasses look methods up by name; initCommandMap
        // itself declares no exception.
        initCommandMap(commandMap);
    }

    protected void initCommandMap(Map<CommandID, Method> commandMap) {
    }
}
