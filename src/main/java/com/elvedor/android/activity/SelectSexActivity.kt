/*
 * Lets a signed-in user choose a sex and saves the choice to the server, then routes them on.
 * Choosing male sends sex 1 at once and opens the profile-fill screen. Choosing female first opens
 * identity verification. When the ISSUE_INFO_REFRESH notice later arrives with female still
 * selected and identity confirmed, sex 0 is sent. After that, the activity binds, reloads the user
 * profile and jumps on. Leaving with back logs the user out.
 */
package com.elvedor.android.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.activity.verified.VerifiedActivity
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.data.PersonInfoData
import com.welnotix.android.cloudapi.result.UserInfoResult
import com.welnotix.android.fragment.login.LoginRecommFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.elvedor.android.PPAPIService
import com.elvedor.android.base.LocalActivity
import com.zallevan.android.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SelectSexActivity : LocalActivity(), OnDataChangeObserver {

    /**
     * Runs the bind, profile reload and jump chain on the main thread; it is cancelled in
     * onDestroy.
     */
    val mainScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Listens for the refresh notice that marks the return from verification; the observer is
        // removed again in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_INFO_REFRESH, this)
    }

    /**
     * Set from the NEED_JUMP extra, which defaults to true. False means this screen just closes
     * instead of opening MainActivity.
     */
    private var needJump = true

    internal fun jumpTo() {
        if (needJump) {
            MainActivity.startMainActivity(this)
        } else {
            finish()
        }
        // Fires in both branches, so listeners learn of the finished selection even when the
        // screen only finishes.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_SEX_SELECT_SUCCEED)
    }
    /**
     * Sends the chosen sex to the server. On success, it patches the cached user info so later
     * reads see the new value before any reload.
     */
    private fun updatePPUserInfo(ppUserRequest: PersonInfoData) {

        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .updateUser(ppUserRequest)
            .setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult) {
                    // Uses the server's message when present, otherwise a fixed fallback text.
                    PromptUtils.showToast(result.serverMsg ?: "性别选择失败")
                }

                override fun onRequestSuccess(result: BaseResult) {
                    val userInfoResult = UserUtils.getUserInfoResult()
                    if (userInfoResult != null && userInfoResult.data != null) {
                        // A missing sex in the request is cached as 1.
                        userInfoResult.data.sex = ppUserRequest.sex ?: 1
                        Cache.setUserInfo(userInfoResult)
                    }

                    PromptUtils.showToast("性别选择成功")
                    val userInfoResult2 = UserUtils.getUserInfoResult()
                    // Reads back the value just cached. Example: the female path sends sex 0, so
                    // this branch runs bind, reload and jump. The male path sends 1, so the else
                    // branch opens the fill screen.
                    if (userInfoResult2.data.sex == 0) {
                        mainScope.launch {
                            // The bind and reload results are not checked, so jumpTo runs whether
                            // or not these calls succeed.
                            bindPeipei()
                            getPersonInfo()
                            jumpTo()
                        }
                    } else {
                        // The profile-fill screen is opened without calling jumpTo, so needJump
                        // has no effect on this path.
                        PPUserInitInfoFillActivity.launch(this@SelectSexActivity)
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PP_SEX_SELECT_SUCCEED)
                    }


                }
            })
    }

    /**
     * Suspends until the bind request answers and resumes with 0 on success or 1 on failure. It
     * never throws.
     */
    internal suspend fun bindPeipei(): Int = suspendCoroutine { c ->
        RetrofitManager.getApiService(APIConfig.getPebbleApiV1Url(), PPAPIService::class.java)
            .bindPickStar()
            .setClass(BaseResult::class.java).enqueue(object : RequestCallback<BaseResult> {
                override fun onRequestFailure(result: BaseResult?) {
                    c.resume(1)
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    c.resume(0)
                }
            })
    }

    /**
     * Suspends until the user-info request answers and resumes with 0 on success or 1 on failure.
     */
    internal suspend fun getPersonInfo(): Int = suspendCoroutine { c ->
        UserSystemAPI.getUserInfo(UserUtils.getTokenKey()).execute(UserUtils.getTokenKey(), object : RequestCallback<UserInfoResult> {

            override fun onRequestSuccess(userInfoResult: UserInfoResult) {
                // Replaces the cached user info, including the sex patched in updatePPUserInfo,
                // with the server's copy.
                Cache.setUserInfo(userInfoResult)
                c.resume(0)
            }

            override fun onRequestFailure(userInfoResult: UserInfoResult) {
                c.resume(1)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_sex
    }

    override fun initViews() {
        needJump = intent?.getBooleanExtra("NEED_JUMP", true) ?: true

        findViewById<ImageView>(R.id.img_back)?.setOnClickListener {
            onBackPressed()
        }
        // The two sex options act as a pair. Tapping one selects it and highlights its label,
        // while the other is deselected and greyed.
        findViewById<ImageView>(R.id.img_boy)?.setOnClickListener {
            (findViewById<ImageView>(R.id.img_boy))?.isSelected = true
            (findViewById<TextView>(R.id.tev_boy))?.setTextColor(android.graphics.Color.parseColor("#ff48CAEE"))
            (findViewById<ImageView>(R.id.img_girl))?.isSelected = false
            (findViewById<TextView>(R.id.tev_girl))?.setTextColor(android.graphics.Color.parseColor("#ff333333"))

        }

        findViewById<ImageView>(R.id.img_girl)?.setOnClickListener {
            (findViewById<ImageView>(R.id.img_boy))?.isSelected = false
            (findViewById<TextView>(R.id.tev_boy))?.setTextColor(android.graphics.Color.parseColor("#ff333333"))
            (findViewById<ImageView>(R.id.img_girl))?.isSelected = true
            (findViewById<TextView>(R.id.tev_girl))?.setTextColor(android.graphics.Color.parseColor("#FFFF74B5"))

        }
        // If neither option is selected, the tap does nothing.
        findViewById<TextView>(R.id.tev_confirm)?.setOnClickListener {
            if (findViewById<ImageView>(R.id.img_boy)?.isSelected == true) {
                val ppUserRequest = PersonInfoData().apply { sex = 1 }
                updatePPUserInfo(ppUserRequest)
            } else if (findViewById<ImageView>(R.id.img_girl)?.isSelected == true) {
                // Female users go through identity verification first
                val intent = Intent(this, VerifiedActivity::class.java)
                // The flag marks the verification screen as opened from sex selection. Nothing is
                // saved here; the save happens in onDataChanged after the refresh notice.
                intent.putExtra("FEMALE_PRE_SELECT", true)
                startActivity(intent)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // Back always ends the session, so leaving this screen returns the user to login rather
        // than to a signed-in screen.
        logout()
    }

    /**
     * Clears the in-memory cache first and opens the login entry screen showing
     * LoginRecommFragment. Then it clears the user state and sends a LOGOUT command to the
     * user-system module.
     */
    fun logout() {
        Cache.clearMemoryCache()
        val intent = Intent(this, EntryLoginActivity::class.java)
        intent.putExtra(
            EntryLoginActivity.REPLACEFRAGMENT,
            LoginRecommFragment::class.java.simpleName
        )
        startActivity(intent)
        UserUtils.logout()
        CommandCenter.getInstance().executeInModule(Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM)
    }

    override fun onDataChanged(key: IssueKey?, value: Any?) {
        if (IssueKey.ISSUE_INFO_REFRESH == key) {

            // Sends sex 0 only if female is still selected and identity is confirmed. Any other
            // refresh notice leaves the state as it is.
            if ((findViewById<ImageView>(R.id.img_girl))?.isSelected == true && UserUtils.isIdentityAuthed()) {
                val ppUserRequest = PersonInfoData().apply { sex = 0 }
                updatePPUserInfo(ppUserRequest)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling stops a pending bind or reload chain, so jumpTo does not run on a destroyed
        // activity.
        mainScope.cancel()
        DataChangeNotification.getInstance().removeObserver(this)
        super.onDestroy()

    }
}
