/*
 * Hosts the friends list screen: it sets the layout, makes the toolbar back button finish the
 * activity, and lets callers show or hide the top title bar.
 */
package com.welnotix.android.activity.friend

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.widget.common.IFontTextView
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class FriendsListActivity : BaseActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        // ISSUE_ONKEY_BACK is broadcast after the default back handling, so observers learn of a
        // system back press. The toolbar back button calls finish() directly and sends no
        // broadcast.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_ONKEY_BACK)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_friends_list_layout)
        val tvBack = findViewById<IFontTextView>(R.id.tvBack)
        tvBack.setOnClickListener { view ->
            this@FriendsListActivity.finish()
        }
    }

    //显示更改顶部操作栏
    fun showTop(isShow: Boolean) {
        val titleView = this.findViewById<RelativeLayout>(R.id.title_view)
        // GONE rather than INVISIBLE also frees the bar's space in the layout.
        titleView.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
