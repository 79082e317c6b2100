/*
 * Caches localized chat text pieces and theme colors in static fields shared by every instance.
 * The first constructor call, or the first after clear(), loads the strings from app resources and
 * the colors through updateTheme(), then sets mIsInit so later instances skip the loading.
 * updateTheme() can also be called alone to refresh colors, and clear() resets the flag so the
 * next construction reloads everything.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.theme_manager.ThemeColor;
import com.zallevan.android.R;

public class BaseChatString {
    /**
     * Localized fragments filled on first construction; clear() sets most of them back to null
     * until an instance is built again.
     */
    protected static String mXTime;
    protected static String mGrandPrice;
    protected static String mInRoom;
    protected static String mShutupRoom;
    protected static String mRide;
    protected static String mTTShow;
    protected static String mPresent;
    protected static String mUnit;

    protected static String mGuardStar;
    protected static String mProtectStar;

    protected static int mPurpleColor;

    //移动端颜色池
    public static int mMobileNickNameColor;
    protected static int mMobileNameColor;
    protected static int mMobileVipNameColor;
    protected static int mMobileGiftNickNameColor;
    protected static int mMobileGuardNameColor;
    protected static int mMobileTextColor;
    protected static int mMobileSystemColor;
    protected static int mMobileMarqueeColor;
    protected static int mEnterColor;
    protected static int mPrivateAtColor;
    protected static int mGiftGetColor;
    protected static int mGameTipColor;

    /**
     * Two spaces, unlike mSpace, which the constructor sets to a single space.
     */
    protected static final String SPACE_SEPARATION = "  ";

    protected static String mSpace;

    /**
     * Exposed unchanged through getSpans().
     */
    protected SpannableStringBuilder[] mBuilderArray;
    protected Context mContext;
    // The shared strings and colors are loaded once for all instances until clear() is called
    private static boolean mIsInit;

    /**
     * Uses the application context from BaseApplication rather than a caller's context.
     * updateTheme() runs before mIsInit is set, so a first instance always has its colors as well
     * as its strings.
     */
    public BaseChatString() {
        mContext = BaseApplication.getAppContext();
        if (!mIsInit) {
            mXTime = mContext.getString(R.string.x_time);
            mGrandPrice = mContext.getString(R.string.grand_price);
            mInRoom = mContext.getString(R.string.in_room);
            mShutupRoom = mContext.getString(R.string.shutup_room);
            mProtectStar = mContext.getString(R.string.protect_star);
            mGuardStar = mContext.getString(R.string.guard_star);
            mRide = mContext.getString(R.string.ride);
            mTTShow = mContext.getString(R.string.show);
            mPresent = mContext.getString(R.string.present);
            mUnit = mContext.getString(R.string.unit_with_space);
            mSpace = " ";
            updateTheme();
            mIsInit = true;
        }
    }

    /**
     * Returns the array itself rather than a copy, so callers share and can modify the same
     * builders.
     */
    public SpannableStringBuilder[] getSpans() {
        return mBuilderArray;
    }

    /**
     * Resets only part of the cache: mProtectStar, mGuardStar, mSpace and several colors keep
     * their values. Because mIsInit becomes false, the next constructor overwrites all of them
     * anyway.
     */
    public static void clear() {
        if (mIsInit) {
            mXTime = null;
            mGrandPrice = null;
            mInRoom = null;
            mShutupRoom = null;
            mRide = null;
            mTTShow = null;
            mPresent = null;
            mUnit = null;
            mPurpleColor = 0;
            mMobileNameColor = 0;
            mMobileVipNameColor = 0;
            mMobileGuardNameColor = 0;
            mMobileSystemColor = 0;
            mMobileMarqueeColor = 0;
            mIsInit = false;
        }
    }

    /**
     * Does not touch mIsInit, so it refreshes colors at any time. mMobileNameColor and
     * mMobileGuardNameColor both take nameColor. The two nickname colors are fixed literals that
     * do not follow the theme.
     */
    public static void updateTheme() {
        mMobileTextColor = ThemeColor.getInstance().systemColor;
        mMobileNameColor = ThemeColor.getInstance().nameColor;
        mPurpleColor = ThemeColor.getInstance().superUserNameColor;
        mMobileVipNameColor = ThemeColor.getInstance().marqueeNameColor;
        mMobileGuardNameColor = ThemeColor.getInstance().nameColor;
        mMobileSystemColor = ThemeColor.getInstance().systemTextColor;
        mMobileMarqueeColor = ThemeColor.getInstance().marqueeColor;
        mEnterColor = ThemeColor.getInstance().hintColor;
        mPrivateAtColor = ThemeColor.getInstance().systemTintColor;
        mGiftGetColor = ThemeColor.getInstance().secondaryColor;
        mGameTipColor = ThemeColor.getInstance().highlightColor;
        mMobileNickNameColor = Color.parseColor("#FFE250");
        mMobileGiftNickNameColor = Color.parseColor("#FFC6DD");
    }
}
