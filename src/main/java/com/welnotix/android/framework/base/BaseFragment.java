/*
 * The lifecycle hooks here call overridable no-op methods, so subclasses override loadData,
 * immersionBarEnabled, initImmersionBar and onLoadCommandMap rather than the lifecycle callbacks.
 * A subclass that overrides a lifecycle method must still call super, or command registration,
 * lazy loading and request cancellation are skipped.
 */
package com.welnotix.android.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.retrofit.RetrofitManager;
import com.welnotix.android.sdk.lib.request.Request;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment 基类
 * <p>
 * onCreate 时通过 onLoadCommandMap 收集接收的命令并注册到 CommandCenter，onDestroy 时注销。
 * 第一次显示（onResume）时调用 loadData 懒加载；immersionBarEnabled 为 true 的页面在视图创建后
 * 和重新显示时调用 initImmersionBar。进行中的请求放进 requestList 或以 getActivityName 为标签，
 * 视图或页面销毁时一并取消。
 */
public class BaseFragment extends Fragment {

    /** 进行中的请求，onDestroy 时取消 */
    protected List<Request<?>> requestList = new ArrayList<Request<?>>();

    /**
     * Never reset, so loadData runs once per instance, even when the view is later recreated.
     */
    private boolean dataLoaded = false;
    private boolean autoTrack = false;
    /** 所在容器的标签（见 saveTagName），页面浏览埋点的标题 */
    private String tagName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<CommandID, Method> commandMap = new HashMap<CommandID, Method>();
        try {
            // A failed method lookup surfaces here as an IllegalStateException naming the class;
            // an empty map registers nothing.
            onLoadCommandMap(commandMap);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(getClass().getName() + " command map error", e);
        }
        if (!commandMap.isEmpty()) {
            CommandCenter.getInstance().register(this, commandMap);
        }
    }

    /**
     * 宿主 Activity 收到 onNewIntent 时转给当前页面的钩子（如直播间切换房间），默认不处理
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 子类在这里登记接收的命令（见 CommandMapBuilder）
     */
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (immersionBarEnabled()) {
            initImmersionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment that is hidden at its first resume does not load until a later resume while
        // shown; onHiddenChanged does not call loadData.
        if (!dataLoaded && !isHidden()) {
            dataLoaded = true;
            loadData();
        }
        // Reports on every visible resume, not just the first.
        if (autoTrack && !isHidden()) {
            trackViewScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The view check skips fragments whose view is not created yet; onViewCreated covers that
        // case.
        if (!hidden && getView() != null && immersionBarEnabled()) {
            initImmersionBar();
        }
    }

    /** 第一次显示时加载数据，子类重写 */
    public void loadData() {
    }

    /** 为 true 时由基类在合适的时机调用 initImmersionBar */
    public boolean immersionBarEnabled() {
        return false;
    }

    /** 本页面的统计页面编码，子类重写 */
    public String getScreenUrl() {
        return null;
    }

    /** 清掉页面里各 View 的背景，处理了返回 true；子类重写 */
    public boolean cleanAllViewBackGround() {
        return false;
    }

    /** 设置状态栏（ImmersionBar），子类重写 */
    public void initImmersionBar() {
    }

    /** 所在的 Activity，未依附时为 null */
    public Activity getCurrentActivity() {
        return getActivity();
    }

    /** 页面名（类名），也用作本页面请求的标签 */
    public String getActivityName() {
        return getClass().getSimpleName();
    }

    /** 记下所在容器的标签，页面浏览埋点时作为标题 */
    public void saveTagName(ViewGroup container) {
        if (container != null && container.getTag() != null) {
            // The tag is turned into text with String.valueOf; without a container or tag, the
            // earlier name is kept.
            tagName = String.valueOf(container.getTag());
        }
    }

    /** 打开页面浏览埋点：之后每次显示时上报一次 */
    public void setAutoTrack() {
        autoTrack = true;
    }

    /** 上报一次页面浏览 */
    public void trackViewScreen() {
        // Uses the full class name, while request tags use the simple name.
        SensorsUtils.getCurrentInstance().reportScreenViewWithTitle(getClass().getName(), tagName);
    }

    /** 视图销毁时取消进行中的请求：它们的回调要用到视图 */
    @Override
    public void onDestroyView() {
        cancelRequests();
        super.onDestroyView();
    }

    private void cancelRequests() {
        // A copy is iterated, so changes to requestList during cancel do not disturb the loop.
        for (Request<?> request : new ArrayList<Request<?>>(requestList)) {
            request.cancel();
        }
        requestList.clear();
        // The tag is the simple class name, so every instance of the same fragment class shares
        // it.
        Request.cancelWithTag(getActivityName());
    }

    @Override
    public void onDestroy() {
        // Runs again because requests can be added after the view is gone; Retrofit calls with the
        // same tag are cancelled only here.
        cancelRequests();
        RetrofitManager.INSTANCE.cancelWithTag(getActivityName());
        CommandCenter.getInstance().unregister(this);
        super.onDestroy();
    }
}
