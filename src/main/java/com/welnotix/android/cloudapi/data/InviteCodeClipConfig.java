/*
 * Serializable settings for reading an invite code from the clipboard. Field defaults hold until
 * setters or deserialization replace them: reading enabled, a 500 length limit, a bracket pattern
 * and index 1.
 */
package com.welnotix.android.cloudapi.data;

import java.io.Serializable;

/**
 * 邀请码剪贴板读取的配置信息
 */

public class InviteCodeClipConfig implements Serializable {

    private boolean canRead = true;

    private int maxReadLength = 500;

    /**
     * The default pattern matches the text after a 【 up to the next 】; for example "x【AB12】y"
     * yields AB12, and each bracketed run is a separate match.
     */
    private String match_regex = "(?<=【)[^】]+";

    private int arrayIndex = 1;

    public int getArrayIndex() {
        return arrayIndex;
    }

    public String getMatch_regex() {
        return match_regex;
    }

    public int getMaxReadLength() {
        return maxReadLength;
    }

    public boolean isCanRead() {
        return canRead;
    }

    public void setArrayIndex(int arrayIndex) {
        this.arrayIndex = arrayIndex;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setMatch_regex(String match_regex) {
        this.match_regex = match_regex;
    }

    public void setMaxReadLength(int maxReadLength) {
        this.maxReadLength = maxReadLength;
    }
}
