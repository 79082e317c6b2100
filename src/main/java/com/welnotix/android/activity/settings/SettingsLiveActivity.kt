/*
 * Shows a live-room settings screen with six on/off checkboxes, each backed by a boolean in
 * Preferences. onCreate sets every checkbox from its saved value before attaching listeners.
 * Tapping a row flips its checkbox, and the checkbox change listener then saves the value, shows a
 * toast and, for five of the six, pushes it into LiveCommonData. Both paths report to the Sensors
 * analytics tracker through sendEnvent, and row taps also log a Umeng event. The preference keys
 * written in onCheckedChanged have to match the keys read in onCreate.
 */
package com.welnotix.android.activity.settings

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.umeng.UmengConfig
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.util.SDKVersionUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.umeng.analytics.MobclickAgent
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose
import org.json.JSONObject

/**
 * 功能：直播间设置
 */

@EnableDragToClose()
class SettingsLiveActivity : BaseTitleBarActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    /**
     * All six checkbox fields stay null until onCreate assigns them; onClick dereferences them
     * with !!, so it depends on onCreate having run first.
     */
    private var mEnterMessageSwitcherCheckBox // 入场信息
            : CheckBox? = null
    private var mDanmuEffectSwitcherCheckBox // 弹幕特效
            : CheckBox? = null
    private var mBroadcastSwitcherCheckBox // 播报
            : CheckBox? = null
    private var mGiftSwitcherCheckBox // 礼物
            : CheckBox? = null
    private var mMountEffectSwitcherCheckBox // 坐骑特效
            : CheckBox? = null
    private var mGiftEffectSwitcherCheckBox // 礼物特效
            : CheckBox? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_live_room_setting)

        // These six row views take the taps. In onClick, row 005 drives the gift-effect box
        // A073b013 and row 006 drives the mount-effect box A073b014, so row and checkbox numbers
        // do not pair up in the same order.
        findViewById<View>(R.id.A073b001).setOnClickListener(this)
        findViewById<View>(R.id.A073b002).setOnClickListener(this)
        findViewById<View>(R.id.A073b003).setOnClickListener(this)
        findViewById<View>(R.id.A073b004).setOnClickListener(this)
        findViewById<View>(R.id.A073b005).setOnClickListener(this)
        findViewById<View>(R.id.A073b006).setOnClickListener(this)

        mEnterMessageSwitcherCheckBox = findViewById<View>(R.id.A073b009) as CheckBox
        // setChecked runs before the listener is attached, so restoring the saved state fires no
        // toast, no save and no analytics event. Swapping these two lines would do all three every
        // time the screen opens. When nothing is stored, the key defaults to true.
        mEnterMessageSwitcherCheckBox?.setChecked(Preferences.getBoolean("show_enter_message", true))
        mEnterMessageSwitcherCheckBox?.setOnCheckedChangeListener(this)

        mDanmuEffectSwitcherCheckBox = findViewById<View>(R.id.A073b010) as CheckBox
        mDanmuEffectSwitcherCheckBox?.setChecked(Preferences.getBoolean("show_text_marquee", true))
        mDanmuEffectSwitcherCheckBox?.setOnCheckedChangeListener(this)

        mBroadcastSwitcherCheckBox = findViewById<View>(R.id.A073b011) as CheckBox
        mBroadcastSwitcherCheckBox?.setChecked(Preferences.getBoolean("show_broadcast_marquee", true))
        mBroadcastSwitcherCheckBox?.setOnCheckedChangeListener(this)

        mGiftSwitcherCheckBox = findViewById<View>(R.id.A073b012) as CheckBox
        mGiftSwitcherCheckBox?.setChecked(Preferences.getBoolean("show_gift_marquee", true))
        mGiftSwitcherCheckBox?.setOnCheckedChangeListener(this)

        mMountEffectSwitcherCheckBox = findViewById<View>(R.id.A073b014) as CheckBox
        mMountEffectSwitcherCheckBox?.setChecked(Preferences.getBoolean("mount_effect_on", true))
        mMountEffectSwitcherCheckBox?.setOnCheckedChangeListener(this)

        mGiftEffectSwitcherCheckBox = findViewById<View>(R.id.A073b013) as CheckBox
        // Unlike the other checkboxes, this one uses the result of SDKVersionUtils.hasLollipop()
        // as its default when no value is stored, so it can start off on some devices.
        mGiftEffectSwitcherCheckBox?.setChecked(
            Preferences.getBoolean("gift_effect_on", SDKVersionUtils.hasLollipop())
        )
        mGiftEffectSwitcherCheckBox?.setOnCheckedChangeListener(this)
    }

    @SensorsDataInstrumented
    public override fun onClick(v: View) {
        when (v.id) {
            R.id.A073b001 -> {
                // Toggling with setChecked fires onCheckedChanged at once. The toast and the saved
                // value are updated there, not in this branch.
                mEnterMessageSwitcherCheckBox!!.setChecked(!mEnterMessageSwitcherCheckBox!!.isChecked())

                // isChecked is read after the flip, so it reports the new state. For example, an
                // unchecked box becomes checked and the event carries 1.
                sendEnvent("A073b001", mEnterMessageSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.ENTERY_MESSAGE.getValue()
                )
            }

            R.id.A073b002 -> {
                mDanmuEffectSwitcherCheckBox!!.setChecked(!mDanmuEffectSwitcherCheckBox!!.isChecked())

                sendEnvent("A073b002", mDanmuEffectSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.TEXT_MARQUEE.getValue()
                )
            }

            R.id.A073b003 -> {
                mBroadcastSwitcherCheckBox!!.setChecked(!mBroadcastSwitcherCheckBox!!.isChecked())

                sendEnvent("A073b003", mBroadcastSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.BROADCAST_TRACK.getValue()
                )
            }

            R.id.A073b004 -> {
                mGiftSwitcherCheckBox!!.setChecked(!mGiftSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.GIFT_TRACK.getValue()
                )
                sendEnvent("A073b004", mGiftSwitcherCheckBox!!.isChecked())
            }

            R.id.A073b005 -> {
                mGiftEffectSwitcherCheckBox!!.setChecked(!mGiftEffectSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.GIFT_EFFECT.getValue()
                )
                sendEnvent("A073b005", mGiftEffectSwitcherCheckBox!!.isChecked())
            }

            R.id.A073b006 -> {
                mMountEffectSwitcherCheckBox!!.setChecked(!mMountEffectSwitcherCheckBox!!.isChecked())

                MobclickAgent.onEvent(
                    this,
                    "设置页面各项点击状况",
                    UmengConfig.SettingsPageItem.MOUNT_EFFECT.getValue()
                )

                sendEnvent("A073b006", mMountEffectSwitcherCheckBox!!.isChecked())
            }
            else -> {}
        }
        // Runs after the when for every clicked view, including ids that fall into the else
        // branch.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    @SensorsDataInstrumented
    public override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Each branch writes the same key that onCreate reads for that checkbox. A mismatched key
        // would make the switch reopen at its default. apply() queues the write, so the value need
        // not be on disk when this method returns.
        when (buttonView.id) {
            R.id.A073b009 -> {
                // The ids sent here are the row ids, not the checkbox ids. A change started from a
                // row tap and one made on the checkbox directly therefore report under the same
                // id.
                sendEnvent("A073b001", isChecked)
                PromptUtils.showToast(if (isChecked) R.string.enter_message_opened else R.string.enter_message_closed)
                // Nothing in this branch updates LiveCommonData; the new value is held only in
                // Preferences under show_enter_message.
                Preferences.currentEditor().putBoolean("show_enter_message", isChecked).apply()
            }

            R.id.A073b010 -> {
                LiveCommonData.setTextMarquee(isChecked)
                PromptUtils.showToast(if (isChecked) R.string.danmu_effect_on else R.string.danmu_effect_off)
                Preferences.currentEditor().putBoolean("show_text_marquee", isChecked).apply()
            }

            R.id.A073b011 -> {
                sendEnvent("A073b003", isChecked)
                LiveCommonData.setBroadcastMarquee(isChecked)
                PromptUtils.showToast(if (isChecked) R.string.broadcast_opened else R.string.broadcast_closed)
                Preferences.currentEditor().putBoolean("show_broadcast_marquee", isChecked).apply()
            }

            R.id.A073b012 -> {
                sendEnvent("A073b004", isChecked)
                LiveCommonData.setGiftMarquee(isChecked)
                PromptUtils.showToast(if (isChecked) R.string.gift_opened else R.string.gift_closed)
                Preferences.currentEditor().putBoolean("show_gift_marquee", isChecked).apply()
            }

            R.id.A073b013 -> {
                sendEnvent("A073b005", isChecked)
                LiveCommonData.setGiftEffectOn(isChecked)
                PromptUtils.showToast(if (isChecked) R.string.gift_effect_on else R.string.gift_effect_off)
                Preferences.currentEditor().putBoolean("gift_effect_on", isChecked).apply()
            }

            R.id.A073b014 -> {
                sendEnvent("A073b006", isChecked)
                LiveCommonData.setMountEffectOn(isChecked)
                PromptUtils.showToast(if (isChecked) R.string.mount_effect_on else R.string.mount_effect_off)
                Preferences.currentEditor().putBoolean("mount_effect_on", isChecked).apply()
            }
            else -> {}
        }
        // Reports a click for the checkbox itself. A row tap therefore leads to a click report for
        // the row from onClick and another for the checkbox from here.
        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
    }

    /**
     * Only delegates to super, and no checkbox is reloaded here. A preference changed elsewhere
     * while this screen sits in the back stack stays hidden until onCreate runs again.
     */
    override fun onResume() {
        super.onResume()
    }


    // Reports the switch state (1 = on, 0 = off) to the analytics tracker under the given event id.
    fun sendEnvent(id: String, swtich: Boolean) {
        // JSONObject.put can throw JSONException, and exceptions from the tracker land here too.
        // The error is printed and the event is dropped, so a failed report never interrupts the
        // toggle handlers that call this method.
        try {
            val obj = JSONObject()
            obj.put(
                "display_contents_concretely",
                if (swtich) 1 else 0
            )
            SensorsAutoTrackUtils.getInstance().trackViewClick(id, obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
