/*
 * Fills each stage program row from a StageRoomNotice, putting its title and desc into two text
 * views; the base adapter calls convert once for each bound row.
 */
package com.welnotix.android.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.result.StageRoomNotice
import com.zallevan.android.R

class StageProgramAdapter : BaseQuickAdapter<StageRoomNotice, BaseViewHolder>(R.layout.item_stage_program) {
    override fun convert(helper: BaseViewHolder, item: StageRoomNotice) {
helper.setText(com.lihang.R.id.title,item.title)
        helper.setText(R.id.desc,item.desc)
    }

}
