/*
 * Hosts the network debugging screens as tabs. Each TextView in llTitle maps by view id to a
 * fragment in fragmentList, and tapping it swaps that fragment into flContent and styles the tab
 * as selected. initTabLayout fills the map with the built-in fragments, merges in those from
 * FragmentManager.fragments, shows the tvContent fragment first and registers this activity as
 * every tab's click listener. tvLevel instead launches an activity by class name, and tvH5 posts
 * ISSUE_OPEN_H5_DEBUG_WINDOW through DataChangeNotification.
 */
package com.welnotix.android.framework.utils.okhttp.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welnotix.android.framework.R
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey

class OkHttpStatisticsActivity : BaseActivity(), View.OnClickListener {

    /**
     * Keys are tab view ids; addFragment registers or replaces a tab's fragment, which takes
     * effect on the next click of that tab.
     */
    var fragmentList: MutableMap<Int, Fragment> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_requests)
        initTabLayout()
    }

    private fun initTabLayout() {
        fragmentList[R.id.tvContent] = OkHttpRequestListFragment()
        fragmentList[R.id.tvTime] = OkHttpRequestTraceFragment()
        fragmentList[R.id.tvAction] = ActionListFragment()
        fragmentList[R.id.tvBlock] = BlockFragment()
        findViewById<TextView>(R.id.tvLog).visibility = View.GONE

        // putAll runs after the defaults, so an entry here with the same id replaces a built-in
        // fragment.
        FragmentManager.fragments?.let { fragmentMap ->
            fragmentList.putAll(fragmentMap)
        }

        val fragment = fragmentList[R.id.tvContent]
        // commitNowAllowingStateLoss runs the replace synchronously and does not fail if the state
        // is already saved.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment!!)
            .commitNowAllowingStateLoss()

        for (index in 0 until findViewById<LinearLayout>(R.id.llTitle).childCount) {
            findViewById<LinearLayout>(R.id.llTitle).getChildAt(index)
                .setOnClickListener(this)
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvH5).setOnClickListener {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_H5_DEBUG_WINDOW)
        }
    }

    /**
     * as? skips children that are not TextViews; 18f regular is the unselected style, against 20f
     * bold in setSelect.
     */
    private fun setAllUnSelect() {
        for (index in 0 until findViewById<LinearLayout>(R.id.llTitle).childCount) {
            val textView = findViewById<LinearLayout>(R.id.llTitle).getChildAt(index) as? TextView
            textView?.textSize = 18f
            textView?.typeface = Typeface.DEFAULT
        }
    }

    private fun setSelect(textView: TextView) {
        textView.textSize = 20f
        textView.typeface = Typeface.DEFAULT_BOLD
    }

    fun addFragment(resId: Int, fragment: Fragment) {
        fragmentList[resId] = fragment
    }

    override fun onClick(v: View?) {
        // Inside run, this is the view, hence the qualified this@OkHttpStatisticsActivity for the
        // Intent.
        v?.run {
            if (v.id == R.id.tvLevel) {
                startActivity(Intent(this@OkHttpStatisticsActivity, Class.forName("com.welnotix.android.activity.LevelTestActivity")))
                return
            }
            setAllUnSelect()
            setSelect(v as TextView)
            // A tab id with no fragment only changes the styling and keeps the current content.
            val fragment = fragmentList[v.id]
            fragment?.let {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.flContent, it)
                    .commitNowAllowingStateLoss()
            }
        }
    }
}
