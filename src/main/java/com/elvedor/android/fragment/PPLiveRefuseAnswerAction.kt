package com.elvedor.android.fragment

import com.jeremyliao.liveeventbus.LiveEventBus
import com.elvedor.android.PPConstant

internal class PPLiveRefuseAnswerAction private constructor()
    : Function1<Boolean, Unit> {

    companion object {
        val instance = PPLiveRefuseAnswerAction()
    }

    /**
     * Runs as the cancel action, which is the answer button, so confirm is unused.
     */
    override operator fun invoke(confirm: Boolean) {
        LiveEventBus.get(PPConstant.acceptEvent, Int::class.java).post(0)
    }

}
