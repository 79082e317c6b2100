package com.welnotix.android.activity.im

import android.content.res.Resources
import android.graphics.Color

/*
 * Extras and sizes of the IM screens (CustomConversationFragment and the PP message lists).
 *
 * The chat screen reads two extras: the screen mode (int, imScreenExtraKey) and whether the back
 * button shows (boolean, showBackExtraKey). Openers also pass where the chat was entered from
 * (source) and how (type); those two only travel along for reporting. The different names below
 * are the names the openers use for the same keys.
 */

/** Screen modes. */
fun defaultImScreen(): Int = 0

/** Chat at the bottom with a transparent, tap-to-close area above it. */
fun fullImScreen(): Int = 1

fun halfImScreen(): Int = 2

fun dialogImScreen(): Int = 3

fun getTransparentScreenMode(): Int = fullImScreen()

fun imScreenFirst(): Int = halfImScreen()

fun imScreenSecond(): Int = dialogImScreen()

/** Screen mode the conversation list opens in from a live room. */
fun getConversationListConfig(): Int = halfImScreen()

/** Extra keys. */
fun imScreenExtraKey(): String = "im_screen"

fun getImScreenKey(): String = imScreenExtraKey()

fun showBackExtraKey(): String = "im_show_back"

fun getShowBackKey(): String = showBackExtraKey()

fun chatFlagKey(): String = showBackExtraKey()

fun imFlagKey(): String = showBackExtraKey()

const val IM_EXTRA_FLAG = "im_show_back"
const val KEY_CHAT_OPTION = "im_show_back"

private const val SOURCE_KEY = "im_entry_source"
private const val TYPE_KEY = "im_entry_type"

const val IM_EXTRA_SOURCE = SOURCE_KEY
const val KEY_CHAT_FROM = SOURCE_KEY

fun chatSourceKey(): String = SOURCE_KEY

fun imSourceKey(): String = SOURCE_KEY

fun entrySourceKey(): String = SOURCE_KEY

fun getResumeFromKey(): String = SOURCE_KEY

const val IM_EXTRA_TYPE = TYPE_KEY
const val KEY_CHAT_ENTRANCE = TYPE_KEY

fun imModeKey(): String = TYPE_KEY

fun chatModeKey(): String = TYPE_KEY

/** Sources: where the chat was opened from. */
fun getResumeFromNotice(): Int = 1

fun chatSourceValue(): Int = 2

const val CHAT_FROM_LIVE = 3
const val IM_SOURCE_VALUE = 4

fun imSourceType(): Int = 5

fun entrySourceHeadStar(): Int = 6

/** Types: which entry in that place opened it. */
const val CHAT_ENTRANCE_CARD = 1
const val IM_TYPE_VALUE = 2

fun imModeType(): Int = 3

fun chatModeValue(): Int = 4

/** Sizes and colours of the windowed (half and dialog) modes. */
private fun screenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

private fun dp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/** Seven tenths of the screen. */
fun windowHeight(): Int = screenHeight() * 7 / 10

fun imWindowHeight(): Int = windowHeight()

fun imDialogHeight(): Int = windowHeight()

/** Height of the chat part in the full mode; the rest above it is the transparent area. */
fun fullImChatHeight(): Int = windowHeight()

fun windowCornerRadius(): Int = dp(12)

fun fullScreenCornerRadius(): Int = 0

fun imDarkColor(): Int = Color.parseColor("#FF1C1B26")

fun imLightColor(): Int = Color.WHITE
