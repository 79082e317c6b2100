/*
 * Describes the entry to recharge box gifts as a show flag plus a list of purchase options, each
 * option holding its own list of gift items. Data sits in three levels: this result, then
 * ItemsBean for an option with its id and prices, then GiftItemsBean for a single gift with coin
 * value, count, title, type and unit. All members are plain getters and setters, so lists stay
 * null when unset.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.util.List;

/**
 * @功能描述：获取充值宝箱信息
 */
public class ChargeBoxGiftEnterInfo extends BaseResult
{
    /**
     * Defaults to false when never set; items does not depend on it, so a list can be present
     * while show is false.
     */
    private boolean show;
    private List<ItemsBean> items;

    public boolean isShow()
    {
        return show;
    }

    public List<ItemsBean> getItems()
    {
        return items;
    }

    public void setShow(boolean show)
    {
        this.show = show;
    }

    public void setItems(List<ItemsBean> items)
    {
        this.items = items;
    }

    public static class ItemsBean
    {
        /**
         * display_price and price are separate ints, and the ios_ fields repeat both with their
         * own pay id; the getters return each as stored without picking one by platform.
         */
        private int display_price;
        private int id;
        private int ios_display_price;
        private String ios_pay_id;
        private int ios_price;
        private int price;
        /**
         * Shares the name items with the top-level list but holds GiftItemsBean, not ItemsBean.
         */
        private List<GiftItemsBean> items;

        public int getDisplay_price()
        {
            return display_price;
        }

        public int getId()
        {
            return id;
        }

        public int getIos_display_price()
        {
            return ios_display_price;
        }

        public String getIos_pay_id()
        {
            return ios_pay_id;
        }

        public int getIos_price()
        {
            return ios_price;
        }

        public int getPrice()
        {
            return price;
        }

        public List<GiftItemsBean> getItems()
        {
            return items;
        }

        public void setDisplay_price(int display_price)
        {
            this.display_price = display_price;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setIos_display_price(int ios_display_price)
        {
            this.ios_display_price = ios_display_price;
        }

        public void setIos_pay_id(String ios_pay_id)
        {
            this.ios_pay_id = ios_pay_id;
        }

        public void setIos_price(int ios_price)
        {
            this.ios_price = ios_price;
        }

        public void setPrice(int price)
        {
            this.price = price;
        }

        public void setItems(List<GiftItemsBean> items)
        {
            this.items = items;
        }

        /**
         * A single gift inside an option; its id is its own, and no code here ties it to the
         * enclosing ItemsBean id.
         */
        public static class GiftItemsBean
        {
            private int coin;
            private int id;
            /**
             * num and unit are kept as stored; nothing here formats them into a label.
             */
            private int num;
            private String title;
            private String type;
            private String unit;

            public int getCoin()
            {
                return coin;
            }

            public int getId()
            {
                return id;
            }

            public int getNum()
            {
                return num;
            }

            public String getTitle()
            {
                return title;
            }

            public String getType()
            {
                return type;
            }

            public String getUnit()
            {
                return unit;
            }

            public void setCoin(int coin)
            {
                this.coin = coin;
            }

            public void setId(int id)
            {
                this.id = id;
            }

            public void setNum(int num)
            {
                this.num = num;
            }

            public void setTitle(String title)
            {
                this.title = title;
            }

            public void setType(String type)
            {
                this.type = type;
            }

            public void setUnit(String unit)
            {
                this.unit = unit;
            }
        }
    }
}
