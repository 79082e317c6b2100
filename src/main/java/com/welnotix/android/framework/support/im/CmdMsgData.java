/*
 * A Serializable holder for two strings, a date and a log. Both are null until set and are reached
 * only through plain getters and setters.
 */
package com.welnotix.android.framework.support.im;

import java.io.Serializable;

public class CmdMsgData implements Serializable {

    private static final long serialVersionUID = -5087217895981335547L;

    private String date;
    private String log;

    public String getDate() {
        return date;
    }

    public String getLog() {
        return log;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLog(String log) {
        this.log = log;
    }

}
