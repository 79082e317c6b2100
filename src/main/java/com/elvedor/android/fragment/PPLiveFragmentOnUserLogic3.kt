package com.elvedor.android.fragment

import com.welnotix.android.framework.support.sensors.SensorsUtils

internal class PPLiveFragmentOnUserLogic3 private constructor()
    : Function0<Unit> {
    companion object {
        val instance = PPLiveFragmentOnUserLogic3()
    }

    /**
     * Ends the screen report under its own key, separate from CheckMoney3.
     */
    override operator fun invoke() {
        SensorsUtils.getSharedInstance().reportScreenEnd("Aftc002")
    }
}
