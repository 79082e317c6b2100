/*
 * Shows the given people in a three-column grid and, on confirm, sends one batch chat-up request
 * for all their user ids. Construction runs initView, which starts the "Aftc012" screen report,
 * binds the adapter and wires the confirm button; the dismiss listener ends that report.
 * requestAccost is guarded by the sent flag, and both request outcomes show a toast and dismiss,
 * with the callback run only on success. The DialogController overrides let a queue show, check
 * and dismiss it.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsReportHelper
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.utils.DialogQueueManager
import com.elvedor.android.PPAPIService
import com.elvedor.android.adapter.PPOneKeyAccostAdapter
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_dialog_one_key_accost.*

class PPOneKeyAccostDialog(var data: List<PersonInfoData>, context: Context, var callback: (List<Long>) -> Unit) :
    BaseDialog(context, R.layout.pp_dialog_one_key_accost, (DisplayUtils.getScreenWidth() * 0.8533f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT),
    DialogQueueManager.DialogController {
    val adapter = PPOneKeyAccostAdapter()

    init {
        initView()
        setOnDismissListener {
            SensorsUtils.getSharedInstance().reportScreenEnd("Aftc012")
        }
    }
    // Set on the first confirm and never reset, so repeated taps send only one request;
    // doDismissAction also reads it to tell a plain close from a close after sending.
    var sent = false
    private fun requestAccost() {
        if (sent) return
        sent = true
        val userIds = mutableListOf<Long>()
        val helper = SensorsReportHelper()
        // The lambda's data shadows the list field; an entry with a null user_id is left out of
        // userIds but is still reported under its ppidN key, with N counting from 1, so the third
        // entry becomes ppid3.
        data.forEachIndexed { index, data ->
            data.user_id?.let { userIds.add(it) }
            helper.put("ppid${index + 1}", data.user_id)
        }
        helper.track("jy_fate_match")
        SensorsAutoTrackUtils.getInstance().trackViewClick(null, "Aftc012b001")
        APIConfig.getPebbleApiV1Url().let {
            RetrofitManager.getApiService(it, PPAPIService::class.java)
                .sendOneChatUp(userIds)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.showToast("一键搭讪失败")
                        dismiss()
                    }

                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.showToast("一键搭讪成功")
                        // The callback receives exactly the ids that were sent, and only after the
                        // server reports success.
                        callback.invoke(userIds)
                        dismiss()
                    }
                })
        }
    }

    override fun checkIsShowing(): Boolean {
        return isShowing
    }

    // The close-click event is reported only when no request was sent, so a close after confirming
    // is not counted as a refusal.
    override fun doDismissAction() {
        if (!sent) {
            SensorsAutoTrackUtils.getInstance().trackViewClick(null, "Aftc012b002")
        }
        dismiss()
    }

    override fun doShowAction(config: DialogLevelConfig) {
        show()
    }

    fun initView() {
        SensorsUtils.getSharedInstance().reportScreenStart("Aftc012")
        mIVContent.layoutManager = GridLayoutManager(context, 3)
        mIVContent.adapter = adapter
        adapter.setList(data)

        mIVConfirm.setOnClickListener {
            requestAccost()
        }
    }
}
