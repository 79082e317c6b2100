package com.elvedor.android.fragment

import com.welnotix.android.framework.support.sensors.SensorsUtils

internal class PPLiveConsumeTipScreenEnd private constructor()
    : Function0<Unit> {
    companion object {
        val instance = PPLiveConsumeTipScreenEnd()
    }

    /**
     * Ends the screen report under its own key, separate from PPLiveLowBalanceTipScreenEnd.
     */
    override operator fun invoke() {
        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc002")
    }
}
