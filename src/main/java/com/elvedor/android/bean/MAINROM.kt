/*
 * Two constants, each with a desc held in a var, so reassigning desc changes it for every reader.
 */
package com.elvedor.android.bean

enum class MAINROM(var desc: String) {
    PICK_INVITE("邀请连麦"),
    webView("页面跳转"),
}
