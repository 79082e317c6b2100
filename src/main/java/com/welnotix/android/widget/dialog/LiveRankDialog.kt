/*
 * Shows a bottom-anchored ranking dialog whose body is a ViewPager of ranking fragments under a
 * matching tab strip. onViewCreated sizes the drag layout, creates the support fragment and then
 * calls buildMainTab. buildMainTab fills the titles, tracking ids and fragments lists in step, so
 * page index p always maps to mTabIds[p]. onActivityCreated sets up the dialog window once the
 * view exists. A page change toggles the help button and reports that page's id. The close button,
 * the outside stub and a drag released past the slop all end in dismiss, which reports a close
 * event.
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
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.cloudapi.config.ExpenseType
import com.welnotix.android.fragment.LoveRankFragment
import com.welnotix.android.fragment.live.GuardDeatilFragment
import com.welnotix.android.fragment.live.LiveAudienceFragment
import com.welnotix.android.fragment.live.LiveSociatyDialogDetailFragment
import com.welnotix.android.fragment.live.LiveStarAudienceFragment
import com.welnotix.android.fragment.live.LiveSupportFragment
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.widget.BottomDragLayout
import com.zallevan.android.R
import com.welnotix.android.framework.support.sensors.SensorsUtils
import kotlinx.android.synthetic.main.dialog_live_rank.*

class LiveRankDialog : BaseDialogFragment() {


    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter
    // Kept index-aligned with mTabIds and fragments; onPageSelected looks up mTabIds by page
    // position, so a page added without its id would misreport or go out of range.
    private val mTabTitles: MutableList<String> = ArrayList()
    private val mTabIds: MutableList<String> = ArrayList()
    lateinit var liveSupportFragment: LiveSupportFragment
    lateinit var liveStarAudienceFragment: LiveStarAudienceFragment
    lateinit var liveAudienceFragment: LiveAudienceFragment
    lateinit var liveSociatyFragment: LiveSociatyDialogDetailFragment
    // This and guardDeatilFragment are assigned only when a love group exists; reading either
    // otherwise throws UninitializedPropertyAccessException.
    lateinit var loveRankFragment: LoveRankFragment
    lateinit var guardDeatilFragment: GuardDeatilFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_live_rank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutParams = layoutDrag.layoutParams
        // The height is screen width divided by 0.75, a 4:3 panel; for example, a 1080 px wide
        // screen gives a 1440 px tall layout.
        layoutParams.height = (DisplayUtils.getScreenWidth() / 0.75f).toInt()
        layoutDrag.layoutParams = layoutParams
        canNotifyClose = true
        // Must be set before buildMainTab, which adds it as the first page.
        liveSupportFragment = LiveSupportFragment.newInstance()
        liveSociatyFragment = LiveSociatyDialogDetailFragment.newInstance(ExpenseType.SOCIETY_CURRENT)
        buildMainTab()

        ivClose.setOnClickListener {
            dismiss()
        }

        view_stub.setOnClickListener {
            dismiss()
        }

        // Runs after buildMainTab so the button starts in the right state; on the default page 0
        // it is hidden.
        checkShowHelp(viewPager.currentItem)
        // Index 1 is the 真爱榜 tab only when a love group exists; otherwise it is the online
        // audience tab.
        ivHelp.setOnClickListener {
            HelpDialog(context).show()
            SensorsAutoTrackUtils.getInstance().trackEvent("A149b005")
        }

        layoutDrag.slideListener = (object : BottomDragLayout.OnSlideListener {
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {

            }

            // Only a release flagged overSlop closes the dialog; the other slide callbacks do
            // nothing.
            override fun onSlideRelease(overSlop: Boolean) {
                if (overSlop) {
                    dismiss()
                }
            }

            override fun onSlideState(state: Int) {

            }
        })

    }

    /**
     * 非第二页时隐藏帮助按钮
     */
    private fun checkShowHelp(showPostion: Int) {
        // Index 1 is the second tab. The button is shown there and hidden on every other page.
        if (showPostion != 1) {
            ivHelp.visibility = View.GONE
        } else {
            ivHelp.visibility = View.VISIBLE
        }

    }


    // The window fills the screen with no dim and a transparent background, so the inflated layout
    // decides what shows, and taps on view_stub count as outside taps.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        isCancelable = true
        if (dialog != null) {
            dialog?.setCanceledOnTouchOutside(true)
        }
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        window?.setWindowAnimations(R.style.AnimationDialog)
        window?.setDimAmount(0f)

        //自定义背景色
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //设置宽高
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Reports the screen view each time the dialog is shown, not once per fragment creation.
        dialog?.setOnShowListener({ dialog ->
            run {
                SensorsUtils.currentInstance.reportScreenView("A149")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // Clears all three lists first, so a repeat call rebuilds them instead of appending. With a
    // love group and a viewer who is not the owner, the pages are support, love, guard and
    // audience, with ids A149b001, A149b002, A149b005 and A149b003.
    fun buildMainTab() {
        mTabTitles.clear()
        mTabIds.clear()

        fragments.clear()
        mTabTitles.add("支持榜")
        mTabIds.add("A149b001")
        fragments.add(liveSupportFragment)

        if (LiveCommonData.getLoveGuardResult().exist_love_group) {
            mTabTitles.add("真爱榜")
            mTabIds.add("A149b002")
            loveRankFragment = LoveRankFragment()
            fragments.add(loveRankFragment)

            mTabTitles.add("守护团")
            mTabIds.add("A149b005")
            guardDeatilFragment = GuardDeatilFragment()
            fragments.add(guardDeatilFragment)

        }

        mTabTitles.add("在线观众")
        mTabIds.add("A149b003")
        // Both branches share the 在线观众 title and id: the room owner gets the star audience
        // fragment, and everyone else gets the plain audience fragment.
        if (LiveCommonData.isOwnerMe()) {
            liveStarAudienceFragment = LiveStarAudienceFragment()
            fragments.add(liveStarAudienceFragment)
        } else {
            liveAudienceFragment = LiveAudienceFragment.newInstance()
            fragments.add(liveAudienceFragment)
        }

        mFragmentViewPageAdapter = FragmentViewPagerAdapter(childFragmentManager, mTabTitles.toTypedArray(), fragments)

        scrollableTabGroup.resetTitlesAndSubtitles(mTabTitles.toTypedArray(), mTabIds.toTypedArray())
        // Setting the limit to the page count keeps every page alive, so switching tabs never
        // recreates a fragment.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.adapter = mFragmentViewPageAdapter

        scrollableTabGroup.setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(p: Int) {
                checkShowHelp(p)
                SensorsAutoTrackUtils.getInstance().trackEvent(mTabIds[p])
            }
        })

    }

    // The same list object is passed to the adapter, and buildMainTab clears and refills it.
    var fragments: ArrayList<Fragment> = arrayListOf()

    override fun dismiss() {

        // The close event is reported after the base dismiss, whichever path triggered it.
        super.dismiss()

        SensorsAutoTrackUtils.getInstance().trackEvent("A149b004")
    }

    // A bottom sheet with full width and wrap-content height that explains the rank; it has no dim
    // and no background of its own.
    inner class HelpDialog(context: Context?) : BaseDialog(context, R.layout.dialog_sociaty_help, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {
        init {
            window?.setWindowAnimations(R.style.AnimationDialog)
            window?.setDimAmount(0f)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCancelable(true)
            findViewById<ImageView>(R.id.iv_close_x).setOnClickListener {
                // This calls HelpDialog's own dismiss, so closing help does not close the rank
                // dialog or report A149b004.
                dismiss()
            }
        }
    }

}
