/*
 * Dialog fragment that shows the cover of the user's ringtone video. It prefers a clip still under
 * review over the one in use. newInstance sets data directly on the field. The base class's
 * onInitFastData hook runs initVideo, which picks the URL, sets the title, loads the cover and
 * wires the taps. Confirm closes the dialog, and tapping the cover opens VideoDetailActivity for
 * the chosen URL.
 */
package com.elvedor.android.dialog

import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.GlideApp
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.elvedor.android.activity.VideoDetailActivity
import com.elvedor.android.base.LocalDialogFragment
import com.zallevan.android.R
import java.util.ArrayList

class RingtoneDialog : LocalDialogFragment() {

    companion object {
        fun newInstance(data: PersonInfoData?) : RingtoneDialog {
            val dialog = RingtoneDialog()
            dialog.data = data
            return dialog
        }
    }

    var data: PersonInfoData? = null;

     override fun getLayoutRes(): Int {
        return R.layout.pp_dialog_ringtone
    }

    override fun getDialogWidth(): Int {
        return screenWidthRatio(0.7867f);
    }

    override fun onInitFastData() {
        initVideo()
    }

    private fun initVideo() {
        // The audit flag drives both the URL and the title. For example, if audit_in_crbt is "a"
        // and use_in_crbt is "b", the dialog shows "a" with the under-review title. If
        // audit_in_crbt is null or empty, it shows use_in_crbt.
        val audit = isAudit()

        var url = if (audit) data?.audit_in_crbt else data?.use_in_crbt
        if (audit) {
            view!!.findViewById<TextView>(R.id.mTVTitle).text = "您上传的彩铃正在审核中"
        }else {
            view!!.findViewById<TextView>(R.id.mTVTitle).text = "使用中的彩铃视频"
        }

        // The URL goes through ImageUtils.appendVideoFrame326 before loading. bg_photo_empty
        // covers both loading and failure, including a null URL.
        GlideApp.with(requireActivity())
            .load(ImageUtils.appendVideoFrame326(url))
            .placeholder(R.drawable.bg_photo_empty)
            .error(R.drawable.bg_photo_empty)
            .centerCrop()
            .into(view!!.findViewById<RoundedImageView>(R.id.mRIVCover))

        view!!.findViewById<TextView>(R.id.mTVConfirm).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<RoundedImageView>(R.id.mRIVCover).setOnClickListener {
            // When neither field holds a URL, tapping the cover does nothing.
            url?.let { starVideoDetail(it) }
        }
    }

    private fun isAudit(): Boolean {
        return !TextUtils.isEmpty(data?.audit_in_crbt)

    }

    /**
     * Builds a one-item list at position 0 so VideoDetailActivity plays only this clip. The
     * current user's id goes along as an extra.
     */
    fun starVideoDetail(videoPath: String) {
        val intent = Intent(requireContext(), VideoDetailActivity::class.java)
        intent.putExtra("EXTRA_VIDEO_POSITION", 0)
        val list = ArrayList<String>()
        list.add(videoPath)
        intent.putStringArrayListExtra("EXTRA_VIDEO_DATA", list)
        intent.putExtra("EXTRA_VIDEO_USER_ID", UserUtils.getUserId())
        startActivity(intent)
    }

}
