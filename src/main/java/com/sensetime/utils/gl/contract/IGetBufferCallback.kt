package com.sensetime.utils.gl.contract

/**
 * Receives a processed frame read back as RGBA bytes.
 */
interface IGetBufferCallback {
    fun onGetBuffer(bytes: ByteArray?)
}
