/*
 * Keeps one mutable process-wide timestamp, zero until assigned, visible to Java via
 * LogUploadFragmentKt.
 */
@file:JvmName("LogUploadFragmentKt")

package com.welnotix.android.fragment

var lastUploadTime = 0L
