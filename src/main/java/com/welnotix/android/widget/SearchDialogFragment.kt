/*
 * A frameless search dialog that sends the typed text to SearchNewResultView, as a room id if it
 * parses to a nonzero Long, or as a keyword otherwise. setContext must be called before any
 * search, because search casts mContext to BaseActivity to hide the keyboard. onResume opens the
 * keyboard and subscribes to ISSUE_SEARCH_HIDE_INPUT, which hides it. Both dismiss and cancel
 * notify the dismiss listener with true and unsubscribe.
 */
package com.welnotix.android.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.welnotix.android.config.Enums
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.observer.DataChangeNotification
import com.welnotix.android.framework.control.observer.IssueKey
import com.welnotix.android.framework.control.observer.OnDataChangeObserver
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils
import com.welnotix.android.framework.support.sensors.SensorsConfig
import com.welnotix.android.framework.utils.InputMethodUtils
import com.welnotix.android.sdk.lib.util.LogUtils
import com.welnotix.android.sdk.lib.util.StringUtils
import com.welnotix.android.widget.search.SearchNewResultView
import com.zallevan.android.R

/**
 * 搜索弹窗
 */
class SearchDialogFragment : DialogFragment(),View.OnClickListener,OnDataChangeObserver{
    private lateinit var mContext: Context
    private lateinit var mLayout:View
    private lateinit var  img_abc_back: ImageView
    private lateinit var searchview: EditText
    private lateinit var do_search: TextView
    private lateinit var mResultView:SearchNewResultView
    /**
     * Optional. It receives true from both dismiss and onCancel.
     */
    private var mWindowDismissListener:OnWindowDismissListener?=null

    // 获取RoomId
    private fun getRoomId(key: String): Long {
        // Any text that does not parse as a Long yields -1. This includes digit strings too long
        // for a Long and text with spaces.
        return try {
            key.toLong()
        } catch (e: Exception) {
            -1
        }
    }

    private fun hideSoftInputDialog(){
        InputMethodUtils.hideSoftInputForView(searchview)
    }
    private fun search(keyWord:String,hideSoftInput:Boolean){
        // 查询房间号查询
        val roomId = getRoomId(keyWord)
        // Examples: '12345' searches room 12345. 'abc' and '0' search by keyword. '-5' parses, so
        // it searches room -5.
        if (roomId == -1L || roomId == 0L) {
            mResultView.doSearch(keyWord, Enums.SearchType.KEY_TYPE)
        } else {
            mResultView.doSearch(roomId, Enums.SearchType.ROOM_TYPE)
        }
        // Only the keyboard search action passes true. The button path leaves the keyboard as it
        // is.
        if (hideSoftInput) {
            InputMethodUtils.hideSoftInputForActivity(mContext as BaseActivity)
        }
        mResultView.visibility = View.VISIBLE

        // Marks search as the current video channel for analytics and records a click event under
        // a fixed id.
        SensorsConfig.videoChannel = SensorsConfig.VideoChannelType.SEARCH.getValue()
        SensorsAutoTrackUtils.getInstance().trackViewClick(null,"A014t01b001")
    }
    private fun showKeyboard(){
        // Handler() binds to the calling thread's looper, here the main thread from onResume, and
        // the focus and keyboard work runs 400 ms later.
        Handler().postDelayed(Runnable {
            searchview.isFocusable = true
            searchview.requestFocus()
            searchview.isFocusableInTouchMode = true
            val inputMethodManager = searchview.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // toggleSoftInput shows the keyboard when it is hidden, but it would hide it if it
            // were already showing.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 400)
    }
    override fun dismiss() {
        // The listener and the observer are handled before super.dismiss, so they still run if the
        // base dismiss throws. That exception is only logged.
        mWindowDismissListener?.onWindowDismiss(true)
        DataChangeNotification.getInstance().removeObserver(this)
        try {
            super.dismiss()
        } catch (e: Exception) {
            LogUtils.logException("exceptionStackTrace", e, true)
        }


    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // Cancelling the dialog does not go through dismiss(), so the same notification and
        // unsubscription are repeated here.
        mWindowDismissListener?.onWindowDismiss(true)
        DataChangeNotification.getInstance().removeObserver(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.img_abc_back -> dismiss()
            R.id.do_search -> {
                // 去掉首尾的空格、控制字符等不可见字符
                val substring = searchview.text.toString().trim { it <= ' ' }
                // 可处理的字符则进行搜索
                if (!StringUtils.isEmpty(substring)) {
                    search(substring,false)
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets no frame and a light Holo theme for the dialog created after onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // 加载布局
        mLayout = inflater.inflate(R.layout.search_pop_window, container)

        // 绑定控件
        img_abc_back = mLayout.findViewById(R.id.img_abc_back)
        searchview = mLayout.findViewById(R.id.searchview)
        do_search = mLayout.findViewById(R.id.do_search)
        mResultView = mLayout.findViewById(R.id.result)

        // 输入法的搜索键
        searchview.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // 搜索btn .点击事件
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The text is only checked for being empty and is passed untrimmed, so ' 123'
                    // fails to parse and is searched as a keyword.
                    val content = searchview.text.toString()
                    if (TextUtils.isEmpty(content)) {
                        return true
                    }
                    search(content,true)
                    // Returning true consumes the search action even when nothing is searched.
                    // Other actions are left to default handling.
                    return true
                }
                return false
            }
        })
        img_abc_back.setOnClickListener(this)
        do_search.setOnClickListener(this)
        return mLayout
    }

    override fun onDataChanged(issue: IssueKey?, o: Any?) {
        // Only the hide-input issue is handled, and other keys are ignored.
        if(IssueKey.ISSUE_SEARCH_HIDE_INPUT == issue){
            hideSoftInputDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        showKeyboard()
        // Registered on every resume and removed in dismiss or when the dialog is cancelled.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SEARCH_HIDE_INPUT, this)
    }

    /**
     * The context must be a BaseActivity, or the cast in search fails.
     */
    fun setContext(context:Context){
        mContext = context
    }

    fun setListener(windowDismissListener: OnWindowDismissListener){
        mWindowDismissListener = windowDismissListener
    }



    /**
     * 回调接口
     */
    interface OnWindowDismissListener {
        fun onWindowDismiss(isDismiss: Boolean)
    }

}
