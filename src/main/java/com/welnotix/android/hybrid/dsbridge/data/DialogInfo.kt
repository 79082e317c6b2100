package com.welnotix.android.hybrid.dsbridge.data

/**
 * Modal dialog asked for by ui.modal.openAsync. Each button shows only when its flag is set.
 */
data class DialogInfo(
    var title: String? = null,
    var content: String? = null,
    var showCancel: Boolean = false,
    var cancelText: String? = null,
    var showOk: Boolean = true,
    var okText: String? = null
)
