/*
 * List-backed implementation of IObservable. Observers are called synchronously in the order they
 * were added, and duplicates are kept, so an observer added twice is called twice.
 */
package com.dorviria.renderrecorder.media.record;

import com.dorviria.renderrecorder.interfaces.IObservable;
import com.dorviria.renderrecorder.interfaces.IObserver;

import java.util.ArrayList;

public class Observable<Type> implements IObservable<Type> {

    private ArrayList<IObserver<Type>> observers;

    @Override
    public void addObserver(IObserver<Type> observer) {
        // The list is created on the first add, so an observable that never gets an observer holds
        // no list.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void notifyObservers(Type t) {
        if (observers == null || observers.isEmpty()) {
            return;
        }

        for (IObserver<Type> observer : observers) {
            observer.onCall(t);
        }
    }

    /**
     * Sets the list back to null, so the next add starts a fresh one.
     */
    public void clearObservers() {
        if (observers != null) {
            observers.clear();
            observers = null;
        }
    }
}
