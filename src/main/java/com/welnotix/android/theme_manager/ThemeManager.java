/*
 * Keeps an ordered list of theme observers and forwards a ThemeEnum to each in registration order;
 * null observers are ignored on add and remove.
 */
package com.welnotix.android.theme_manager;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager {

    private List<OnThemeChangeObserver> observers = new ArrayList<>();

    public void addObserver(OnThemeChangeObserver observer) {
        if (observer != null) {
            // Duplicates are kept, so an observer added twice is notified twice, and one remove
            // call drops only one occurrence.
            this.observers.add(observer);
        }
    }

    public void notifyThemeChanged(ThemeEnum themeEnum) {
        for (OnThemeChangeObserver observer : observers) {
            observer.onThemeChange(themeEnum);
        }
    }

    public void removeObserver(OnThemeChangeObserver observer) {
        if (observer != null) {
            this.observers.remove(observer);
        }
    }
}
