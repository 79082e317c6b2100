/*
 * Holds one bridge call's fields (action, trackId, code, message, error, a typed data payload and
 * an untyped mdata value) and turns them into JSON through JSONUtils; all state is set through
 * plain setters and read back through getters.
 */
package com.welnotix.android.hybrid.dsbridge.data;

import com.welnotix.android.sdk.lib.util.JSONUtils;

import java.io.Serializable;

public class CallData<T> implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized CallData instances readable while the class's
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4309887697769792396L;
    private String action;
    private int code;
    private T data;
    private String error;
    private Object mdata;
    private String message;
    private String trackId;

    public String getAction() {
        return this.action;
    }

    public int getCode() {
        return this.code;
    }

    public T getData() {
        return this.data;
    }

    public String getError() {
        return this.error;
    }

    public Object getMdata() {
        return this.mdata;
    }

    public String getMessage() {
        return this.message;
    }

    public String getTrackId() {
        return this.trackId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setMdata(Object mdata) {
        this.mdata = mdata;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String toJson() {
        return JSONUtils.toJson(this);
    }

    /**
     * Lists action, trackId, message, error, data and code; mdata is left out, so for the complete
     * object use toJson instead.
     */
    public String toString() {
        return "CallData{action=\'" + this.action + '\'' + ", trackId=\'" + this.trackId + '\'' + ", mssage=\'" + this.message + '\'' + ", error=\'" + this.error + '\'' + ", data=" + this.data + ", code=" + this.code + '}';
    }
}
