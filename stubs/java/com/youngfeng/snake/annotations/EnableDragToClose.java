/*
 * Stand-in for Snake (com.youngfeng.android:snake-androidx), whose annotation marks an activity or fragment
 * that the user can close by dragging it off screen. The real library turns it into generated proxies; this
 * one keeps the marker only (see Snake.init).
 */
package com.youngfeng.snake.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EnableDragToClose {
}
