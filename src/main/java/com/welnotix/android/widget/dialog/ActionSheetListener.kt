package com.welnotix.android.widget.dialog

/**
 * Sheet listener of MoreRightsClickListener: a picked row closes the sheet. The operations run
 * through UserInfoDialogMoreClickListener and UserInfoDialogActionSheetListener.
 */
internal class ActionSheetListener(private val owner: MoreRightsClickListener) : ActionSheet.ActionSheetClickListener {

    override fun onItemClick(actionSheet: ActionSheet?, index: Int) {
        actionSheet?.dismiss()
    }

    override fun onCancleClick(actionSheet: ActionSheet?) {
    }
}
