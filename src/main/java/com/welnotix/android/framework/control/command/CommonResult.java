/*
 * Immutable result that a module attaches to a reply command: a ResultCode, an optional payload of
 * type D and an optional extra of type E.
 */
package com.welnotix.android.framework.control.command;

import com.welnotix.android.cloudapi.ResultCode;

/**
 * 模块执行命令的结果，随结果通知命令（如 LOGIN_FINISHED）发给接收方
 *
 * @param <D> 结果数据的类型
 * @param <E> 附加信息的类型
 */
public class CommonResult<D, E> {

    private final ResultCode resultCode;
    private final D data;
    private final E extra;

    public CommonResult(int code) {
        // The int is converted by ResultCode.fromCode; data and extra stay null.
        this(ResultCode.fromCode(code), null, null);
    }

    public CommonResult(ResultCode resultCode) {
        this(resultCode, null, null);
    }

    public CommonResult(ResultCode resultCode, D data) {
        this(resultCode, data, null);
    }

    public CommonResult(ResultCode resultCode, D data, E extra) {
        this.resultCode = resultCode;
        this.data = data;
        this.extra = extra;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public D getData() {
        return data;
    }

    /** 与 getExtra 相同 */
    public E getTag() {
        // Returns the extra passed to the constructor; there is no separate tag field.
        return extra;
    }

    @Override
    public String toString() {
        return "CommonResult{" + resultCode + ", data=" + data + ", extra=" + extra + "}";
    }
}
