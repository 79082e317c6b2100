package com.elvedor.android.fragment

import com.welnotix.android.framework.support.sensors.SensorsUtils

/**
 * Shared stateless callback that ends the screen report under this key.
 */
internal class PPLiveLowBalanceTipScreenEnd private constructor()
    : Function0<Unit> {
    companion object {
        val instance = PPLiveLowBalanceTipScreenEnd()
    }

    override operator fun invoke() {
        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc001")
    }

}
