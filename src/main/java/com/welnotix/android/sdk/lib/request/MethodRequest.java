/*
 * Request base that adds a method string, set only in the constructor and read by subclasses
 * through getMethod.
 */
package com.welnotix.android.sdk.lib.request;

/**
 * 带有method字段的基本请求
 *
 */
public abstract class MethodRequest<R extends BaseResult> extends Request<R> {
    private String method;

    public MethodRequest(Class<R> rClass, String url, String method) {
        super(rClass, url);
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
