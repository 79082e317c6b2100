/*
 * Shows a settings screen whose rows report whether notifications, the floating window, the
 * battery-optimization exemption and a running service are on, and open the matching system page
 * when tapped. initViews wires the row listeners and fills a horizontal guide-image strip once.
 * onResume rereads every row's status, so coming back from a system page refreshes the switches.
 * The guide images come from one of four URL lists, picked by the first RomUtils check that
 * matches.
 */
package com.elvedor.android.activity

import android.app.ActivityManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzf.easyfloat.interfaces.OnPermissionResult
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzf.easyfloat.permission.rom.RomUtils
import com.elvedor.android.adapter.SystemSettingAdapter
import com.elvedor.android.base.LocalActivity
import com.elvedor.android.manager.NotificationUtils
import com.elvedor.android.utils.OpenAutoStartUtil
import com.elvedor.android.widget.SystemSettingItemView
import com.zallevan.android.R

class SystemSettingActivity : LocalActivity() {
    val mAdapter = SystemSettingAdapter()
    /**
     * Each of the four lists holds guide image URLs for one ROM family, and onSettingHint hands
     * exactly one of them to mAdapter.
     */
    val vivoData: MutableList<String> = mutableListOf(
        "https://res.example/image/guide/vivo1.png",
        "https://res.example/image/guide/vivo2.png",
        "https://res.example/image/guide/vivo3.png",
        "https://res.example/image/guide/vivo4.png",
        "https://res.example/image/guide/vivo5.png",
        "https://res.example/image/guide/vivo6.png",
        "https://res.example/image/guide/vivo7.png",


    )
    val oppoData: MutableList<String> = mutableListOf(
        "https://res.example/image/guide/oppo1.png",
        "https://res.example/image/guide/oppo2.png",
        "https://res.example/image/guide/oppo3.png",
        "https://res.example/image/guide/oppo4.png",
        "https://res.example/image/guide/oppo5.png",
        "https://res.example/image/guide/oppo6.png",
        "https://res.example/image/guide/oppo7.png",
        "https://res.example/image/guide/oppo8.png",
        "https://res.example/image/guide/oppo9.png",
        "https://res.example/image/guide/oppo10.png",
        "https://res.example/image/guide/oppo11.png",
        "https://res.example/image/guide/oppo12.png"
    )
    val huaweiData: MutableList<String> = mutableListOf(
        "https://res.example/image/guide/huawei1.png",
        "https://res.example/image/guide/huawei2.png",
        "https://res.example/image/guide/huawei3.png",
        "https://res.example/image/guide/huawei4.png",
        "https://res.example/image/guide/huawei5.png",
        "https://res.example/image/guide/huawei6.png",
        "https://res.example/image/guide/huawei7.png",
        "https://res.example/image/guide/huawei8.png",
    )
    val xiaomiData: MutableList<String> = mutableListOf(
        "https://res.example/image/guide/xiaomi1.png",
        "https://res.example/image/guide/xiaomi2.png",
        "https://res.example/image/guide/xiaomi3.png",
        "https://res.example/image/guide/xiaomi4.png",
        "https://res.example/image/guide/xiaomi5.png",
        "https://res.example/image/guide/xiaomi6.png",
        "https://res.example/image/guide/xiaomi7.png",
    )

    /**
     * Returns true at the first service that ActivityManager reports under this app's package
     * name, and false if there is none. Int.MAX_VALUE asks for the whole list rather than a capped
     * count. So the auto-start row shows on whenever any of the app's services is running, not one
     * specific service.
     */
    private fun isServiceRunning(): Boolean {
        val manager =
            getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (packageName == service.service.packageName) {
                return true
            }
        }
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_system_setting
    }

    private fun onInitClick() {
        // Tapping the title bar closes the screen.
        findViewById<LinearLayout>(R.id.layout_title).setOnClickListener { finish() }
        findViewById<SystemSettingItemView>(R.id.mItemNotify).setSystemListener {
            //去设置通知
            NotificationUtils.openNotificationSetting(this)
        }
        findViewById<SystemSettingItemView>(R.id.mItemFloat).setSystemListener {
            //去设置悬浮窗
            PermissionUtils.requestPermission(this,
                object : OnPermissionResult {
                    // The callback reports the outcome of the request, so the row updates right
                    // away instead of waiting for the next onResume.
                    override fun permissionResult(isOpen: Boolean) {
                        findViewById<SystemSettingItemView>(R.id.mItemFloat).setSystemOpen(isOpen)
                    }
                })
        }
        findViewById<SystemSettingItemView>(R.id.mItemBattery).setSystemListener {
            //去设置后台运行
            startIsIgnoringBatteryOptimizations()
        }
        findViewById<SystemSettingItemView>(R.id.mItemBackground).setSystemListener {
            //去设置自启动
            OpenAutoStartUtil.openAutoStartSetting(this)
        }
    }

    /**
     * Runs on every onResume, so each row reflects what the user changed on a system page before
     * returning.
     */
    private fun onInitStatus() {
        //通知权限状态
        val notifyOpen = NotificationUtils.isNotificationEnabled(this)
        findViewById<SystemSettingItemView>(R.id.mItemNotify).setSystemOpen(notifyOpen)
        //悬浮窗权限状态
        val floatOpen = PermissionUtils.checkPermission(this)
        findViewById<SystemSettingItemView>(R.id.mItemFloat).setSystemOpen(floatOpen)
        //后台运行
        val pm = getSystemService(Service.POWER_SERVICE) as PowerManager
        // isIgnoringBatteryOptimizations exists only from API 23 (M). Below that the battery row
        // is hidden rather than shown with an unknown state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val batteryOpen = pm.isIgnoringBatteryOptimizations(packageName)
            findViewById<SystemSettingItemView>(R.id.mItemBattery).setSystemOpen(batteryOpen)
        } else {
            findViewById<SystemSettingItemView>(R.id.mItemBattery).visibility = View.GONE
        }
        //服务后台运行
        findViewById<SystemSettingItemView>(R.id.mItemBackground).setSystemOpen(isServiceRunning())
    }

    /**
     * Sets up a horizontal strip that is not reversed and loads exactly one list. The first
     * RomUtils check that returns true wins, so a device matching several checks gets the earliest
     * branch. A device matching none gets the same list as the third branch.
     */
    private fun onSettingHint() {
        findViewById<RecyclerView>(R.id.mRVHint).layoutManager =
            LinearLayoutManager(
                this,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        findViewById<RecyclerView>(R.id.mRVHint).adapter = mAdapter
        if (RomUtils.checkIsHuaweiRom()) {
            mAdapter.setList(huaweiData)
        } else if (RomUtils.checkIsMiuiRom()) {
            mAdapter.setList(xiaomiData)
        } else if (RomUtils.checkIsOppoRom()) {
            mAdapter.setList(oppoData)
        } else if (RomUtils.checkIsVivoRom()) {
            mAdapter.setList(vivoData)
        } else {
            mAdapter.setList(oppoData)
        }
    }

    /**
     * Only click wiring and the guide list are set up here. Statuses are set in onResume, which
     * the lifecycle calls after creation and again on every return.
     */
    override fun initViews() {
        onInitClick()
        onSettingHint()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned ahead of super.onCreate, so the flag already holds true while the base class's
        // onCreate runs.
        needFixStatueBar = true
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        onInitStatus()
    }

    /**
     * Example: on API 23 or later, if the app is not yet exempt, the system prompt for this
     * package opens. If it is already exempt, nothing happens and the tap has no visible effect.
     * Below API 23, OpenAutoStartUtil.openBatterySetting is used instead.
     */
    private fun startIsIgnoringBatteryOptimizations() {
        val powerManager = getSystemService(Service.POWER_SERVICE) as PowerManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val isIgnoring = powerManager.isIgnoringBatteryOptimizations(packageName)
            // 若应用未加入到电池优化的白名单中,则跳转系统设置页面进行添加
            if (!isIgnoring) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                // The request action needs a package: URI naming the app to exempt.
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }
        } else {
            OpenAutoStartUtil.openBatterySetting(this)
        }


    }
}
