/*
 * Provides the chat tab screen and its notification card. The card appears at most once per
 * calendar day, and only on the default IM screen. Closing it stores today's date in Preferences,
 * and tapping it opens the system settings. Screen start and end events are reported around the
 * card. On resume the fragment reports an IM reconnect, and on pause it refreshes the total unread
 * count, but only when the activity is finishing.
 */
package com.elvedor.android.fragment

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.welnotix.android.activity.im.defaultImScreen
import com.welnotix.android.activity.im.provider.ImProviderManager
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.im.ImHelper
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.util.TimeUtils
import com.elvedor.android.base.LocalFragment
import com.elvedor.android.manager.PPUIManager
import com.zallevan.android.R
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.pp_fragment_chat.*

class PPChatFragment : LocalFragment() {

    override fun getLayoutId() = R.layout.pp_fragment_chat

    companion object {
        fun newInstance(imScreen: Int): PPChatFragment {
            val fragment = PPChatFragment()
            // imScreen is assigned on the instance; a fragment built any other way keeps the
            // default value.
            fragment.imScreen = imScreen
            return fragment
        }
    }

    // The notification card compares against this default to decide whether it may show.
    private var imScreen = defaultImScreen()
    private val conversationListFragment: Unit by lazy {

    }

    private fun getUir(): Uri {
        // Builds a conversation-list Uri under the app's package name, with each listed
        // conversation type's parameter set to "false".
        val id: Uri = Uri.parse("rong://" + requireContext().packageName).buildUpon()
            .appendPath("conversationlist")
            .appendQueryParameter(
                Conversation.ConversationType.PRIVATE.getName(), "false"
            ) //设置私聊会话非聚合显示
            .appendQueryParameter(
                Conversation.ConversationType.GROUP.getName(), "false"
            ) //设置群组会话非聚合显示
            .appendQueryParameter(
                Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false"
            ) //公共服务号
            .appendQueryParameter(
                Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false"
            ) //订阅号
            .appendQueryParameter(
                Conversation.ConversationType.SYSTEM.getName(), "false"
            ) //系统会话类型
            .build()
        return id
    }

    override fun onInitFastData() {
        initChatFragment()

        showNotifyCard()

    }

    private fun showNotifyCard() {

        // Holds the date string of the day the card was last closed; the empty default never
        // equals today, so a fresh install shows the card.
        val currentDays = Preferences.getString("PP_SHOW_NOTIFY_CARD", "")

        // The card is shown until closed for the day, and only on the default IM screen
        if (currentDays != TimeUtils.getTodayString() && imScreen == defaultImScreen()) {
            // The hint text depends on the user's sex field being 0 or not; if no user info is
            // available, the layout's text stays as it is.
            UserUtils.getUserInfoResult()?.apply {
                if (data?.sex == 0) {
                    mTVHint.text = "立即开启"
                } else {
                    mTVHint.text = "遇见佳人"
                }
            }

            mCLNotify.visibility = View.VISIBLE
            // Starts the screen report that the close handler ends.
            SensorsUtils.getSharedInstance().reportScreenStart("Aftc008")
        } else {
            (requireView().findViewById(R.id.mCLNotify) as ViewGroup).visibility =
                View.GONE
        }

        mIVClose.setOnClickListener {
            // Saving today's date keeps the card hidden until getTodayString returns a different
            // day.
            Preferences.getEditor()
                .putString("PP_SHOW_NOTIFY_CARD", TimeUtils.getTodayString()).apply()
            (requireView().findViewById(R.id.mCLNotify) as ViewGroup).visibility =
                View.GONE
            SensorsUtils.getSharedInstance().reportScreenEnd("Aftc008")
            SensorsAutoTrackUtils.getInstance().trackEvent("Aftc008b002")
        }
        mCLNotify.setOnClickListener {
            // Tapping anywhere on the card opens the system settings.
            PPUIManager.openSystemSettings(requireContext())
            SensorsAutoTrackUtils.getInstance().trackEvent("Aftc008b001")
        }
    }

    private fun initChatFragment() {

    }

    override fun cleanAllViewBackGround(): Boolean {
        return false
    }

    override fun onInitLazyData() {

    }

    override fun onPause() {
        super.onPause()
        // The null check comes first because requireActivity throws when the fragment is detached;
        // the unread count is refreshed only when the activity is finishing.
        if (activity != null && requireActivity().isFinishing) {
            ImProviderManager.refreshTotalUnreadCount()
        }
    }

    override fun onResume() {
        super.onResume()
        // The reconnect report runs on every resume, including returns from the settings screen
        // opened by the card.
        ImHelper.reportReconnect()
    }

}
