/*
 * Hosts a GameDebrisRecoderFragment in the rootLayout container under an action bar titled for
 * debris records. The fragment does all loading and display; this activity only sets the title and
 * attaches it.
 */
package com.welnotix.android.activity.user.wealth

import android.os.Bundle
import com.welnotix.android.activity.base.ActionBarActivity
import com.zallevan.android.R

class GameDebrisRecoderActivity : ActionBarActivity() {

    lateinit var mGameDebrisRecoderFragment: GameDebrisRecoderFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_debris_recoder)
        title = "碎片记录"
        mGameDebrisRecoderFragment = GameDebrisRecoderFragment()
        supportFragmentManager.beginTransaction().replace(R.id.rootLayout, mGameDebrisRecoderFragment).commit()
    }
}
