/*
 * Base for the rank tabs: it builds an empty FrameLayout and puts the subclass's list from
 * createRankList into it as a child fragment. The container's generated id is saved in the
 * instance state and read back in onCreate. After recreation the restored child is therefore found
 * under the same id, and no second list is added.
 */
package com.welnotix.android.fragment.live.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.welnotix.android.framework.base.BaseFragment

/**
 * A rank tab of the live rank screens: shows the room's rank list of its kind, which the live
 * room's own rank fragments already draw.
 */
abstract class RankHostFragment : BaseFragment() {

    /**
     * Generated anew for each instance, then replaced by the saved value when the fragment is
     * recreated.
     */
    private var containerId = View.generateViewId()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, which restores the child fragments that expect this id.
        savedInstanceState?.let { containerId = it.getInt(KEY_CONTAINER_ID, containerId) }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    abstract fun createRankList(): Fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context).apply { id = containerId }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A child restored with the fragment is already here, so only a first creation adds one.
        if (childFragmentManager.findFragmentById(containerId) == null) {
            childFragmentManager.beginTransaction().replace(containerId, createRankList()).commitAllowingStateLoss()
        }
    }

    private companion object {
        const val KEY_CONTAINER_ID = "rank_host_container_id"
    }
}
