/*
 * Draws the user's header from UserUtils' cached user info and sends taps on the page's entries to
 * their screens. onCreateView binds the views and one shared click listener. refreshViews redraws
 * the page when the view is created, on resume, on update or sliding up, and when the command
 * center reports fresh user info or a logout. onResume also asks for the user info again, so the
 * page is drawn once from the cache and again when the answer arrives. The assistant entry and its
 * dialog appear only when the user info has assistant set to true.
 */
package com.welnotix.android.fragment.myinfo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.elvedor.android.widget.InfoCenterWatchView
import com.welnotix.android.activity.UserTaskEverydayActivity
import com.welnotix.android.activity.family.FamilyActivity
import com.welnotix.android.activity.settings.HelpActivity
import com.welnotix.android.activity.settings.SettingsActivity
import com.welnotix.android.activity.user.account.EditUserInfoActivity
import com.welnotix.android.activity.user.my.MyPrerogativeActivity
import com.welnotix.android.activity.user.my.MyRecordActivity
import com.welnotix.android.framework.base.BaseFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.helper.OnSlidingUpListener
import com.welnotix.android.helper.Updatable
import com.welnotix.android.myinfo.view.NobleInfoHeaderView
import com.welnotix.android.utils.LiveUtils
import com.welnotix.android.widget.PersonalContentView
import com.welnotix.android.widget.dialog.AssistantInputDialog
import com.zallevan.android.R
import java.lang.reflect.Method

/**
 * "我的" tab of the main screen: the signed-in user's header, noble card, recently watched rooms,
 * dressed figure and the entries to going live (开播: LiveUtils' go-live checks, whose permission
 * requests MainActivity answers), wallet, level, tasks, family, help and settings. A guest sees
 * the login prompt in the header.
 */
class MyInfoCenterFragment : BaseFragment(), View.OnClickListener, Updatable, OnSlidingUpListener {

    /**
     * Null before onCreateView and after onDestroyView; refreshViews draws nothing while it is
     * null.
     */
    private var rootView: View? = null
    private var imgAvatar: ImageView? = null
    private var tvNickName: TextView? = null
    private var tvUserId: TextView? = null
    private var nobleInfoHeaderView: NobleInfoHeaderView? = null
    private var infoCenterWatchView: InfoCenterWatchView? = null
    private var personalContentView: PersonalContentView? = null
    private var assistantEntry: View? = null
    private var assistantDialog: AssistantInputDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_info_center, container, false)
        rootView = view
        imgAvatar = view.findViewById(R.id.imgMyInfoAvatar)
        tvNickName = view.findViewById(R.id.tvMyInfoNickName)
        tvUserId = view.findViewById(R.id.tvMyInfoUserId)
        nobleInfoHeaderView = view.findViewById(R.id.myInfoNobleHeader)
        infoCenterWatchView = view.findViewById(R.id.myInfoWatchView)
        personalContentView = view.findViewById(R.id.myInfoPersonalContent)
        assistantEntry = view.findViewById(R.id.rlMyInfoAssistant)

        // Every entry shares this listener; an id the layout lacks is skipped by the safe call.
        for (id in intArrayOf(
            R.id.rlMyInfoHeader, R.id.imgMyInfoSettings, R.id.rlMyInfoGoLive, R.id.rlMyInfoWallet,
            R.id.rlMyInfoLevel, R.id.rlMyInfoTask, R.id.rlMyInfoFamily, R.id.rlMyInfoHelp, R.id.rlMyInfoAssistant
        )) {
            view.findViewById<View>(id)?.setOnClickListener(this)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshViews()
    }

    override fun onResume() {
        super.onResume()
        // The user info is asked for again on each return; onRequestUserInfoSuccess redraws.
        if (UserUtils.isLoggedIn()) {
            CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
        }
        refreshViews()
    }

    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        // Maps command ids to the public methods below by name, so the strings must match
        // onRequestUserInfoSuccess and onLogout exactly.
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.REQUEST_USER_INFO_SUCCESS, "onRequestUserInfoSuccess")
            .add(CommandID.LOGOUT, "onLogout")
    }

    fun onRequestUserInfoSuccess() {
        // An answer can arrive while the fragment is detached; isAdded keeps getString and the
        // views from being touched then.
        if (isAdded) {
            refreshViews()
            // The reminder is checked only on fresh user info, not on every resume.
            checkAssistantRemind()
        }
    }

    fun onLogout() {
        if (isAdded) {
            refreshViews()
        }
    }

    override fun update() {
        if (isAdded) {
            refreshViews()
        }
    }

    /**
     * Sliding up redraws exactly as update does.
     */
    override fun slidingUp() {
        update()
    }

    private fun refreshViews() {
        if (rootView == null) {
            return
        }
        // A guest, or a signed-in user whose cached result has no data, gets the login-hint
        // header.
        val userInfo = if (UserUtils.isLoggedIn()) UserUtils.getUserInfoResult()?.data else null
        if (userInfo == null) {
            tvNickName?.setText(R.string.my_info_login_hint)
            tvUserId?.text = ""
            imgAvatar?.setImageResource(R.drawable.default_user_bg)
            assistantEntry?.visibility = View.GONE
        } else {
            tvNickName?.text = userInfo.nickName
            tvUserId?.text = getString(R.string.my_info_user_id, userInfo.id.toString())
            ImageUtils.loadUrlWithMaxSize(imgAvatar, userInfo.picUrl, R.drawable.default_user_bg)
            // assistant is nullable; only true shows the entry, while false or null hides it.
            assistantEntry?.visibility = if (userInfo.assistant == true) View.VISIBLE else View.GONE
            // Level and profile are set only in this branch, so the guest branch leaves whatever
            // was drawn last.
            personalContentView?.setUserLevel(userInfo.level)
            Cache.getUserProfile()?.let { personalContentView?.bindProfile(it) }
        }
        // The noble header and the watched-rooms view refresh for guests and signed-in users
        // alike.
        nobleInfoHeaderView?.refresh()
        infoCenterWatchView?.requestData()
    }

    /**
     * The assistant dialog comes up by itself once per new remind value of the user info; the
     * dialog stores the value it was shown for.
     */
    private fun checkAssistantRemind() {
        val userInfo = UserUtils.getUserInfoResult()?.data ?: return
        // userVisibleHint keeps the dialog from popping up while this tab is not the one shown.
        if (userInfo.assistant != true || !userVisibleHint) {
            return
        }
        // One key per user, e.g. user 42 reads assistant_remind42, with 0 when nothing is stored.
        val shown = Preferences.getInt("assistant_remind" + UserUtils.getUserId(), 0)
        // Example: with remind 3 and stored 2 the dialog shows; with stored 3 it does not.
        if (userInfo.assistant_remind != shown) {
            showAssistantDialog()
        }
    }

    private fun showAssistantDialog() {
        // Once the fragment is detached there is no context, and nothing shows.
        val context = context ?: return
        // One dialog is kept and reused until onDestroyView dismisses and drops it.
        if (assistantDialog == null) {
            assistantDialog = AssistantInputDialog(context)
        }
        assistantDialog?.showInputStyle(this)
    }

    /**
     * Called when the assistant dialog is cancelled: the entry stays on the page to open it later.
     */
    fun showAssistant() {
        if (UserUtils.getUserInfoResult()?.data?.assistant == true) {
            assistantEntry?.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        val context = context ?: return
        // Settings and help open for guests too, so they are handled before the login test.
        if (v.id == R.id.imgMyInfoSettings) {
            startActivity(Intent(context, SettingsActivity::class.java))
            return
        }
        if (v.id == R.id.rlMyInfoHelp) {
            startActivity(Intent(context, HelpActivity::class.java))
            return
        }
        // Every other entry needs a signed-in user; a guest is sent to login instead.
        if (!UserUtils.isLoggedIn()) {
            UserUtils.ensureLoggedIn()
            return
        }
        when (v.id) {
            R.id.rlMyInfoHeader -> startActivity(Intent(context, EditUserInfoActivity::class.java))
            // Going live runs LiveUtils' invite and room-entry checks instead of opening a screen
            // directly.
            R.id.rlMyInfoGoLive -> LiveUtils.checkInviteAndEnterRoom(context)
            R.id.rlMyInfoWallet -> startActivity(Intent(context, MyRecordActivity::class.java))
            R.id.rlMyInfoLevel -> startActivity(Intent(context, MyPrerogativeActivity::class.java))
            R.id.rlMyInfoTask -> startActivity(Intent(context, UserTaskEverydayActivity::class.java))
            R.id.rlMyInfoFamily -> startActivity(Intent(context, FamilyActivity::class.java))
            R.id.rlMyInfoAssistant -> showAssistantDialog()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissed so the dialog does not outlive the view it was shown from; the next show
        // builds a new one.
        assistantDialog?.dismiss()
        assistantDialog = null
        // With rootView cleared, late calls to refreshViews return early.
        rootView = null
    }
}
