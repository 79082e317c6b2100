/*
 * Stand-in for EasyFloat 2.x (JitPack com.github.princekin-f:EasyFloat, not served): how a float sticks to the screen sides; the RESULT_ ones move it to a side when a drag ends.
 */
package com.lzf.easyfloat.enums;

public enum SidePattern {
    DEFAULT, LEFT, RIGHT, TOP, BOTTOM, AUTO_HORIZONTAL, AUTO_VERTICAL, AUTO_SIDE,
    RESULT_LEFT, RESULT_RIGHT, RESULT_TOP, RESULT_BOTTOM, RESULT_HORIZONTAL, RESULT_VERTICAL, RESULT_SIDE
}
