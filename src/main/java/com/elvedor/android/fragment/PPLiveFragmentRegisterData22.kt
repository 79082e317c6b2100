package com.elvedor.android.fragment

import com.jeremyliao.liveeventbus.LiveEventBus
import com.elvedor.android.PPConstant

internal class PPLiveFragmentRegisterData22 private constructor()
    : Function1<Boolean, Unit> {

    companion object {
        val instance = PPLiveFragmentRegisterData22()
    }

    /**
     * Runs as the cancel action, which is the answer button, so confirm is unused.
     */
    override operator fun invoke(confirm: Boolean) {
        LiveEventBus.get(PPConstant.acceptEvent, Int::class.java).post(0)
    }

}
