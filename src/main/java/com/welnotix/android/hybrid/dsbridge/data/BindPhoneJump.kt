/*
 * Serializable holder for a phone-binding jump's type, prefix-edit flag and text.
 */
package com.welnotix.android.hybrid.dsbridge.data

import java.io.Serializable

data class BindPhoneJump(
    var type: Int,
    var canEditPrefixcode: Boolean,
    var BinText: String
) : Serializable
