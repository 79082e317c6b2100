@file:JvmName("QuickVerifySmsActivityKt")

package com.welnotix.android.fragment.login

/*
 * Boolean extras of QuickVerifySmsActivity: whether the back button shows (default true), whether
 * the skip button shows (default false), and whether a finished mobile binding returns to the main
 * screen (default false). The other names below are the names the openers use for the same keys.
 */

const val showBackKey = "quick_verify_show_back"
const val showJumpKey = "quick_verify_show_jump"
const val bindMobileBackToMainKey = "quick_verify_bind_back_to_main"

val keyShowBack: String = showBackKey
val keyShowSkip: String = showJumpKey
val keyForceBind: String = bindMobileBackToMainKey

const val EXTRA_FLAG_A = showBackKey
const val EXTRA_FLAG_B = bindMobileBackToMainKey
const val EXTRA_FLAG_C = showJumpKey

const val EXTRA_IS_LOGIN = showBackKey
const val EXTRA_BIND_MOBILE = bindMobileBackToMainKey
const val EXTRA_CAN_SKIP = showJumpKey

const val EXTRA_FROM_LOGIN = showBackKey
const val EXTRA_IS_BIND_MOBILE = bindMobileBackToMainKey
const val EXTRA_SHOW_SKIP = showJumpKey

val extraIsBind: String = bindMobileBackToMainKey
val extraIsLogin: String = showBackKey
val extraIsSkip: String = showJumpKey

val quickVerifyExtraFirst: String = bindMobileBackToMainKey
val quickVerifyExtraSecond: String = showBackKey
val quickVerifyExtraThird: String = showJumpKey

fun quickVerifyFlagOne(): String = bindMobileBackToMainKey

fun quickVerifyFlagTwo(): String = showBackKey

fun quickVerifyFlagThree(): String = showJumpKey

fun bindPhoneExtraKey(): String = bindMobileBackToMainKey

fun loginExtraKey(): String = showBackKey

fun freeGiftExtraKey(): String = showJumpKey

fun quickVerifyAutoKey(): String = showBackKey

fun quickVerifyResultKey(): String = showJumpKey

fun verifyModeKey(): String = showBackKey

fun verifyFlagKey(): String = showJumpKey
