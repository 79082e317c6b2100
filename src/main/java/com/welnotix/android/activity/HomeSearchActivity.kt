/*
 * Hosts a SearchFragment in content_view. The fragment is added only on first creation, because
 * after recreation the fragment manager restores the one already there. commitNow attaches it at
 * once.
 */
package com.welnotix.android.activity

import android.os.Bundle
import com.welnotix.android.fragment.main.SearchFragment
import com.welnotix.android.framework.base.BaseActivity
import com.zallevan.android.R

class HomeSearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_search)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.content_view, SearchFragment.newInstance()).commitNowAllowingStateLoss()
        }
    }
}
