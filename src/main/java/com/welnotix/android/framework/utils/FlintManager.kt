/*
 * Keeps named remote configs current. watchConfigInSpace records each name's cache ID and space,
 * asks the Flint service for the config's state, and downloads the config body only when nothing
 * is cached or the states differ. Downloaded bodies are wrapped with their state, saved to Cache
 * under the cache ID's name, and passed to handleData, which stores parsed properties or fires
 * change notifications depending on the cache ID. The update-list config feeds back into the same
 * path by re-watching each listed name that is already registered, so a name must be watched once
 * before an update entry can refresh it. Both maps are shared across all calls and keep the latest
 * registration for each name.
 */
package com.welnotix.android.framework.utils

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.FlintUpdateListData
import com.welnotix.android.cloudapi.result.FlintStateResult
import com.welnotix.android.cloudapi.result.JsonObjectSerializable
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.cache.ObjectCacheID
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.FlintService
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.JSONUtils
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FlintManager {
    val defaultSpaceName = "meme"
    /**
     * Maps a config name to its cache ID; watchConfigInSpace fills it, and the update list reads
     * it to find configs to refresh.
     */
    var configCacheIds: MutableMap<String, ObjectCacheID> = mutableMapOf()
    private val configSpaceNames: MutableMap<String, String> = mutableMapOf()

    /**
     * Downloads one config body asynchronously. A state above zero is stored with the body so
     * later state checks can compare against it, while the -1 passed after a failed state request
     * leaves the object's default state in place.
     */
    @JvmStatic
    private fun fetchConfig(state: Int, configName: String, cacheID: ObjectCacheID, spaceName: String = defaultSpaceName) {
        val flintAppsUrl = APIConfig.getFlintAppsUrl()
        val flintService = RetrofitManager.getApiService(flintAppsUrl, FlintService::class.java)
        flintService.getConfigData(configName).enqueue(object : Callback<String?> {

            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                // A response with no body is dropped without touching the cache or sending any
                // notification.
                val body = response.body() ?: return
                JsonObjectSerializable().also {
                    if (state > 0) it.state = state
                    it.string = body
                    // The body is saved before handleData runs, so the cache already holds this
                    // copy by the time any notification fires.
                    Cache.saveJsonObject(cacheID.name, it)
                    handleData(cacheID, it)
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {

            }
        })
    }

    /**
     * Flattens a JSON object's top-level keys into strings, and nested values become their JSON
     * text; for example {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}". It returns null on input
     * that cannot be parsed, so callers skip saving.
     */
    private fun parseConfigMap(data: String): Map<String, String>? {
        try {
            val jSONObject = JSONObject(data)
            val iterator = jSONObject.keys()
            val map = HashMap<String, String>()
            while (iterator.hasNext()) {
                iterator.next().toString().let {
                    map[it] = jSONObject.get(it).toString()
                }
            }
            return map
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun handleData(cacheID: ObjectCacheID, stringResult: JsonObjectSerializable) {
        when (cacheID) {
            ObjectCacheID.PROPERTIES_ZALLEVAN -> DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FLINT_APP_ZALLEVAN_SUCCESS)
            ObjectCacheID.PROPERTIES_ANDROID -> {
                val map = parseConfigMap(stringResult.string)
                map?.let { Cache.saveProperties(it) }
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FLINT_APP_ANDROID_SUCCESS)
            }
            // Only the public-config notification is posted through the download manager's handler
            // instead of being fired directly from the callback.
            ObjectCacheID.PROPERTIES_PUBLIC -> Manager.getInstance().handler.post { DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FLINT_APP_PUBLIC_SUCCESS) }
            // Tinker properties are saved without any notification.
            ObjectCacheID.PROPERTIES_ANDROID_TINKER -> {
                val map = parseConfigMap(stringResult.string)
                map?.let { Cache.saveTinkerProperties(it) }
            }
            ObjectCacheID.FLINT_UPDATE_CONFIG -> {
                JSONUtils.fromJson(
                    stringResult.string,
                    FlintUpdateListData::class.java
                )?.let { data ->
                    data.updateName?.forEach {
                        // Names that were never registered through watchConfigInSpace are skipped.
                        val cacheID = this.configCacheIds[it]
                        if (cacheID != null) {
                            this.watchConfigInSpace(it, cacheID, this.configSpaceNames[it] ?: defaultSpaceName)
                        }
                    }
                }
            }
            else -> {

            }
        }
    }

    @JvmStatic
    fun watchConfig(configName: String, cacheId: ObjectCacheID) {
        this.watchConfigInSpace(configName, cacheId, defaultSpaceName)
    }

    @JvmStatic
    fun watchConfigInSpace(configName: String, cacheId: ObjectCacheID, spanceName: String) {
        // Registration happens before the request, so an update-list entry can re-watch this name
        // even if this request fails.
        this.configCacheIds[configName] = cacheId
        this.configSpaceNames[configName] = spanceName
        val flintAppsUrl = APIConfig.getFlintAppsUrl()
        RetrofitManager.getApiService(flintAppsUrl, FlintService::class.java).getStates(configName, spanceName)
            .enqueue(object : RequestCallback<FlintStateResult?> {
                override fun onRequestSuccess(stateResult: FlintStateResult?) {
                    Cache.getCachedJson(cacheId.name).let {
                        // Refetches when nothing is cached or the server state differs, for
                        // example a cached state of 3 against a server state of 4. Equal states
                        // keep the cached copy and send no notification.
                        if (it == null || stateResult!!.state != it.state) {
                            this@FlintManager.fetchConfig(stateResult!!.state, configName, cacheId, spanceName)
                        }
                    }
                }

                // When the state check fails, the body is still fetched, but with -1, so no state
                // is recorded with it.
                override fun onRequestFailure(stateResult: FlintStateResult?) {
                    this@FlintManager.fetchConfig(-1, configName, cacheId, spanceName)
                }
            })
    }
}
