/*
 * Stand-in for Snake (com.youngfeng.android:snake-androidx): drag-to-close for activities and fragments.
 * init only records the application; the pages marked with @EnableDragToClose stay open until they finish
 * themselves, since the drag gesture comes from the real library's generated proxies.
 */
package com.youngfeng.snake;

import android.app.Application;

public class Snake {

    private static Application application;

    public static void init(Application app) {
        application = app;
    }
}
