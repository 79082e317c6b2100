/*
 * Registry that adds observers and passes each notified value to them.
 */
package com.dorviria.renderrecorder.interfaces;

public interface IObservable<Type>{

    void addObserver(IObserver<Type> observer);

    void notifyObservers(Type type);
}
