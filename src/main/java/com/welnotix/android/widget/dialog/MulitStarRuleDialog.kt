/*
 * Defines a tabbed rules dialog with a single tab holding MultiStarPkRuleFragment; the base class
 * reads the fragments and tab titles through the bind overrides.
 */
package com.welnotix.android.widget.dialog

import androidx.fragment.app.Fragment
import com.welnotix.android.fragment.live.MultiStarPkRuleFragment

class MulitStarRuleDialog : BaseViewPagerDialog() {

    companion object {
        public fun newInstance(): MulitStarRuleDialog {
            return MulitStarRuleDialog()
        }
    }

    private val mTabTitles = ArrayList<String>()
    private val mFragments = ArrayList<Fragment>()

    /**
     * Fragments and titles are paired by index, so both lists must keep the same order and length.
     */
    init {
        mFragments.clear()
        mFragments.add(MultiStarPkRuleFragment.newInstance())
        mTabTitles.clear()
        mTabTitles.add("多人PK规则说明")
    }

    override fun bindFragments(): ArrayList<Fragment> {
        return mFragments
    }

    override fun bindTags(): List<String> {
        return mTabTitles
    }

    /**
     * No tag ids are supplied for the tabs.
     */
    override fun bindTagId(): List<String>? {
        return null
    }


}
