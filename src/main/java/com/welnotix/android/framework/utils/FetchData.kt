package com.welnotix.android.framework.utils

/**
 * Holds image and text pairs for user and anchor plus vapText. Every field is mutable.
 */
data class FetchData(var imgUser: String, var imgAnchor: String, var textUser: String, var textAnchor: String, var vapText: String)
