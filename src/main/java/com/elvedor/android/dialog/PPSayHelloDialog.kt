/*
 * Shows a queue-managed prompt with a title, either a text message or a tappable voice clip, and
 * cancel and confirm buttons. The voice row toggles playback through the shared AudioPlayManager,
 * whose listener plays the animation on start and parks it on its last frame on completion or
 * stop. The DialogController overrides let the queue show, dismiss and query it.
 */
package com.elvedor.android.dialog

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import com.welnotix.android.cloudapi.result.DialogLevelConfig
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.utils.DialogQueueManager
import com.zallevan.android.R

import io.rong.imkit.manager.AudioPlayManager
import io.rong.imkit.manager.IAudioPlayListener

import kotlinx.android.synthetic.main.dialog_pp_say_hello.*

class PPSayHelloDialog(context: Context?, title: String?, content: String?, audioUri: Uri? = null, audioLength: Int? = null, var assetName: String, val cancelBtnListener: (() -> Unit)? = null, val confirmBtnListener: (() -> Unit)? = null)  : BaseDialog(context, R.layout.dialog_pp_say_hello, (DisplayUtils.getScreenWidth() * 0.7866).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT),
        DialogQueueManager.DialogController {

    init {
        tev_title?.text = title

        // 没有文字内容时显示语音
        if (content == null || content.isEmpty()) {
            // Reached when content is null or empty; the label shows the clip length followed by
            // two single quotes, e.g. 5 gives "5 ''".
            tev_audio?.text = "$audioLength ''"
            ll_audio?.visibility = View.VISIBLE
        } else {
            tev_tip_content?.text = content
            tev_tip_content?.visibility = View.VISIBLE
        }

        // Repeats the same emptiness check so an empty message also sets the text view to GONE.
        if (TextUtils.isEmpty(content)) {
            tev_tip_content?.visibility = View.GONE
        } else {
            tev_tip_content?.text = content
        }

        tev_cancel?.setOnClickListener {
            // Dismisses before running the callback, so the listener runs with the dialog already
            // closing.
            this.dismiss()
            cancelBtnListener?.invoke()
        }

        tev_confirm?.setOnClickListener {
            this.dismiss()
            confirmBtnListener?.invoke()
        }

        img_anim.setAnimation(assetName)
        // Progress 1 parks the animation on its last frame, which is its idle look until playback
        // starts.
        img_anim?.progress = 1F

        ll_audio?.setOnClickListener {
            // A tap while the player is busy stops it and resets the animation directly instead of
            // relying on a callback.
            if (AudioPlayManager.getInstance().isPlaying) {
                AudioPlayManager.getInstance().stopPlay()
                resetAnimation()
            } else {
                AudioPlayManager.getInstance().startPlay(context, audioUri, object : IAudioPlayListener {
                    override fun onComplete(uri: Uri?) {
                        resetAnimation()
                    }

                    override fun onStart(uri: Uri?) {
                        playAnimation()
                    }

                    override fun onStop(uri: Uri?) {
                        resetAnimation()
                    }

                })
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Keeps the clip from playing on once the dialog has stopped.
        AudioPlayManager.getInstance().stopPlay()
    }

    private fun resetAnimation() {
        img_anim?.cancelAnimation()
        img_anim?.progress = 1F
    }

    private fun playAnimation() {
        img_anim?.playAnimation()
    }

    override fun doDismissAction() {
        this.dismiss()
    }

    override fun doShowAction(config: DialogLevelConfig) {
        this.show()
    }


    override fun checkIsShowing(): Boolean {
        return this.isShowing
    }
}
