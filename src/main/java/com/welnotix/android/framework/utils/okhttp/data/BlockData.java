/*
 * Serializable holder for a content string, a numeric date and an id, with plain getters and
 * setters and no validation.
 */
package com.welnotix.android.framework.utils.okhttp.data;

import java.io.Serializable;

public class BlockData implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -9129270618673004201L;
    private String content;
    private long date;
    private String id;
    public String getContent() {
        return content;
    }

    public long getDate() {
        return date;
    }
    public String getId() {
        return id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDate(long date) {
        this.date = date;
    }


    public void setId(String id) {
        this.id = id;
    }

}
