/*
 * Reports at most one click event per call to the analytics SDK. The public methods wrap their
 * arguments in an array for doTrack, which starts from the common properties set by initProperties
 * and merges in View-attached, JSONObject and Map properties. It takes the first string as the
 * element id and drops the event if there is none. Properties are applied in argument order, so a
 * later key overwrites an earlier one, and $element_id is written last.
 */
package com.welnotix.android.framework.support.sensors;

import android.view.View;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 元素点击/曝光埋点
 * <p>
 * 每次上报一个 "$AppClick" 事件，元素ID（如 "A087b029"）写入 $element_id。
 * 各方法接受 1-3 个参数，顺序为（可选的 View，元素ID，可选的内容或属性）：
 * View 只用来取附加的属性（setViewProperties）；第一个字符串是元素ID；
 * 其后的 JSONObject/Map 合并进属性，两个字符串时前一个作属性名；其他值写入
 * display_contents_concretely。许多方法名是同一功能的不同叫法。
 */
public final class SensorsAutoTrackUtils {
    private static final String TAG = "SensorsAutoTrackUtils";

    private static final String EVENT_CLICK = "$AppClick";
    private static final String KEY_ELEMENT_ID = "$element_id";
    private static final String KEY_CONTENT = "display_contents_concretely";

    private static final SensorsAutoTrackUtils INSTANCE = new SensorsAutoTrackUtils();

    /** 通过 setViewProperties 附在 View 上的属性 */
    private final Map<View, JSONObject> viewProperties = new WeakHashMap<View, JSONObject>();
    /** initProperties 设置的公共属性 */
    private final JSONObject commonProperties = new JSONObject();

    private SensorsAutoTrackUtils() {
    }

    public static SensorsAutoTrackUtils getInstance() {
        return INSTANCE;
    }

    /** 公共属性：应用版本和用户ID */
    public void initProperties(String appVersion, long userId) {
        try {
            commonProperties.put("app_version", appVersion);
            // Calling again replaces both values. Until the first call, events carry no common
            // keys.
            commonProperties.put("user_id", userId);
        } catch (JSONException e) {
            LogUtils.error(TAG, "initProperties error " + e);
        }
    }

    /** 给 View 附上属性，之后以这个 View 上报时一并带上 */
    public void setViewProperties(View view, JSONObject properties) {
        if (view != null && properties != null) {
            // Weak keys let a View be garbage-collected while it still has properties attached. A
            // second call for the same View replaces its properties.
            viewProperties.put(view, properties);
        }
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }

    private void doTrack(Object[] args) {
        try {
            JSONObject props = new JSONObject();
            merge(props, commonProperties);
            String elementId = null;
            String pendingKey = null;
            for (Object arg : args) {
                if (arg == null) {
                    continue;
                }
                if (arg instanceof View) {
                    // A View with nothing attached adds no properties; the View itself is never
                    // sent.
                    JSONObject attached = viewProperties.get(arg);
                    if (attached != null) {
                        merge(props, attached);
                    }
                } else if (arg instanceof JSONObject) {
                    merge(props, (JSONObject) arg);
                } else if (arg instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) arg).entrySet()) {
                        // Map keys go through String.valueOf, so a key 7 becomes "7".
                        props.put(String.valueOf(entry.getKey()), entry.getValue());
                    }
                } else if (elementId == null && arg instanceof CharSequence) {
                    elementId = arg.toString();
                } else if (pendingKey == null && arg instanceof CharSequence && args.length == 3
                        && arg != args[args.length - 1]) {
                    // A string becomes a property name only in a three-argument call and only if
                    // it is not the last argument. The test compares references, so the same
                    // String object passed in the last two slots does not become a key. E.g.
                    // ("id1", "tab", "home") sends tab=home, while ("id1", "home") sends
                    // display_contents_concretely=home.
                    pendingKey = arg.toString();
                } else {
                    // Any other value, such as a number, goes under the waiting key if one was
                    // set, else under display_contents_concretely.
                    props.put(pendingKey != null ? pendingKey : KEY_CONTENT, arg);
                    pendingKey = null;
                }
            }
            if (elementId == null || elementId.length() == 0) {
                // No element id, or an empty one, means nothing is sent.
                return;
            }
            props.put(KEY_ELEMENT_ID, elementId);
            com.sensorsdata.analytics.android.sdk.SensorsDataAPI
                    .sharedInstance(BaseApplication.getApplication()).track(EVENT_CLICK, props);
        } catch (Exception e) {
            LogUtils.error(TAG, "track error " + e);
        }
    }

    public void trackEvent(Object a) {
        doTrack(new Object[]{a});
    }

    public void trackEvent(Object a, Object b, Object c) {
        doTrack(new Object[]{a, b, c});
    }

    public void trackViewClick(Object a, Object b) {
        doTrack(new Object[]{a, b});
    }
}
