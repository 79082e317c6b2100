/*
 * Shows a user's name, avatar, city, age, sex and level, with a single hang-up button. Clicking
 * the button posts hangUpEvent with null when userActive is true, and otherwise posts refuseEvent
 * with 100. userActive starts out false, so the button refuses until updateUserState marks the
 * user as active.
 */
package com.elvedor.android.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welnotix.android.cloudapi.data.PPLiveUser
import com.welnotix.android.framework.utils.ImageUtils
import com.elvedor.android.PPConstant
import com.zallevan.android.R
import kotlinx.android.synthetic.main.pp_live_title.view.*
import kotlin.jvm.JvmOverloads

open class PPLiveTitleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0) :
    FrameLayout(context, attributeSet, defStyle) {
    var ppUserInfo: PPLiveUser? = null
    /**
     * Nullable: null and false both lead to the refuse branch, because the click handler only
     * compares it with true.
     */
    private var userActive: Boolean? = false

    init {
        LayoutInflater.from(context).inflate(R.layout.pp_live_title, this, true)
        img_hang_up?.setOnClickListener {
            if (userActive == true) {
                LiveEventBus
                    .get<Any?>(PPConstant.hangUpEvent)
                    .post(null)//挂断
            } else {
                LiveEventBus
                    .get<Any>(PPConstant.refuseEvent)
                    .post(100)//拒绝
            }

        }

    }

    fun hideHangUp() {
        this.img_hang_up?.visibility = View.GONE
    }

    fun updateUserState(userActive: Boolean?, surplusTime: Int?) {
        this.userActive = userActive
    }

    /**
     * A null userInfo leaves both ppUserInfo and the shown fields unchanged.
     */
    fun setUserInfo(userInfo: PPLiveUser?) {
        userInfo?.apply {
            ppUserInfo = this
            tev_name.text = this.nickname
            ImageUtils.loadUrlWithMaxSize(img_head,this.pic,R.drawable.transparent)
            // A null or empty city falls back to the fixed label.
            tev_location.text = if (TextUtils.isEmpty(this.city)) "陪陪星球" else this.city
            tev_age?.setAge(this.age)
            tev_age?.setSex(this.sex)
            tev_leval.text = "Lv " + this.level
        }
    }

}
