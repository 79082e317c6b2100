package com.welnotix.android.sdk.lib.request;

/**
 * 请求回调，在主线程回调
 * <p>
 * onRequestSuccess/onRequestFailure 必须实现；onStart/onError/onComplete 可选，
 * 只有 NetCallBack 之类的回调关心它们。
 */
public interface RequestCallback<R extends BaseResult> {

    /** 请求成功（code为1） */
    void onRequestSuccess(R result);

    /** 请求失败，result 里带有 code 和提示 */
    void onRequestFailure(R result);

    /** 请求开始前 */
    default void onStart() {
    }

    /** 无法得到结果对象时的错误 */
    default void onError(String error) {
    }

    /** 请求结束（成功或失败之后） */
    default void onComplete() {
    }
}
