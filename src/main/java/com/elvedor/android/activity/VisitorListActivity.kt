/*
 * Shows a visitor list screen that hosts a PPVisitorFragment, styled by a screen-type integer
 * passed in the launch intent. startWithScreen puts that integer in the extras and imScreen reads
 * it back lazily. The window styling in initScreen and the fragment's construction both use that
 * same value. initViews runs initScreen before it wires up the title, the back button and the
 * fragment.
 */
package com.elvedor.android.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.activity.im.imDarkColor
import com.welnotix.android.activity.im.imLightColor
import com.welnotix.android.activity.im.halfImScreen
import com.welnotix.android.activity.im.dialogImScreen
import com.welnotix.android.activity.im.windowHeight
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.fragment.PPVisitorFragment
import com.zallevan.android.R

class VisitorListActivity : LocalActivity() {

    companion object {
        private const val IM_SCREEN_TAG = "IM_SCREEN_TAG"

        /**
         * Returns without launching when context is null; otherwise the screen type travels as an
         * int extra under IM_SCREEN_TAG.
         */
        fun startWithScreen(context: Context?, screen: Int) {
            val androidContext = context ?: return
            val intent = Intent(androidContext, VisitorListActivity::class.java)
            intent.putExtra(IM_SCREEN_TAG, screen)
            androidContext.startActivity(intent)
        }
    }

    /**
     * Falls back to defaultImScreen() when the intent has no such extra, for example when the
     * activity is started without startWithScreen.
     */
    private val imScreen: Int by lazy {
        intent.getIntExtra(IM_SCREEN_TAG, defaultImScreen())
    }

    private val visitorFragment: PPVisitorFragment by lazy {
        PPVisitorFragment.newInstance(imScreen)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_conversation_unanswered_list
    }

    /**
     * Half and dialog screen types get a dark rounded background and a window that is
     * windowHeight() tall and full width. Every other type gets a light background, with the
     * status bar padded by view_status and dark status-bar icons. The background and press colors
     * are set to the same value, so touching the root does not change its color.
     */
    private fun initScreen() {
        // 根据屏幕类型设置 UI
        if (imScreen == halfImScreen() || imScreen == dialogImScreen()) {
            val lp: WindowManager.LayoutParams = window.attributes
            findViewById<RoundRelativeLayout>(R.id.rl_root).getDelegate().setBackgroundColor(imDarkColor())
            findViewById<RoundRelativeLayout>(R.id.rl_root).getDelegate().setBackgroundPressColor(imDarkColor())
            lp.height = windowHeight()
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The edited attributes must be assigned back to window for the new height and width
            // to take effect.
            window.attributes = lp
        } else {
            ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.view_status)).statusBarDarkFont(true).init()
            findViewById<RoundRelativeLayout>(R.id.rl_root).getDelegate().setBackgroundColor(imLightColor())
            findViewById<RoundRelativeLayout>(R.id.rl_root).getDelegate().setBackgroundPressColor(imLightColor())
        }
    }

    override fun initViews() {
        initScreen()
        findViewById<TextView>(R.id.text_title).text = "谁看过我"
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
        // replace keeps a single fragment in the container; commitAllowingStateLoss avoids an
        // exception when state was already saved, at the cost of the transaction possibly not
        // being restored.
        supportFragmentManager.beginTransaction()
                .replace(R.id.container_fragment, visitorFragment)
                .commitAllowingStateLoss()
    }
}
