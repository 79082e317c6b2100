/*
 * Identifies the core modules that ModuleManager loads and unloads.
 */
package com.welnotix.android.framework.modules;

/**
 * 核心模块，由 ModuleManager 载入
 */
public enum ModuleID {
    USER_SYSTEM,
    GLOBAL,
    SHOP,
    SOCKET,
    LIVE,
    IM_SOCKET,
    GAME_SOCKET,
    PP_LIVE_SOCKET
}
