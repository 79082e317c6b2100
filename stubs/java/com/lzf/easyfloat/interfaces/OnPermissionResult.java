/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): result of asking for the overlay (float window) permission.
 */
package com.lzf.easyfloat.interfaces;

public interface OnPermissionResult {
    void permissionResult(boolean isOpen);
}
