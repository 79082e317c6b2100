@file:JvmName("QuickVerifySmsActivityKt")

package com.welnotix.android.fragment.login

/*
 * Boolean extras of QuickVerifySmsActivity: whether the back button shows (default true), whether
 * the skip button shows (default false), and whether a finished mobile binding returns to the main
 * screen (default false).
 */

const val showBackKey = "quick_verify_show_back"
const val showJumpKey = "quick_verify_show_jump"
const val bindMobileBackToMainKey = "quick_verify_bind_back_to_main"
