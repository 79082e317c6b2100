package com.elvedor.android.bean

//动态类型
enum class PPDYNAMICTYPE(var title: String) {
    /**
     * ordinal() follows declaration order, so reordering these changes each ordinal() value.
     */
    DEFAULT("广场"),
    FOLLOW("关注"),//关注
    PERSONAL("个人中心"),//个人
}
