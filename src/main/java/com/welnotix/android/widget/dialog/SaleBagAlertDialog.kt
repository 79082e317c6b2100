/*
 * Shows a centered sales-bag alert dialog and, when it is closed, hands a slide-in tip to the room
 * feed. Each show can record per-user timestamps in Preferences, then vibrates and loads the
 * avatar. The main button and a tap on the tip both post the same popupWindow JSON, carrying the
 * first-charge url, to open a hybrid window. The tip's enter animation schedules its own exit five
 * seconds later, and the exit animation hides the tip view.
 */
package com.welnotix.android.widget.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.welnotix.android.activity.mobile.room.view.RoomFeedTipView
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.modules.live.LiveCommonData
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.ImageUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.VibratorHelper
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.util.PropertiesUtils
import com.welnotix.android.widget.common.RoundImageView
import com.zallevan.android.R

import org.json.JSONObject

class SaleBagAlertDialog(context: Context?) : BaseDialog(context, R.layout.dialog_sale_bag_alert,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER) {

    /**
     * When false, showing the dialog leaves the stored show time and countdown untouched; the show
     * listener reads it on every show, so set it before calling show().
     */
    var needRecodShow = true

    init {
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b081")
            // SaleBagTipAdapter is an inner class, so the tip it drives keeps a reference to this
            // dialog even after the dismiss below.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SET_TIPVIEW_ADAPTER, SaleBagTipAdapter())
            dismiss()
        }
        setOnShowListener {
            if (needRecodShow) {
                // Both keys end with the user id, so each account has its own record: the current
                // time in milliseconds as the last show time, and the countdown reset to 0.
                Preferences.currentEditor().putLong("HASSHOW_SALEALERT_TIME" + UserUtils.getUserId(),
                        System.currentTimeMillis()).commit()
                Preferences.currentEditor().putLong("COUNTDOWN_SALEALERT" + UserUtils.getUserId(),
                        0).commit()
            }
        }
        findViewById<ImageView>(R.id.ivBut).setOnClickListener {
            SensorsAutoTrackUtils.getInstance().trackEvent("A087b080")
            // The payload is sent as a string, shaped like {"type":"popupWindow","url":...}; the
            // tip's click handler builds the same payload.
            val item = JSONObject()
            item.put("type", "popupWindow")
            item.put("url", PropertiesUtils.getAct2339Flint().user_first_charge)
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, item.toString())
            dismiss()
        }
    }

    override fun show() {
        super.show()
        VibratorHelper.vibrate(10)
        ImageUtils.loadUrlWithMaxSize(findViewById<RoundImageView>(R.id.rivHead), LiveCommonData.getAppPicUrl2(),
                R.drawable.default_room_user)
    }

    inner class SaleBagTipAdapter() : RoomFeedTipView.TipAdapter() {
        override fun initEnterAnimAtion(): Animation {
            // The tip starts one content width to the left, so a 300 px wide tip moves from x =
            // -300 to 0 over 400 ms; with no contentView the width is 0 and the tip does not move.
            val feedTipEnter = TranslateAnimation(-(contentView?.width ?: 0).toFloat(),
                    0f, 0f, 0f)
            feedTipEnter.duration = 400
            feedTipEnter.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The tip stays fully on screen for 5000 ms after sliding in, then the exit
                    // animation starts.
                    tiphandler.postDelayed({ startTipOutAnimation() }, 5000)
                }

                override fun onAnimationStart(animation: Animation?) {
                    contentView?.visibility = View.VISIBLE
                }

            })
            return feedTipEnter
        }

        override fun initExitAnimation(): Animation {
            // Mirrors the enter animation, sliding from 0 to minus the content width in 400 ms.
            val feedTipEnter = TranslateAnimation(0f,
                    -(contentView?.width ?: 0).toFloat(), 0f, 0f)
            feedTipEnter.duration = 400
            feedTipEnter.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    // A TranslateAnimation without fill-after puts the view back at its start when
                    // it ends, so hiding it here keeps the tip from reappearing.
                    contentView?.visibility = View.GONE
                    cancelTipAnimation()
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
            return feedTipEnter
        }

        override fun onBindTipView(itemView: View?) {
            itemView?.let {
                val nickname = itemView.findViewById<TextView>(R.id.tvSaleNickName)
                nickname.text = UserUtils.getUserInfoResult().data.nickName
                ImageUtils.loadUrlWithMaxSize(itemView.findViewById<RoundImageView>(R.id.rivStarHead),
                        LiveCommonData.getAppPicUrl2(), R.drawable.default_room_user)
                itemView.setOnClickListener {
                    SensorsAutoTrackUtils.getInstance().trackEvent("A087b112")
                    val item = JSONObject()
                    item.put("type", "popupWindow")
                    item.put("url", PropertiesUtils.getAct2339Flint().user_first_charge)
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_HIBRID_WINDOW, item.toString())
                    // A tap slides the tip out at once instead of waiting for the 5000 ms delay.
                    startTipOutAnimation()
                }
            }
        }

        override fun onCreateTipView(parent: ViewGroup?): View? {
            // With attachToRoot false, the parent only supplies layout params and the caller adds
            // the view itself.
            return LayoutInflater.from(parent?.context).inflate(R.layout
                    .item_sale_bag_tip, parent, false)
        }

    }
}
