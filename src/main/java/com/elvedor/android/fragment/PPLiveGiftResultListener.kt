package com.elvedor.android.fragment

import com.welnotix.android.cloudapi.result.PPGiftItem

internal class PPLiveGiftResultListener(val parent: PPLiveGiftDialogFactory)
    : Function1<PPGiftItem, Unit> {
    /**
     * Sends each gift result back to the fragment's streak check.
     */
    override operator fun invoke(gift: PPGiftItem) {
        parent.fragment.checkShowGiftStreakView(gift)
    }

}
