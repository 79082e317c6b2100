/*
 * Fixed list of three banks, each pairing a display name, a numeric code, a drawable resource id
 * and hint text, with getters and a helper that returns all of them as a list.
 */
package com.welnotix.android.cloudapi.config;

import com.welnotix.android.framework.R;

import java.util.ArrayList;
import java.util.List;

public enum BankType
{
    /**
     * Codes 0 to 2 match declaration order here, but getValue holds the code, not ordinal(); every
     * hint is empty.
     */
    ICBC("中国工商银行",0,R.drawable.bank_icon_icbc,""),
    CCB("中国建设银行",1,R.drawable.bank_icon_ccb,""),
    ABCHINA("中国农业银行",2,R.drawable.bank_icon_abc,"");

    //银行名称
    private String mName;
    //银行编号
    private int mValue;
    //银行图标
    private int mImage;
    //银行提示
    private String mHint;
    private BankType(String name,int value,int drawable,String hint)
    {
        mName = name;
        mValue = value;
        mImage =drawable;
        mHint = hint;
    }

    /**
     * Copies values() into a new list in declaration order on each call, so callers may change it
     * freely; the wildcard type means elements come back as Object and need a cast.
     */
    public static List<?> getAllTypes()
    {
        final List<BankType> list = new ArrayList<BankType>();
        final BankType[] types = BankType.values();

        for (final BankType type : types)
        {
            list.add(type);
        }
        return list;
    }

    public String getHint()
    {
        return mHint;
    }

    public int getImage(){
        return mImage;
    }

    public int getValue()
    {
        return mValue;
    }

    public String getName(){
        return mName;
    }
};
