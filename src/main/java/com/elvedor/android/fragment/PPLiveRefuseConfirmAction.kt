package com.elvedor.android.fragment

internal class PPLiveRefuseConfirmAction(val parent: PPLiveRefuseObserver)
    : Function1<Boolean, Unit> {

    /**
     * The dialog's confirm flag becomes isAutoIgnore, and the invite is refused before
     * turnDownCall.
     */
    override operator fun invoke(confirm: Boolean) {
        parent.fragment.receiveInvite(false, notDisturb = confirm)
        parent.fragment.turnDownCall()
    }
}
