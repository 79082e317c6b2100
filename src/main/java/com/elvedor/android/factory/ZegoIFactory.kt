/*
 * Declares a factory that builds the room, playing and publishing products, each for a given
 * PPLiveFragment.
 */
package com.elvedor.android.factory

import com.elvedor.android.fragment.PPLiveFragment

interface ZegoIFactory {
    fun createRoomProduct(mFragment: PPLiveFragment):RoomProduct
    fun createPlayingProduct(mFragment: PPLiveFragment):ZegoPlayingProduct
    fun createPublishProduct(mFragment: PPLiveFragment):ZegoPublishProduct
}
