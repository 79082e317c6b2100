/*
 * A function object that returns a new PicListAdapterN on every call.
 */
package com.elvedor.android.fragment

import com.elvedor.android.adapter.PicListAdapterN

// 图片列表适配器提供器
object PicListAdapterProvider : () -> PicListAdapterN {
    override fun invoke() = PicListAdapterN()
}
