package com.elvedor.android.fragment

import com.welnotix.android.widget.dialog.PPGiftPacketDialog

internal class PPLiveGiftDialogFactory(val fragment: PPLiveFragment)
    : Function0<PPGiftPacketDialog> {
    override operator fun invoke(): PPGiftPacketDialog {
        // A missing live user or user id gives an empty id string, never null.
        return PPGiftPacketDialog.newInstance(0, fragment.getPpLiveUser()?.user_id?.toString()
                ?: "", fragment.getPick_id()).apply {
            setResultListener(PPLiveGiftResultListener(this@PPLiveGiftDialogFactory))
        }
    }

}
