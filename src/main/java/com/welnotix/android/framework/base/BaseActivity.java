/*
 * Base class for pages that ties each page into the shared command dispatch and page tracking.
 * onCreate adds the page to ActivityManager and registers with CommandCenter the commands a
 * subclass declares in onLoadCommandMap. onDestroy unregisters them and removes the page before
 * the framework teardown. It also tracks resumed state, applies the status-bar setup after the
 * subclass's onCreate, and forwards permission results to PermissionUtils.
 */
package com.welnotix.android.framework.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.gyf.immersionbar.ImmersionBar;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.PermissionUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面基类
 * <p>
 * onCreate 时通过 onLoadCommandMap 收集本页面接收的命令并注册到 CommandCenter，
 * onDestroy 时注销；记录页面是否在前台。
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Kept per page, unlike ActivityManager's process-wide current page.
     */
    private boolean isResumed = false;

    /**
     * 子类在 super.onCreate 之前置为 true：状态栏改为白底黑字，内容不再延伸到状态栏下面
     */
    protected boolean needFixStatueBar = false;

    /** 个人信息保护指引弹窗正在显示（启动页弹出时置 true，关闭时置 false） */
    private static boolean showUserGuildDialog = false;

    public static void setShowUserGuildDialog(boolean show) {
        showUserGuildDialog = show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the page even when ActivityManager.init never ran; if the lifecycle callback
        // already added it, addActivity skips the duplicate.
        ActivityManager.getInstance().addActivity(this);
        registerCommandMap();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // after the subclass's onCreate, so its content view is in place
        if (needFixStatueBar) {
            immersionBar().fitsSystemWindows(true).statusBarColor(android.R.color.white)
                    .statusBarDarkFont(true).init();
        }
    }

    /** 本页面的统计页面编码，子类重写 */
    public String getScreenUrl() {
        return null;
    }

    /** 本页面是否上报（子类在 onCreate 里设置） */
    protected boolean report = true;

    private ImmersionBar statusBar;

    /** 用 view 占住状态栏的高度，调用 initStausBar() 后生效 */
    public void statusBarView(View view) {
        // Only stored here; nothing takes effect until initStausBar calls init().
        statusBar = immersionBar().statusBarView(view);
    }

    public void initStausBar() {
        (statusBar != null ? statusBar : immersionBar()).init();
    }

    /** 本页面的 ImmersionBar，设置完后调用 init() 生效 */
    public ImmersionBar immersionBar() {
        return ImmersionBar.with(this);
    }

    private void registerCommandMap() {
        Map<CommandID, Method> commandMap = new HashMap<CommandID, Method>();
        // A NoSuchMethodException from a subclass's method lookup becomes an IllegalStateException
        // naming the class, so a wrong command map fails when the page is created.
        try {
            onLoadCommandMap(commandMap);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(getClass().getName() + " command map error", e);
        }
        // Pages with no commands are never registered with CommandCenter.
        if (!commandMap.isEmpty()) {
            CommandCenter.getInstance().register(this, commandMap);
        }
    }

    /**
     * 子类在这里登记本页面接收的命令（见 CommandMapBuilder）
     */
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are passed on; the permission names are dropped.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, before the page leaves ActivityManager and the framework teardown
        // runs.
        CommandCenter.getInstance().unregister(this);
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 页面在前台（onResume 之后、onPause 之前） */
    public boolean isCurrentActivity() {
        return isResumed;
    }

    /** 页面结束时移除它加进来的 fragment（直播间在 finish 里调用） */
    protected void releaseFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Nothing to do once the manager is destroyed or holds no fragments.
        if (manager.isDestroyed() || manager.getFragments().isEmpty()) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // Allows state loss because this can run from finish, after the page's state may already
        // be saved.
        transaction.commitAllowingStateLoss();
    }
}
