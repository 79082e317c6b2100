package com.welnotix.android.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.ZoneUserInfoResult
import com.welnotix.android.framework.base.BaseApplication
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.im.OnImReceiveMessageListener
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.RetrofitRequest
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.welnotix.android.sdk.lib.util.beautyGetCmd
import com.welnotix.android.sdk.lib.util.beautyPushCmd
import com.welnotix.android.sdk.lib.util.beautyPushRespondCmd
import com.welnotix.android.sdk.lib.util.beautyReportCmd
import com.welnotix.android.sdk.lib.util.folderCmd
import com.welnotix.android.sdk.lib.util.logCmd
import com.welnotix.android.sdk.lib.util.onlineCheckCmd
import com.welnotix.android.sdk.lib.util.onlineCmd
import com.welnotix.android.sdk.lib.util.statusReplyCmd
import com.welnotix.android.sdk.lib.util.tinkerClearCmd
import com.welnotix.android.sdk.lib.util.tinkerLoadCmd
import com.welnotix.android.sdk.lib.util.uploadCmd
import com.welnotix.android.sdk.lib.util.zegoCmd
import com.welnotix.android.sdk.lib.util.zegoFindCmd
import com.welnotix.android.sdk.lib.util.zegoUploadCmd
import com.sensetime.data.BeautyBaseData
import com.sensetime.utils.cache.BeautyDataHelper
import com.zallevan.android.R

import io.rong.imlib.model.Message
import io.rong.message.CommandMessage

import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Support screen that binds one user id, then sends that user remote commands over IM and shows
 * their replies, newest on top.
 */
class LogUploadFragment : BaseFragment(), OnImReceiveMessageListener {
    var msgList = StringBuilder()
    var mH = Handler()

    /**
     * userId must parse as a Long, or toLong() throws before any request is made. The request is
     * retried up to 2 times before onRequestFailure.
     */
    fun findUser(userId: String) {
        addMsg("查询 id $userId 信息中,请稍后...", false)
        val apiFiledUrl = APIConfig.getApiUrl()
        val apiService = RetrofitManager.getApiService(
            apiFiledUrl,
            ApiHostService::class.java
        )
        val result = apiService.zoneUserInfo(userId.toLong())
        result.retry(2)
            .enqueue(object : RequestCallback<ZoneUserInfoResult> {
                override fun onRequestFailure(result: ZoneUserInfoResult?) {
                    addMsg("用户查询失败，请重新输入...", false)
                }

                override fun onRequestSuccess(result: ZoneUserInfoResult?) {
                    // A success with no data ends quietly, so the user is not bound and no message
                    // is shown.
                    val data = result?.data ?: return
                    val uId = data.id
                    // lastUploadTime holds the bound user id. Every command button below sends to
                    // it, and 0 means no user is bound yet.
                    lastUploadTime = uId.toLong()
                    addMsg(
                        "已查询到用户信息 用户昵称：${data.nick_name}" + "  用户id: ${data.id}",
                        false
                    )
                    addMsg("用户绑定成功，可以选择操作指令进行后续操作了...", false)
                }
            })
    }

    /**
     * Only addHistory = true records the line in msgList for replay after the view is rebuilt.
     * Without a view, the line is not shown.
     */
    fun addMsg(msg: String, addHistory: Boolean = true) {
        val format = TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.DateFormat.YYYYMMDDHHMMSS)
        if (addHistory) {
            msgList.append("\n")
            msgList.append("$format : $msg")
        }
        view?.findViewById<LinearLayout>(R.id.llContent)?.let {
            val textview = TextView(this@LogUploadFragment.context)
            textview.setTextColor(Color.BLACK)
            textview.setPadding(DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(16), 0)
            textview.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            textview.text = "$format : $msg"
            val cm = BaseApplication.appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            textview.setOnLongClickListener {
                val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", textview.text.toString())
                clipboard.primaryClip = clip
                PromptUtils.showToast("复制信息成功 内容${textview.text}")
                // Returning false leaves the long click unconsumed.
                false
            }
            // Index 0 puts each new line above the older ones.
            view?.findViewById<LinearLayout>(R.id.llContent)?.addView(textview,0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_log_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ImHelper.addListener(this)
        view?.findViewById<Button>(R.id.tvAdd)?.setOnClickListener {
            // The same field carries a user id, a yyyyMMdd date for tvLocal, or a patch URL for
            // tvLoadTinker. Only a number is looked up as a user id.
            if (view?.findViewById<EditText>(R.id.editUserId)!!.text.toString().toLongOrNull() == null) {
                addMsg("请输入用户id", false)
            } else {
                findUser(view?.findViewById<EditText>(R.id.editUserId)!!.text.toString())
            }
        }

        view?.findViewById<Button>(R.id.tvCheckOnlin)?.setOnClickListener {
            addMsg("开始查询用户在线在线状态,在收到消息前，请勿有任何操作!!!", false)
            // The reply arrives as onlineCmd in onReceived, which cancels the 5 s timeout posted
            // below.
            ImHelper.sendCmdMessage(lastUploadTime.toString(), onlineCheckCmd, "")
            mH.postDelayed({
                addMsg("用户5S没有回复，不具备在线查询条件，请稍后重试或者重新添加用户.....", false)
            }, 5 * 1000)
        }

        view?.findViewById<Button>(R.id.tvZego)?.setOnClickListener {
            addMsg("通知用户上传zego日志.....", false)
            val cmdData1 = JsonObject()
            // The command type goes under the key logCmd, and the target action under uploadCmd.
            cmdData1.addProperty("$logCmd", zegoCmd)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                uploadCmd,
                cmdData1.toString()
            )
        }
        view?.findViewById<Button>(R.id.tvZegoFind)?.setOnClickListener {
            addMsg("通知用户查询zego日志.....", false)
            val cmdData1 = JsonObject()
            cmdData1.addProperty("$logCmd", zegoFindCmd)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                uploadCmd,
                cmdData1.toString()
            )
        }
        view?.findViewById<Button>(R.id.tvZegoUpload)?.setOnClickListener {
            addMsg("通知用户上传zego日志到自己服务器.....", false)
            val cmdData1 = JsonObject()
            cmdData1.addProperty("$logCmd", zegoUploadCmd)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                uploadCmd,
                cmdData1.toString()
            )
        }

        view?.findViewById<Button>(R.id.tvLocal)?.setOnClickListener {
            val cmdData1 = JsonObject()
            cmdData1.addProperty("$logCmd", folderCmd)
            // The default is the date from DateUtils.formatTime(now, 0). The field overrides it
            // only when it holds exactly 8 characters that isLegalDate accepts as yyyyMMdd.
            var date: String = DateUtils.formatTime(System.currentTimeMillis(), 0)
            try {
                val uId = view?.findViewById<EditText>(R.id.editUserId)!!.text.toString()
                if (uId.length == 8 && isLegalDate(uId.length, uId, "yyyyMMdd")) date = uId
            } catch (e: Exception) {
                e.printStackTrace()
            }
            cmdData1.addProperty("date", date)
            addMsg("通知用户上传当天${date}日志.....", false)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                uploadCmd,
                cmdData1.toString()
            )
        }
        view?.findViewById<Button>(R.id.tvLoadTinker)?.setOnClickListener {
            try {
                val uId = view?.findViewById<EditText>(R.id.editUserId)!!.text.toString()
                // Input that is not a well-formed URL throws here, so no command is sent and the
                // prompt below is shown.
                val url = URL(uId)
                val cmdData = JsonObject()
                cmdData.addProperty("url", url.toString())
                addMsg("开始向用户发送补丁链接$url", false)
                ImHelper.sendCmdMessage(
                    lastUploadTime.toString(),
                    tinkerLoadCmd,
                    cmdData.toString()
                )
            } catch (e: Exception) {
                e.printStackTrace()
                addMsg("请输入框输入正确的补丁链接.....", false)
            }
        }

        view?.findViewById<Button>(R.id.tvClearTinker)?.setOnClickListener {
            addMsg("开始向用户发清除补丁指令...", false)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                tinkerClearCmd,
                ""
            )
        }

        view?.findViewById<Button>(R.id.tvGetBeauty)?.setOnClickListener {
            addMsg("开始向用户发送获取美颜参数指令...", false)
            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                beautyGetCmd,
                ""
            )
        }

        view?.findViewById<Button>(R.id.tvPushBeauty)?.setOnClickListener {
            addMsg("开始向用户发送美颜调整参数指令...", false)

            ImHelper.sendCmdMessage(
                lastUploadTime.toString(),
                beautyPushCmd,
                JSONUtils.toJson(BeautyDataHelper.getBasicParameters())
            )
        }
        // 重新显示已保存的历史消息
        msgList.split("\n").forEach {
            addMsg(
                it,
                false
            )
        }
        if (lastUploadTime != 0L) {
            view?.findViewById<EditText>(R.id.editUserId)?.setText(lastUploadTime.toString())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ImHelper.removeListener(this)
    }

    override fun onReceived(
        message: Message,
        left: Int,
        hasPackage: Boolean,
        offline: Boolean
    ): Boolean {
        message.content?.let { content ->
            if (content is CommandMessage) {
                // Posting to mH keeps view updates on the thread that created the fragment.
                mH.post {
                    when (content.name) {
                        onlineCmd -> {
                            // This clears every pending callback on mH, not just the 5 s timeout.
                            // Several online checks in a row are therefore all cancelled by one
                            // reply.
                            mH.removeCallbacksAndMessages(null)
                            addMsg("当前用户在线，可以执行指令...\n" + content.data, false)
                        }
                        statusReplyCmd -> {
                            addMsg("用户回传：" + content.data, false)
                        }
                        beautyReportCmd -> {
                            addMsg("用户回传：" + content.data, false)
                            // The TypeToken keeps the List element type so that Gson builds
                            // BeautyBaseData items and not maps.
                            val type = object : TypeToken<List<BeautyBaseData?>>() {}.type
                            val data =
                                JSONUtils.fromJson(content.data, type) as List<BeautyBaseData>
                            // Overwrites the local beauty parameters with the user's, so the
                            // broadcast page shows their settings.
                            BeautyDataHelper.put(
                                "beauty_basic_parameter",
                                data
                            )
                            addMsg("美颜参数已经附带本地参数，可以开播页面直接查看效果", false)
                        }
                        beautyPushRespondCmd -> {
                            addMsg(" " + content.data, false)
                        }
                        else -> {
                            addMsg(content.name + "   \n  " + content.data, false)
                        }
                    }

                }
            }
        }
        return false
    }

    /**
     * A string is legal only if parsing it and formatting it again gives back the same text. This
     * rejects values the lenient parser would roll over, such as month 13, as well as unpadded
     * fields. A length mismatch, a null or a parse failure all return false.
     */
    fun isLegalDate(
        length: Int,
        sDate: String?,
        format: String?
    ): Boolean {
        var legalDate = false
        if (sDate != null && sDate.length == length) {
            val sdf = SimpleDateFormat(format)
            try {
                val date = sdf.parse(sDate) as Date
                legalDate = sDate == sdf.format(date)
            } catch (e: Exception) {
            }
        }
        return legalDate
    }
}
