package com.welnotix.android.adapter.multiple_view

/**
 * Shapes a multi-star card can take (MultipleScreenView.mCurrentScreen): the 1:1 layout and the
 * 4:3 layout.
 */
fun squareScreenType(): Int = 1

fun fourThreeScreenType(): Int = 2
