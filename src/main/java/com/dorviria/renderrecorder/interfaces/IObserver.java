package com.dorviria.renderrecorder.interfaces;

/**
 * Receives every value an {@link IObservable} it was added to notifies.
 */
public interface IObserver<Type> {

    void onCall(Type type);
}
