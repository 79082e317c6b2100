package com.welnotix.android.activity

/**
 * Tags of the search screen (HomeSearchActivity): the log tag and the tag its requests carry, so
 * RetrofitManager can cancel them by tag.
 */
fun getSearchTag(): String = "HomeSearchActivity"
