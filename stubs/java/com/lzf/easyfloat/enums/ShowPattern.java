/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): where a float shows (only in its activity, while the app is in front, in the background only, always).
 */
package com.lzf.easyfloat.enums;

public enum ShowPattern {
    CURRENT_ACTIVITY, FOREGROUND, BACKGROUND, ALL_TIME
}
