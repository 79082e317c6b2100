/*
 * Describes an app update response: a version code, a forced-update flag, whether the prompt is
 * closeable, a channel, an APK download URL and a description block with a title and item lines.
 * Gson fills every field by its own name except update, which is read from force_update.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

public class UpdateAppResult extends BaseResult {


    private int version_code;
    /**
     * The JSON key is pinned here, so the Java name update can change without affecting parsing;
     * callers read it through isUpdate.
     */
    @SerializedName("force_update")
    private boolean update;
    private boolean closeable;
    private String channel;
    private DescBean desc;
    private String apk_url;

    public String getApk_url() {
        return apk_url;
    }

    public String getChannel() {
        return channel;
    }

    public DescBean getDesc() {
        // Creates an empty DescBean on first access when the payload had no desc, so callers
        // always get an object, though its title and items can still be null.
        if (desc == null) {
            desc = new DescBean();
        }
        return desc;
    }

    public int getVersion_code() {
        return version_code;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public void setDesc(DescBean desc) {
        this.desc = desc;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public static class DescBean {
        private List<String> items;
        private String title;

        public List<String> getItems() {
            return items;
        }

        public String getTitle() {
            return title;
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
