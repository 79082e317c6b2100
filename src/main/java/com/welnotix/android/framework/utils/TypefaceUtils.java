/*
 * Lazily loads font files from the app's assets into static Typeface fields and returns the cached
 * instance on later calls. initialize must run first: it stores the context used by
 * getDinBoldItalicFeedFont and getNumberText, and building the singleton loads the icon font
 * eagerly. Most getters load through BaseApplication's context. On an exception they log, request
 * garbage collection and return null, leaving the field null so the next call retries.
 * getNumberText turns single-digit numbers into text taken from consecutive string resources.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.sdk.lib.util.LogUtils;

/**
 * 字体工具类
 */
public class TypefaceUtils {
    private static final String ICON_FONT_PATH = "font/iconfont.ttf";
    private static final String DIN_CONDENSED_PATH = "font/dincondensed.ttf";
    private static final String COMBAT_POWER_PATH = "font/combatpower.ttf";
    /**
     * DIN PRO 粗体
     */
    private static final String DIN_PRO_BOLD_PATH = "font/dinprobold.ttf";
    private static final String DIN_PRO_MEDIUM_PATH = "font/dinpromedium.otf";
    private static final String DIN_BOLD_ITALIC_FEED_PATH = "font/din_boldItalic_feed.otf";
    private static final String UNNAMED_REGULAR_PATH = "font/unnamed_regular.ttf";

    public static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

    /**
     * Each cached field stays null until its first successful load, and the getters check for null
     * before loading.
     */
    protected static Typeface iconFont = null;
    protected static Typeface combatPowerFont = null;
    protected static Typeface dinBoldItalicFeedFont = null;
    /**
     * DIN PRO 粗体
     */
    protected static Typeface dinProBoldFont = null;
    protected static Typeface dinProMediumFont = null;
    protected static Typeface dinCondensedFont = null;
    protected static Typeface unnamedRegularFont = null;

    private static String TAG = "TypefaceUtils";

    /**
     * Only called from getInstance, so the icon font is loaded once, when initialize first runs.
     */
    private TypefaceUtils(Context context) {
        loadIconFont(context);
    }

    private static void loadCombatPowerFont(Context context) {
        combatPowerFont = Typeface.createFromAsset(context.getAssets(), COMBAT_POWER_PATH);
    }

    private static void loadDinCondensedFont(Context context) {
        dinCondensedFont = Typeface.createFromAsset(context.getAssets(), DIN_CONDENSED_PATH);
    }

    private static void loadDinProBoldFont(Context context) {
        dinProBoldFont = Typeface.createFromAsset(context.getAssets(), DIN_PRO_BOLD_PATH);
    }

    private static void loadDinProMediumFont(Context context) {
        dinProMediumFont = Typeface.createFromAsset(context.getAssets(), DIN_PRO_MEDIUM_PATH);
    }

    private static void loadIconFont(Context context) {
        iconFont = Typeface.createFromAsset(context.getAssets(), ICON_FONT_PATH);
    }

    private static TypefaceUtils instance;

    /**
     * Synchronized, so concurrent initialize calls still create a single instance.
     */
    private static synchronized TypefaceUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TypefaceUtils(context);
        }
        return instance;
    }

    public static Typeface getCombatPowerFont() {
        if (combatPowerFont == null) {
            try {
                loadCombatPowerFont(BaseApplication.getApplication().getApplicationContext());
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat mCombatPowerFont error!!!");
                System.gc();
                return null;
            }
        }
        return combatPowerFont;
    }


    public static Typeface getDinBoldItalicFeedFont() {
        if (dinBoldItalicFeedFont == null) {
            // Unlike the other getters, no exception is caught here, and it uses appContext, so
            // initialize must have been called first.
            dinBoldItalicFeedFont = Typeface.createFromAsset(appContext.getAssets(), DIN_BOLD_ITALIC_FEED_PATH);
        }
        return dinBoldItalicFeedFont;
    }

    /**
     * DIN PRO 粗体
     */
    public static Typeface getDinProBoldFont() {
        if (dinProBoldFont == null) {
            try {
                loadDinProBoldFont(BaseApplication.getApplication().getApplicationContext());
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat DinProBold error!!!");
                System.gc();
                return null;
            }
        }
        return dinProBoldFont;
    }

    /**
     * DIN PRO Medium
     */
    public static Typeface getDinProMediumFont() {
        if (dinProMediumFont == null) {
            try {
                loadDinProMediumFont(BaseApplication.getApplication().getApplicationContext());
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat DinProMedium error!!!");
                System.gc();
                return null;
            }
        }
        return dinProMediumFont;
    }


    public static Typeface getDinCondensedFont() {
        if (dinCondensedFont == null) {
            try {
                loadDinCondensedFont(BaseApplication.getApplication().getApplicationContext());
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat mDinfont error!!!");
                System.gc();
                return null;
            }
        }
        return dinCondensedFont;

    }

    private static Context appContext;

    /**
     * The context is stored before getInstance runs, so appContext is set for the later lookups in
     * getNumberText and getDinBoldItalicFeedFont.
     */
    public static void initialize(Context context) {
        appContext = context;
        TypefaceUtils.getInstance(context);
    }

    public static String getNumberText(int number) {
        StringBuffer buffer = new StringBuffer();
        String numberText = String.valueOf(number);
        // Any string longer than one character is returned unchanged: 12 gives "12", and -5 also
        // gives "-5" because the sign makes it two characters.
        if (numberText.length() > 1) {
            return numberText;
        }
        int digiValue = digitValue(numberText.charAt(0));
        // Relies on the resource IDs from number_00 onward being consecutive: for 7 the ID looked
        // up is R.string.number_00 + 7. appContext must already be set by initialize.
        return buffer.append(appContext.getResources().getString(R.string.number_00 + digiValue)).toString();
    }

    public static Typeface getIconFont() {
        if (iconFont == null) {
            try {
                loadIconFont(BaseApplication.getApplication().getApplicationContext());
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat iconfont error!!!");
                System.gc();
                return null;
            }
        }

        return iconFont;
    }

    private static int digitValue(char digit) {
        // Only called with the single character of a non-negative one-digit number, so it yields 0
        // to 9.
        return Integer.parseInt(String.valueOf(digit));
    }

    public static Typeface getUnnamedRegularFont() {
        if (unnamedRegularFont == null) {
            try {
                // On failure this getter logs and falls through to return the still-null field
                // instead of returning early, which gives the same result.
                unnamedRegularFont = Typeface.createFromAsset(BaseApplication.getApplication().getApplicationContext().getAssets(), UNNAMED_REGULAR_PATH);
            } catch (Exception e) {
                LogUtils.error(TAG, "reCreat UNNAMED_REGULAR_FONT error!!!");
                System.gc();
            }
        }
        return unnamedRegularFont;
    }
}
