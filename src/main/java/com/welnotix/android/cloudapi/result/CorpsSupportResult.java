/*
 * Carries a corps name and an int support count; the getters use camelCase names while the setters
 * keep the underscored field names, and both spellings reach the same two fields.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

public class CorpsSupportResult extends BaseResult {
    private static final long serialVersionUID = 7136146587173725647L;

    private String corps_name;

    private int corps_support;
    
    public String getCorpsName() {
        return corps_name;
    }
    
    public void setCorps_name(String corps_name) {
        this.corps_name = corps_name;
    }
    
    public int getCorpsSupport() {
        return corps_support;
    }
    
    public void setCorps_support(int corps_support) {
        this.corps_support = corps_support;
    }
}
