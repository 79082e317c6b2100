/*
 * Kotlin helpers to show a view or remove it from layout, plus an empty function for callbacks
 * that only consume an event.
 */
package com.welnotix.android.utils

import android.view.View

/**
 * 设为可见
 */
fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * 设为不可见且不占位
 */
fun View.gone() {
    visibility = View.GONE
}

/**
 * 什么也不做：用于只需消费事件的回调（如拦截点击，不让其穿透到下层）
 */
fun doNothing() {
}
