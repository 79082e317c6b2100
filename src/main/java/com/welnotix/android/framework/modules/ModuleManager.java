/*
 * Keeps one process-wide registry of core modules keyed by ModuleID. It creates each module on its
 * first loadModule call and tears it down on unloadModule or destroyModules. Modules whose
 * timeOutInMills is not Long.MIN_VALUE also get a last-active timestamp, and a main-looper Handler
 * checks these every 15 seconds, unloading any module that has been idle past its timeout. Callers
 * keep such a module alive with refreshModuleActiveTime. The keys of lastActiveMillis stay a
 * subset of the keys of modules, because every path that removes a module also removes its
 * timestamp.
 */
package com.welnotix.android.framework.modules;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.modules.global.GlobalModule;
import com.welnotix.android.framework.modules.live.LiveModule;
import com.welnotix.android.framework.modules.shop.ShopModule;
import com.welnotix.android.framework.modules.socket.GameSocketModule;
import com.welnotix.android.framework.modules.socket.IMSocketModule;
import com.welnotix.android.framework.modules.socket.SocketModule;
import com.welnotix.android.framework.modules.usersystem.UserSystemModule;
import com.welnotix.android.sdk.lib.util.DebugUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * 核心模块载入管理器
 */
public final class ModuleManager {

    private static final String TAG = "ModuleManager";

    /**
     * Holds the live modules, at most one per ID; an EnumMap iterates in enum declaration order,
     * so the pre-destroy and destroy callbacks run in that order.
     */
    private Map<ModuleID, BaseModule> modules = new EnumMap<>(ModuleID.class);

    /**
     * Stores the last activity time only for modules that can time out; modules that never time
     * out have no entry here, so the idle check skips them.
     */
    private Map<ModuleID, Long> lastActiveMillis = new EnumMap<>(ModuleID.class);

    private static ModuleManager instance = new ModuleManager();

    private static final int MSG_CHECK_TIMEOUT = 0x01;

    /**
     * Sets the period between idle checks, so a module can stay loaded up to this long past its
     * own timeout.
     */
    private static final int checkIntervalMillis = 15000;

    private ModuleManager() {

    }

    public static ModuleManager getInstance() {
        return instance;
    }

    public void initialize() {
        onInitialize();
    }

    private void onInitialize() {
    }

    /**
     * Calls only onPreDestroy and leaves the modules registered; destroyModules calls only
     * onDestroy, so a full teardown needs both calls.
     */
    public void preDestroyModules() {
        for (BaseModule module : modules.values()) {
            module.onPreDestroy();
        }
    }

    public void destroyModules() {
        DebugUtils.resetDebugState();
        // Cancels the pending idle check so that it cannot fire against the emptied maps.
        mModuleLoaderHandler.removeMessages(MSG_CHECK_TIMEOUT);
        LogUtils.debug(TAG, "unInitModule search lookLyricPic");
        for (BaseModule module : modules.values()) {
            module.onDestroy();
        }
        modules.clear();
        lastActiveMillis.clear();
    }

    public boolean isModuleLoaded(ModuleID moduleName) {
        DebugUtils.resetDebugState();
        return modules.containsKey(moduleName);
    }

    public void loadModule(ModuleID moduleName) {
        LogUtils.debug(TAG, "loadModule:"+moduleName.name());
        DebugUtils.resetDebugState();
        // Loading an ID that is already loaded does nothing, and it does not refresh that module's
        // active time either.
        if (!modules.containsKey(moduleName)) {
            BaseModule module = createModule(moduleName);

            module.onCreate();
            modules.put(moduleName, module);
            // Long.MIN_VALUE means the module never times out
            if (module.timeOutInMills() != Long.MIN_VALUE) {
                // Starts the idle clock at load time; only one check message is kept queued,
                // however many timed modules exist.
                lastActiveMillis.put(moduleName, System.currentTimeMillis());
                if (!mModuleLoaderHandler.hasMessages(MSG_CHECK_TIMEOUT)) {
                    mModuleLoaderHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, checkIntervalMillis);
                }
            }
        }
    }

    public void unloadModule(ModuleID moduleName) {
        LogUtils.info(TAG, "unloadModule:"+moduleName.name());
        DebugUtils.resetDebugState();
        // Unloading an ID that is not loaded does nothing.
        BaseModule module = modules.get(moduleName);
        if (module != null) {
            module.onPreDestroy();
            module.onDestroy();
            modules.remove(moduleName);
            lastActiveMillis.remove(moduleName);
        }
    }

    /**
     * Only modules that can time out are tracked, so for other IDs, or IDs that are not loaded,
     * this does nothing.
     */
    public void refreshModuleActiveTime(ModuleID moduleName) {
        if (lastActiveMillis.containsKey(moduleName)) {
            lastActiveMillis.put(moduleName, System.currentTimeMillis());
        }
    }

    private Handler mModuleLoaderHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            long nowTime = System.currentTimeMillis();
            // Expired IDs are gathered first and unloaded after the loop, because unloadModule
            // removes entries from lastActiveMillis and would disturb the iteration over its keys.
            Set<ModuleID> removeSet = new HashSet<ModuleID>();
            for (ModuleID moduleName : lastActiveMillis.keySet()) {
                // For a module loaded at t=0 with a 20000 ms timeout, the check at 15000 keeps it
                // because 20000 is not below 15000, and the check at 30000 unloads it unless it
                // was refreshed in between.
                if ((lastActiveMillis.get(moduleName) + modules.get(moduleName).timeOutInMills()) < nowTime) {
                    removeSet.add(moduleName);
                }
            }
            for (ModuleID moduleName : removeSet) {
                unloadModule(moduleName);
            }
            // The check reschedules itself only while some timed module remains; a later
            // loadModule starts it again.
            mModuleLoaderHandler.removeMessages(MSG_CHECK_TIMEOUT);
            if (!lastActiveMillis.isEmpty()) {
                mModuleLoaderHandler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, checkIntervalMillis);
            }
        }
    };

    /**
     * Maps each ID to a new module instance; an ID without a case here throws
     * IllegalArgumentException before loadModule stores anything.
     */
    private BaseModule createModule(ModuleID moduleName) {
        switch (moduleName) {
            case USER_SYSTEM:
                return new UserSystemModule();
            case GLOBAL:
                return new GlobalModule();
            case SHOP:
                return new ShopModule();
            case SOCKET:
                return new SocketModule();
            case LIVE:
                return new LiveModule();
            case IM_SOCKET:
                return new IMSocketModule();
            case GAME_SOCKET:
                return new GameSocketModule();
            default:
                throw new IllegalArgumentException("Module(" +
                        moduleName.name() + " can not be loaded!");
        }
    }
}
