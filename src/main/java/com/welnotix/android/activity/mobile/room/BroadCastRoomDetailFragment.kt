/*
 * Fragment that shows one room's cover image, blurred. newInstance stores the room data as a
 * serializable argument, onCreateView inflates the layout, and onViewCreated reads the data back
 * and loads its cover URL into the thumbnail view.
 */
package com.welnotix.android.activity.mobile.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.welnotix.android.cloudapi.result.RoomListResult
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

class BroadCastRoomDetailFragment : BaseFragment() {
    /**
     * An instance field, so newInstance reads the key from the new fragment before attaching the
     * arguments that onViewCreated later reads with the same key.
     */
    val KEY_DATA = "key_data"
    var data: RoomListResult.Data? = null

    companion object {
        fun newInstance(data: RoomListResult.Data): BroadCastRoomDetailFragment {
            val fragment = BroadCastRoomDetailFragment()
            val args = Bundle()
            args.putSerializable(fragment.KEY_DATA, data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_broad_cast_room_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has returned a view, so getView() is set here. If no
        // argument was stored, data stays null and a null URL is passed on with the placeholder
        // drawable.
        data = arguments?.getSerializable(KEY_DATA) as RoomListResult.Data?
        ImageUtils.loadBlurredUrl(
            getView()!!.findViewById<ImageView>(R.id.ivThumb), data?.coverUrl, 25, 
            R.drawable.room_normal_bg, 100, 200
        )
    }
}
