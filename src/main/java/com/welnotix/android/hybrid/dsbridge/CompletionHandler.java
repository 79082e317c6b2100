package com.welnotix.android.hybrid.dsbridge;

/**
 * Handed to a bridge method that takes two parameters, so it can answer the page after it has
 * returned. complete ends the call; setProgressData answers and keeps the call open.
 */
public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
