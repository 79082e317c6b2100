/*
 * Response holding a renderer_privileges value typed as Object. Gson therefore fills it with
 * generic structures, such as maps, lists, strings, doubles and booleans, rather than a typed
 * class. A static jsonString slot is shared by all instances, so a raw JSON string can be stored
 * outside any single result. ItemInfo describes one privilege entry, but no code in this class
 * converts the Object into ItemInfo.
 */
package com.welnotix.android.cloudapi.result;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.sdk.lib.request.BaseResult;

public class PrivilegeInfoResult extends BaseResult{

    /**
     * Public and static, so it can be written directly as well as through setJsonString. The value
     * stays until it is overwritten, whichever instance wrote it.
     */
    public static String jsonString;

    public static String getJsonString() {
        return jsonString;
    }

    public static void setJsonString(String jsonString) {
        PrivilegeInfoResult.jsonString = jsonString;
    }

    @SerializedName("renderer_privileges")
    private Object renderer_privileges;

    /**
     * The accessor names differ from the field: getPrivileges and setPrivileges read and write
     * renderer_privileges. Callers must cast or re-parse the result; a JSON object, for example,
     * arrives as a Map.
     */
    public Object getPrivileges() {
        return renderer_privileges;
    }

    public void setPrivileges(Object renderer_privileges) {
        this.renderer_privileges = renderer_privileges;
    }

    public class ItemInfo{
        private String active_icon_url;
        private String desc;
        private String icon_url;
        private int id;
        private boolean my_own;
        private int order;
        private int status;
        private String tip_msg;
        private String title;
        private int type;
        private String user_level_msg;
        private int user_level_required;
        private String version;
        private String vip_msg;
        private boolean vip_required;

        public String getActive_icon_url() {
            return active_icon_url;
        }

        public String getDesc() {
            return desc;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getId() {
            return id;
        }

        /**
         * The booleans my_own and vip_required use get-prefixed getters rather than is-prefixed
         * ones.
         */
        public boolean getMy_own() {
            return my_own;
        }

        public int getOrder() {
            return order;
        }

        public int getStatus() {
            return status;
        }

        public String getTip_msg() {
            return tip_msg;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getUser_level_msg() {
            return user_level_msg;
        }

        public int getUser_level_required() {
            return user_level_required;
        }

        public String getVersion() {
            return version;
        }

        public String getVip_msg() {
            return vip_msg;
        }

        public boolean getVip_required() {
            return vip_required;
        }

        public void setActive_icon_url(String active_icon_url) {
            this.active_icon_url = active_icon_url;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMy_own(boolean my_own) {
            this.my_own = my_own;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTip_msg(String tip_msg) {
            this.tip_msg = tip_msg;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setUser_level_msg(String user_level_msg) {
            this.user_level_msg = user_level_msg;
        }

        public void setUser_level_required(int user_level_required) {
            this.user_level_required = user_level_required;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public void setVip_msg(String vip_msg) {
            this.vip_msg = vip_msg;
        }

        public void setVip_required(boolean vip_required) {
            this.vip_required = vip_required;
        }
    }

}
