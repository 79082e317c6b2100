/*
 * Uploads a local image to Qiniu in two steps. uploadImage takes the file extension,
 * requestFileToken fetches a key, token and domain from the API, and putFile sends the file with
 * UploadManager. The outcome goes to UploadCallback as a URL or a failure message. One shared
 * instance, created on first getInstance, holds an upload client whose zone, timeouts and DNS
 * resolvers are fixed in init.
 */
package com.elvedor.android.base

import android.util.Log

import com.alibaba.security.common.utils.JsonUtils
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.qiniu.android.common.ServiceAddress
import com.qiniu.android.common.Zone
import com.qiniu.android.dns.DnsManager
import com.qiniu.android.dns.IResolver
import com.qiniu.android.dns.NetworkInfo
import com.qiniu.android.dns.local.AndroidDnsServer
import com.qiniu.android.dns.local.Resolver
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions

import java.net.InetAddress

class PPImageUploader {

    /**
     * Resolvers for the upload client's DnsManager. If building either one throws, an empty array
     * is returned. The second resolver's address is the setting pp.qiniu.dns (a system property),
     * 119.29.29.29 when unset.
     */
    private fun createResolvers(): Array<IResolver> {
        return try {
            val dnspod = AndroidDnsServer.defaultResolver()
            val dns = Resolver(InetAddress.getByName(System.getProperty("pp.qiniu.dns", "119.29.29.29")))
            arrayOf(dnspod, dns)
        } catch (e: Exception) {
            e.printStackTrace()
            arrayOf()
        }
    }

    /**
     * 准备工作:上传七牛域名的hosts
     */
    private fun createZone(upHost: String, upHostBackup: String, upIp: String, upIp2: String): Zone {
        // The primary and backup addresses share the same array of addresses.
        val ips = arrayOf(upIp, upIp2)
        val up = ServiceAddress("http://$upHost", ips)
        val upBackup = ServiceAddress("http://$upHostBackup", ips)
        return Zone(up, upBackup)
    }

    private var uploadManager: UploadManager? = null

    private val uploadOptions: UploadOptions

    private var ready: Boolean = false

    init {
        // Timeouts are in seconds; the DNS manager uses whatever resolvers createResolvers
        // returns, possibly none.
        val configuration = Configuration.Builder()
                .connectTimeout(90)
                .responseTimeout(90)
                .zone(createZone("upload-z2.qbox.me", "up-z2.qbox.me", "upload-z2.qbox.me", "up-z2.qbox.me"))
                .dns(DnsManager(NetworkInfo.normal, createResolvers()))
                .build()
        uploadManager = UploadManager(configuration)
        // One options object is built here and reused for every upload.
        uploadOptions = UploadOptions(null, null, false, null, null)
    }


    fun getUploadOptions(): UploadOptions {
        return uploadOptions
    }

    companion object {

        private var instance: PPImageUploader? = null

        /**
         * Creates the instance on first read and returns the stored one after that.
         */
        private val orCreateInstance: PPImageUploader?
            get() {
                if (instance == null) {
                    setInstance(PPImageUploader())
                }
                return instance
            }

        private fun setInstance(uploader: PPImageUploader?) {
            instance = uploader
        }

        /**
         * The lock is on the companion object, so two first calls cannot create two instances;
         * orCreateInstance is reached only through here.
         */
        @Synchronized
        fun getInstance(): PPImageUploader {
            return orCreateInstance!!
        }
    }

    /**
     * position is passed back untouched so callers can match each callback to the item they
     * started.
     */
    private fun putFile(position: Int, filePath: String, data: FileTokenData?, suffix: String, uploadCallback: UploadCallback? = null) {
        try {
            uploadManager?.put(filePath, data?.filekey, data?.token,
                    UpCompletionHandler { key, info, json ->
                        if (info.isOK) {
                            val serverFileUrl = data?.domain + key
                            uploadCallback?.onUploadSuccess(position, serverFileUrl, suffix)
                        } else {
                            // On failure, the response JSON from Qiniu is serialized and passed on
                            // as the message.
                            uploadCallback?.onUploadFailure(JsonUtils.toJSON(json))
                        }
                        Log.i("qiniu", "$key,\r\n $info,\r\n $json")
                    }, uploadOptions)
        } catch (e: Exception) {
            PromptUtils.showToast("图片文件上传失败,请稍后重试")
            e.printStackTrace()
            uploadCallback?.onUploadFailure(e.message)
        }
    }

    private fun requestFileToken(position: Int, filePath: String, type: String?,
                                 channel: String?, suffix: String, uploadCallback: UploadCallback? = null) {
        val api = APIConfig.getPebbleApiV1Url()
        RetrofitManager.getApiService(api,
                PPFileInterface::class.java)
                .getFileToken(type, channel, suffix)
                .setClass(FileTokenResult::class.java)
                .enqueue(object : RequestCallback<FileTokenResult> {
                    override fun onRequestSuccess(result: FileTokenResult?) {
                        // A null result or data still goes on to putFile, with a null key and
                        // token.
                        putFile(position, filePath, result?.data, suffix, uploadCallback)
                    }

                    override fun onRequestFailure(result: FileTokenResult?) {
                        uploadCallback?.onUploadFailure(result?.serverMsg)
                    }
                })
    }

    fun uploadImage(position: Int, filePath: String, type: String, channel: String, uploadCallback: UploadCallback? = null) {
        // "/sdcard/pics/photo.jpg" gives the suffix "jpg". A path with no dot returns with no
        // callback at all. A dot only in a folder name gives a suffix that contains the rest of
        // the path.
        val index = filePath.lastIndexOf('.')
        if (index == -1) {
            return
        }
        val suffix = filePath.substring(index + 1)
        requestFileToken(position, filePath, type, channel, suffix, uploadCallback)
    }
}
