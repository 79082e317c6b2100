/*
 * Fetches the accounts tied to a phone number and lets the user pick the one whose password will
 * be changed. The request uses an update key and a phone number taken from the launching intent.
 * Each account becomes a row showing its level, nickname and uid. The current choice is kept as
 * btnNext's tag, which holds the chosen row view, and that row's own tag holds its UserData, so
 * the next button reaches the account through two tag lookups. The launching intent, with all its
 * extras, is then reused to open ChangePasswordActivity, and this screen finishes.
 */
package com.welnotix.android.activity.user.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.welnotix.android.activity.base.BaseTitleBarActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.result.UserListResult
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.utils.CheckUtils
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.LevelUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.widget.common.DinNumTextView
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.live.LevelSpanUtils
import com.zallevan.android.R

/**
 * 如果一个手机号绑定多个账号则选择需要更改密码的账号
 */
class SelectAccountActivity : BaseTitleBarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_account)
        setBackBtnId("A153b002")
        getData()
    }

    /**
     * Shows a progress dialog that both callbacks dismiss; on success the result's items go to
     * addUserData, which builds the rows.
     */
    fun getData() {
        PromptUtils.showProgressDialog(this, R.string.requesting)
        PublicAPI.getRetrieveUsers(intent.getStringExtra(ChangePasswordActivity.updateKey), intent.getStringExtra(SmsCodeActivity.PHONE_NUMBER_INTENT)).setTag("SelectAccountActivity")
            .execute(object : RequestCallback<UserListResult> {
                // A failure only shows a toast and closes the dialog, leaving the list empty with
                // no retry.
                override fun onRequestFailure(result: UserListResult?) {
                    PromptUtils.showToast("数据加载失败")
                    PromptUtils.dismissProgressDialog()
                }

                override fun onRequestSuccess(result: UserListResult?) {
                    PromptUtils.dismissProgressDialog()
                    addUserData(result!!.items)
                }
            })
    }

    /**
     * When CheckUtils reports the list empty, nothing is drawn and the next button gets no click
     * handler.
     */
    fun addUserData(dataList: List<UserListResult.UserData>?) {
        if (CheckUtils.isEmpty(dataList)) return
        val btnNext: RoundTextView = findViewById(R.id.btnNext)
        // The container is cleared first so that a repeated call does not stack a second set of
        // rows.
        findViewById<LinearLayout>(R.id.usersConetent).removeAllViews()

        dataList!!.forEachIndexed { index, userData ->
            val view = LayoutInflater.from(this).inflate(R.layout.item_user_info, null)
            // The level comes from the account's finance value; level and subLevel are drawn into
            // tvLevel as a 12dp span.
            val levelData = LevelUtils.getLevelInfo(userData.finance)
            LevelSpanUtils.setLevelSpan(
                view.context,
                view.findViewById(R.id.tvLevel),
                levelData.level.toInt(),
                DisplayUtils.dpToPx(12),
                levelData.subLevel.toInt()
            )
            // The row keeps its UserData here so that the next button can read the account back
            // from the selected row.
            view.tag = userData
            view.findViewById<TextView>(R.id.tvNickName).text = userData.nickname
            view.findViewById<DinNumTextView>(R.id.tvAccount).text = "西瓜号：${userData.uid}"
            view.findViewById<ImageView>(R.id.imgSelected).visibility = if (userData.isSlected) View.VISIBLE else View.GONE
            // A row marked isSlected starts as the selection; if several are marked, the last one
            // in the list wins because each overwrites the tag.
            if (userData.isSlected) btnNext.tag = view
            // A tap hides the check mark on the previously stored row, stores this row and shows
            // its check. The event id gets the row index appended, so the third row (index 2)
            // sends "A153t01l002".
            view.findViewById<RelativeLayout>(R.id.rlConten).setOnClickListener {
                if (btnNext.tag != null) (btnNext.tag as View).findViewById<ImageView>(R.id.imgSelected).visibility = View.GONE
                btnNext.tag = view
                view.findViewById<ImageView>(R.id.imgSelected).findViewById<ImageView>(R.id.imgSelected).visibility = View.VISIBLE
                SensorsAutoTrackUtils.getInstance().trackEvent("A153t01l00${index}")
            }
            findViewById<LinearLayout>(R.id.usersConetent).addView(view)
        }
        findViewById<LinearLayout>(R.id.usersConetent).addView(btnNext)
        btnNext.setOnClickListener {
            // Nothing happens while no row is selected, either marked in the data or tapped.
            val userData = if (btnNext.tag == null) null else (btnNext.tag as View).tag as UserListResult.UserData?
            if (userData != null) {
                // The incoming intent is reused, so the update key and phone number extras carry
                // over. The chosen uid is added, and inputOldPasswordKey is set to false.
                intent.setClass(this, ChangePasswordActivity::class.java)
                intent.putExtra(ChangePasswordActivity.accountKey, userData.uid)
                intent.putExtra(ChangePasswordActivity.inputOldPasswordKey, false)
                startActivity(intent)
                SensorsAutoTrackUtils.getInstance().trackEvent("A153b001")
                // Finishing keeps this screen off the back stack, so Back from the password screen
                // does not return to the list.
                finish()
            }
        }
    }
}
