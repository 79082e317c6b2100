/*
 * Binds recharge options: price, coin amount, an optional description and an optional hot image,
 * each hidden when its text is empty, plus a selection marker driven by item.select. The payload
 * overload lets a caller refresh only the marker by notifying with "SHOW_SELECT".
 */
package com.elvedor.android.adapter

import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welnotix.android.cloudapi.data.PPPayListInfo
import com.welnotix.android.framework.utils.ImageUtils
import com.zallevan.android.R

class PPUnifyPayAdapter : BaseQuickAdapter<PPPayListInfo, BaseViewHolder>(R.layout.pp_item_unify_pay) {

    override fun convert(helper: BaseViewHolder, item: PPPayListInfo) {
        // The amount is passed through toInt before the ￥ sign is prefixed.
        helper.setText(R.id.mTVRMB, "￥" + item.money?.toInt())
        helper.setText(R.id.mTVCoinDSC, item.coin.toString())
        val hasData = !TextUtils.isEmpty(item.desc2)
        if (hasData) {
            helper.setText(R.id.mTVContent, item.desc2)
        }
        // setGone runs on every bind, in both directions, so a recycled row does not keep a
        // previous item's description or image visibility.
        helper.setGone(R.id.mTVContent, !hasData)
        val hasImg = !TextUtils.isEmpty(item.tag2)
        if(hasImg){
            ImageUtils.loadUrlWithMaxSize(helper.getView<ImageView>(R.id.mIVHot), item.tag2, R.drawable.img_room_def)
        }
        helper.setGone(R.id.mIVHot, !hasImg)


        helper.setGone(R.id.mViewSelect, !item.select)
    }

    /**
     * Only the "SHOW_SELECT" payload is handled; any other payload leaves the row as it was.
     */
    override fun convert(helper: BaseViewHolder, item: PPPayListInfo, payloads: List<Any>) {
        super.convert(helper, item, payloads)
        for (payload in payloads) {
            if (payload == "SHOW_SELECT") {
                helper.setGone(R.id.mViewSelect, !item.select)
            }
        }
    }
}
