/*
 * Sets the layout from getLayoutId, then calls initViews and doRequestData in that order, and lets
 * subclasses consume back presses. It also offers an Android 8.0 workaround that uses reflection
 * to reset the activity's requested orientation to unspecified for translucent or floating
 * windows.
 */
package com.elvedor.android.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import com.welnotix.android.framework.base.BaseActivity

/**
 * 本地Activity，处理Android8.0系统异常
 */
abstract class LocalActivity : BaseActivity() {

    /**
     * 返回true时拦截返回键
     */
    open fun beforeBackPressed(): Boolean {
        return false
    }

    protected abstract fun initViews()

    override fun onBackPressed() {
        // Returning true from beforeBackPressed consumes the press and skips the default handling.
        if (beforeBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Content is set before initViews so subclasses can look up their views there.
        setContentView(getLayoutId())

        initViews()

        doRequestData()
    }

    /**
     * 申请数据
     */
    open fun doRequestData() {

    }

    open fun shouldEvent(): Boolean {
        return false
    }

    abstract fun getLayoutId(): Int

    /**
     * android 8.0 bug
     */
    fun orientation() {
        // Applies only on API 26 exactly; other versions are left untouched.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {
            fixOrientation()
        }
    }

    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        try {
            // Reads the internal Window styleable array and the hidden
            // ActivityInfo.isTranslucentOrFloating through reflection; any failure is logged and
            // reported as false.
            val styleableClass = Class.forName("com.android.internal.R\$styleable")
            val windowStyleableField = styleableClass.getField("Window")
            val windowStyleable = windowStyleableField.get(null)
            val ta = obtainStyledAttributes(windowStyleable as IntArray)
            try {
                val m = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
                m.isAccessible = true
                isTranslucentOrFloating = m.invoke(null, ta) as Boolean
                m.isAccessible = false
            } finally {
                ta.recycle()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isTranslucentOrFloating
    }

    private fun fixOrientation(): Boolean {
        try {
            // Writes the activity's private mActivityInfo field, and returns false without
            // throwing when the field cannot be reached.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this)
            if (o is ActivityInfo) {
                o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                field.isAccessible = false
                return true
            }
        } catch (e: Exception) {

        }
        return false
    }

    /**
     * Same test as orientation(), but it only reports the result and changes nothing.
     */
    fun isRequestedOrientation(): Boolean {
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating())
    }
}
