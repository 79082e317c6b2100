/*
 * Bottom dialog that lets the user delete one call record entry or cancel. init wires both
 * buttons; delete sends deletePickRecord with item.id through the v1 API service and, on success,
 * hands the item to deleteCallBack so the caller can remove it from its list. The dialog closes
 * after either outcome, and a failure toast is shown only when the request fails.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.bean.PickStarInfo1
import com.zallevan.android.R

/**
 * 陪陪聊天列表删除弹窗
 */
class PPCallRecordsControlDialog(context: Context?, var item: PickStarInfo1, var deleteCallBack: (item: PickStarInfo1) -> Unit) : BaseDialog(context, R.layout.pp_dialog_call_records_control, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    /**
     * Runs after the BaseDialog constructor, which is given the layout, so these views must
     * already be inflated by then.
     */
    init {
        findViewById<TextView>(R.id.mTVDelete).setOnClickListener {
            handleDelete()
        }
        findViewById<TextView>(R.id.mTVCancel).setOnClickListener {
            dismiss()
        }
    }

    private fun handleDelete() {
        // setClass tells the request which type to parse the response into; BaseResult is enough
        // because only success or failure matters here.
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
                .deletePickRecord(item.id)
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult?) {
                        // The caller is notified before dismiss, so its list updates while this
                        // dialog is still closing.
                        deleteCallBack?.invoke(item)
                        dismiss()
                    }

                    override fun onRequestFailure(result: BaseResult?) {
                        // The item is not passed to deleteCallBack here, so the caller's list
                        // stays unchanged.
                        PromptUtils.showToast("删除失败")
                        dismiss()
                    }
                })
    }
}
