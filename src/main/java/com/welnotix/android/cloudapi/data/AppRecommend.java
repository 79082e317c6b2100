/*
 * Wraps a map of app recommendation or task values and reads every property from it by its JSON
 * key, converting types on the way. The annotated fields name the same keys, but no getter reads
 * them, and the constructor is the only way the map is set. Number getters give 0 for a missing
 * key. getText falls back to "" and getThumbnails falls back to an empty list.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用推荐实体类
 *
 */
public class AppRecommend implements Serializable {
    /**
     * 包名
     */
    @SerializedName("pack_name")
    private String pkgName;
    /**
     * 应用名称
     */
    @SerializedName("name")
    private String name;

    @SerializedName("seq")
    private String seq;
    /**
     * 应用描述
     */
    @SerializedName("description")
    private String description;
    /**
     * 包大小
     */
    @SerializedName("size")
    private String size;
    /**
     * 应用图标
     */
    @SerializedName("icon")
    private String icon;
    /**
     * 预览图
     */
    @SerializedName("thumbnail")
    private List<String> thumbnails;

    @SerializedName("money")
    private String money;
    /**
     * 分享数量
     */
    @SerializedName("share_number")
    private String shareNumber;
    /**
     * 版本号
     */
    @SerializedName("ver")
    private String version;

    @SerializedName("total_number")
    private int totalNumber;

    @SerializedName("cate")
    private String cate;

    @SerializedName("number")
    private int number;

    @SerializedName("param")
    private int param;

    @SerializedName("task_id")
    private String taskId;

    @SerializedName("task_count")
    private int taskCount;

    @SerializedName("task_type")
    private int taskType;

    @SerializedName("text")
    private String text;

    @SerializedName("ad_type")
    private int adType;

    private HashMap<String, Object> mMap;

    /**
     * Keeps the caller's map itself, so later changes to that map show through the getters.
     */
    public AppRecommend(HashMap<String, Object> map) {
        this.mMap = map;
    }

    /**
     * The only getter that tolerates any value type and a null map. Any failure is caught and
     * logged, and it then returns 0.
     */
    public int getAdType() {
        int data = 0;
        try {
            Object value = mMap.get("ad_type");
            if (value != null) {
                // Parses the value's text, so Integer 3 or "3" give 3. A Double 3.0 prints as
                // "3.0", fails to parse, and ends with 0.
                Integer intValue = Integer.valueOf(value.toString());
                if (intValue != null) {
                    data = intValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getCate() {
        // The String getters cast directly, so a non-String value under the key throws
        // ClassCastException, and a missing key returns null.
        return (String) mMap.get("cate");
    }

    public String getDescription() {
        // Unlike the other String getters, the description is passed through
        // StringUtils.unescapeHtml before being returned.
        return StringUtils.unescapeHtml((String) mMap.get("description"));
    }

    public String getIcon() {
        return (String) mMap.get("icon");
    }

    public String getMoney() {
        return (String) mMap.get("money");
    }

    public String getName() {
        return (String) mMap.get("name");
    }

    /**
     * A missing key gives 0, but a value stored as Long, Double or String fails the Integer cast.
     * The same holds for getParam, getTaskCount, getTaskType and getTotalNumber.
     */
    public int getNumber() {
        Integer number = (Integer) mMap.get("number");
        if (number == null) {
            return 0;
        }
        return number;
    }

    public int getParam() {
        Integer param = (Integer) mMap.get("param");
        if (param == null) {
            return 0;
        }
        return param;
    }

    public String getPkgName() {
        return (String) mMap.get("pack_name");
    }

    public String getSeq() {
        return (String) mMap.get("seq");
    }

    public String getShareNumber() {
        return (String) mMap.get("share_number");
    }

    public String getSize() {
        return (String) mMap.get("size");
    }

    public int getTaskCount() {
        Integer taskCount = (Integer) mMap.get("task_count");
        if (taskCount == null) {
            return 0;
        }
        return taskCount;
    }

    public String getTaskId() {
        return (String) mMap.get("task_id");
    }

    public int getTaskType() {
        Integer taskType = (Integer) mMap.get("task_type");
        if (taskType == null) {
            return 0;
        }
        return taskType;
    }

    /**
     * Only a JSONObject, turned into its JSON text, or a String is returned. Null or any other
     * type gives "".
     */
    public String getText() {
        Object text = mMap.get("text");
        String result = "";
        if (text instanceof JSONObject) {
            result = text.toString();
        } else if (text instanceof String) {
            result = text.toString();
        }
        return result;
    }

    /**
     * The stored value's text is parsed as a JSON array each call. With no value, "" is parsed.
     */
    public List<String> getThumbnails() {
        Object thumbnail = mMap.get("thumbnail");
        String str = "";
        if (thumbnail != null) {
            str = thumbnail.toString();
        }
        // Parsed with raw List.class, so the element types come from JSONUtils rather than from
        // the String type argument.
        List<String> thumbnailList = JSONUtils.fromJson(str, List.class);
        // A null parse result becomes a new empty ArrayList each call, so adding to it does not
        // change this object.
        return thumbnailList == null ? new ArrayList<String>() : thumbnailList;
    }

    public int getTotalNumber() {
        Integer totalNumber = (Integer) mMap.get("total_number");
        if (totalNumber == null) {
            return 0;
        }
        return totalNumber;
    }

    public String getVersion() {
        return (String) mMap.get("ver");
    }
}
