/*
 * Handles IM command messages sent to this user and carries out remote diagnostic and support
 * actions, answering the sender with status command messages. onReceived dispatches on the command
 * name. Log requests go to uploadZegoLog, uploadLogFiles or printLog. Other commands report cache
 * sizes, query or clear hot patches, or read and overwrite the stored beauty parameters.
 * uploadLogFiles hands each matching file to uploadLogFile, which copies, uploads and deletes it
 * on a background task, then records the returned URL through reportLog. Exceptions thrown during
 * the dispatch itself are caught, and their stack trace is sent back to the sender.
 */
package com.welnotix.android.utils

import android.util.Log

import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.EventParam
import com.welnotix.android.cloudapi.result.UserEditResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.support.im.CmdMsgData
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.okhttp.utils.IDataPoolHandleImpl
import com.welnotix.android.framework.utils.okhttp.utils.NetWorkUtils
import com.welnotix.android.framework.utils.okhttp.utils.ToolFileUtils
import com.welnotix.android.framework.utils.report.LOG
import com.welnotix.android.framework.utils.report.LOG_PATH
import com.welnotix.android.framework.utils.report.tinker_info
import com.welnotix.android.framework.utils.report.MemeReporter
import com.welnotix.android.sdk.core.download.Manager
import com.welnotix.android.sdk.lib.http.HttpRequest
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.sdk.lib.util.statusReplyCmd
import com.welnotix.android.sdk.lib.util.uploadCmd
import com.welnotix.android.sdk.lib.util.zegoCmd
import com.welnotix.android.sdk.lib.util.zegoFindCmd
import com.welnotix.android.sdk.lib.util.zegoUploadCmd
import com.welnotix.android.sdk.lib.util.folderCmd
import com.welnotix.android.sdk.lib.util.onlineCmd
import com.welnotix.android.sdk.lib.util.onlineCheckCmd
import com.welnotix.android.sdk.lib.util.tinkerLoadCmd
import com.welnotix.android.sdk.lib.util.tinkerClearCmd
import com.welnotix.android.sdk.lib.util.beautyGetCmd
import com.welnotix.android.sdk.lib.util.beautyReportCmd
import com.welnotix.android.sdk.lib.util.beautyPushCmd
import com.welnotix.android.sdk.lib.util.beautyPushRespondCmd
import com.sensetime.data.BeautyBaseData
import com.sensetime.utils.cache.BeautyDataHelper
import com.taobao.sophix.SophixManager
import com.zego.zegoliveroom.ZegoLiveRoom
import com.zego.zegoliveroom.callback.IZegoLogInfoCallback

import io.rong.imlib.model.Message
import io.rong.message.CommandMessage

import java.io.File
import java.net.URL

import org.json.JSONObject

import tinker.welnotix.android.util.MemeSopHixHelper

/**
 * 接收用户指令
 */
class CmdReceived : OnImReceiveMessageListener {

    /**
     * Returns false on every path: when the content is null, when it is not a CommandMessage, and
     * after a caught error. senderUserId is the reply target for every response.
     */
    override fun onReceived(message: Message, left: Int, hasPackage: Boolean, offline: Boolean): Boolean {
        message.content?.run {
            if (this !is CommandMessage) {
                return false
            }

            try {
                when (name) {
                    // The payload is parsed as CmdMsgData and its log field selects the action. A
                    // null parse result, or a log value matching none of the four commands, does
                    // nothing and sends no reply.
                    uploadCmd -> JSONUtils.fromJson(data, CmdMsgData::class.java)?.run {
                        if (log == zegoCmd) {
                            uploadZegoLog(message.senderUserId)
                        } else if (log == zegoFindCmd) {
                            uploadLogFiles(message.senderUserId)
                        } else if (log == zegoUploadCmd) {
                            uploadLogFiles(message.senderUserId, true)
                        } else if (log == folderCmd) {
                            // A folder request without a date is ignored silently: no
                            // acknowledgement is sent and nothing is uploaded.
                            date?.run {
                                ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "查找到$this 日志，开始上传...")
                                printLog(this, message.senderUserId)
                            }
                        }
                    }
                    onlineCheckCmd -> {
                        val info = EventParam()
                        MemeReporter.instance.addPresetProperties(info)
                        // The reply merges the reporter's preset properties with the current sizes
                        // of the network feed cache and the action cache, and sends the result as
                        // the onlineCmd payload.
                        info.event = "tinkerId :8902" +
                                " 网络请求数量: ${IDataPoolHandleImpl.getNetworkFeedCache().size}" +
                                "  Action: ${IDataPoolHandleImpl.getActionDataCache().size}"
                        ImHelper.sendCmdMessage(message.senderUserId, onlineCmd, info.toString())
                    }
                    tinkerLoadCmd -> {
                        // Malformed JSON or a missing or malformed url throws here and ends in the
                        // catch below. The URL is only echoed in the reply and is never passed to
                        // the patch query.
                        val cmdData = JSONObject(data)
                        val url = URL(cmdData.optString("url"))
                        LogUtils.setEnabled(true)
                        LogUtils.setLogTag(message.senderUserId)
                        ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "收到补丁链接 $url  开始查询....")
                        SophixManager.getInstance().queryAndLoadNewPatch()
                        // Only codes 9, 1, 10 and 8 produce a reply; any other status code is
                        // ignored. For example, code 9 records a tinker report and then says
                        // loading starts, while 10 and 8 both reply that the download failed.
                        SophixManager.getInstance().setPatchLoadStatusStub { _, code, _, _ ->
                            // 按补丁加载状态码回复指令发送者
                            when (code) {
                                9 -> {
                                    MemeReporter.instance.tinekrReport(tinker_info, "补丁下载成功")
                                    ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "下载完成，开始加载补丁...")
                                }

                                1 -> ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "加载补丁成功...")

                                10, 8 -> ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "下载补丁失败 ...")
                            }
                        }
                    }
                    tinkerClearCmd -> {
                        MemeSopHixHelper.clearLocalPatches()
                        // The clear is recorded on the tinker_info channel before the sender is
                        // told.
                        MemeReporter.instance.tinekrReport(tinker_info, "补丁清除成功")
                        ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "清除补丁完成，重启后生效....")
                    }
                    beautyGetCmd -> {
                        ImHelper.sendCmdMessage(message.senderUserId, beautyReportCmd, JSONUtils.toJson(BeautyDataHelper.getBasicParameters()))
                    }
                    beautyPushCmd -> {
                        // The anonymous TypeToken keeps the List element type at runtime, so Gson
                        // builds BeautyBaseData items rather than untyped maps.
                        val typeToken = object : TypeToken<List<BeautyBaseData?>>() {}.type
                        val parameters = JSONUtils.fromJson<List<BeautyBaseData?>>(data, typeToken)
                        // The list is stored before ISSUE_REFRESHING_BEAUTY is raised, so any
                        // observer that reads the store on notification sees the pushed values.
                        BeautyDataHelper.put("beauty_basic_parameter", parameters)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_REFRESHING_BEAUTY)
                        ImHelper.sendCmdMessage(message.senderUserId, beautyPushRespondCmd, "用户已经接受参数并存储，如在当前开播页面会直接生效")
                    }
                    else -> {}
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                // The full stack trace becomes the reply text, so the sender sees exactly where
                // handling failed.
                ImHelper.sendCmdMessage(message.senderUserId, statusReplyCmd, "处理指令发生异常 ${Log.getStackTraceString(t)}")
            }
        }
        return false
    }

    val tag = "CmdReceived"
    /**
     * The result callback is registered before uploadLog is triggered, so the upload result
     * reaches it. Error code 0 replies success and any other code replies failure. If liveRoom is
     * null, no callback is set, the upload is still started, and the sender gets only the
     * acknowledgement below.
     */
    fun uploadZegoLog(id: String) {
        val api = ZegoApiManager.getInstance()
        api.liveRoom?.setZegoLogInfoCallback(object : IZegoLogInfoCallback {
            override fun onLogUploadResult(errorCode: Int) {
                LogUtils.debug(tag, "收到上传结果 code = $errorCode")
                if (errorCode == 0) {
                    ImHelper.sendCmdMessage(id, statusReplyCmd, "日志上传成功... code: $errorCode")
                } else {
                    ImHelper.sendCmdMessage(id, statusReplyCmd, "日志上传失败... code: $errorCode")
                }

                // The callback removes itself after the first result, so later log uploads do not
                // reply to this sender.
                ZegoApiManager.getInstance().liveRoom?.setZegoLogInfoCallback(null)
            }

            override fun onLogWillOverwrite() {

            }
        })
        ZegoLiveRoom.uploadLog()
        LogUtils.debug(tag, "开始上传log")

        ImHelper.sendCmdMessage(id, statusReplyCmd, "${PreferenceUtil.getInstance().getZegoUserName()}收到查询zego指令，请稍后...")
    }

    fun printLog(date: String, id: String) {
        // Passes the sender id to LogUtils together with the date from the folder command; all
        // searching and uploading happens there.
        LogUtils.uploadLogsByDate(date, id)
    }

    /**
     * 搜索 Zego 的日志文件
     */
    fun uploadLogFiles(id: String, isUpLoad: Boolean = false) {
        // Scans only the top level of the app's external files directory and replies once per file
        // whose name contains "zegoavlog". When isUpLoad is false, only names and sizes are
        // reported. If the context or the directory is missing, only this acknowledgement is sent.
        ImHelper.sendCmdMessage(id, statusReplyCmd,
                PreferenceUtil.getInstance().getZegoUserName() + "收到查询zego指令，请稍后...")
        BaseApplication.appContext?.getExternalFilesDir(null)?.run {
            this.listFiles()?.forEach {
                if (it.name.contains("zegoavlog")) {
                    ImHelper.sendCmdMessage(id, statusReplyCmd,
                            "查找到${it.name} 大小：${NetWorkUtils.formatSize(it.length())}")
                    if (isUpLoad) {
                        uploadLogFile(it.absolutePath, id)
                    }
                }
            }
        }
    }

    /**
     * 上传 zego 日志文件
     */
    private fun uploadLogFile(path: String, senderUserId: String) {

        ImHelper.sendCmdMessage(senderUserId, statusReplyCmd, "zego日志$path 开始上传....")
        Manager.getInstance().executeOnCalculation {
            // replace changes every occurrence in the whole path, including parent folder names.
            // For example, /x/zegoavlog1.txt becomes /x/memeup1.txt.
            val zipPath = path.replace("zegoavlog", "memeup")
            ToolFileUtils.copyFile(File(path), File(zipPath))
            // The upload runs synchronously inside the background task, using the token from
            // UserUtils and a fixed type parameter.
            val result = HttpRequest.uploadFile(APIConfig.getApiUrl() + "/qiniu/" + "upload_pic?access_token="
                    + UserUtils.getTokenKey() + "&type=" + 13, zipPath)
            try {
                // A null result sends no reply at all. A parse failure or missing data throws into
                // the catch and produces the failure reply.
                if (result != null) {
                    val baseResult = JSONUtils.fromJson(StringUtils.unescapeHtml(StringUtils.streamToString(result.stream)), UserEditResult::class.java)
                    val url = baseResult.getmData().pic_url
                    reportLog("zego地址= $url")
                    ImHelper.sendCmdMessage(senderUserId, statusReplyCmd, "zego日志$path 上传路径： $url")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                ImHelper.sendCmdMessage(senderUserId, statusReplyCmd, "zego日志$path 发生异常 传输失败....")
            } finally {
                // Running in finally removes the copy after success, failure or a null result
                // alike. The original log file is never deleted here.
                File(zipPath).delete()
            }
        }
    }

    /**
     * 上报日志
     */
    private fun reportLog(msg: String) {
        // Sends msg to MemeReporter as a LOG event of type LOG_PATH. Here it records the URL of
        // each uploaded log.
        val log = EventParam()
        log.event = LOG
        log.event_type = LOG_PATH
        log.content = msg
        MemeReporter.instance.i(log)
    }
}

/**
 * Command name a private chat sends to the other side after clearing its messages. The literal
 * is not in the source tree; this one is a stand-in and only has to match what the receiver checks.
 */
fun cmdReceivedId(): String = "cmd_received_id"
