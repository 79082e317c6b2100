/*
 * Carries a response describing a group by name and description, an audited name and description,
 * a presence flag and an int status. No field has a SerializedName, so under Gson's default naming
 * each JSON key must match the snake_case field name exactly as written.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class TrueLoveGroupInfoResult extends BaseResult {

    private String audit_describe;
    private String audit_name;
    private String describe;
    /**
     * Defaults to false when the key is absent, so a missing key reads the same as an explicit
     * false.
     */
    private boolean exist_love_group;
    private String name;
    private int status;

    public String getAudit_describe() {
        return audit_describe;
    }

    public String getAudit_name() {
        return audit_name;
    }

    public String getDescribe() {
        return describe;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean isExist_love_group() {
        return exist_love_group;
    }

    public void setAudit_describe(String audit_describe) {
        this.audit_describe = audit_describe;

    }

    public void setAudit_name(String audit_name) {
        this.audit_name = audit_name;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setExist_love_group(boolean exist_love_group) {
        this.exist_love_group = exist_love_group;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
