/*
 * A stateless singleton that builds the playing, publish and room products for a PPLiveFragment,
 * creating a new instance on every call.
 */
package com.elvedor.android.factory

import com.elvedor.android.fragment.PPLiveFragment

object PPZegoFactory : ZegoIFactory {
    override fun createPlayingProduct(mFragment: PPLiveFragment): PPZegoPlayingProduct {
        return PPZegoPlayingProduct(mFragment)
    }

    override fun createPublishProduct(mFragment: PPLiveFragment): PPZegoPublishProduct {
        return PPZegoPublishProduct(mFragment)
    }

    override fun createRoomProduct(mFragment: PPLiveFragment): PPRoomProduct {
        return PPRoomProduct(mFragment)
    }

}
