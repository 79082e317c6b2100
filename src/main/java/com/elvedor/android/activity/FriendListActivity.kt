/*
 * Shows the friends list in an activity that shares its layout with the unanswered conversation
 * screen. It adapts the window to a screen mode passed in by the caller. start() stores the mode
 * as an Intent extra and imScreen reads it back lazily. initViews() sizes the window, puts the
 * user's nickname in the title, wires the back button and places the fragment from
 * PPFriendsListFragment.createFriendsListFragment().
 */
package com.elvedor.android.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.im.fullScreenCornerRadius
import com.welnotix.android.activity.im.windowCornerRadius
import com.welnotix.android.activity.im.windowHeight
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.activity.im.halfImScreen
import com.welnotix.android.activity.im.dialogImScreen
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.PPFriendsListFragment
import com.zallevan.android.R

/**
 * @description: 好友列表
 */
class FriendListActivity : LocalActivity() {
    companion object {
        private const val IM_SCREEN_TAG = "IM_SCREEN_TAG"
        fun start(context: Context?,screen:Int) {
            context?.let {
                val i = Intent(context, FriendListActivity::class.java)
                i.putExtra(IM_SCREEN_TAG, screen)
                it.startActivity(i)
            }
        }
    }

    private val imScreen by lazy {
        // Falls back to defaultImScreen() when the extra is missing, for example when the activity
        // is launched without start().
        intent.getIntExtra(IM_SCREEN_TAG,defaultImScreen())
    }

    private val ppFriendsListFragment by lazy {
        PPFriendsListFragment.createFriendsListFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_conversation_unanswered_list
    }

    override fun initViews() {
        initScreen()
        // Reads the nickname straight from the stored user info, so that result and its data must
        // be present when the views are set up.
        findViewById<TextView>(R.id.text_title).text=UserUtils.getUserInfoResult().data.nickName
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // commitAllowingStateLoss lets the replace run even after state has been saved, though
        // such a commit can be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.container_fragment,ppFriendsListFragment).commitAllowingStateLoss()
    }

    private fun initScreen(){
        // Half and dialog modes give a full-width window of windowHeight() with
        // windowCornerRadius() top corners. Every other mode uses the immersive status bar with
        // R.id.view_status as the status bar view, and fullScreenCornerRadius() corners.
        if(imScreen==halfImScreen()||imScreen==dialogImScreen()){
            val params = window.attributes
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topLeftRadius = windowCornerRadius()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topRightRadius = windowCornerRadius()
            params.height = windowHeight()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = params
        }else{
            // 沉浸式标题栏.
            ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.view_status)).statusBarDarkFont(true).init()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topLeftRadius = fullScreenCornerRadius()
            findViewById<RoundRelativeLayout>(R.id.rl_root).delegate.topRightRadius = fullScreenCornerRadius()
        }
    }
}
