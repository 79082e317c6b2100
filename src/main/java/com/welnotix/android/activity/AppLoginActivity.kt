/*
 * Shows the quick-login fragment in a content frame over a root layout, and a tap on the root
 * outside that frame closes the activity. It also registers onLoginFinish for the LOGIN_FINISHED
 * command, so a successful login closes the activity as well.
 */
package com.welnotix.android.activity

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.welnotix.android.cloudapi.ResultCode
import com.welnotix.android.fragment.login.QuickLoginMainFragment
import com.welnotix.android.framework.base.BaseActivity
import com.welnotix.android.framework.control.command.CommonResult
import com.welnotix.android.framework.modules.CommandID
import com.welnotix.android.framework.utils.CommandMapBuilder
import com.zallevan.android.R
import java.lang.reflect.Method

class AppLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the content view is set, so the enter animation applies as this activity
        // opens.
        overridePendingTransition(R.anim.im_enter, 0)
        setContentView(R.layout.activity_app_login)
        var fragment = QuickLoginMainFragment()
        fragment.isHideStyle = true
        supportFragmentManager.beginTransaction()
            .replace(com.xiaoneng.xnchatui.R.id.flContent, fragment)
            .commitAllowingStateLoss()
        findViewById<RelativeLayout>(R.id.root).setOnClickListener {
            finish()
        }
        findViewById<FrameLayout>(R.id.flContent).setOnClickListener{
            // 消耗点击事件  防止点击此区域关闭activity页面
        }
    }

    /**
     * 加载命令到命令列表
     *
     * @param commandMap 命令Map
     * @throws NoSuchMethodException 方法不存在异常
     */
    @Throws(NoSuchMethodException::class)
    override fun onLoadCommandMap(commandMap: Map<CommandID, Method>) {
        // The handler is bound by its name string, so any rename of onLoginFinish must be matched
        // here.
        CommandMapBuilder.create(this, commandMap)
            .add(CommandID.LOGIN_FINISHED, "onLoginFinish")
    }

    fun onLoginFinish(commonResult: CommonResult<*, *>) {
        // Any result code other than SUCCESS leaves the activity open.
        if(commonResult.resultCode==ResultCode.SUCCESS){
            finish()
        }
    }
}
