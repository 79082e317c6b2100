/*
 * Wraps a PPGiftListData payload and converts it into a PPGiftPacketResult. Each category becomes
 * a packet item in input order, and each gift is appended to the packet whose id matches the
 * gift's category id. The conversion reads data directly, so setData or deserialization must fill
 * it before changePPGiftPacketResult is called.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class PPGiftListResult extends BaseResult
{
    private PPGiftListData data;

    /**
     * Works in two passes: one packet per category, then each gift routed by its category id. For
     * example, categories [7, 9] and gifts with categories [9, 3] give two packets. The first gift
     * goes under 9, and the second is dropped because no packet has id 3.
     */
    public PPGiftPacketResult changePPGiftPacketResult()
    {
        PPGiftPacketResult packetResult = new PPGiftPacketResult();
        List<PPGiftPacketItem> packetItemList = new ArrayList<>();
        packetResult.setData(new PPGiftPacketRoot(packetItemList));

        List<GiftListResult.Gift> giftList = this.data.getGifts();
        List<RoomGiftListResult.CatsBean> categories = this.data.getCategories();

        Map<Integer, PPGiftPacketItem> packetItemMap = new HashMap<>();

        for (int i = 0; i < categories.size(); i++)
        {
            RoomGiftListResult.CatsBean multiCategories = categories.get(i);

            //礼物列表的重新组建
            List<PPGiftItem> giftItemList = new ArrayList<>();

            //礼物包列表的重新组建
            PPGiftPacketItem item = new PPGiftPacketItem(multiCategories.getId(), multiCategories.getName(), 0L, i, giftItemList);
            packetItemList.add(item);
            // With duplicate category ids, the later item replaces the earlier one in the map.
            // Both stay in the list, but gifts reach only the last one.
            packetItemMap.put(multiCategories.getId(), item);
        }

        for (int i = 0; i < giftList.size(); i++)
        {
            GiftListResult.Gift multiListGift = giftList.get(i);
            // The category id is cast to int to match the map keys, and a gift with no matching
            // packet is skipped.
            PPGiftPacketItem item = packetItemMap.get((int) multiListGift.getCategoryId());
            if (item != null)
            {

                // Only the id, name, coin price, picture url and gift count are carried over.
                // Every other argument is a fixed 0 or null.
                PPGiftItem giftItem = new PPGiftItem(0, (int) multiListGift.getId(), multiListGift.getName(), 0, 0, (int) multiListGift.getCoinPrice(), multiListGift.getPicUrl(), null, null, null, null, null, null, null, multiListGift.getGiftCount(),null);
                item.getGifts().add(giftItem);
            }
        }

        return packetResult;

    }

    public PPGiftListData getData()
    {
        return data;
    }

    public void setData(PPGiftListData data)
    {
        this.data = data;
    }
}
