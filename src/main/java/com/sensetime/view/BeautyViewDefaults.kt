package com.sensetime.view

/**
 * Default value shared by the beauty panel; the default list of beauty settings also uses it as
 * the beautify type of clarity ("清晰度").
 */
val defaultSize = 16
