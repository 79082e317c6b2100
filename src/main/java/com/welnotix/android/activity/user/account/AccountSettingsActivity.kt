/*
 * Shows the saved login accounts kept in Cache as a list, and lets the user switch to another
 * account, delete accounts in edit mode, add an account through the footer row, or log out.
 * onResume and onDataChanged reload loginInfoList from Cache, and the adapter draws one row per
 * entry. A tap on a row sends a LOGIN or LOGIN_BY_CACHE command through CommandCenter. The outcome
 * comes back by reflection to onLoginFinish or onLogout, which are bound by name in
 * onLoadCommandMap. isEdit, loginInfoList and selectedAccount are shared by the adapter, the click
 * handler and the dialogs, so changing one needs the adapter notified afterwards.
 */
package com.welnotix.android.activity.user.account

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.base.Action
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.activity.base.OnActionClickListener
import com.welnotix.android.activity.base.TextAction
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.cloudapi.result.LoginInfo
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.fragment.login.QuickLoginPhoneFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.widget.baseUi.UiAlertDialog
import com.welnotix.android.sdk.lib.util.SecurityUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.LoginUtils
import com.welnotix.android.utils.showLeaveRoomMicDialog
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import java.lang.reflect.Method

@EnableDragToClose
class AccountSettingsActivity : ActionBarActivity(), View.OnClickListener, OnDataChangeObserver {
    private var listView: ListView? = null
    /**
     * Null until the first onResume. Entries may be null, so the click handler checks each one,
     * while getView asserts it is non-null.
     */
    private var loginInfoList: MutableList<LoginInfo?>? = null
    /**
     * Toggled by the action bar text action and reset to false on every onResume. It decides
     * whether delete icons show and whether a row tap switches account or asks to delete.
     */
    private var isEdit = false
    /**
     * Shown only when more than one saved account exists; onResume and both removal paths
     * recompute this.
     */
    private var searchAction: TextAction? = null
    /**
     * Set when a login command is sent for a row and cleared when the add-account footer is
     * tapped. onLoginFinish reads its user name to prefill the login screen after AUTH_CODE_ERROR.
     */
    private var selectedAccount: LoginInfo? = null

    /**
     * Rows map one-to-one onto loginInfoList. getItem returns null and getItemId returns 0, so
     * callers index loginInfoList directly instead of going through the adapter.
     */
    private val adapter: BaseAdapter = object : BaseAdapter() {
        override fun getCount(): Int {
            return if (loginInfoList != null) loginInfoList!!.size else 0
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            // A new row is inflated only when there is no recycled view; the ViewHolder stored as
            // its tag spares repeated findViewById calls.
            if (convertView == null) {
                val inflate: View = View.inflate(this@AccountSettingsActivity, R.layout.account_info_list_item, null)
                convertView = inflate

                convertView.setTag(ViewHolder(inflate))
            }
            val viewHolder = convertView.tag as ViewHolder
            // Assumes every entry at a shown position is non-null.
            val loginInfo = loginInfoList!![position]!!
            val userInfo = loginInfo.getUserInfoResult().getData()
            // 40dp is converted to pixels once and used as both the width and the height of the
            // avatar.
            val dp40 = DisplayUtils.dpToPx(40)
            ImageUtils.loadUrlAnimated(viewHolder.headImage, userInfo.getPicUrl(), dp40, dp40, R.drawable.default_user_bg)
            viewHolder.nickNameView.setText(userInfo.getNickName())
            // Uses the cute number when it is positive, otherwise the user id; for example, cute
            // number 0 with id 12345 shows 12345.
            viewHolder.idView.setText("么么号：" + (if (userInfo.getCuteNum() > 0) userInfo.getCuteNum() else userInfo.getId()))
            // The check mark marks only the account that is currently logged in. INVISIBLE keeps
            // its space so rows stay aligned.
            viewHolder.checkView.setVisibility(if ((userInfo.getId() == UserUtils.getUserId())) View.VISIBLE else View.INVISIBLE)
            // The delete icon appears only in edit mode and never on the current account; GONE
            // removes its space otherwise.
            viewHolder.deleteView.setVisibility(if (isEdit && userInfo.getId() != UserUtils.getUserId()) View.VISIBLE else View.GONE)
            return convertView
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)
        // Paired with removeObserver in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_REFLESH_LOGIN_USER_LIST, this)
        listView = findViewById(R.id.account_list_view)
        // The footer is the add-account row and sits after all adapter rows, which is why the
        // click handler tests it before indexing the list.
        listView?.addFooterView(View.inflate(this, R.layout.add_account, null))

        listView?.setDividerHeight(0)
        listView?.setAdapter(adapter)
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // When this returns true, only a dialog with an empty listener is shown and no
                // other branch runs for the tap.
                if (LiveCommonData.isTimeAdjusted()) {
                    showLeaveRoomMicDialog(this@AccountSettingsActivity, DialogInterface.OnClickListener { dialog, which -> }, null, true)
                } else if (AppUtils.isFooterPosition(listView!!, position)) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A154b002")
                    val intent: Intent = Intent(this@AccountSettingsActivity, EntryLoginActivity::class.java)
                    intent.putExtra(EntryLoginActivity.REPLACEFRAGMENT, QuickLoginPhoneFragment::class.java.simpleName)
                    intent.putExtra(EntryLoginActivity.DO_FINISH, true)
                    startActivity(intent)

                    selectedAccount = null
                } else if (loginInfoList != null && loginInfoList!!.size > position) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A154t01l00" + position)
                    val loginInfo: LoginInfo? = loginInfoList!![position]
                    if (loginInfo == null) {
                        return
                    }


                    // Together with the next check, this returns for the current account's row in
                    // either mode, so that row never reacts to taps.
                    if (isEdit && loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                        return
                    }
                    if (!isEdit && loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                        return
                    }

                    if (!isEdit) {
                        // Order of preference: a stored user name and encrypted password send
                        // LOGIN with the decrypted password. Otherwise a refresh token sends
                        // LOGIN_BY_CACHE with the whole LoginInfo. Otherwise the entry is treated
                        // as expired.
                        if (!StringUtils.isEmpty(loginInfo.getUserName()) && !StringUtils.isEmpty(loginInfo.getEncreptPassword())) {
                            try {
                                // pendingLoginUserId is set before the command runs. The progress
                                // dialog shown here is dismissed in onLoginFinish.
                                UserUtils.pendingLoginUserId = loginInfo.getUserInfoResult().getData().getId()
                                PromptUtils.showProgressDialog(this@AccountSettingsActivity, com.xiaoneng.xnchatui.R.string.doing_login)
                                val command: Command = Command(CommandID.LOGIN, loginInfo.getUserName(), SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()))
                                CommandCenter.getInstance().execute(command)

                                selectedAccount = loginInfo
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (!StringUtils.isEmpty(loginInfo.getRefreshToken())) {
                            UserUtils.pendingLoginUserId = loginInfo.getUserInfoResult().getData().getId()
                            PromptUtils.showProgressDialog(this@AccountSettingsActivity, com.xiaoneng.xnchatui.R.string.doing_login)
                            val commandId: Command = Command(CommandID.LOGIN_BY_CACHE, loginInfo)
                            CommandCenter.getInstance().execute(commandId)

                            selectedAccount = loginInfo
                        } else {
                            showLoginDialog(loginInfo)
                        }
                    } else {
                        // In edit mode, tapping any other account's row asks for confirmation
                        // before deleting it.
                        if (isEdit && loginInfo.getUserInfoResult().getData().getId() != UserUtils.getUserId()) {
                            showDeleteDialog(loginInfo)
                        }
                    }
                }
            }
        })

        findViewById<View>(R.id.txt_account_logout).setOnClickListener(this)

        findViewById<View>(R.id.img_abc_back).setOnClickListener(this)
        // The action starts with the edit label; onResume decides whether it is visible.
        searchAction = getActionBarController().addTextActionWithText("编辑")
        searchAction?.setClickListener(object : OnActionClickListener {
            override fun onActionClick(action: Action<View?>) {
                // Flipping the mode, swapping the label and re-rendering the rows makes the delete
                // icons appear or disappear at once.
                isEdit = !isEdit
                if (searchAction != null) {
                    searchAction?.setText2((if (isEdit) "完成" else "编辑"))
                }
                adapter.notifyDataSetChanged()

                SensorsAutoTrackUtils.getInstance().trackEvent("A154b001")
            }
        })
    }

    /**
     * Removes the account only after confirmation. The positive button has no listener and just
     * dismisses; the negative button deletes.
     */
    private fun showDeleteDialog(loginInfo: LoginInfo?) {
        val uiAlertDialog = UiAlertDialog(this)
        uiAlertDialog.setCancelable(false)
        uiAlertDialog.setTitleText("是否确定删除该账号")
        uiAlertDialog.setPositiveButton("取消", null)
        uiAlertDialog.setNegativeButton("删除", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                if (loginInfoList != null) {
                    // Removal matches by equality with the given LoginInfo. The whole remaining
                    // list is then written back to Cache, and the edit action is hidden once one
                    // or no accounts remain.
                    loginInfoList?.remove(loginInfo)
                }
                Cache.saveLoginInfos(loginInfoList)
                if (searchAction != null) {
                    searchAction?.setShown((loginInfoList!!.size > 1))
                }
                adapter.notifyDataSetChanged()
            }
        })

        uiAlertDialog.show()
    }

    /**
     * The entry is removed from the list and from Cache before the dialog appears, so it is gone
     * even if the user never presses the button. The button starts the login screen as a new task
     * and closes this screen.
     */
    private fun showLoginDialog(loginInfo: LoginInfo) {
        val mDialog = UiAlertDialog(this)
        mDialog.showPositiveButtonOnlyCentered()
        mDialog.setTitleText("通知")
        mDialog.setTitleText("您的身份信息已过期，请重新登录。")
        mDialog.setPositiveButton("重新登录", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface, which: Int) {
                try {
                    val intent: Intent = Intent(this@AccountSettingsActivity, EntryLoginActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)

                    finish()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        if (loginInfoList != null) {
            loginInfoList!!.remove(loginInfo)
        }
        Cache.saveLoginInfos(loginInfoList)
        if (searchAction != null) {
            searchAction!!.setShown((loginInfoList!!.size > 1))
        }
        adapter.notifyDataSetChanged()
        mDialog.show()
    }

    /**
     * Handles the logout text and the back button.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            // The logout confirmation is handled by LoginUtils; the resulting LOGOUT command
            // reaches onLogout.
            R.id.txt_account_logout -> LoginUtils.showLogoutDialog(this)
            R.id.img_abc_back -> {
                SensorsAutoTrackUtils.getInstance().trackEvent("A154b003")
                finish()
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        DataChangeNotification.getInstance().removeObserver(this)
    }

    /**
     * Binds command ids to methods by name through reflection. The names must match the public
     * functions below, or NoSuchMethodException is thrown.
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>) {
        CommandMapBuilder.create(this, commandMap)
                .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
                .add(CommandID.LOGOUT, "onLogout")
    }

    /**
     * SUCCESS and FREEZE_USER both close the screen. Other codes show a generic error unless the
     * data is a UserInfoResult. A wrong user name or password also shows the login-failed dialog,
     * and an auth code error opens the login screen with the selected account's user name. The
     * progress dialog is dismissed in every case.
     */
    fun onLoginFinish(commonResult: CommonResult<*, *>) {
        if (commonResult.getResultCode() == ResultCode.SUCCESS || commonResult.getResultCode() == ResultCode.FREEZE_USER) {
            adapter.notifyDataSetChanged()
            finish()
        } else {
            if (!(commonResult.getData() is UserInfoResult)) {
                AppUtils.showErrorByCode(commonResult.getResultCode().code)
            }
            if (commonResult.getResultCode() == ResultCode.ERROR_USERNAME_OR_PASSWORD) {
                UserUtils.showLoginFailedDialog(ResultCode.ERROR_CODE_1505.code)
            } else if (commonResult.getResultCode() == ResultCode.AUTH_CODE_ERROR) {
                PromptUtils.showToast(R.string.login_too_frequent)
                val intent: Intent = Intent(this, EntryLoginActivity::class.java)
                intent.putExtra("need_auth", true)
                intent.putExtra("is_add_account", true)
                if (selectedAccount != null) {
                    intent.putExtra("with_user_name", selectedAccount!!.getUserName())
                }
                startActivity(intent)
            }
        }
        PromptUtils.dismissProgressDialog()
    }

    /**
     * Closes the screen once logout completes.
     */
    fun onLogout() {
        adapter.notifyDataSetChanged()
        finish()
    }

    /**
     * Reacts only to the login-list refresh issue. It reloads the list but leaves the edit
     * action's visibility as it was.
     */
    override fun onDataChanged(issue: IssueKey, data: Any?) {
        if (issue == IssueKey.ISSUE_REFLESH_LOGIN_USER_LIST) {
            loginInfoList = Cache.getLoginInfos()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Each return to this screen resets edit mode and its label, then reloads the accounts from
     * Cache so the rows and the edit action match what is saved.
     */
    override fun onResume() {
        super.onResume()
        isEdit = false

        if (searchAction != null) {
            searchAction!!.setText2("编辑")
        }
        loginInfoList = Cache.getLoginInfos()
        if (searchAction != null) {
            searchAction!!.setShown(loginInfoList != null && loginInfoList!!.size > 1)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Caches the five subviews of one row, looked up once when the row is inflated.
     */
    private inner class ViewHolder(view: View) {
        var headImage: ImageView
        var checkView: ImageView
        var nickNameView: TextView

        var idView: TextView

        var deleteView: ImageView

        init {
            headImage = view.findViewById<ImageView>(R.id.img_account_item_head)
            nickNameView = view.findViewById<TextView>(R.id.txt_account_item_nick_name)
            idView = view.findViewById<TextView>(R.id.txt_account_item_id)
            checkView = view.findViewById<ImageView>(R.id.img_account_item_check)
            deleteView = view.findViewById<ImageView>(R.id.img_account_item_delete)
        }
    }
}
