/*
 * Shows a full-screen, transparent dialog that congratulates the user on a close-friend level and
 * states how much remains to the next level. The level, gap and target id come from arguments set
 * by newInstance. The gap is shown at once and may be replaced by the value from a person-info
 * request started in onViewCreated and tagged with TAG. A callback supplied by the caller runs
 * when the video-chat row is tapped, before the dialog dismisses.
 */
package com.elvedor.android.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoResult
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.zallevan.android.R

class PPCloseFriendLevelUpgradeTipsDialog : BaseDialogFragment() {

    companion object {
        /**
         * Argument keys shared by newInstance and the lazy readers below.
         */
        private const val CURRENT_LEVEL_TAG = "current_level_tag"
        private const val UPGRADE_GAP_TAG = "upgrade_gap_tag"
        private const val TARGET_ID_TAG = "target_id_tag"

        @JvmStatic
        fun newInstance(
            currentLevel: Int,
            upgradeGap: Long,
            targetId: String
        ) = PPCloseFriendLevelUpgradeTipsDialog().apply {
            arguments = bundleOf(
                CURRENT_LEVEL_TAG to currentLevel,
                UPGRADE_GAP_TAG to upgradeGap,
                TARGET_ID_TAG to targetId
            )
        }
    }

    /**
     * Defaults to 0, so the title then shows level 0 and the gap line names level 1.
     */
    private val currentLevel by lazy {
        arguments?.getInt(CURRENT_LEVEL_TAG, 0) ?: 0
    }

    /**
     * Gap supplied by the caller, shown until a positive gap from the server replaces it.
     */
    private val upgradeGap by lazy {
        arguments?.getLong(UPGRADE_GAP_TAG, 0L) ?: 0L
    }

    private val targetId by lazy {
        arguments?.getString(TARGET_ID_TAG, "") ?: ""
    }

    /**
     * Kept only in memory, not in arguments, so after fragment recreation it is null and a tap
     * only dismisses.
     */
    private var toLiveCallback: (() -> Unit)? = null

    /**
     * Returns this so it can be chained onto newInstance.
     */
    fun setToLiveCallback(block: () -> Unit): PPCloseFriendLevelUpgradeTipsDialog {
        toLiveCallback = block
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_dialog_close_friend_level_upgrade_tips_pp, container, false)

    override fun onDestroyView() {
        // Cancels requests tagged with TAG, the tag that requestUserInfo sets, tying the request
        // to the view's life.
        RetrofitManager.cancelWithTag(TAG)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        setWindowAttr()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requestUserInfo()
        requireView().findViewById<TextView>(R.id.text_title)?.text = String.format("恭喜你们达到密友%d级", currentLevel)
        // For example, with level 2 and gap 150, the line names level 3 and 150.
        requireView().findViewById<TextView>(R.id.text_level_gap)?.text =
            String.format("距密友%d级还差%d柠檬", currentLevel + 1, upgradeGap)
        requireView().findViewById<LinearLayout>(R.id.ll_video_chat)?.setOnClickListener {
            // The callback runs before dismiss; when it is null the tap only dismisses.
            toLiveCallback?.invoke()
            dismiss()
        }
        requireView().findViewById<FrameLayout>(R.id.fl_root)?.setOnClickListener { dismiss() }
    }

    private fun requestUserInfo() {
        RetrofitManager.getApiService(
            APIConfig.getPebbleApiV1Url(),
            PPAPIService::class.java
        ).getPersonInfo(UserUtils.getTokenKey(), targetId.toLong())
            .setTag(TAG)
            .enqueue(object : RequestCallback<PersonInfoResult> {
                override fun onRequestSuccess(result: PersonInfoResult?) {
                    // Only a positive gap replaces the text. A null result, null data, or a gap of
                    // 0 or less keeps the caller's value; for example, level 2 with a gap of 80
                    // names level 3 and 80.
                    val realGap: Long = result?.data?.intimacy_level_gap ?: 0L
                    if (realGap > 0) {
                        requireView().findViewById<TextView>(R.id.text_level_gap)?.text =
                            String.format("距密友%d级还差%d柠檬", currentLevel + 1, realGap)
                    }
                }

                // Failure is ignored, leaving the caller-supplied gap on screen.
                override fun onRequestFailure(result: PersonInfoResult?) {
                }
            })
    }

    private fun setWindowAttr() {
        val window = dialog?.window
        // Same setup as the init dialog: centered, undimmed, with a transparent background and a
        // full-screen layout.
        window?.let {
            it.setGravity(Gravity.CENTER)
            it.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
            it.setDimAmount(0F)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
