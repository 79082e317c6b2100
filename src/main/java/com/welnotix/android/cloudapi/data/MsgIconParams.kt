/*
 * Splits nested MsgIconOrder entries into non-null user and star lists, so entries can form a
 * tree.
 */
package com.welnotix.android.cloudapi.data

data class MsgIconParams(
    val user: List<MsgIconOrder>,
    val star: List<MsgIconOrder>
)
