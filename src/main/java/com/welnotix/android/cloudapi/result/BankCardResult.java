/*
 * Carries a bank card save response: a list of card items and a same-person flag, with each card
 * holding its number, bank name and location, holder names, uid, balance, a deletable flag and a
 * data id. The getters return fields as stored, so items is null when the response had none, and
 * every setter overwrites its field without checks.
 */
package com.welnotix.android.cloudapi.result;

import com.welnotix.android.sdk.lib.request.BaseResult;

import java.io.Serializable;
import java.util.List;

/**
 * @功能描述：银行卡保存返回结果
 */
public class BankCardResult extends BaseResult
{
    private List<ItemsBean> items;
    private boolean same_person;

    public List<ItemsBean> getItems()
    {
        // May be null, so callers iterating it should check first.
        return items;
    }

    public boolean isSame_person()
    {
        return same_person;
    }

    public void setItems(List<ItemsBean> items)
    {
        this.items = items;
    }

    public void setSame_person(boolean same_person)
    {
        this.same_person = same_person;
    }

    public static class ItemsBean implements Serializable
    {
        private String bank_card_no;
        private String bank_name;
        /**
         * Starts as an empty string rather than null, so a card whose data id was never set still
         * returns a non-null value, until setData_id is given null.
         */
        private String data_id = "";
        private String bank_location;
        /**
         * Defaults to false, so a card reads as not deletable unless the value is set to true.
         */
        private boolean can_delete;
        private String real_name;
        private String bank_user_name;
        /**
         * uid and balance read 0 when never set.
         */
        private int uid;
        private int balance;

        public int getBalance()
        {
            return balance;
        }

        public void setBalance(int balance)
        {
            this.balance = balance;
        }

        public String getBank_card_no()
        {
            return bank_card_no;
        }

        public String getBank_name()
        {
            return bank_name;
        }

        public String getData_id()
        {
            return data_id;
        }

        public String getBank_location()
        {
            return bank_location;
        }

        public boolean isCan_delete()
        {
            return can_delete;
        }

        public String getReal_name()
        {
            return real_name;
        }

        public String getBank_user_name()
        {
            return bank_user_name;
        }

        public int getUid()
        {
            return uid;
        }

        public void setBank_card_no(String bank_card_no)
        {
            this.bank_card_no = bank_card_no;
        }

        public void setBank_name(String bank_name)
        {
            this.bank_name = bank_name;
        }

        public void setData_id(String data_id)
        {
            this.data_id = data_id;
        }

        public void setBank_location(String bank_location)
        {
            this.bank_location = bank_location;
        }

        public void setCan_delete(boolean can_delete)
        {
            this.can_delete = can_delete;
        }

        public void setReal_name(String real_name)
        {
            this.real_name = real_name;
        }

        public void setBank_user_name(String bank_user_name)
        {
            this.bank_user_name = bank_user_name;
        }

        public void setUid(int uid)
        {
            this.uid = uid;
        }
    }
}
