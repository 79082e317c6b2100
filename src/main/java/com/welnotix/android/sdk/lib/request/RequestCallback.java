package com.welnotix.android.sdk.lib.request;

/**
 * 请求回调，在主线程回调
 * <p>
 * onStart/onError/onComplete 只有 NetCallBack 关心，在那里声明。
 */
public interface RequestCallback<R extends BaseResult> {

    /** 请求成功（code为1） */
    void onRequestSuccess(R result);

    /** 请求失败，result 里带有 code 和提示 */
    void onRequestFailure(R result);
}
