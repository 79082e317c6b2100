package com.elvedor.android.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 陪陪搜索页：输入框提交的内容就是要查找的用户 id，搜索页和结果页共用这个 ViewModel
 */
class PPSearchViewModel : ViewModel() {

    private val searchKey = MutableLiveData<String>()

    fun getSearchKey(): MutableLiveData<String> = searchKey

    /**
     * The submitted text itself is the user id to look up.
     */
    fun getSearchUserId(): LiveData<String> = searchKey
}
