/*
 * Shows a full-screen, transparent dialog that asks the user to send one configured gift to a
 * target user to become close friends. On view creation it parses a JSON gift config from the
 * cached properties into giftItem and fills in the picture and description. It then wires the send
 * button to the view model and observes giftResult to react to the outcome. The send button needs
 * both giftItem and a non-empty targetId; otherwise it only closes the dialog.
 */
package com.elvedor.android.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.makeramen.roundedimageview.RoundedImageView
import com.welnotix.android.cloudapi.result.PPGiftItem
import com.welnotix.android.cloudapi.result.PayMoneyBean
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.widget.dialog.BaseDialogFragment
import com.welnotix.android.sdk.lib.util.JSONUtils
import com.elvedor.android.activity.CommonWebActivity
import com.elvedor.android.model.PPGiftPacketDialogViewModel
import com.zallevan.android.R
import kotlin.Pair

/**
 * @Function:PP密友等级初始提示弹窗
 */
class PPCloseFriendLevelInitTipsDialog : BaseDialogFragment() {

    companion object {
        /**
         * Bundle key that newInstance writes and targetId reads back.
         */
        private const val TARGET_ID_TAG = "target_id_tag"

        @JvmStatic
        fun newInstance(targetId: String) = PPCloseFriendLevelInitTipsDialog().apply {
            arguments = bundleOf(TARGET_ID_TAG to targetId)
        }
    }

    /**
     * A missing bundle or key yields an empty string, which makes the send button only dismiss.
     */
    private val targetId by lazy {
        arguments?.getString(TARGET_ID_TAG, "") ?: ""
    }

    /**
     * Fragment-scoped view model that performs sendGift and publishes its outcome through
     * giftResult.
     */
    private val viewModel: PPGiftPacketDialogViewModel by viewModels()

    /**
     * Stays null when the config key is missing or fails to parse, so sending is then skipped.
     */
    private var giftItem: PPGiftItem? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.layout_dialog_close_friend_level_init_pp, container, false)

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the window layout and background are reapplied each time the
        // dialog returns to the foreground.
        setWindowAttr()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after the view exists because it finds its views through requireView().
        loadShowGiftInfo()
        // Underlined label that opens a web page when tapped.
        requireView().findViewById<TextView>(R.id.text_close_friend_desc)?.text = Html.fromHtml("<u>什么是密友？</u>")
        requireView().findViewById<TextView>(R.id.text_close_friend_desc)?.setOnClickListener {
            CommonWebActivity.open(
                requireContext(),
                "http://www.live-notice.example/mobile/notice/10269"
            )
        }
        requireView().findViewById<TextView>(R.id.text_send_gift)?.setOnClickListener {
            // With no gift config or no target, the button closes the dialog instead of sending.
            if (giftItem == null || targetId.isEmpty()) {
                dismiss()
            } else {
                // The literal arguments are passed as they stand, and the result arrives later
                // through giftResult rather than here.
                viewModel.sendGift(giftItem!!, 1, targetId, "1", "")
            }
        }
        // Tapping the full-screen root closes the dialog.
        requireView().findViewById<FrameLayout>(R.id.fl_root)?.setOnClickListener { dismiss() }
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
        viewModel.giftResult.observe(viewLifecycleOwner, Observer {
            handleSendGiftEvent(event = it)
        })
    }

    private fun loadShowGiftInfo() {
        try {
            // A missing key leaves the layout defaults in place and giftItem null.
            val preConfig = Cache.getProperties()["pp_close_friend_init_dialog_config"]
            if (preConfig != null) {
                // If fromJson returns null, the let block is skipped and nothing is shown or
                // stored.
                JSONUtils.fromJson(preConfig, PPGiftItem::class.java)?.let {
                    giftItem = it
                    ImageUtils.loadUrlWithMaxSize(
                        requireView().findViewById<RoundedImageView>(R.id.image_gift_pic),
                        it.img_url,
                        R.drawable.default_room_gift
                    )
                    // For example, a gift named Rose with price 10 fills the first placeholder
                    // with Rose and the second with 10.
                    requireView().findViewById<TextView>(R.id.text_desc)?.text =
                        String.format("送一个“%s”礼物（价值%d柠檬）\n立即成为密友吧", it.name, it.price)
                }
            }
        } catch (e: Exception) {
            // Any parse or view-lookup failure is swallowed, so the dialog still appears without
            // gift details.
            e.printStackTrace()
        }
    }

    private fun setWindowAttr() {
        // The window is null when there is no dialog, and then nothing is changed.
        val window = dialog?.window
        window?.let {
            it.setGravity(Gravity.CENTER)
            it.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog)
            // Zero dim keeps the screen behind undarkened, and the transparent, full-size window
            // lets the layout draw all visuals.
            it.setDimAmount(0F)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    private fun handleSendGiftEvent(event: Pair<Int, String>) {
        // Code 0 dismisses allowing state loss, -2 shows the message and requests the pay dialog,
        // and any other code only shows the message.
        when (event.first) {
            0 -> dismissAllowingStateLoss()
            -2 -> {
                // 余额不足
                PromptUtils.showToast(event.second)
                // Broadcasts ISSUE_SHOW_LIVE_PAY_DLG so a listener for that key can open a pay
                // dialog, and this dialog stays open.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SHOW_LIVE_PAY_DLG, PayMoneyBean(1))
            }
            else -> {
                PromptUtils.showToast(event.second)
            }
        }
    }
}
