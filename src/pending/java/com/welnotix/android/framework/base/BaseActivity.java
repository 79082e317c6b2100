package com.welnotix.android.framework.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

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

    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
        registerCommandMap();
    }

    private void registerCommandMap() {
        Map<CommandID, Method> commandMap = new HashMap<CommandID, Method>();
        try {
            onLoadCommandMap(commandMap);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(getClass().getName() + " command map error", e);
        }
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
    protected void onDestroy() {
        CommandCenter.getInstance().unregister(this);
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 页面在前台（onResume 之后、onPause 之前） */
    public boolean isCurrentActivity() {
        return isResumed;
    }
}
