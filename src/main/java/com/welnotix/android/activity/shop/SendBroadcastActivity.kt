/*
 * Lets a signed-in user write and send a short broadcast message to the room named in the
 * launching intent's extras. onCreate wires up the input box, an emoticon panel and the counters,
 * and onResume fetches the user's horn count into mHornCount. A tap on the commit button runs the
 * input, login and balance checks in that order, and only then posts the filtered message through
 * PublicAPI. A failed send shows the server's message in tvHint, while a successful one refreshes
 * user info and closes the screen.
 */
package com.welnotix.android.activity.shop

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welnotix.android.activity.EntryLoginActivity
import com.welnotix.android.activity.base.ActionBarActivity
import com.welnotix.android.cloudapi.PublicAPI
import com.welnotix.android.cloudapi.UserSystemAPI
import com.welnotix.android.cloudapi.config.RoomType
import com.welnotix.android.cloudapi.result.HornResult
import com.welnotix.android.framework.utils.AppUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.utils.EmoticonUtils
import com.welnotix.android.utils.RequestUtils
import com.welnotix.android.widget.common.RoundView.RoundTextView
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate
import com.welnotix.android.widget.expression.ExpressionPanel
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.zallevan.android.R
import com.youngfeng.snake.annotations.EnableDragToClose

@EnableDragToClose
class SendBroadcastActivity : ActionBarActivity(), View.OnClickListener {

    private var mExpressionView: ExpressionPanel? = null
    /**
     * Horns left, as last reported by getHornInfo in onResume. It stays 0 until that request
     * succeeds, so until then checkMoneyEnough falls back to the coin balance.
     */
    private var mHornCount: Long = 0
    private var mInputMessageEditText: EditText? = null
    /**
     * Set from the room_id extra in onCreate, -1 when the extra is absent, and sent with every
     * broadcast.
     */
    private var mRoomId: Long = 0
    private var mRoomType: RoomType = RoomType.STAR

    private fun checkInput(content: String): Boolean {
        if (StringUtils.isEmpty(content)) {
            PromptUtils.showToast(R.string.pls_input_broadcast_content)
            return false
        }
        return true
    }

    /**
     * When logged out, this also opens the login screen before returning false.
     */
    private fun checkLogin(): Boolean {
        if (!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(com.xiaoneng.xnchatui.R.string.please_login)
            startActivity(Intent(this, EntryLoginActivity::class.java))
            return false
        }
        return true
    }

    /**
     * Having any horn is enough on its own; otherwise the coin balance must be at least 2000. For
     * example, mHornCount 0 with 1500 coins shows a toast, opens recharge and returns false, while
     * 2000 coins passes.
     */
    private fun checkMoneyEnough(): Boolean {
        if (mHornCount > 0) {
            return true
        }
        val userInfoResult = UserUtils.getUserInfoResult()
        if (userInfoResult.getData().finance.coinCount < 2000) {
            PromptUtils.showToast(R.string.money_not_enough)
            AppUtils.openRecharge(this)
            return false
        }
        return true
    }

    private fun isExpressionShowing(): Boolean {
        return mExpressionView!!.visibility == View.VISIBLE
    }

    /**
     * The checks short-circuit in this order, so an empty message never prompts login, and a
     * logged-out user never reaches the balance check that reads the user info.
     */
    private fun sendBroadcast() {
        val content = mInputMessageEditText!!.text.toString()
        if (checkInput(content) && checkLogin() && checkMoneyEnough()) {
            sendBroadcast(content)
        }
    }

    private fun setHintColor() {
        val tvBroadcastNum = findViewById<TextView>(R.id.id_broadcast_num)
        val text = tvBroadcastNum.text.toString()
        var coinCountBuilder = SpannableStringBuilder(text)
        // Colours from character 23 up to, but not including, the last character; for a
        // 30-character text that covers indices 23 to 28. It is called again after every text
        // change of the counter, because assigning new text drops the earlier span.
        var start = 23
        var end = coinCountBuilder.length - 1
        coinCountBuilder.setSpan(ForegroundColorSpan(Color.parseColor("#FFFE0034")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvBroadcastNum.text = coinCountBuilder
    }

    /**
     * The first press only closes an open emoticon panel. Otherwise the keyboard is hidden and
     * finish is posted 100 ms later instead of running at once.
     */
    override fun onBackPressed() {
        if (isExpressionShowing()) {
            mExpressionView!!.visibility = View.GONE
            return
        }
        InputMethodUtils.hideSoftInputForView(mInputMessageEditText)
        Handler().postDelayed({ finish() }, 100)
    }

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_commit -> {
                // The panel is closed after the send is attempted, whatever the checks decided.
                sendBroadcast()
                if (isExpressionShowing()) {
                    mExpressionView!!.visibility = View.GONE
                }
            }
            R.id.expression_btn -> if (isExpressionShowing()) {
                mExpressionView!!.visibility = View.GONE
            } else {
                mExpressionView!!.visibility = View.VISIBLE
                // Showing the panel hides the keyboard, so the two are not shown together.
                InputMethodUtils.hideSoftInputForView(mInputMessageEditText)
            }
        }
        // Analytics records every click, including ids that neither branch matches.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_send_broadcast)
        // Read with literal keys equal to ROOM_ID and ROOM_TYPE; a missing room type falls back to
        // STAR.
        mRoomId = intent.getLongExtra("room_id", -1L)
        mRoomType = RoomType.fromValue(intent.getIntExtra("room_type", RoomType.STAR.getValue()))
        this.mInputMessageEditText = findViewById<EditText>(R.id.input_box)
        this.mInputMessageEditText!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val viewById = findViewById<View>(R.id.length_hint) as TextView
                // Shows the characters remaining: with 12 characters typed, 50 - 12 = 38.
                viewById.setText(getString(R.string.length_hint, *arrayOf<Any>(Integer.valueOf(MAX_BROADCAST_CONTENT_LEN - s.length))))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Highlights only once more than one character is present: "a" keeps the grey
                // background and stroke, while "ab" switches both to the highlight colour.
                if (mInputMessageEditText!!.text.length > 1) {
                    val btnCommit = findViewById<RoundTextView>(R.id.btn_send)
                    if (btnCommit != null) {
                        var delegate: RoundViewDelegate? = btnCommit.delegate
                        if (delegate != null) {
                            delegate.setBackgroundColor(Color.parseColor("#FFFE0034"))
                        }
                    }
                    var btnCommit2 = findViewById<RoundTextView>(R.id.btn_send)
                    if (btnCommit2 != null) {
                        var delegate2: RoundViewDelegate? = btnCommit2.delegate
                        if (delegate2 != null) {
                            delegate2.setStrokeColor(Color.parseColor("#FFFE0034"))
                        }
                    }
                    return
                }
                val btnCommit3 = findViewById<RoundTextView>(R.id.btn_send)
                if (btnCommit3 != null) {
                    val delegate3 = btnCommit3.delegate
                    if (delegate3 != null) {
                        delegate3.setBackgroundColor(Color.parseColor("#FFBBBBBB"))
                    }
                }
                val btnCommit4 = findViewById<RoundTextView>(R.id.btn_send)
                if (btnCommit4 != null) {
                    val delegate4 = btnCommit4.delegate
                    if (delegate4 != null) {
                        delegate4.setStrokeColor(Color.parseColor("#FFBBBBBB"))
                    }
                }
            }
        })
        val viewById = findViewById<View>(R.id.length_hint) as TextView
        viewById.setText(getString(R.string.length_hint, *arrayOf<Any>(Integer.valueOf(MAX_BROADCAST_CONTENT_LEN))))
        this.mExpressionView = findViewById<View>(R.id.id_broadcast_expression_layout) as ExpressionPanel
        findViewById<View>(R.id.expression_btn).setOnClickListener(this)
        findViewById<View>(R.id.btn_commit).setOnClickListener(this)
        val tvBroadcastNum = findViewById<TextView>(R.id.id_broadcast_num)
        // Starts the counter at 0 until onResume loads the real horn count.
        tvBroadcastNum.text = getString(R.string.broadcast_hint, *arrayOf<Any>(Integer.valueOf(0)))
        setHintColor()
        mExpressionView!!.bindEditText(mInputMessageEditText, false)
        // Same limit as MAX_BROADCAST_CONTENT_LEN, so the panel and the length hint agree.
        mExpressionView!!.setMaxLength(50)
    }

    override fun onResume() {
        super.onResume()
        val tokenKey = UserUtils.getTokenKey()
        if (tokenKey != null) {
            // Skipped when no token is stored. A failed request is ignored and leaves mHornCount
            // at its earlier value.
            UserSystemAPI.getHornInfo(tokenKey).execute(UserUtils.getTokenKey(), object : RequestCallback<HornResult> {
                override fun onRequestSuccess(result: HornResult?) {
                    if (result != null && result.getData() != null) {
                        val horn = result.getData().getHorn()
                        this@SendBroadcastActivity.mHornCount = horn.toLong()
                        val tvBroadcastNum = findViewById<TextView>(R.id.id_broadcast_num)
                        tvBroadcastNum.text = getString(R.string.broadcast_hint, *arrayOf<Any>(horn))
                        this@SendBroadcastActivity.setHintColor()
                    }
                }

                override fun onRequestFailure(result: HornResult?) {}
            })
        }
    }

    private fun sendBroadcast(message: String) {
        val tvHint = findViewById<TextView>(R.id.tvHint)
        tvHint.visibility = View.INVISIBLE
        // Emoticons are filtered by the user's VIP level before sending; only this local copy
        // changes, and the text in the input box stays as typed.
        val filtedMsg = EmoticonUtils.filterByVipLevel(message)
        PublicAPI.sendBroadcast(UserUtils.getTokenKey(), mRoomId, filtedMsg, mRoomType).execute(UserUtils.getTokenKey(), object : RequestCallback<BaseResult> {
            override fun onRequestFailure(result: BaseResult?) {
                var error = "发送失败，请稍后重试~"
                if (result != null) {
                    // An empty server message falls back to the fixed retry text.
                    error = if (!TextUtils.isEmpty(result.getServerMsg())) result.getServerMsg() else "发送失败，请稍后重试~"
                }
                val tvHint = findViewById<TextView>(R.id.tvHint)
                tvHint.visibility = View.VISIBLE
                tvHint.text = error
            }

            override fun onRequestSuccess(result: BaseResult?) {
                // On success, refreshes user info with only the first flag set, then hides the
                // keyboard and closes the screen.
                RequestUtils.refreshUserInfoFlags(this@SendBroadcastActivity, true, false, false, false, false, false)
                InputMethodUtils.hideSoftInputForView(mInputMessageEditText)
                finish()
            }
        })
    }

    companion object {

        /**
         * Maximum length used by the remaining-length hint in onCreate and its text watcher.
         */
        private const val MAX_BROADCAST_CONTENT_LEN = 50
        const val ROOM_ID = "room_id"
        const val ROOM_TYPE = "room_type"
        private const val COST_PRE_BROADCAST = 2000
    }
}
