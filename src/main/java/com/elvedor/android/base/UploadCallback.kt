package com.elvedor.android.base

/**
 * Reports upload results. On success, position identifies which item was uploaded.
 */
interface UploadCallback {

    /**
     * 上传成功
     * @param position int
     * @param url String?
     * @param suffix String?
     */
    fun onUploadSuccess(position : Int,url: String?, suffix: String?)

    /**
     * 上传失败
     * @param errorMsg String?
     */
    fun onUploadFailure(errorMsg: String?)
}
