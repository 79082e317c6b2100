package com.elvedor.android.fragment

import com.welnotix.android.cloudapi.result.PPGiftItem

internal class PPLiveFragmentGiftDialog2Lambda1(val parent: PPLiveFragmentGiftDialog2)
    : Function1<PPGiftItem, Unit> {
    /**
     * Sends each gift result back to the fragment's streak check.
     */
    override operator fun invoke(gift: PPGiftItem) {
        parent.fragment.checkShowGiftStreakView(gift)
    }

}
