/*
 * Shows a one-page view-pager dialog holding a stage programme list for a room. Arguments travel
 * through companion fields: newInstance stores them, and the init block reads them when the
 * instance is built. Every instance therefore uses the values from the latest newInstance call,
 * and the dismiss callback is shared in the same way.
 */
package com.welnotix.android.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.fragment.live.stage.StageProgramListFragment
import com.zallevan.android.R

class StageDetailInfoDialog : BaseViewPagerDialog() {
    private val mTabTitles: MutableList<String> = ArrayList()
    private val mFragments = ArrayList<Fragment>()

    override fun bindFragments(): ArrayList<Fragment> {
        return mFragments
    }

    override fun bindTags(): List<String> {
        return mTabTitles
    }

    override fun bindTagId(): List<String>? {
        return null
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Index 0 is already the default page; other values are applied only when they name an
        // existing fragment.
        if (fragmentIndex > 0 && fragmentIndex < mFragments.size) {
            val viewpager = requireView().findViewById<ViewPager>(R.id.viewPager)
            viewpager.currentItem = fragmentIndex
        }
    }

    override fun dismiss() {
        super.dismiss()
        // Invoked after the base dismissal; it is a no-op when newInstance was given no callback.
        onDissmiss.invoke()
    }

    companion object {
        var roomId: String = ""
        var fragmentIndex = 0
        var show_list: String = ""
        var introduce: String = ""

        var onDissmiss: () -> Unit = {

        }

        fun newInstance(roomId: String, fragmentIndex: Int, show_list: String, introduce: String, onDissmiss: () -> Unit = { }): StageDetailInfoDialog {
            this.roomId = roomId
            this.fragmentIndex = fragmentIndex
            this.show_list = show_list
            this.introduce = introduce
            this.onDissmiss = onDissmiss
            return StageDetailInfoDialog()
        }
    }

    init {
        mFragments.clear()
        mFragments.add(StageProgramListFragment.newInstance(roomId, show_list, introduce))
        mTabTitles.clear()
        mTabTitles.add("精彩节目")
    }
}
