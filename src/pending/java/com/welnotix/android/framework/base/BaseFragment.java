package com.welnotix.android.framework.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment 基类
 * <p>
 * onCreate 时通过 onLoadCommandMap 收集接收的命令并注册到 CommandCenter，onDestroy 时注销。
 */
public class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
     * 子类在这里登记接收的命令（见 CommandMapBuilder）
     */
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
    }

    @Override
    public void onDestroy() {
        CommandCenter.getInstance().unregister(this);
        super.onDestroy();
    }
}
