package com.welnotix.android.hybrid.dsbridge;

/**
 * Receives the value a page handler returns for callHandler.
 */
public interface OnReturnValue<T> {

    void onValue(T retValue);
}
