/*
 * Shares person info, text, two photo streams, a count and two value-less event signals between
 * observers through LiveData fields in one ViewModel.
 */
package com.elvedor.android.manager

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.data.Photo

class PPPersonalModel : ViewModel() {
    /**
     * Void? can only hold null, so setting it just wakes observers.
     */
    val eventLiveData = MutableLiveData<Void?>()

    val personInfoLiveData = MutableLiveData<PersonInfoData>()

    val textLiveData = MutableLiveData<String>()

    val actionLiveData = MutableLiveData<Void?>()

    val photoLiveData = MutableLiveData<Photo>()

    val avatarLiveData = MutableLiveData<Photo>()

    val countLiveData = MutableLiveData<Long>()
}
