/*
 * Builds the privacy settings screen from rows of title, switch and arrow views. The clipboard and
 * home support switches are local. Each checkbox is first set from stored state and then given its
 * shared listener, and tapping the row flips the checkbox, which runs that listener. The
 * private-chat switch is owned by the server. Taps on its row or its checkbox call chatSwtich, and
 * only the server's reply sets the checkbox; for non-star users, getSwtich loads the starting
 * value. The private-chat filter row opens its screen only for users at level 20 or above.
 */
package com.welnotix.android.activity.user.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.activity.friend.BlackListActivity
import com.welnotix.android.activity.settings.ShieldPrivateChatActivity
import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.cloudapi.result.ChatSwtichResult
import com.welnotix.android.framework.ShowConfig
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiV5Service
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.DinNumTextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R

class PrivacyActivity : BaseTitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        setBackBtnId("A155b003")

        // Inside run the black list row is the receiver, so these lookups find that row's own
        // title, content and arrow views.
        findViewById<View>(R.id.blackList).run {
            findViewById<TextView>(R.id.tvTitle).text = "黑名单"
            findViewById<DinNumTextView>(R.id.tvContent).visibility = View.GONE
            findViewById<ImageView>(R.id.imgArrow).visibility = View.GONE

            setOnClickListener(object : View.OnClickListener {
                @SensorsDataInstrumented
                override fun onClick(view: View?) {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A155b001")

                    startActivity(Intent(this@PrivacyActivity, BlackListActivity::class.java))

                    SensorsDataAutoTrackHelper.trackViewOnClick(view)
                }
            })
        }

        findViewById<RelativeLayout>(R.id.rlPrivite).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                SensorsAutoTrackUtils.getInstance().trackEvent("A155b002")

                val userResult = UserUtils.getUserInfoResult()
                val userInfo = userResult.data
                val finance = userInfo.finance
                // The level is derived from the user's total coin spending. For example, a user at
                // level 19 sees the explanation dialog instead of the shield screen.
                val level = LevelUtils.getLevelInfo(finance.coinSpendTotal).getLevel()

                if (level >= 20) {
                    startActivity(Intent(this@PrivacyActivity, ShieldPrivateChatActivity::class.java))
                } else {
                    val dialog = StandardPromptDialog(this@PrivacyActivity, null)
                    dialog.setPromptText(R.string.shield_private_chat_hint)
                    dialog.setSureButtonText(R.string.just_know_about_text)
                    dialog.show()
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })


        //私聊开关
        findViewById<CheckBox>(R.id.checkPriviteChat).isChecked = true
        // potSwitch is called without arguments, so the new state is whatever the server returns,
        // and chatSwtich applies it.
        findViewById<RelativeLayout>(R.id.rlPriviteChat).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                chatSwtich()

                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        //读取剪切版开关
        findViewById<CheckBox>(R.id.checkClip).isChecked = ShowConfig.isClipReadEnabled()
        // The checked state is set before the listener is attached, so loading the stored value
        // shows no toast and writes no preference.
        findViewById<CheckBox>(R.id.checkClip).setOnCheckedChangeListener(ClipReadSwitchListener.instance)
        findViewById<RelativeLayout>(R.id.rlClip).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // Flipping the checkbox fires ClipReadSwitchListener, which saves and announces
                // the change.
                findViewById<CheckBox>(R.id.checkClip).isChecked = !findViewById<CheckBox>(R.id.checkClip).isChecked

                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })

        findViewById<CheckBox>(R.id.checkPriviteChat).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                // Undo the local toggle; the server reply sets the checked state.
                findViewById<CheckBox>(R.id.checkPriviteChat).toggle()
                // This checkbox has no checked-change listener, so reverting it sends no request
                // of its own.
                chatSwtich()

                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        // If nothing is stored for the current user id, the home support switch starts on. As with
        // the clipboard switch, the listener is attached only after the state is set.
        findViewById<CheckBox>(R.id.checkHomeSupport).isChecked =
                Preferences.getBoolean("HAS_OPEN_HOME_SUPPORT" + UserUtils.getUserId(), true)
        findViewById<CheckBox>(R.id.checkHomeSupport).setOnCheckedChangeListener(HomeSupportSwitchListener.instance)
        findViewById<RelativeLayout>(R.id.rlHomeSUpport).setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(view: View?) {
                findViewById<CheckBox>(R.id.checkHomeSupport).isChecked =
                        !findViewById<CheckBox>(R.id.checkHomeSupport).isChecked

                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        })
        // Star users have the hint hidden and keep the checked default. For everyone else the
        // switch state is fetched from the server.
        if(UserUtils.isStar()){
            findViewById<TextView>(R.id.tvHint).visibility = View.GONE
        } else {
            getSwtich()
        }


    }


    /**
     * 私信开关接口
     */
    private fun chatSwtich() {
        // The result arrives through enqueue callbacks. On success, the reply's isChatSwitch
        // drives both the toast and the checkbox, and a null reply changes nothing.
        RetrofitManager
                .getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).potSwitch()
                .enqueue(object : RequestCallback<ChatSwtichResult> {
                    override fun onRequestSuccess(r: ChatSwtichResult?) {
                        if (r != null) {
                            val is_open = r.isChatSwitch
                            PromptUtils.showToast(if (is_open) "仅接收主播消息已打开" else "仅接收主播私聊消息已关闭")
                            findViewById<CheckBox>(R.id.checkPriviteChat).isChecked = is_open
                        }
                    }

                    override fun onRequestFailure(result: ChatSwtichResult?) {
                        // After a failure the checkbox shows its state from before the tap,
                        // because neither the row click nor the checkbox click leaves it changed.
                        PromptUtils.showToast("设置失败，请稍后重试~")
                    }
                })
    }

    //开关获取接口
    private fun getSwtich() {
        // Loads the current server value once at startup, without a toast. If the request fails,
        // the checkbox stays at its checked default.
        RetrofitManager
                .getApiService(APIConfig.getCryoliteApiV5Url(), ApiV5Service::class.java).getSwitchInfo()
                .enqueue(object : RequestCallback<ChatSwtichResult> {
                    override fun onRequestSuccess(r: ChatSwtichResult?) {
                        if (r != null) {
                            val is_open = r.isChatSwitch
                            findViewById<CheckBox>(R.id.checkPriviteChat).isChecked = is_open
                        }
                    }

                    override fun onRequestFailure(result: ChatSwtichResult?) {

                    }
                })
    }
}
