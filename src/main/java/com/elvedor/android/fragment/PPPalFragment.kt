/*
 * Hosts PPUser2Fragment in the mLLChat container as soon as the base class asks for fast data.
 */
package com.elvedor.android.fragment

import com.elvedor.android.base.LocalFragment
import com.zallevan.android.R

class PPPalFragment : LocalFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): PPPalFragment = PPPalFragment.createInstance()

        @JvmStatic
        fun createInstance(): PPPalFragment {
            return PPPalFragment()
        }
    }

    /**
     * Replaces rather than adds, so repeated calls keep a single child; commitAllowingStateLoss
     * lets it commit even after state is saved.
     */
    private fun commitFm() {
        childFragmentManager.beginTransaction().replace(R.id.mLLChat, PPUser2Fragment())
            .commitAllowingStateLoss()
    }

    override fun onInitFastData() {
        commitFm()
    }

    override fun onInitLazyData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pp_pal
    }

}
