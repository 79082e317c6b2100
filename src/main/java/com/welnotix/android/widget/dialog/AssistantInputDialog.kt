/*
 * Shows a three-panel dialog that collects an account text and an optional birthday, asks the user
 * to confirm them, uploads them, then shows a success panel. showInputStyle is the entry point: it
 * saves a per-user remind value, reveals the input panel and wires the input listeners. The submit
 * button leads to showConfirmStyle, whose confirm button sends the request and, on success, calls
 * showSubmitSuccessStyle. rlInput, rlConfirm and rlSuccess are switched by visibility, so one
 * dialog instance moves between steps without being recreated. checkSubmit keeps the submit button
 * and clear icon in step with whether the input is empty.
 */
package com.welnotix.android.widget.dialog

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welnotix.android.cloudapi.config.APIConfig
import com.welnotix.android.fragment.myinfo.MyInfoCenterFragment
import com.welnotix.android.framework.control.command.Command
import com.welnotix.android.framework.control.command.CommandCenter
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.storage.environment.Preferences
import com.welnotix.android.framework.utils.DisplayUtils
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.framework.utils.PromptUtils
import com.welnotix.android.framework.utils.UserUtils
import com.welnotix.android.framework.utils.retrofit.RetrofitManager
import com.welnotix.android.framework.utils.retrofit.apiservice.ApiHostService
import com.welnotix.android.framework.widget.dialog.BaseDialog
import com.welnotix.android.sdk.lib.request.BaseResult
import com.welnotix.android.sdk.lib.request.RequestCallback
import com.welnotix.android.sdk.lib.util.DateUtils
import com.welnotix.android.utils.BaseTextWatcher
import com.zallevan.android.R

import kotlinx.android.synthetic.main.layout_assistant_input_dialog.*

import java.util.Calendar
import java.util.Date

class AssistantInputDialog constructor(
    context: Context?,
    layoutResID: Int = R.layout.layout_assistant_input_dialog
) :
    BaseDialog(context, layoutResID) {
    /**
     * Wires the input panel; tager may be null, in which case cancelling only dismisses the
     * dialog.
     */
    private fun addListener(tager: MyInfoCenterFragment?) {
        etInput.addTextChangedListener(object : BaseTextWatcher() {
            // Re-evaluates the submit state on every edit, so the button enables as soon as one
            // character is typed.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkSubmit()
            }
        })
        etBirthday.setOnClickListener {
            // The picker opens on today's date each time, not on the date already shown in
            // etBirthday.
            val calendar: Calendar = Calendar.getInstance()
            val mYear: Int = calendar.get(Calendar.YEAR)
            val mMonth: Int = calendar.get(Calendar.MONTH)
            val mDay: Int = calendar.get(Calendar.DAY_OF_MONTH)
            //date picker dialog
            val datePicker =
                DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, { view, year, monthOfYear, dayOfMonth ->
                    etBirthday.setText(
                        DateUtils.formatTimeWithSeparator(
                            getTime(
                                year,
                                monthOfYear,
                                dayOfMonth
                            ).time, 0, "-"
                        )
                    )
                    checkSubmit()
                }, mYear, mMonth, mDay)
            datePicker.show()
        }

        tvSubmit.setOnClickListener { showConfirmStyle() }
        // Must follow setOnClickListener, which makes the view clickable again; the button stays
        // disabled until checkSubmit sees non-empty input.
        tvSubmit.setClickable(false)

        tvCancel.setOnClickListener {
            dismiss()
            tager?.showAssistant()
        }

        // Clearing the text fires the watcher above, which hides this icon and disables submit
        // again.
        imgClear.setOnClickListener { etInput?.setText("") }
    }

    /**
     * Null or empty input gives alpha 0.7, no clicks and a hidden clear icon; any other text gives
     * full alpha, clicks and a visible icon.
     */
    internal fun checkSubmit() {
        val sbInput = etInput.text
        if (sbInput == null || sbInput.isEmpty()) {
            tvSubmit.alpha = 0.7f
            tvSubmit.setClickable(false)
            imgClear.visibility = View.GONE
        } else {
            tvSubmit.alpha = 1.0f
            tvSubmit.setClickable(true)
            imgClear.visibility = View.VISIBLE
        }
    }

    /**
     * Starts from the current instant and replaces only year, month and day, so the hour, minute
     * and second of the result are those of the moment of the call.
     */
    internal fun getTime(year: Int, monthOfYear: Int, dayOfMonth: Int): Date {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, monthOfYear)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        return calendar.time
    }

    /**
     * Switches to the confirmation panel, echoing the typed text; the confirm and back listeners
     * are set here, so those buttons only work after this has run at least once.
     */
    fun showConfirmStyle() {
        rlSuccess.visibility = View.GONE
        rlInput.visibility = View.GONE
        rlConfirm.visibility = View.VISIBLE
        tvConfirmAccount.text = etInput.getText().toString()
        // Posted so it runs after layout, when lineCount is known; before layout lineCount reads 0
        // and the short margin would be picked.
        tvConfirmAccount.post {
            findViewById<TextView>(R.id.tvConfirmHint)?.let {
                it.layoutParams?.let {
                    if (it is RelativeLayout.LayoutParams) {
                        // More than one line or over 15 characters pushes the hint to 183 dp,
                        // otherwise 161 dp; for example 16 characters on a single line still gets
                        // 183.
                        it.topMargin =
                            DisplayUtils.dpToPx(if (tvConfirmAccount.lineCount > 1 || tvConfirmAccount.text.length > 15) 183 else 161)
                    }
                }
            }
            tvConfirmHint.requestLayout()
        }

        tvConfirmSubmit.setOnClickListener {
            PromptUtils.showProgressDialog(context, "提交中...")
            val url = APIConfig.getApiUrl()
            val api = RetrofitManager.getApiService(url, ApiHostService::class.java)
            // A birthday that was never picked is sent as an empty string.
            val birthday = etBirthday.getText()?.toString() ?: ""
            api.uploadAssistantWeixin(birthday, etInput.getText().toString())
                .setClass(BaseResult::class.java)
                .enqueue(object : RequestCallback<BaseResult> {
                    override fun onRequestSuccess(result: BaseResult?) {
                        PromptUtils.dismissProgressDialog()
                        // Asks for fresh user info after a successful upload, before switching to
                        // the success panel.
                        CommandCenter.getInstance().execute(Command(CommandID.REQUEST_USER_INFO))
                        showSubmitSuccessStyle()
                    }

                    override fun onRequestFailure(result: BaseResult?) {
                        PromptUtils.dismissProgressDialog()
                        // On failure the dialog stays on the confirm panel; a toast appears only
                        // when the server returned a message.
                        result?.let {
                            result.getServerMsg()?.let {
                                PromptUtils.showToast(it)
                            }
                        }
                    }
                })
        }

        // Returns to the input panel with the typed text kept, so the user can edit and submit
        // again.
        tvBack.setOnClickListener {
            rlSuccess.setVisibility(View.GONE)
            rlInput.setVisibility(View.VISIBLE)
            rlConfirm.setVisibility(View.GONE)
        }
        InputMethodUtils.hideSoftInputForView(etInput)
        // show is called only when needed, so calling this on an open dialog just swaps panels.
        if (!isShowing) {
            show()
        }
    }

    fun showInputStyle(tager: MyInfoCenterFragment) {
        // Stores the current user's assistant_remind under a key suffixed with the user id; commit
        // writes synchronously before the dialog appears.
        Preferences.currentEditor()
            .putInt("assistant_remind" + UserUtils.getUserId(), UserUtils.getUserInfoResult().data.assistant_remind)
            .commit()
        rlInput.visibility = View.VISIBLE
        rlSuccess.visibility = View.GONE

        val tip = tvTips.getText().toString()
        val spannableString = SpannableString(tip)
        // Recolours the characters at indices 4 to 6 of the tip text, the end index 7 being
        // exclusive.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFCD9737")), 4, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvTips.text = spannableString
        addListener(tager)
        show()
    }

    /**
     * Final step; tvClose only dismisses, without calling back to the fragment as tvCancel does.
     */
    fun showSubmitSuccessStyle() {
        rlSuccess.visibility = View.VISIBLE
        rlInput.visibility = View.GONE
        rlConfirm.visibility = View.GONE
        InputMethodUtils.hideSoftInputForView(etInput)
        tvClose.setOnClickListener { dismiss() }
        if (!isShowing) {
            show()
        }
    }
}
