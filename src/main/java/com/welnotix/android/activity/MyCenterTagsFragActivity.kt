/*
 * Hosts one of several list fragments, chosen by an integer mode, and sets the action bar title to
 * match. Callers go through start(), which stores the mode in the shared companion field and also
 * puts it in the launch Intent. tagMode reads the Intent extra first and falls back to that field.
 * onCreate adds the fragment only on a fresh launch, so on recreation the fragment manager
 * restores the existing one rather than adding a second.
 */
package com.welnotix.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.fragment.main.AllUnliveStarFragment
import com.welnotix.android.fragment.main.FamilyStarFragment
import com.welnotix.android.fragment.main.LoveGroupFragment
import com.welnotix.android.fragment.main.MyGuardFragment
import com.welnotix.android.fragment.main.MyManageFragment
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class MyCenterTagsFragActivity : ActionBarActivity() {
    /**
     * Example: start(a, 3) gives 3 from the extra. An Intent without the extra gives the last
     * start() value, or 0 if start() has not run.
     */
    private val tagMode: Int
        get() = intent.getIntExtra(EXTRA_MODE, mode)

    /**
     * Unknown modes, including 0, give an empty title.
     */
    private val name: String
        get() {
            return when (tagMode) {
                TAG_GUARD -> {
                    "守护"
                }
                TAG_LOVE -> {
                    "真爱团"
                }
                TAG_MANAGER -> {
                    "管理"
                }
                TAG_FAMILY -> {
                    "家族"
                }
                TAG_UNLIVE -> {
                    "未开播主播"
                }
                else -> ""
            }
        }

    /**
     * A new fragment is built on every read. Unknown modes fall back to MyGuardFragment while the
     * title stays empty, so the two getters differ for such modes.
     */
    private val targetFragment: Fragment
        get() {
            return when (tagMode) {
                TAG_GUARD -> {
                    MyGuardFragment.newInstance()
                }
                TAG_LOVE -> {
                    LoveGroupFragment.newInstance()
                }
                TAG_MANAGER -> {
                    MyManageFragment.newInstance()
                }
                TAG_FAMILY -> {
                    FamilyStarFragment.newInstance()
                }
                TAG_UNLIVE -> {
                    AllUnliveStarFragment.newInstance()
                }
                else -> MyGuardFragment.newInstance()
            }
        }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reads this instance's mode, so the event fires only when it was started with
        // TAG_UNLIVE.
        if (tagMode == TAG_UNLIVE) {
            SensorsAutoTrackUtils.getInstance().trackEvent("A167b001")

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
        setContentView(R.layout.include_fragmnet_container)
        if (savedInstanceState == null) {
            // commitAllowingStateLoss does not throw if state was already saved, but the added
            // fragment may then be lost on restore.
            supportFragmentManager.beginTransaction().add(com.xiaoneng.xnchatui.R.id.container,
                    targetFragment).commitAllowingStateLoss()
        }
        // The title is set on every creation, including recreation, because it is not part of the
        // saved fragment state.
        actionBarController.setTitleTextValue(name)
    }

    companion object {
        /**
         * The mode values passed to start() and compared in every when branch.
         */
        val TAG_GUARD = 1

        val TAG_LOVE = 2

        val TAG_MANAGER = 3

        val TAG_FAMILY = 4

        val TAG_UNLIVE = 5

        private const val EXTRA_MODE = "mode"

        /**
         * Shared by every instance; it reflects the most recent start() call and is used only when
         * the Intent carries no mode. It is 0 until start() runs.
         */
        var mode = 0


        fun start(curreActivity: Activity, mode: Int) {

            // This is written before startActivity, so a new instance whose Intent lacks the extra
            // still sees this mode.
            this.mode = mode
            curreActivity.startActivity(Intent(curreActivity, MyCenterTagsFragActivity::class.java)
                    .putExtra(EXTRA_MODE, mode))
        }
    }
}
