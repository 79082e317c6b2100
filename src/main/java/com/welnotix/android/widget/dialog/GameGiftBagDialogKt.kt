@file:JvmName("GameGiftBagDialogKt")

package com.welnotix.android.widget.dialog

/**
 * Types of GameGiftBagDialog: the game gift bag to buy, or the toolbox to pick from.
 */
const val GAME_BAG_BUY = 0

const val GAME_BAG_TOOLBOX = 1
