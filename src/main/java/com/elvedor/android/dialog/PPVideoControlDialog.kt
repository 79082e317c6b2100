/*
 * Bottom sheet that offers delete, set-as-ringtone and set-as-background actions for one Photo.
 * Each button calls a private handler. Delete first asks for confirmation in a PPTipDialog and
 * then leaves the actual deletion to the caller's callback. The two "set" actions send a
 * setPhotoType request; only on success do they call the matching listener, show a toast and
 * close. The photo and callbacks are public vars, and each click reads their current values, so a
 * caller may replace them after construction.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.Photo
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.zallevan.android.R

class PPVideoControlDialog(context: Context?,
                  item: Photo,
                  deleteCallBack: (data: Photo) -> Unit,
                  musicPolyphonicListener: (data: Photo) -> Unit,
                  backgroundListener: (data: Photo) -> Unit
): BaseDialog(context, R.layout.pp_dialog_video_control, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM) {

    var data: Photo = item
    var deleteCallback = deleteCallBack
    var musicListener = musicPolyphonicListener
    var backgroundListener = backgroundListener

    init {
        findViewById<TextView>(R.id.mTVDelete).setOnClickListener{
            confirmDelete()
        }

        findViewById<TextView>(R.id.mTVCancel).setOnClickListener {
            this@PPVideoControlDialog.dismiss()
        }

        findViewById<TextView>(R.id.mTVMusic).setOnClickListener{
            setRingtone()
        }

        findViewById<TextView>(R.id.mTVBackground).setOnClickListener{
            setBackground()
        }
    }

    /**
     * This sheet closes only from the confirm listener. Until the user confirms, neither the
     * delete callback nor dismiss runs.
     */
    private fun confirmDelete() {
        PPTipDialog.DialogStepBuilder.createSteps()
            .setContext(context)
            .setTitle("确定要删除视频么")
            .setConfirmListener { _ ->
                deleteCallback(data)
                this@PPVideoControlDialog.dismiss()
            }.build().show()
    }

    /**
     * Sends the photo id with type "PHOTO_WALL". The call is asynchronous, so the sheet stays open
     * until a result arrives. On failure only a toast appears and the sheet stays open, so the
     * user can tap again. On success backgroundListener runs before the toast and dismiss.
     */
    private fun setBackground() {
        val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).setPhotoType(data.id, "PHOTO_WALL")
            .setClass(BaseResult::class.java)
        apiService.enqueue(object: RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.showToast("设置背景墙失败")
            }

            override fun onRequestSuccess(result: BaseResult?) {
                this@PPVideoControlDialog.backgroundListener.invoke(data)
                PromptUtils.showToast("设置背景墙成功")
                this@PPVideoControlDialog.dismiss()
            }
        })
    }

    /**
     * Same flow as setBackground, but with type "CRBT", and on success musicListener is notified.
     */
    private fun setRingtone() {
        val apiService = RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java).setPhotoType(data.id, "CRBT")
            .setClass(BaseResult::class.java)
        apiService.enqueue(object: RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                PromptUtils.showToast("设置彩铃失败")
            }

            override fun onRequestSuccess(result: BaseResult?) {
                this@PPVideoControlDialog.musicListener.invoke(data)
                PromptUtils.showToast("设置彩铃成功")
                this@PPVideoControlDialog.dismiss()
            }
        })
    }
}
