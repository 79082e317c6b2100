/*
 * Fetches a remote hot-fix config and decides whether this install should query and load a Sophix
 * patch, keeping the version of the last downloaded patch in preferences. checkSopHixLoad requests
 * the config asynchronously, and onResponse narrows it by environment and then by base package. It
 * then compares the patch entries with the stored version, the app version name and the local tag.
 * Before querying, it registers a load callback that stores the reported version through
 * saveLocalPatchVersion, and later checks read it back through getLocalPatchVersion. Each outcome
 * is logged and reported through reportFlintMatch.
 */
package tinker.welnotix.android.util

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.framework.utils.report.SOPHIX
import com.welnotix.android.framework.utils.report.SOPHIX_Flint_MATCH
import com.welnotix.android.framework.utils.report.SOPHIX_Flint_RESOPNERROR
import com.welnotix.android.framework.utils.report.SOPHIX_LOAD_CALLBACK
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.FlintService
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.util.EnvironmentUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.taobao.sophix.SophixManager
import retrofit2.Call
import retrofit2.Response
import tinker.welnotix.android.BuildInfo

/**
 * 类描述：   阿里热修复帮助类
 */
object MemeSopHixHelper {
    val TAG = "Sophix"

    /**
     * The helper itself, for callers that hold it as an instance.
     */
    @JvmField
    val instance = this


    /**
     * 保存热修复版本号到本地
     */
    fun saveLocalPatchVersion(mainHandlePatchVersions: Int) {
        // commit() writes synchronously, so a later getLocalPatchVersion sees the value; the same
        // key is read at getLocalPatchVersion and reset to 0 by clearLocalPatches.
        Preferences.currentEditor().putInt("SOPHIX_LOCAL_PATCHINFO", mainHandlePatchVersions).commit()
    }


    /**
     * 获取热修复配置并检查是否需要加载补丁
     */
    fun checkSopHixLoad() {
        val apiService = RetrofitManager.getApiService(APIConfig.getFlintAppsUrl(), FlintService::class.java)
        val observable = apiService.getConfigKeyData("meme", "android", "sopHixPatchConfig")
        // enqueue returns at once, so checkSopHixLoad finishes before any decision; everything
        // below happens inside these callbacks.
        observable.enqueue(object : retrofit2.Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                // The throwable's string form is appended, so the report carries its class and
                // message.
                val exceStr = "Flint请求失败：" + t
                val eventParam = EventParam()
                eventParam.event = SOPHIX
                eventParam.event_type = SOPHIX_Flint_RESOPNERROR
                eventParam.content = exceStr
                MemeReporter.instance.e(eventParam)
                LogUtils.info(TAG, exceStr)
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                // A null body becomes the text "null" here; whenever fromJson yields null, the
                // method returns with no log of the decision and no report.
                val jsonString = response.body().toString()
                LogUtils.info(TAG, "jsonString:" + jsonString)
                val sopHixPatchConfig = JSONUtils.fromJson(jsonString, SopHixPatchConfig::class.java) ?: return
                val env = EnvironmentUtils.Config.getEnv()//当前的环境
                val detailArray = sopHixPatchConfig.map
                // An environment missing from the map falls through to the "no config" report at
                // the end.
                val currentPatchDetail: SopHixPatchConfig.PatchDetail? = detailArray[env]
                val localTag = EnvironmentUtils.Config.getLocalTag()
                val currentMeme = EnvironmentUtils.Config.getBasePackage()
                LogUtils.info(TAG, "env:" + env)
                if (currentPatchDetail != null) {
                    val taggedPatchInfos = currentPatchDetail.getPatchTag()
                    // Defaults to 0 when nothing was stored, so entries whose handlePatchVersions
                    // is 0 count as already downloaded on a fresh install.
                    val currentHandlePatchVerions = getLocalPatchVersion()
                    val memeTagPatchInfos = taggedPatchInfos[currentMeme]
                    //当前母包没有配置补丁
                    if (memeTagPatchInfos.isNullOrEmpty()) {
                        LogUtils.info(TAG, "母包不匹配 ：本地包：" + currentMeme)
                        return
                    }
                    //找到当前版本对应的所有TaggedPatchInfo
                    var isTagNeedDownload = false
                    var isCurGain = false
                    // The two flags use different tag rules: the first needs a version match plus
                    // a substring match, and the second needs exact equality. Example: localTag
                    // "ab", stored version 3, entry {tag "a", version 3} sets only
                    // isTagNeedDownload, so the method returns before any query.
                    memeTagPatchInfos.forEach {
                        if (it.handlePatchVersions == currentHandlePatchVerions) {
                            if (localTag.contains(it.tag)) {
                                isTagNeedDownload = true
                            }
                        }
                        if (it.tag == localTag) {
                            isCurGain = true
                        }
                    }
                    //本地已下载过匹配的补丁，无需再下载
                    if (isTagNeedDownload) {
                        val exceStr = "${currentHandlePatchVerions}本地已经下载补丁包，不再请求下载"
                        reportFlintMatch(exceStr)
                        return
                    }
                    //再比较版本号
                    var mainVersion = currentPatchDetail.getVersion()
                    // Only an exact string match with the build's VERSION_NAME goes on to the
                    // patch query; any other value is reported as a mismatch.
                    when (mainVersion) {
                        BuildInfo.VERSION_NAME -> {
                            reportFlintMatch("${BuildInfo.VERSION_NAME}热更版本符合成功")
                            //配置完成之后的回调
                            SophixManager.getInstance().setPatchLoadStatusStub { mode, code, info, mainHandlePatchVersions -> //补丁加载回调通知
                                val eventParam = EventParam()
                                eventParam.event = SOPHIX
                                eventParam.event_type = SOPHIX_LOAD_CALLBACK
                                eventParam.sophixCode = code
                                eventParam.content = "mode:" + mode + ",code:" + code + ",info:" + info + ",handlePatchVersion:" + mainHandlePatchVersions
                                MemeReporter.instance.i(eventParam)
                                // 补丁下载成功
                                if (code == 9) {
                                    saveLocalPatchVersion(mainHandlePatchVersions)
                                    LogUtils.info(TAG, "${mainHandlePatchVersions}下载成功，信息存入本地：$mainHandlePatchVersions")
                                }
                            }
                            //tag判断
                            if(isCurGain){
                                reportFlintMatch("${BuildInfo.VERSION_NAME}热更针对当前tag:${localTag}，开始查询")
                                //开始检查
                                SophixManager.getInstance().queryAndLoadNewPatch()
                            }else{
                                reportFlintMatch("${BuildInfo.VERSION_NAME}热更不包含当前tag:${localTag}，不查询")
                            }
                        }
                        else -> {
                            reportFlintMatch("${BuildInfo.VERSION_NAME}热更包版本不符合！")
                        }
                    }
                } else {
                    reportFlintMatch("${env}环境热更Flint无配置,json:$jsonString")
                }
            }
        })
    }


    /**
     * 清除补丁包
     */
    fun clearLocalPatches() {
        SophixManager.getInstance().cleanPatches()
        // Resetting to 0 keeps the stored version in step with the removed patches, so the next
        // check compares entries against 0.
        Preferences.currentEditor().putInt("SOPHIX_LOCAL_PATCHINFO", 0).commit()
    }

    /**
     * 获取本地记录的热修复版本号
     */
    fun getLocalPatchVersion(): Int {
        return Preferences.getInt("SOPHIX_LOCAL_PATCHINFO", 0)
    }

    fun reportFlintMatch(message: String) {
        if (EnvironmentUtils.Config.isDebugMode()) {
            // The toast is posted through the Manager handler instead of being shown on the
            // calling thread, which here is the Retrofit callback.
            Manager.getInstance().handler.post { PromptUtils.showToast(message) }
        }
        val eventParam = EventParam()
        eventParam.event = SOPHIX
        eventParam.event_type = SOPHIX_Flint_MATCH
        eventParam.content = message
        // Every match message is reported through e(), whatever the outcome, and is also logged
        // under the same tag.
        MemeReporter.instance.e(eventParam)
        LogUtils.info(TAG, message)
    }
}
