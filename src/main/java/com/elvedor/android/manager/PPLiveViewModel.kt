/*
 * Holds three LiveData signals; MutableLiveData<Void> can only hold null, so observers treat these
 * as plain triggers.
 */
package com.elvedor.android.manager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 直播相关view model
 */
class PPLiveViewModel : ViewModel() {
    val primaryLiveData = MutableLiveData<Void>()

    val secondaryLiveData = MutableLiveData<Void>()

    val tertiaryLiveData = MutableLiveData<Void>()

}
