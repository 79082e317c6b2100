/*
 * Mutable flag-and-text pair whose constructor defaults are false and an empty string.
 */
package com.elvedor.android.bean

class PairInfo(
        var first: Boolean = false,
        var second: String = ""
)
