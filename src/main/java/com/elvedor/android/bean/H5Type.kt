/*
 * Four constants, each with a title; title is a var, so reassigning it changes that constant for
 * every reader.
 */
package com.elvedor.android.bean

enum class H5Type(var title: String) {
    LOT_MATCHING("缘分速配"),
    DEFAULT("默认的"),
    PP_SOCIETY("公会长后台"),
    PP_FIRST_PAY("首冲"),
}
