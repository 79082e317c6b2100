/*
 * Supplies the tab titles and fragments for a base ViewPager dialog, choosing them by room type.
 * newInstance writes roomId, roomType and fragmentIndex into companion fields and then builds the
 * dialog. init reads those fields, so they must be set before construction, and they stay shared
 * by later instances. The bind methods hand the lists built in init to the base class. Once the
 * view exists, onViewCreated moves the pager to the requested page.
 */
package com.welnotix.android.widget.dialog

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.fragment.live.LiveAudienceFragment
import com.welnotix.android.fragment.live.stage.FollowRankFragment
import com.welnotix.android.fragment.live.stage.PayRankFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.zallevan.android.R

class LiveRankDialogNew : BaseViewPagerDialog() {
    private val mTabTitles: MutableList<String> = ArrayList()
    private val mFragments: ArrayList<Fragment> = ArrayList()

    init {
        // Link-mic rooms get two pages and standard rooms get three; for any other room type both
        // lists stay empty.
        if (roomType == LiveCommonData.modeLinkMic) {
            mFragments.clear()
            mFragments.add(PayRankFragment.newInstance(roomId))
            mFragments.add(LiveAudienceFragment.newInstance(true))
            mTabTitles.clear()
            mTabTitles.add("支持榜")
            mTabTitles.add("在线观众")
        } else if (roomType == LiveCommonData.modeStandard) {
            mFragments.clear()
            mFragments.add(FollowRankFragment.newInstance(roomId))
            mFragments.add(PayRankFragment.newInstance(roomId))
            mFragments.add(LiveAudienceFragment.newInstance(true))
            mTabTitles.clear()
            mTabTitles.add("关注榜")
            mTabTitles.add("贡献榜")
            mTabTitles.add("在线观众")
        }

    }


    override fun bindTags(): List<String> {
        return mTabTitles
    }

    /**
     * Returning null means no tab tracking ids are supplied.
     */
    override fun bindTagId(): List<String>? {
        return null
    }

    override fun bindFragments(): ArrayList<Fragment> {
        return mFragments
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        canNotifyClose = true
        // Index 0 is already the default page, and out-of-range values are ignored. For example,
        // index 2 opens 在线观众 in a standard room but does nothing in a link-mic room, which has
        // only two pages.
        if (fragmentIndex > 0 && fragmentIndex < mFragments.size) {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = fragmentIndex
        }
    }

    companion object {
        var roomId: String = ""
        var roomType: Int = 0
        var fragmentIndex: Int = 0

        /**
         * Use this instead of the constructor: init reads these companion values, and a call here
         * overwrites them for every later instance.
         */
        fun newInstance(roomId: String, fragmentIndex: Int, roomType: Int): LiveRankDialogNew {
            this.roomId = roomId
            this.roomType = roomType
            this.fragmentIndex = fragmentIndex
            return LiveRankDialogNew()
        }
    }
}
