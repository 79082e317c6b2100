package com.welnotix.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Events shared by the pages of the one-to-one ("PP") part within one activity: refresh of the
 * dynamics feed, pausing and resuming the automatic system match, users whose rows must be
 * rebound, and the charm badge.
 */
class RefreshMMCircleViewModel : ViewModel() {

    /** Posting asks the dynamics feed to reload. */
    val refreshEvent = MutableLiveData<Any?>()

    /** 1 each time a reload of the dynamics feed is asked for. */
    private val refreshState = MediatorLiveData<Int>().apply {
        addSource(refreshEvent) { value = 1 }
    }

    /** Stops the automatic system match. */
    val pauseLiveData = MutableLiveData<Any?>()

    /** Resumes the automatic system match. */
    val resumeLiveData = MutableLiveData<Any?>()

    /** Stops the automatic system match of the user list. */
    val pauseSystemPick = MutableLiveData<Any?>()

    /** Resumes the automatic system match of the user list. */
    val resumeSystemPick = MutableLiveData<Any?>()

    /** Ids of users whose rows must be shown again. */
    val refreshUserIds = MutableLiveData<Set<Long?>?>()

    /** Charm value shown on the badge; null or empty hides it. */
    val showCharm = MutableLiveData<String?>()

    fun getRefreshState(): LiveData<Int> = refreshState
}
