/*
 * Holds the two lists of a gift response, categories and gifts, which are filled by
 * deserialization or by the setters. Each getter replaces a null list with a new empty one and
 * keeps it, so callers can iterate or add without checking for null.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class PPGiftListData extends BaseResult
{
    private List<RoomGiftListResult.CatsBean> categories;

    private List<GiftListResult.Gift> gifts;

    /**
     * A missing list becomes a stored empty list, so items added through the returned list stay in
     * this object.
     */
    public List<RoomGiftListResult.CatsBean> getCategories()
    {
        if (this.categories == null)
        {
            this.categories = new ArrayList<>();
        }
        return this.categories;
    }


    public List<GiftListResult.Gift> getGifts()
    {
        if (this.gifts == null)
        {
            this.gifts = new ArrayList<>();
        }
        return this.gifts;
    }

    public void setCategories(List<RoomGiftListResult.CatsBean> categories)
    {
        this.categories = categories;
    }

    public void setGifts(List<GiftListResult.Gift> gifts)
    {
        this.gifts = gifts;
    }
}
