/*
 * Shows a bottom-anchored, full-screen dialog fragment with a tabbed ViewPager. Subclasses supply
 * the tab titles, optional tab subtitles and page fragments through three abstract bind methods.
 * onCreateView inflates the layout, then onViewCreated wires dismissal, builds the tabs and pages,
 * and applies the dark style. onActivityCreated then sets up the dialog window. buildFragments
 * looks up views through requireView, so it only works once the view exists.
 */
package com.welnotix.android.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.welnotix.android.adapter.FragmentViewPagerAdapter
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.widget.BottomDragLayout
import com.welnotix.android.widget.NiceImageView
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.welnotix.android.widget.common.ScrollableTabGroup
import com.zallevan.android.R

abstract class BaseViewPagerDialog : BaseDialogFragment() {
    /**
     * Replaced by the result of bindTags on each buildFragments call and used as both tab titles
     * and adapter page titles.
     */
    private var mTabTitles: MutableList<String> = arrayListOf()

    /**
     * Nullable because bindTagId may return null, which means tabs get titles only.
     */
    private var mTabIds: MutableList<String>? = arrayListOf()

    /**
     * Filled from bindFragments, and its order is expected to match the titles from bindTags.
     */
    var fragments = ArrayList<Fragment>()

    /**
     * Assigned only in buildFragments, so reading it earlier throws an uninitialized-property
     * exception.
     */
    lateinit var mFragmentViewPageAdapter: FragmentViewPagerAdapter

    /**
     * Builds the tab group and the pager from the subclass bind methods, then links them so tab
     * selection and paging stay in sync.
     */
    fun buildFragments() {
        mTabTitles.clear()
        mTabIds?.clear()
        mTabTitles = bindTags().toMutableList()
        mTabIds = bindTagId()?.toMutableList()
        fragments = bindFragments()
        // apply returns its receiver, so the elvis branch after it runs only when bindTagId
        // returned null.
        mTabIds?.apply {
            // Subtitles are used only when both lists have the same size. For example, 3 titles
            // and 2 ids give titles only, while 3 and 3 give titles with subtitles.
            if (this.size != mTabTitles.size) {
                requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitles(mTabTitles.toTypedArray())
                return@apply
            }
            requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup)
                .resetTitlesAndSubtitles(mTabTitles.toTypedArray(), this.toTypedArray())
        } ?: requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).resetTitles(mTabTitles.toTypedArray())

        // The adapter receives the same title array and fragment list as the tab group.
        mFragmentViewPageAdapter = FragmentViewPagerAdapter(childFragmentManager, mTabTitles.toTypedArray(), fragments)
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // Keeps every page alive instead of recreating off-screen ones. For example, 4
            // fragments give a limit of 4.
            offscreenPageLimit = fragments.size
            adapter = mFragmentViewPageAdapter
        }
        // Runs after the adapter is set, so the tab group can bind to a pager that already has its
        // pages.
        requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Outside taps and back presses both close the dialog.
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        val window: Window? = dialog?.window
        // The gravity is bottom and the layout is full screen with no dim and a transparent
        // background, so only the inflated layout is visible.
        window?.setGravity(Gravity.BOTTOM)
        window?.run {
            setWindowAnimations(R.style.AnimationDialog)
            setDimAmount(0f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Replaces any show listener with one that does nothing.
        dialog?.setOnShowListener { }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_dialog_view_pager, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tap on the view_stub area dismisses the dialog.
        requireView().findViewById<View>(R.id.view_stub).setOnClickListener { dismiss() }
        buildFragments()
        // Runs after buildFragments because it restyles the tab group that buildFragments has just
        // populated.
        setStyle(true)
        requireView().findViewById<BottomDragLayout>(R.id.layoutDrag).slideListener = (object : BottomDragLayout.OnSlideListener {
            override fun onSlideChanged(left: Int, top: Int, dx: Int, dy: Int) {

            }

            override fun onSlideState(state: Int) {}

            // The dialog is dismissed only when the drag is released past the slop. A shorter drag
            // leaves it open.
            override fun onSlideRelease(overSlop: Boolean) {
                if (overSlop) {
                    dismiss()
                }
            }
        })
    }

    /**
     * isDark为true时表示深色主题
     */
    fun setStyle(isDark: Boolean) {
        // The background image is hidden in both styles.
        requireView().findViewById<NiceImageView>(R.id.imgBg).visibility = View.GONE
        if (isDark) {
            // Passes resource ids as colors. When context is non-null, the call below replaces
            // them with resolved color values.
            requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTextColors(R.color.white, R.color.white)
            context?.let { context ->
                requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
                requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTextColors(
                    ContextCompat.getColor(context, R.color.white),
                    ContextCompat.getColor(context, R.color.white)
                )
                // The background and stroke get the same color, so the rounded border blends into
                // the fill.
                requireView().findViewById<RoundRelativeLayout>(R.id.layBackGround).delegate.backgroundColor = ContextCompat.getColor(context, R.color.color_ff1b1623)
                requireView().findViewById<RoundRelativeLayout>(R.id.layBackGround).delegate.strokeColor = ContextCompat.getColor(context, R.color.color_ff1b1623)
                requireView().findViewById<ToggleButton>(R.id.line).setBackgroundColor(ContextCompat.getColor(context, R.color.black_color_60))
            }
        } else {
            // As in the dark branch, the resolved colors set below replace these ids when context
            // is non-null.
            requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTextColors(R.color.color_333333, R.color.color_333333)
            context?.let { context ->
                requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                requireView().findViewById<ScrollableTabGroup>(R.id.scrollableTabGroup).setTextColors(
                    ContextCompat.getColor(context, R.color.black),
                    ContextCompat.getColor(context, R.color.black)
                )
                requireView().findViewById<RoundRelativeLayout>(R.id.layBackGround).delegate.backgroundColor = ContextCompat.getColor(context, R.color.white)
                requireView().findViewById<RoundRelativeLayout>(R.id.layBackGround).delegate.strokeColor = ContextCompat.getColor(context, R.color.white)
                requireView().findViewById<ToggleButton>(R.id.line).setBackgroundColor(ContextCompat.getColor(context, R.color.white_color_10p))
            }
        }
    }

    /**
     * Return null, or a list whose size differs from bindTags, to show tabs without subtitles.
     */
    abstract fun bindTagId(): List<String>?

    abstract fun bindTags(): List<String>

    /**
     * Called again on every buildFragments call, so returning new instances each time gives the
     * pager new pages.
     */
    abstract fun bindFragments(): ArrayList<Fragment>
}
