/*
 * Hosts the list of unanswered conversations in an activity whose window shape depends on a screen
 * mode passed in by the caller. start() stores the mode as an Intent extra, and imScreen reads it
 * back lazily with defaultImScreen() as the fallback. initViews() first sizes the window through
 * initScreen(), then wires the back button and places the fragment in R.id.container_fragment.
 */
package com.elvedor.android.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.im.fullScreenCornerRadius
import com.welnotix.android.activity.im.windowCornerRadius
import com.welnotix.android.activity.im.windowHeight
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.activity.im.halfImScreen
import com.welnotix.android.activity.im.dialogImScreen
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.ConversationUnansweredListFragment
import com.zallevan.android.R

class ConversationUnansweredListActivity : LocalActivity() {
    companion object {
        private const val IM_SCREEN_TAG = "IM_SCREEN_TAG"
        /**
         * A null context makes this a no-op; the screen value is passed through unchanged and is
         * only compared later in initScreen().
         */
        fun start(context: Context?,screen:Int) {
            context?.let {
                val i = Intent(context, ConversationUnansweredListActivity::class.java)
                i.putExtra(IM_SCREEN_TAG, screen)
                it.startActivity(i)
            }
        }
    }

    private val imScreen by lazy {
        intent.getIntExtra(IM_SCREEN_TAG,defaultImScreen())
    }

    private val conversationListFragment by lazy {
        ConversationUnansweredListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_conversation_unanswered_list
    }

    override fun initViews() {
        initScreen()
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved, at the cost that the transaction may not be restored.
        supportFragmentManager.beginTransaction().replace(R.id.container_fragment, conversationListFragment).commitAllowingStateLoss()
    }

    private fun initScreen(){
        // Half and dialog modes get a partial-height window with windowCornerRadius() top corners;
        // any other value, including the default, gets the immersive status bar and
        // fullScreenCornerRadius() corners.
        if(imScreen==halfImScreen()||imScreen==dialogImScreen()){
            val params = window.attributes
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topLeftRadius = windowCornerRadius()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topRightRadius = windowCornerRadius()
            params.height = windowHeight()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The edited attributes only take effect once they are assigned back to the window.
            window.attributes = params
        }else{
            // 沉浸式标题栏.
            ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.view_status)).statusBarDarkFont(true).init()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topLeftRadius = fullScreenCornerRadius()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topRightRadius = fullScreenCornerRadius()
        }
    }
}
