package com.welnotix.android.activity.im

import android.content.res.Resources
import android.graphics.Color

/*
 * Extras and sizes of the IM screens (CustomConversationFragment and the PP message lists).
 *
 * The chat screen reads two extras: the screen mode (int, imScreenExtraKey) and whether the back
 * button shows (boolean, showBackExtraKey). Openers also pass where the chat was entered from
 * (source) and how (type); those two only travel along for reporting.
 */

/** Screen modes. */
fun defaultImScreen(): Int = 0

/** Chat at the bottom with a transparent, tap-to-close area above it. */
fun fullImScreen(): Int = 1

fun halfImScreen(): Int = 2

fun dialogImScreen(): Int = 3

/** Extra keys. */
fun imScreenExtraKey(): String = "im_screen"

fun showBackExtraKey(): String = "im_show_back"

const val IM_EXTRA_SOURCE = "im_entry_source"

const val IM_EXTRA_TYPE = "im_entry_type"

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

fun windowCornerRadius(): Int = dp(12)

fun fullScreenCornerRadius(): Int = 0

fun imDarkColor(): Int = Color.parseColor("#FF1C1B26")

fun imLightColor(): Int = Color.WHITE
