/*
 * Runs a four-digit guardian password screen for a youth mode. A hidden EditText takes the digits,
 * and four RoundTextViews show one asterisk for each typed digit. The integer `action`, read from
 * the launch intent and possibly forced to the first set-password step, decides what a complete
 * four-digit entry does: set and confirm a new password, compare against the cached password to
 * switch the mode on or off, or lift a time lock. Server calls go through ApiV5Service requests
 * tagged with TAG; on success they update the cached user info and route to
 * YoungthModeEntryActivity or MainActivity. Leaving a time-lock screen without the password
 * records a timestamp and posts a recheck notification.
 */
package com.welnotix.android.activity.youngthMode

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.MainActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.modules.ModuleID
import com.welnotix.android.framework.storage.cache.Cache
import com.welnotix.android.framework.storage.environment.SecretFileUtil
import com.welnotix.android.framework.support.sensors.SensorsUtils
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.NetCallBack
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.zallevan.android.R
import java.lang.reflect.Method

class YoungthSetupActivity : BaseActivity() {
    /**
     * Holds the four digit boxes in index order, filled in onCreate. afterTextChanged writes one
     * "*" per character, so box i matches the i-th typed character.
     */
    var textList: Array<RoundTextView?>? = null
    /**
     * Counts completed four-digit entries. In the confirm step, doAction compares only when the
     * count equals 2, and a mismatch resets it to 1 so that the next full entry brings it back to
     * 2.
     */
    private var inputTimes=0
    val TAG="YoungthSetupActivity"
    /**
     * True only while a time-lock screen (either delay action) is open and the right password has
     * not been entered. exit() uses it to decide whether leaving records an exit timestamp.
     */
    var errorInputPass=false
    /**
     * Latest text of the hidden EditText; inputContentPre keeps the first entry of the
     * set-password step so the second entry can be compared with it.
     */
    private var inputContent:String?=null
    private var inputContentPre:String?=null
    /**
     * Current step, compared against the companion codes. It starts from the intent extra, whose
     * default 0 equals CODE_ACTION_SET_PASSWORD_1 unless that code was changed through its setter.
     */
    var action=0


    /**
     * The codes are mutable statics with setters, and every comparison here reads their current
     * values, so a setter changes which branch a given integer takes in every instance. If two
     * codes are made equal, the earlier branch in doAction wins.
     */
    companion object {

        private var CODE_ACTION_SET_PASSWORD_1 = 0

        private var CODE_ACTION_SET_PASSWORD_2 = 1

        private var CODE_ACTION_OPEN_YOUNGTH = 2

        private var CODE_ACTION_CLOSE_YOUNGTH = 3

        private var CODE_ACTION_DELAY_YOUNGTH = 4

        private var CODE_ACTION_DELAY_YOUNGTH_PERIED=5

        /**
         * The action should be one of the values from the getters below; it travels as the
         * "action" extra that onCreate reads.
         */
        fun launchWithAction(curreActivity: Activity, action: Int) {
            val intent = Intent(curreActivity, YoungthSetupActivity::class.java)
            intent.putExtra("action", action)
            curreActivity.startActivity(intent)
        }

        public fun getSetPasswordFirstAction():Int{
            return CODE_ACTION_SET_PASSWORD_1
        }

        public fun setSetPasswordFirstAction(value:Int){
            CODE_ACTION_SET_PASSWORD_1 = value
        }


        public fun getSetPasswordSecondAction():Int{
            return CODE_ACTION_SET_PASSWORD_2
        }

        public fun setSetPasswordSecondAction(value:Int){
            CODE_ACTION_SET_PASSWORD_2 = value
        }


        public fun getOpenYoungthAction():Int{
            return CODE_ACTION_OPEN_YOUNGTH
        }

        public fun setOpenYoungthAction(value:Int){
            CODE_ACTION_OPEN_YOUNGTH = value
        }



        public fun getCloseYoungthAction():Int{
            return CODE_ACTION_CLOSE_YOUNGTH
        }

        public fun setCloseYoungthAction(value:Int){
            CODE_ACTION_CLOSE_YOUNGTH = value
        }

        public fun getDelayYoungthAction():Int{
            return CODE_ACTION_DELAY_YOUNGTH
        }

        public fun setDelayYoungthAction(value:Int){
            CODE_ACTION_DELAY_YOUNGTH = value
        }

        public fun getDelayYoungthPeriedAction():Int{
            return CODE_ACTION_DELAY_YOUNGTH_PERIED
        }

        public fun setDelayYoungthPeriedAction(value:Int){
            CODE_ACTION_DELAY_YOUNGTH_PERIED = value
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        needFixStatueBar=true
        super.onCreate(savedInstanceState)
        // A missing extra gives 0, which selects the first set-password step under the default
        // codes.
        action =intent.getIntExtra("action",0)
        setContentView(R.layout.activity_youngth_setup)
        // Boxes are stored in on-screen order because the watcher maps character index i directly
        // to textList[i].
        val tlist= arrayOfNulls<RoundTextView>(4)
        tlist[0]=findViewById<RoundTextView>(R.id.edit_1)
        tlist[1]=findViewById<RoundTextView>(R.id.edit_2)
        tlist[2]=findViewById<RoundTextView>(R.id.edit_3)
        tlist[3]=findViewById<RoundTextView>(R.id.edit_4)
        textList=tlist
        setEditTextWatcher()
        openInput()
        // Forgot password: starts the async clear request, then opens the login screen and logs
        // out at once. onLoadCommandMap maps the same LOGOUT id to onLogout, which finishes this
        // page.
        findViewById<TextView>(R.id.tvForget).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                clearYoungthModePass()
                this@YoungthSetupActivity.startActivity(Intent(this@YoungthSetupActivity, EntryLoginActivity::class.java))
                UserUtils.logout()
                CommandCenter.getInstance().executeInModule(Command(CommandID.LOGOUT), ModuleID.USER_SYSTEM);
            }
        })
        // With no password set, the requested action is replaced by the set-password flow. For
        // example, a launch with the close code 3 becomes action 0, and the title and step texts
        // are overwritten.
        if(!UserUtils.getUserInfoResult().data.hasSetYouthPassWord()){
            action= CODE_ACTION_SET_PASSWORD_1
            findViewById<TextView>(R.id.tvTile).text="开启青少年模式"
            findViewById<TextView>(R.id.tvStepName).text="设置监护密码"
        }

        findViewById<ImageView>(R.id.imgBack).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Hidden on the first set-password step, since no password exists yet to recover.
        if(action== CODE_ACTION_SET_PASSWORD_1){
            findViewById<TextView>(R.id.tvForget).visibility=View.GONE
        }

        if(action== CODE_ACTION_CLOSE_YOUNGTH){
            findViewById<TextView>(R.id.tvStepMsg).text="输入监护密码关闭青少年模式,如忘记密码，请通过示例应用公众号联系客服"
            findViewById<TextView>(R.id.tvTile).text="退出青少年模式"
        }

        // Time-lock screens start with the flag raised, so back or destroy before a correct entry
        // goes through exit() and records the exit time.
        if(action== CODE_ACTION_DELAY_YOUNGTH||action== CODE_ACTION_DELAY_YOUNGTH_PERIED){
            errorInputPass=true
        }
        SensorsUtils.currentInstance.reportScreenView("A168")

    }





    fun setEditTextWatcher(){
        findViewById<EditText>(R.id.psEditText)?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Reads the text back from the view rather than from s; both are the same field.
                inputContent = findViewById<EditText>(R.id.psEditText)?.text.toString()
                // Blanks all four boxes, then marks one per character. For example, "12" leaves
                // boxes 0 and 1 showing "*" and boxes 2 and 3 empty.
                for (i in 0..3){
                    textList?.get(i)?.text=""
                }
                for (i in inputContent!!.indices){
                    textList?.get(i)?.text="*"
                }
                // Only an entry of exactly four characters is acted on; shorter text just updates
                // the boxes.
                if(inputContent != null && inputContent!!.length==4){
                  // first entry complete: keep it and ask for the confirmation entry
                  if(action== CODE_ACTION_SET_PASSWORD_1){
                         // The first entry is kept before action switches to the confirm step. The
                         // doAction call below then sees SET_PASSWORD_2 with inputTimes 1, so it
                         // does not compare yet.
                         inputContentPre =findViewById<EditText>(R.id.psEditText)?.text.toString()
                         action= CODE_ACTION_SET_PASSWORD_2
                         findViewById<TextView>(R.id.tvStepName).text="再次确认密码"
                      // The field is cleared 50 ms later. The clear fires afterTextChanged again
                      // with empty text, which only blanks the boxes because the length is 0.
                      Handler().postDelayed({
                          for (i in 0..3){
                              textList?.get(i)?.text=""
                          }
                          findViewById<EditText>(R.id.psEditText).getText().clear();
                      },50)

                  }
                    // Trace: the first entry gives inputTimes 1, and doAction skips the
                    // comparison; the second entry gives 2, so it is compared with
                    // inputContentPre.
                    inputTimes++
                    doAction()
                }
            }
        })
    }

    /**
     * Runs once per four-digit entry and branches on the current action; only the set-password
     * branch sends a request without first checking a cached password.
     */
    fun doAction(){
        if(this.action== CODE_ACTION_SET_PASSWORD_2){
            if(inputTimes==2){
                // Compares the label with the confirm text the watcher set, so the check runs only
                // after the step has switched.
                if(findViewById<TextView>(R.id.tvStepName).text=="再次确认密码") {
                    // On a match, setPassWord sends inputContent, which is equal to the first
                    // entry.
                    if(inputContentPre!!.isNotEmpty() && inputContentPre==inputContent){
                            setPassWord()
                    }else{
                        PromptUtils.showToast("两次输入密码不一致，请重新输入",0)
                        // Resets to 1 so the next four-digit entry increments to 2 and is compared
                        // again with the kept first entry.
                        this.inputTimes=1
                        for (i in 0..3){
                            textList?.get(i)?.text=""
                        }
                        findViewById<EditText>(R.id.psEditText).getText().clear();

                    }
                }
            }
        }else if(this.action== CODE_ACTION_OPEN_YOUNGTH){
            // Checks against the password in the cached user info only; a wrong entry clears the
            // field and the user can retry without limit.
            if(inputContent!! != UserUtils.getUserInfoResult().data.youth.password){
                errorPassWord()
                return
            }
            // Texts are updated and the mode request is sent; the page is left only from the
            // request's success callback.
            findViewById<TextView>(R.id.tvStepMsg).text="启动青少年模式，需要先设置监护密码,密码适用于时间锁与青少年模式"
            findViewById<TextView>(R.id.tvTile).text="开启青少年模式"
            setYoungthMode(true)
        }else if(this.action== CODE_ACTION_CLOSE_YOUNGTH){
            if(inputContent!! != UserUtils.getUserInfoResult().data.youth.password){
                errorPassWord()
                return
            }
            findViewById<TextView>(R.id.tvStepMsg).text="输入监护密码关闭青少年模式,如忘记密码，请通过示例应用公众号联系客服"
            findViewById<TextView>(R.id.tvTile).text="退出青少年模式"
            setYoungthMode(false)
        }else if(this.action== CODE_ACTION_DELAY_YOUNGTH|| this.action== CODE_ACTION_DELAY_YOUNGTH_PERIED){
            if(inputContent!! != UserUtils.getUserInfoResult().data.youth.password){
                errorPassWord()
                return
            }
            // Chooses the message for the lock type: the nightly window for the delay code, the
            // daily usage limit for the period code.
            if(action== CODE_ACTION_DELAY_YOUNGTH){
                findViewById<TextView>(R.id.tvStepMsg).text="为了保证充足的休息时间，您在每日的22时至8时期间无法使用示例应用，或由监护人输入监护密码后继续使用。"
                findViewById<TextView>(R.id.tvTile).text="青少年模式"
            }else{
                findViewById<TextView>(R.id.tvStepMsg).text="为了保证充足的休息时间，您在本日已累计使用超过40分钟，请退出示例应用或由监护人输入监护密码后继续使用。"
                findViewById<TextView>(R.id.tvTile).text="青少年模式"
            }
            // Clearing the flag before finish() makes the exit() call in onDestroy return early,
            // so a correct password records no exit stamp.
            errorInputPass=false
            // A correct password zeroes both exit stamps, posts ISSUE_YOUITH_MODE_40_DELAY, and
            // stores the current time as the delay stamp.
            SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP",0)
            SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP_PERID",0)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_YOUITH_MODE_40_DELAY);
            SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_40_DELAY_TIME_STAMP",System.currentTimeMillis())
            finish()
        }
    }


    /**
     * Without a token key nothing is sent and no message is shown.
     */
    fun setPassWord(){
        val tokenKey=UserUtils.getTokenKey()
        if(tokenKey!=null){
            val apiService = RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            // Tagged with TAG, so onDestroy cancels this request if the page closes first.
            apiService.setYouthModePassWord(tokenKey, inputContent!!).setTag(TAG).enqueue(object :
                NetCallBack<BaseResult>(){
                override fun onRequestFailure(result: BaseResult?) {
                    // A failure with a null result shows nothing.
                    if(result!=null){
                        PromptUtils.showToast(result.serverMsg)
                    }
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    // Caches the new password with status 0, then switches the mode on. That
                    // second request sets status 1 and is what writes the cache through
                    // Cache.setUserInfo.
                    UserUtils.getUserInfoResult().data.youth.password=inputContent
                    UserUtils.getUserInfoResult().data.youth.status=0
                    PromptUtils.showToast("青少年密码设置成功")
                    setYoungthMode(true)
                }
            })
        }
    }


    /**
     * Clearing the field fires afterTextChanged with empty text, which blanks the boxes again.
     */
    fun errorPassWord(){
        PromptUtils.showToast("密码错误，请重新输入",0)
        for (i in 0..3){
            textList?.get(i)?.text=""
        }
        findViewById<EditText>(R.id.psEditText).getText().clear();
    }


    /**
     * Sends 1 to open and 0 to close; without a token key nothing is sent.
     */
    fun setYoungthMode(youthOpen:Boolean){
        val tokenKey=UserUtils.getTokenKey()
        if(tokenKey!=null){
            val apiService = RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            apiService.changeYouthMode(tokenKey, if(youthOpen){1}else{0}).setTag(TAG).enqueue(object :
                NetCallBack<BaseResult>(){
                override fun onRequestFailure(result: BaseResult?) {
                    if(result!=null){
                        PromptUtils.showToast(result.serverMsg)
                    }
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    val userInfo = UserUtils.getUserInfoResult()
                    if(youthOpen){
                        userInfo.data.youth.status=1
                        PromptUtils.showToast("已开启青少年模式")
                    }else{
                        userInfo.data.youth.status=0
                        PromptUtils.showToast("已关闭青少年模式")
                    }
                    // Persists the user info after the status change, so the stored copy matches
                    // what the server accepted.
                    Cache.setUserInfo(userInfo)
                    // Routing reads isOpenYounth from the cached data rather than the youthOpen
                    // argument.
                    jumpOut()
                }
            })
        }
    }

    /**
     * Leaves for the youth entry page when the cached data says youth mode is open, without
     * finishing this page; otherwise opens the main page and finishes.
     */
    fun jumpOut(){
        if(UserUtils.getUserInfoResult().data!=null && UserUtils.getUserInfoResult().data.isOpenYounth){
            YoungthModeEntryActivity.start(this@YoungthSetupActivity);
        }else{
            MainActivity.startMainActivity(this@YoungthSetupActivity)
            finish()
        }
    }

    /**
     * Calls super first, then exit() while errorInputPass may still be true, then routes the same
     * way as jumpOut.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        exit()
        if(UserUtils.getUserInfoResult().data!=null && UserUtils.getUserInfoResult().data.isOpenYounth){
            YoungthModeEntryActivity.start(this@YoungthSetupActivity);
        }else{
            MainActivity.startMainActivity(this@YoungthSetupActivity)
            finish()
        }
    }



    // Leaving the lock screen without the password: remember when, then ask for a recheck
    fun exit(){
        // Nothing is recorded unless a time-lock screen is being left without the right password.
        if(!errorInputPass){
            return
        }
        // Each lock type writes its own timestamp key, and the successful-password branch of
        // doAction zeroes these same keys.
        if(action== CODE_ACTION_DELAY_YOUNGTH){
            SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP",System.currentTimeMillis())
        }
        if(action== CODE_ACTION_DELAY_YOUNGTH_PERIED){
            SecretFileUtil.getInstance().putLong("YOUNGTH_MODE_EXIT_TIME_STAMP_PERID",System.currentTimeMillis())
        }

        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_YOUITH_MODE_RECHECK);
        // Lowering the flag means the later exit() call from onDestroy, after onBackPressed,
        // neither records nor notifies a second time.
        errorInputPass=false
    }


    /**
     * The focus and keyboard request is posted 300 ms ahead, so it runs after onCreate has
     * returned and the layout is set.
     */
    fun openInput(){
        Handler().postDelayed(object :Runnable{
            override fun run() {
                findViewById<EditText>(R.id.psEditText).requestFocus()
                InputMethodUtils.showSoftInput2(findViewById<EditText>(R.id.psEditText))
            }

        },300)
    }

    /**
     * Hides the keyboard only when it is shown, using whichever view currently has focus.
     */
    fun closeInput(){
        if (InputMethodUtils.isSoftInputShown()) {
            InputMethodUtils.hideSoftInputForView(currentFocus)
        }
    }

    /**
     * Runs exit() once more for pages closed without going back. It cancels requests tagged TAG;
     * the clear request uses TAG + "_clear", so it is not cancelled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        exit()
        closeInput()
        RetrofitManager.cancelWithTag(TAG)
    }

    /**
     * Maps the LOGOUT command to onLogout so the forgot-password path closes this page.
     */
    override fun onLoadCommandMap(commandMap: MutableMap<CommandID, Method>?) {
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGOUT, "onLogout")
    }

    fun onLogout() {
        finish()
    }

    /**
     * Without a token key nothing is sent, although the forgot-password click still logs out.
     */
    fun clearYoungthModePass(){
        UserUtils.getTokenKey()?.let {
            val apiService = RetrofitManager.getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java)
            apiService.clearYouthModePassWord(it).setTag(TAG + "_clear").enqueue(object :
                NetCallBack<BaseResult>(){
                override fun onRequestFailure(result: BaseResult?) {
                    if(result!=null){
                        PromptUtils.showToast(result.serverMsg)
                    }
                }

                override fun onRequestSuccess(result: BaseResult?) {
                    // After the forgot-password logout the page is finishing and the cached user is gone.
                    if (this@YoungthSetupActivity.isFinishing) return
                    // Resets the cached youth status and password before returning to the login
                    // screen.
                    UserUtils.getUserInfoResult().data.youth.status=0
                    UserUtils.getUserInfoResult().data.youth.password=""
                    this@YoungthSetupActivity.startActivity(Intent(this@YoungthSetupActivity, EntryLoginActivity::class.java))
                    finish()
                }
            })
        }
    }



}
