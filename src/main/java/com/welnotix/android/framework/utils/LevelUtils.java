/*
 * Derives user, streamer and noble level details from amounts, and maps level numbers to drawable
 * ids by resource name. Amounts arrive as numbers, numeric strings or arbitrary objects;
 * readAmount and readMember pull them out by reflection, trying getter and field names in order
 * and falling back to a getFinance object. userLevel and starLevel place the amount in a threshold
 * table with indexOf and wrap the level, the amount and the bounding thresholds in a LevelInfo,
 * which precomputes progress, tier and sub-level. Noble info takes its level as given and only
 * looks up the thresholds. Icon lookups need BaseApplication's context.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;

import com.welnotix.android.framework.base.BaseApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 等级计算
 * <p>
 * 用户（财富）等级按累计消费（coin_spend_total）查 USER_LEVELS，主播等级按累计收益
 * （benefit_total）查 STAR_LEVELS，贵族等级按开通金额查 NOBLE_LEVEL_MONEY。
 * 参数可以是金额数字，也可以是带 getCoinSpendTotal/getBenefitTotal（或 getFinance）的对象。
 * 等级图标按名字（如 "icon_user_level_12"）从资源里查找，没有该资源时为 0（用户等级图标退回通用的 "icon_user_level"）。
 */
public final class LevelUtils {

    /** 用户等级门槛：达到 USER_LEVELS[i] 即为 i 级 */
    public static final long[] USER_LEVELS = buildTable(50, 100L);
    /** 主播等级门槛 */
    public static final long[] STAR_LEVELS = buildTable(40, 500L);
    /** 贵族 1 到 6 级的开通金额：NOBLE_LEVEL_MONEY[level - 1]，[0] 即成为贵族所需的金额 */
    public static final long[] NOBLE_LEVEL_MONEY = {10000L, 50000L, 150000L, 500000L, 1500000L, 5000000L};
    /**
     * Index 0 is the non-noble name and indices 1 to 6 match the noble levels; getNobleLevelName
     * clamps into this range.
     */
    private static final String[] NOBLE_LEVEL_NAMES = {"平民", "骑士", "男爵", "子爵", "伯爵", "公爵", "国王"};
    /** 贵族等级 1 到 6 的名称（不含平民） */
    public static final String[] NOBLE_LEVELS = java.util.Arrays.copyOfRange(NOBLE_LEVEL_NAMES, 1, NOBLE_LEVEL_NAMES.length);

    /** 等级类型 */
    public static final int TYPE_USER = 1;
    public static final int TYPE_STAR = 2;

    /** 每级的段位：每 10 级一个段位 */
    private static final int LEVELS_PER_TIER = 10;

    private LevelUtils() {
    }

    /** 门槛逐级增长：第 i 级为 base * i * (i + 1) / 2 */
    private static long[] buildTable(int count, long base) {
        // Example with base 100: the entries are 0, 100, 300, 600, 1000, so 650 falls in level 3.
        // Entry 0 is always 0, so any non-negative amount reaches level 0. The multiplication
        // happens before the division, and i * (i + 1) is even, so the division is exact.
        long[] table = new long[count];
        for (int i = 0; i < count; i++) {
            table[i] = base * i * (i + 1) / 2;
        }
        return table;
    }

    /** 升级时的回调 */
    public interface OnUpgradeListener {
        /**
         * Receives the flag computed by checkUpgrade together with the old and new amounts, in
         * that order, and is called whether or not the level rose.
         */
        void onUpgrade(boolean upgraded, long coin, long newCoin);
    }

    /** 等级信息 */
    public static class LevelInfo {
        protected final long type;
        protected final long level;
        protected final long value;
        protected final long currentThreshold;
        protected final long nextThreshold;
        /**
         * nextLevel is -1 at the top of a table, which zeroes levelTotal and makes getProgress
         * report 100.
         */
        protected final long nextLevel;
        protected final long progress;
        protected final long levelTotal;
        protected final long tier;
        protected final long subLevel;

        /**
         * Worked example for user amount 650: level 3 with thresholds 600 and 1000, so progress
         * 50, levelTotal 400, tier 0 and subLevel 3. A value below currentThreshold, which can
         * happen when noble info is built from a given level, clamps progress to 0.
         */
        LevelInfo(long type, long level, long value, long currentThreshold, long nextThreshold, long nextLevel) {
            this.type = type;
            this.level = level;
            this.value = value;
            this.currentThreshold = currentThreshold;
            this.nextThreshold = nextThreshold;
            this.nextLevel = nextLevel;
            this.progress = Math.max(0, value - currentThreshold);
            this.levelTotal = nextLevel < 0 ? 0 : Math.max(0, nextThreshold - currentThreshold);
            this.tier = level / LEVELS_PER_TIER;
            this.subLevel = level % LEVELS_PER_TIER;
        }

        /**
         * 发言字数上限（等级允许的字数）：30 字，每高一档（LEVELS_PER_TIER 级）多 10 字，最多 100 字
         */
        public int getMaxChatLength() {
            // Tier 0 gives 30 characters and tier 2 gives 50; from tier 7 on the result is capped
            // at 100. This is independent of getMaxInputLength, which uses level bands.
            return (int) Math.min(100, 30 + 10 * Math.max(0, tier));
        }

        public long getLevel() {
            return level;
        }

        public long getTier() {
            return tier;
        }

        public long getSubLevel() {
            return subLevel;
        }

        public long getLevelType() {
            return type;
        }

        public long getCurrentExp() {
            return progress;
        }

        public long getNextLevelExp() {
            return levelTotal;
        }

        public long getCurrentValue() {
            return value;
        }

        public long getNextLevelMoney() {
            return nextThreshold;
        }

        public long getCurrentThreshold() {
            return currentThreshold;
        }

        public long getNextLevel() {
            return nextLevel;
        }

        /** 升级进度百分比（0-100），满级为 100 */
        public int getProgress() {
            if (levelTotal <= 0) {
                return 100;
            }
            // Integer percentage, truncated: 50 of 400 gives 12. It is capped at 100 when value
            // passes nextThreshold.
            return (int) Math.min(100, progress * 100 / levelTotal);
        }

        public String getLevelName() {
            return String.valueOf(level);
        }

        public String getNextLevelName() {
            return nextLevel < 0 ? "" : String.valueOf(nextLevel);
        }

        public String getDetail() {
            return "Lv." + level + " " + value + "/" + nextThreshold;
        }

        /** 公聊每条消息的最大字数，随等级增加 */
        public int getMaxInputLength() {
            // Level 9 gives 30, levels 10 to 29 give 50, and 30 and above give 100.
            return level >= 30 ? 100 : level >= 10 ? 50 : 30;
        }

        @Override
        public String toString() {
            return "LevelInfo{type=" + type + ", level=" + level + ", value=" + value + "}";
        }
    }

    /** 用户等级信息 */
    public static class UserLevelInfo extends LevelInfo {
        UserLevelInfo(long level, long value, long currentThreshold, long nextThreshold, long nextLevel) {
            super(TYPE_USER, level, value, currentThreshold, nextThreshold, nextLevel);
        }
    }

    /** 贵族等级信息：value 为已开通金额 */
    public static class NobleLevelInfo extends LevelInfo {
        NobleLevelInfo(long level, long value, long currentThreshold, long nextThreshold, long nextLevel) {
            // Passes type 0, so noble info matches neither TYPE_USER nor TYPE_STAR.
            super(0, level, value, currentThreshold, nextThreshold, nextLevel);
        }

        /** 贵族等级编号，等级图标按它命名（如 icon_up_lv_5） */
        public long getLevelId() {
            return level;
        }

        /** 贵族名称，如 "子爵" */
        public String getDisplayName() {
            return getNobleLevelName(level);
        }

        @Override
        public String getLevelName() {
            return getDisplayName();
        }

        @Override
        public String getNextLevelName() {
            return nextLevel < 0 ? "" : getNobleLevelName(nextLevel);
        }
    }

    // ---------------------------------------------------------------- 计算

    private static int indexOf(long[] table, long value) {
        // Assumes an ascending table. It keeps the last index whose threshold the value reaches
        // and stops at the first one it does not, so a negative value yields 0 and a value past
        // the last entry yields the top index.
        int index = 0;
        for (int i = 0; i < table.length; i++) {
            if (value >= table[i]) {
                index = i;
            } else {
                break;
            }
        }
        return index;
    }

    static UserLevelInfo userLevel(long spend) {
        int level = indexOf(USER_LEVELS, spend);
        // At the top level there is no next entry, so nextThreshold repeats the current one and
        // nextLevel is -1.
        boolean top = level >= USER_LEVELS.length - 1;
        return new UserLevelInfo(level, spend, USER_LEVELS[level],
                top ? USER_LEVELS[level] : USER_LEVELS[level + 1], top ? -1 : level + 1);
    }

    static LevelInfo starLevel(long benefit) {
        // Same scheme as userLevel, over STAR_LEVELS: with base 500 the entries run 0, 500, 1500,
        // 3000, so a benefit of 1600 is level 2.
        int level = indexOf(STAR_LEVELS, benefit);
        boolean top = level >= STAR_LEVELS.length - 1;
        return new LevelInfo(TYPE_STAR, level, benefit, STAR_LEVELS[level],
                top ? STAR_LEVELS[level] : STAR_LEVELS[level + 1], top ? -1 : level + 1);
    }

    /** 数字直接作为金额；对象则读取其消费总额（或其 finance 的消费总额） */
    static long spendOf(Object o) {
        // The names are tried left to right, and the first member that yields a Number wins.
        return readAmount(o, "getCoinSpendTotal", "getCoin_spend_total", "coinSpendTotal", "coin_spend_total", "getSpendCoin");
    }

    static long benefitOf(Object o) {
        return readAmount(o, "getBenefitTotal", "getBenefit_total", "benefitTotal", "benefit_total");
    }

    /**
     * Resolution order: null gives 0; a Number is truncated with longValue; a String is trimmed
     * and parsed, giving 0 if it is not a whole number; then each member name is tried; then the
     * same search runs on the object's getFinance result. The finance != o check stops the direct
     * case of getFinance returning the object itself.
     */
    private static long readAmount(Object o, String... names) {
        if (o == null) {
            return 0L;
        }
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                return Long.parseLong(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        for (String name : names) {
            Object v = readMember(o, name);
            if (v instanceof Number) {
                return ((Number) v).longValue();
            }
        }
        Object finance = readMember(o, "getFinance");
        if (finance != null && finance != o) {
            return readAmount(finance, names);
        }
        return 0L;
    }

    private static Object readMember(Object o, String name) {
        try {
            // Names starting with get resolve as public no-argument methods, inherited ones
            // included. Other names resolve as fields of any visibility, made accessible so
            // private ones can be read. Any reflection error falls through to null.
            if (name.startsWith("get")) {
                Method method = o.getClass().getMethod(name);
                return method.invoke(o);
            }
            Field field = findField(o.getClass(), name);
            if (field != null) {
                field.setAccessible(true);
                return field.get(o);
            }
        } catch (Exception ignored) {
            // 没有这个成员
        }
        return null;
    }

    private static Field findField(Class<?> c, String name) {
        // Walks up the superclass chain, skipping Object, and returns the first declared field
        // with the name.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            try {
                return k.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // 看父类
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- 用户等级

    public static UserLevelInfo getLevelInfo(Object spendOrFinance) {
        return userLevel(spendOf(spendOrFinance));
    }

    public static LevelInfo getStarLevelInfo(Object benefitOrFinance) {
        return starLevel(benefitOf(benefitOrFinance));
    }

    /** 某一级所在的段位（每 10 级一段） */
    public static long getWealthLevel(long level) {
        // Negative levels count as 0; level 25 gives tier 2.
        return Math.max(0, level) / LEVELS_PER_TIER;
    }

    /** 会员类型不影响等级 */
    public static UserLevelInfo getLevelInfo(Object spendOrFinance, Object vipType) {
        // vipType is ignored; the result equals getLevelInfo(spendOrFinance).
        return userLevel(spendOf(spendOrFinance));
    }

    /** 按消费额和会员类型取公聊等级（会员额外多 20 字） */
    public static LevelInfo getChatLevel(long coinSpendTotal, int vipType) {
        // Wraps the computed info in an anonymous subclass so that only getMaxInputLength changes:
        // level 12 with vipType 1 gives 50 + 20 = 70.
        final int extra = vipType > 0 ? 20 : 0;
        UserLevelInfo info = userLevel(coinSpendTotal);
        return new UserLevelInfo(info.level, info.value, info.currentThreshold, info.nextThreshold, info.nextLevel) {
            @Override
            public int getMaxInputLength() {
                return super.getMaxInputLength() + extra;
            }
        };
    }

    /** 用户数据（带 finance）对应的发言配置 */
    public static LevelInfo getLevelConfig(Object userData) {
        return userLevel(spendOf(userData));
    }

    /** 比较消费前后的等级，回调是否升级；返回是否升级 */
    public static boolean checkUpgrade(long oldCoin, long newCoin, OnUpgradeListener listener) {
        // Compares levels, not amounts: going from 550 (level 2) to 650 (level 3) counts as an
        // upgrade, while going from 650 to 900 does not.
        boolean upgraded = userLevel(newCoin).level > userLevel(oldCoin).level;
        if (listener != null) {
            listener.onUpgrade(upgraded, oldCoin, newCoin);
        }
        return upgraded;
    }

    /** 等级名称，如 "12级" */
    public static String getLevelName(long level) {
        return level + "级";
    }

    public static String getStarLevelText(long level) {
        return "主播" + level + "级";
    }

    // ---------------------------------------------------------------- 贵族

    /** 贵族等级信息；未开通贵族（等级 0）时为 null */
    public static NobleLevelInfo getNobleLevelInfo(long money, long level) {
        if (level < 1) {
            return null;
        }
        // Levels above 6 clamp to the top noble entry. Level 3 yields thresholds 150000 and 500000
        // with next level 4; level 6 or more yields next level -1. money is stored as the value
        // but does not decide the level.
        int index = (int) Math.min(level, NOBLE_LEVEL_MONEY.length) - 1;
        boolean top = index >= NOBLE_LEVEL_MONEY.length - 1;
        return new NobleLevelInfo(index + 1, money, NOBLE_LEVEL_MONEY[index],
                top ? NOBLE_LEVEL_MONEY[index] : NOBLE_LEVEL_MONEY[index + 1], top ? -1 : index + 2);
    }

    public static String getNobleLevelName(long level) {
        // Clamps to 0..6, so out-of-range levels never index past the names array.
        int index = (int) Math.max(0, Math.min(level, NOBLE_LEVEL_NAMES.length - 1));
        return NOBLE_LEVEL_NAMES[index];
    }

    // ---------------------------------------------------------------- 图标（按资源名查找）

    private static int drawable(String name) {
        // Returns 0 when there is no application context, or, per getIdentifier, when no drawable
        // of that name exists in the app's package.
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** 没有该等级自己的图标时用通用的等级底图（图标上的 "LV.x" 由 LevelSpanUtils 画出） */
    public static int getLevelIconRes(long level) {
        int res = drawable("icon_user_level_" + level);
        // Falls back to the generic base image only when the level-specific drawable is missing.
        return res != 0 ? res : drawable("icon_user_level");
    }

    public static int getStarLevelIconRes(long level, boolean gray) {
        return drawable("icon_star_level_" + level + (gray ? "_gray" : ""));
    }

    public static int getLevelBackground(long level) {
        // The background is chosen per tier: levels 20 to 29 use bg_user_level_2.
        return drawable("bg_user_level_" + (level / LEVELS_PER_TIER));
    }

    public static int getGroupLevelBgRes(long level) {
        return drawable("bg_love_group_level_" + level);
    }

    public static int getGroupLevelIconRes(long level) {
        return drawable("icon_love_group_level_" + level);
    }

    public static int getGuardTypeBgRes(long guardType) {
        return drawable("bg_guard_type_" + guardType);
    }

    public static int getGuardTypeIconRes(long guardType) {
        return drawable("icon_guard_type_" + guardType);
    }

    public static int getGuildLevelBgRes(long level) {
        return drawable("bg_guild_level_" + level);
    }

    public static int getNobleGifRes(long level) {
        return drawable("gif_noble_" + level);
    }

    public static int getWeekSupportGifRes(long rank) {
        return drawable("gif_week_support_" + rank);
    }

    public static int getMVipIconRes(long mVip) {
        // Any positive value maps to the same icon; 0 or less gives no icon.
        return mVip > 0 ? drawable("icon_mobile_vip") : 0;
    }

    /** 新用户标识，type 小于 0 时为默认标识 */
    public static int getNewUserIcon(long type) {
        // Negative types use the fixed default drawable; 0 and above build the name from the type.
        return drawable(type < 0 ? "is_48_hr_new_user" : "icon_new_user_" + type);
    }
}
