/*
 * Bottom-sheet dialog fragment with two ViewPager pages, MicingFragment and MicRequestFragment,
 * built when its view is created. It opens on the request page. While the view exists it observes
 * ISSUE_LIANMAI_INVITE_V3; invites whose type equals getInviteType() put a dot on tab 1, and
 * selecting tab 1 removes it. Each page selection is passed to pageListener. The settings icon
 * opens RoomStarAudioSettingDialog.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.data.Message
import com.welnotix.android.fragment.live.MicRequestFragment
import com.welnotix.android.fragment.live.MicingFragment
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.utils.getInviteType
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

class RoomStarAudioListDialog(context: Context? = null) : BaseDialogFragment(), OnDataChangeObserver {
    /**
     * Index-aligned with fragments: title i labels fragments[i], and both reach the pager adapter
     * in that order.
     */
    private val mTabTitles: MutableList<String> = mutableListOf() //标题
    private val mTabIds: MutableList<String> = mutableListOf() //id
    /**
     * Receives every selected page index. While it is null, selections are not reported.
     */
    var pageListener: OnPageListener? = null
    /**
     * Assigned in buildMainTab; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter

    interface OnPageListener {
        /**
         * 明星切换回调
         */
        fun onStarPageSelect(position: Int)
    }

    var fragments: ArrayList<Fragment> = arrayListOf()
    /**
     * Window settings are applied here, once the dialog exists: bottom gravity, no dim,
     * transparent background, full width and wrap height.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
            setDimAmount(0F)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        }
        dialog?.setOnShowListener { }
    }

    /**
     * Needs an attached view, because requireView() throws IllegalStateException otherwise, so it
     * is called from onViewCreated. The lists are cleared first, so a repeat call rebuilds two
     * tabs instead of appending more.
     */
    fun buildMainTab() {
        mTabTitles.clear()
        mTabIds.clear()
        fragments.clear()
        mTabTitles.add("连麦中")
        fragments.add(MicingFragment.newInstance())
        mTabTitles.add("连麦申请")
        fragments.add(MicRequestFragment.newInstance())

        // The child fragment manager keeps page fragments scoped to this dialog rather than the
        // host activity.
        mFragmentViewPageAdapter = FragmentViewPagerAdapter(this@RoomStarAudioListDialog.childFragmentManager, mTabTitles.toTypedArray(), fragments)

        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitles(mTabTitles.toTypedArray())
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // A limit equal to the page count (2) keeps both fragments alive while switching tabs.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = fragments.size
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mFragmentViewPageAdapter

        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) { //页面滑动监听
                pageListener?.onStarPageSelect(position)
                // Index 1 is MicRequestFragment, the same index onDataChanged uses for showDot.
                if (position == 1) { //滑动到申请页面时remove红点
                    requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).hideDot(1)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Set after the adapter and listener, so the dialog opens on the request tab.
        requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.room_star_audiolist_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addObserver in onViewCreated, so onDataChanged, which calls requireView, no
        // longer receives events once the view is gone.
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the tabs are built, while the view already exists for showDot.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_LIANMAI_INVITE_V3, this); //连麦的红点监听
        buildMainTab()
        //连麦设置
        requireView().findViewById<ImageView>(R.id.ivSetting).setOnClickListener {
            // The fragment's context is passed through as is, and it may be null.
            RoomStarAudioSettingDialog(context).show()
        }
    }

    /**
     * Ignores other issues, payloads that are not LianMaiInviteV3, and invites of a different
     * type. A matching invite only adds the dot; clearing it is left to page selection.
     */
    override fun onDataChanged(issue: IssueKey?, data: Any?) {
        when (issue) {
            IssueKey.ISSUE_LIANMAI_INVITE_V3 -> {
                if (data is Message.LianMaiInviteV3) {
                    if (data.type == getInviteType()) {
                        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).showDot(1)
                    }
                }
            }
            else -> {}
        }
    }
}
