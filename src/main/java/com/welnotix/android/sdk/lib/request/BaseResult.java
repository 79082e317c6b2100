/*
 * Base for every server result: Gson maps "code" and "msg" from the response, while message, page
 * and size are filled locally. A code of 1 means success and -1 means the server was not reached.
 * Request also creates instances with -2 when a response cannot be parsed.
 */
package com.welnotix.android.sdk.lib.request;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 所有接口返回结果的基类
 * <p>
 * 服务端返回 {"code":1,"msg":"..."}，code为1表示成功（见 cloudapi.ResultCode）。
 * message 是本地设置的描述（如网络失败、解析失败），不来自服务端。
 */
public class BaseResult implements Serializable {
    private static final long serialVersionUID = 5470253219547312155L;

    /** 成功 */
    public static final int CODE_SUCCESS = 1;
    /** 无法连接服务器 */
    public static final int CODE_UNABLE_CONNECT_SERVER = -1;

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String serverMsg;

    /**
     * Transient, so it is excluded from Java serialization, and Gson also skips transient fields
     * by default.
     */
    private transient String message;

    /** 分页请求的页码和每页条数：由请求方在回调里记下，不来自服务端 */
    private transient int page;
    private transient int size;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** 服务端返回的提示，可能为null */
    public String getServerMsg() {
        return serverMsg;
    }

    public void setServerMsg(String serverMsg) {
        this.serverMsg = serverMsg;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Only an exact 1 counts, so error results built by Request with -1 or -2 are never
     * successful.
     */
    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    /** 请求没有到达服务器（网络不可用、超时等） */
    public boolean isUnableConnectServer() {
        return code == CODE_UNABLE_CONNECT_SERVER;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + serverMsg + ", message=" + message + "}";
    }
}
