/*
 * Top-level helpers for seat media state and permissions. statusFromPermissions maps the camera
 * and microphone flags to one of four WheatUserStatus values. getStatusAfterToggleFailure flips
 * one device in that state and pairs it with a failure message. The permission checks return true
 * below API 23 and otherwise ask ContextCompat.
 */
package com.elvedor.android.helper

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.annotation.Size
import androidx.core.content.ContextCompat

import com.elvedor.android.bean.WheatUserStatus

/**
 * 流id为 [zegotest-YOUR_APP_ID-xxxx]，去除前缀
 */
fun stripStreamPrefix(streamId: String?): String? {
    // A null id stays null, and every occurrence of the fixed prefix is removed, not only a
    // leading one.
    return streamId?.replace("zegotest-YOUR_APP_ID-", "")
}

/**
 * 关闭失败回到前一个状态，展示toast
 */
fun getStatusAfterToggleFailure(
    status: String?,
    camera: Boolean
): Pair<String, String> {
    // Each branch flips only the chosen device in the four-state code (NORMAL both, MUTE camera
    // only, VOICE audio only, VOICE_MUTE neither), e.g. MUTE with camera false gives NORMAL.
    return when (status) {
        WheatUserStatus.NORMAL.type -> if (camera) {
            WheatUserStatus.VOICE.type to "关闭摄像头失败"
        } else {
            WheatUserStatus.MUTE.type to "关闭麦克风失败"
        }
        // 麦克风关闭
        WheatUserStatus.MUTE.type -> if (camera) {
            WheatUserStatus.VOICE_MUTE.type to "关闭摄像头失败"
        } else {
            WheatUserStatus.NORMAL.type to "开启麦克风失败"
        }
        // 摄像头关闭
        WheatUserStatus.VOICE.type -> if (camera) {
            WheatUserStatus.NORMAL.type to "开启摄像头失败"
        } else {
            WheatUserStatus.VOICE_MUTE.type to "关闭麦克风失败"
        }
        // 摄像头、麦克风都关闭
        WheatUserStatus.VOICE_MUTE.type -> if (camera) {
            WheatUserStatus.MUTE.type to "开启摄像头失败"
        } else {
            WheatUserStatus.VOICE.type to "开启麦克风失败"
        }
        else -> WheatUserStatus.NORMAL.type to "开启麦克风失败"
    }
}

/**
 * 摄像头和麦克风权限，对应状态
 */
fun statusFromPermissions(hasCamera: Boolean, hasRecordAudio: Boolean): WheatUserStatus {
    // Camera is decided first, e.g. camera granted without audio gives MUTE.
    return if (hasCamera) {
        if (hasRecordAudio) {
            WheatUserStatus.NORMAL
        } else {
            WheatUserStatus.MUTE
        }
    } else {
        if (hasRecordAudio) {
            WheatUserStatus.VOICE
        } else {
            WheatUserStatus.VOICE_MUTE
        }
    }
}

/**
 * 检查权限是否存在
 */
fun hasPermission(context: Context, perm: String): Boolean {
    // Before API 23, permissions are granted at install, so no runtime check is made.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED
}

/**
 * 判断多个权限是否都存在
 */
fun hasAllPermissions(context: Context, @Size(min = 1) perms: Array<String>): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        return true
    }
    // Stops at the first denied permission; @Size is only a lint hint, and an empty array returns
    // true.
    for (perm in perms) {
        if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
            return false
        }
    }
    return true
}
