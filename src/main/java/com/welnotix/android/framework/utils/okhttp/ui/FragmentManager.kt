/*
 * A process-wide registry of Fragment instances keyed by an integer type, kept in insertion order.
 * putFragment replaces any earlier fragment under the same key.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import androidx.fragment.app.Fragment

import java.util.LinkedHashMap

object FragmentManager {

    //所有加载的fragment
    var fragments: MutableMap<Int, Fragment> = LinkedHashMap()

    fun hasFragment(type: Int): Boolean {
        return fragments.containsKey(type)
    }
    fun getFragment(type: Int): Fragment? {
        return fragments[type]
    }

    fun putFragment(type: Int, fragment: Fragment) {
        fragments[type] = fragment
    }

}
