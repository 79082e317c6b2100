/*
 * Gathers app-wide constant sets as enums, each tying a constant to the number or text other code
 * uses. It also provides lookups that read game settings from the configuration map in Cache.
 * HammerType parses the "open_egg" JSON entry, either into the rewards for one hammer cost or into
 * a merged description table, and ShootGame reads the "shoot_game" entry. Every lookup reads and
 * parses the cached configuration again on each call; no parsed result is kept.
 */
package com.welnotix.android.config;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.data.EggReward;
import com.welnotix.android.cloudapi.data.ShootReward;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Enums {

    private static final String TOTAL_KEY = "total";
    private static final String LIVE_KEY = "live";
    private static final String MONTH_KEY = "month";




    /**
     * 申请公会成员状态
     */
    public enum MemerApplyStatus {
        /**拒绝申请*/
        REFUSE(1),
        /**同意申请*/
        PASS(2),
        /**未处理*/
        UNTREATED(3),
        /**批量剔除 */
        DISMISS(4),
        /**剔除*/
        KICK_OUT(5),
        /**退出*/
        QUIT(6),
        /**取消申请*/
        CANCLE(7),
        /**没有申请*/
        NONE(-1),
        ;

        /**
         * The code for each state: the seven named states use 1 to 7, and NONE uses -1.
         */
        private int mValue;

        MemerApplyStatus(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 砸蛋类型
     */
    public enum HammerType {

        /**
         * 木锤子
         */
        WOOD(100) {
            // Reads the "open_egg" JSON object from the cached config and turns the list under
            // "coin_100", the key matching this hammer's cost, into EggReward objects. equipId
            // becomes the key and img becomes the picture. A missing config map, a null or empty
            // entry, or a null parse result gives an empty list.
            @Override
            public List<EggReward> loadEggRewards() {
                HashMap<String, String> hashMap = Cache.readConfigMap();
                if (hashMap != null) {
                    String rewardsString = hashMap.get("open_egg");
                    if (rewardsString != null && !rewardsString.isEmpty()) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        // The whole "open_egg" object is parsed on each call, though only one of
                        // its lists is used here.
                        Map<String, Object> map = gson.fromJson(rewardsString, type);
                        if (map != null) {
                            List<EggReward> rewards = new ArrayList<EggReward>();
                            // The cast relies on Gson building an ArrayList of maps for a JSON
                            // array when the target type is Object. The loop needs that list to be
                            // present under this key.
                            List<Map<String, Object>> rewardsMap = (ArrayList<Map<String, Object>>) map.get("coin_100");
                            EggReward reward;
                            for (Map<String, Object> rewardMap : rewardsMap) {
                                reward = new EggReward();
                                reward.setKey((String) rewardMap.get("equipId"));
                                reward.setDesc((String) rewardMap.get("desc"));
                                // Gson reads JSON numbers into Double when the target is Object. A
                                // count of 3 arrives as 3.0, longValue gives 3, and the stored
                                // string is "3"; a fractional 2.7 would be cut to "2".
                                reward.setCount(String.valueOf(((Double) rewardMap.get("count")).longValue()));
                                reward.setPic((String) rewardMap.get("img"));
                                rewards.add(reward);
                            }
                            return rewards;
                        }
                    }
                }
                // Returns an empty list, not null, when nothing could be read.
                return new ArrayList<>(0);
            }
        },
        /**
         * 铁锤子
         */
        IRON(250) {
            // Same steps as WOOD, but for the "coin_250" list, parsing through JSONUtils.fromJson
            // instead of a new Gson instance.
            @Override
            public List<EggReward> loadEggRewards() {
                HashMap<String, String> hashMap = Cache.readConfigMap();
                if (hashMap != null) {
                    String rewardsString = hashMap.get("open_egg");
                    if (rewardsString != null && !rewardsString.isEmpty()) {

                        Map<String, Object> map = JSONUtils.fromJson(rewardsString, new TypeToken<Map<String, Object>>() {
                        }.getType());
                        if (map != null) {
                            List<EggReward> rewards = new ArrayList<EggReward>();
                            List<Map<String, Object>> rewardsMap = (ArrayList<Map<String, Object>>) map.get("coin_250");
                            EggReward reward;
                            for (Map<String, Object> rewardMap : rewardsMap) {
                                reward = new EggReward();
                                reward.setKey((String) rewardMap.get("equipId"));
                                reward.setDesc((String) rewardMap.get("desc"));
                                reward.setCount(String.valueOf(((Double) rewardMap.get("count")).longValue()));
                                reward.setPic((String) rewardMap.get("img"));
                                rewards.add(reward);
                            }
                            return rewards;
                        }
                    }
                }
                return new ArrayList<>(0);
            }
        },
        /**
         * 金锤子
         */
        GOLD(500) {
            // Same steps as WOOD, but for the "coin_500" list.
            @Override
            public List<EggReward> loadEggRewards() {
                HashMap<String, String> hashMap = Cache.readConfigMap();
                if (hashMap != null) {
                    String rewardsString = hashMap.get("open_egg");
                    if (rewardsString != null && !rewardsString.isEmpty()) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        Map<String, Object> map = gson.fromJson(rewardsString, type);
                        if (map != null) {
                            List<EggReward> rewards = new ArrayList<EggReward>();
                            List<Map<String, Object>> rewardsMap = (ArrayList<Map<String, Object>>) map.get("coin_500");
                            EggReward reward;
                            for (Map<String, Object> rewardMap : rewardsMap) {
                                reward = new EggReward();
                                reward.setKey((String) rewardMap.get("equipId"));
                                reward.setDesc((String) rewardMap.get("desc"));
                                reward.setCount(String.valueOf(((Double) rewardMap.get("count")).longValue()));
                                reward.setPic((String) rewardMap.get("img"));
                                rewards.add(reward);
                            }
                            return rewards;
                        }
                    }
                }
                return new ArrayList<>(0);
            }
        },
        ;

        /**
         * Cost given at declaration, 100, 250 or 500. It matches the number in the JSON key each
         * constant reads and the cases in getHammerName.
         */
        private final int mCost;

        HammerType(int cost) {
            mCost = cost;
        }


        public int getCost() {
            return mCost;
        }

        /**
         * 加载蛋的礼物
         */
        public abstract List<EggReward> loadEggRewards();

        /**
         * 得到砸蛋奖品描述
         */
        public static Map<String, String> getEggRewardDescriptions() {
            // Builds one key-to-description table across all three hammer lists. The lists are
            // applied in the order 100, 250, 500, so a key that appears in more than one list ends
            // with the description from the later list. An absent config or entry gives an empty
            // map, and a missing list is skipped.
            Map<String, String> descMap = new HashMap<>();
            HashMap<String, String> hashMap = Cache.readConfigMap();
            if (hashMap != null) {
                String rewardsString = hashMap.get("open_egg");
                if (rewardsString != null) {
                    Gson gson = JSONUtils.getGson();
                    // Unlike loadEggRewards, this parses each list straight into EggReward objects
                    // instead of raw maps.
                    Type type = new TypeToken<Map<String, List<EggReward>>>() {
                    }.getType();
                    Map<String, List<EggReward>> map = gson.fromJson(rewardsString, type);
                    if (map != null) {
                        List<EggReward> eggRewards = map.get("coin_100");
                        if (eggRewards != null) {
                            for (EggReward reward : eggRewards) {
                                descMap.put(reward.getKey(), reward.getDesc());
                            }
                        }
                        eggRewards = map.get("coin_250");
                        if (eggRewards != null) {
                            for (EggReward reward : eggRewards) {
                                descMap.put(reward.getKey(), reward.getDesc());
                            }
                        }
                        eggRewards = map.get("coin_500");
                        if (eggRewards != null) {
                            for (EggReward reward : eggRewards) {
                                descMap.put(reward.getKey(), reward.getDesc());
                            }
                        }
                    }
                }
            }
            return descMap;
        }

        private static void parseEggRewards(Map<String, String> descMap, String rewardsString) {
            if (!StringUtils.isEmpty(rewardsString)) {
                Gson gson = JSONUtils.getGson();
                Type type = new TypeToken<List<EggReward>>() {
                }.getType();
                List<EggReward> rewards = gson.fromJson(rewardsString, type);
            }
        }

        /**
         * 得到锤子名字
         */
        public static String getHammerName(int cost) {
            // Returns "" for any cost other than the three hammer costs, for example 300.
            String hammerName = "";
            switch (cost) {
            case 100:
                hammerName = "木锤子";
                break;
            case 250:
                hammerName = "铁锤子";
                break;
            case 500:
                hammerName = "金锤子";
                break;
            }
            return hammerName;
        }
    }


    /**
     * 射门游戏
     */
    public static class ShootGame {

        /**
         * 得到奖励说明
         */
        public static String getShootRewardDesc(String rewardPicName) {
            // Returns null when the config map or the "shoot_game" entry is missing or the parse
            // gives null. It returns "" when the map parses but has no entry for rewardPicName, so
            // the two cases give different results.
            HashMap<String, String> hashMap = Cache.readConfigMap();
            if (hashMap != null) {
                String rewardsString = hashMap.get("shoot_game");
                if (rewardsString != null && !rewardsString.isEmpty()) {
                    Map<String, ShootReward> map = JSONUtils.fromJson(rewardsString, new TypeToken<Map<String, ShootReward>>() {
                    }.getType());
                    if (map != null) {
                        ShootReward reward = map.get(rewardPicName);
                        return reward != null ? reward.getDesc() : "";
                    }
                }
            }
            return null;
        }

        /**
         * 获取队伍名字
         */
        public static String getTeamName(int teamId) {
            // An unknown team id, such as 0, gives "".
            String teamName = "";
            switch (teamId) {
            case 2000:
                teamName = "巴西队";
                break;
            case 1000:
                teamName = "英国队";
                break;
            case 500:
                teamName = "中国队";
                break;
            }
            return teamName;
        }
    }

    /**
     * The values do not follow declaration order: PAGE_TYPE_RANK and PAGE_TYPE_FAMILY use 21 and
     * 22, while the rest run from 0 to 17. getValue returns these numbers, not ordinal().
     */
    public enum PageType {
        /**推荐界面*/
        PAGE_TYPE_COMMEND_STAR(0),
        /**排名*/
        PAGE_TYPE_RANK(21),
        /**家族*/
        PAGE_TYPE_FAMILY(22),
        /**超星*/
        PAGE_TYPE_SUPER_STAR(1),
        /**巨星*/
        PAGE_TYPE_GIANT_STAR(2),
        /**明星*/
        PAGE_TYPE_BRIGHT_STAR(3),
        /**红星*/
        PAGE_TYPE_RED_STAR(4),
        /**人气TOP*/
        PAGE_TYPE_RANK_STAR_TOP(5),
        /**富豪TOP*/
        PAGE_TYPE_RANK_WEALTH_TOP(6),
        /**点歌排行*/
        PAGE_TYPE_RANK_SONG_ORDER(7),
        /**羽毛贡献榜*/
        PAGE_TYPE_RANK_FEATHER_TOP(8),
        /**礼物榜*/
        PAGE_TYPE_RANK_GIFT(9),
        /**家族排行榜*/
        PAGE_TYPE_CATEGORY_RANK_LIST(10),
        /**商城*/
        PAGE_TYPE_ENTRY_MALL(11),
        /**设置*/
        PAGE_TYPE_SETTING(12),
        /**观众*/
        PAGE_TYPE_AUDIENCE(13),
        /**粉丝*/
        PAGE_TYPE_FANS(14),
        /**车库*/
        PAGE_TYPE_CARPORT(15),
        /**功能区*/
        PAGE_TYPE_FUNCTION(16),
        /**用户中心*/
        PAGE_TYPE_USER_CENTER(17),

        ;


        private int mValue;

        PageType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum FamilyDetailsListType {
        /**家族关联话题*/
        FAMILY_TOPIC,
        /**家族明星*/
        FAMILY_STAR,
        /**家族成员*/
        FAMILY_MEMBER
    }
    /**
     * The request type does not follow declaration order: NEW sends 3 and MEMBER_COUNT sends 2, so
     * ordinal() differs from getRequestType. mName holds the display label.
     */
    public enum FamilyListType {
        HOT(1, "热门家族"),
        NEW(3, "最新创建"),
        MEMBER_COUNT(2, "成员人数"),
        ;
        private int mRequestType;
        private String mName;
        private FamilyListType(int requestType, String name) {
            this.mRequestType = requestType;
            this.mName = name;
        }
        public int getRequestType() {
            return mRequestType;
        }
        public String getName() {
            return mName;
        }
    }

    public enum BuyVipType {
        BUY_NORMAL_VIP, RENEW_NORMAL_VIP, BUY_EXTREME_VIP, RENEW_EXTREME_VIP
    }

    public enum SearchType {
        TAG_TYPE(0),
        KEY_TYPE(1),
        ROOM_TYPE(2),
        ;

        private int mValue;

        private SearchType(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 举报类型
     */
    public static enum AccuseType {
        VIOLATE(0, "教唆传销"),
        PORN(1, "低俗色情"),
        POLITICAL(2, "政治违规"),
        VIOLENCE_CRIME(3, "暴力犯罪"),
        UNFAIR_COMPETITION(4, "外站拉人"),
        ;

        private int mType;
        private String mDesc;

        private AccuseType(int type, String desc) {
            this.mType = type;
            this.mDesc = desc;
        }

        /**
         * Returns the report type code given at declaration, 0 to 4 in declaration order.
         */
        public int getType3() {
            return mType;
        }

        public String getDesc() {
            return mDesc;
        }

    }

    /**
     * 排行榜类型
     */
    public static enum StarRankType {
        /* 人气TOP */ RANK_STAR_TOP("RankStar_"),
        /* 富豪TOP*/ RANK_WEALTH_TOP("RankWealth_"),
        /* 爱心团*/ RANK_LOVE_GROUP("RankLoveGroup_"),
        /* 羽毛贡献榜*/ RANK_FEATHER_TOP("RankFeather_"),
        /* 总榜*/ ALL_RANK_PAGE("AllRankPage_"),
        /* 点歌排行*/ RANK_SONG_ORDER("RankSongOrder_"),
        /* 家族排行榜*/ RANK_FAMILY_TOP("RankFamilyOrder_")

        ;

        /**
         * Each constant holds a key prefix ending in an underscore; getKeyPrefix returns it
         * unchanged.
         */
        private String mValue;

        StarRankType(String keyPrefix) {
            this.mValue = keyPrefix;
        }

        public String getKeyPrefix() {
            return mValue;
        }
    }

    public static enum CommentCategory {
        COMMENT_TOPIC(1),
        COMMENT_REPLY(2);

        private int mValue;

        private CommentCategory(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Only value 1 maps to COMMENT_TOPIC. Every other value, including ones outside the enum
         * such as 0 or 5, maps to COMMENT_REPLY.
         */
        public static CommentCategory fromValue(int value) {
            return CommentCategory.COMMENT_TOPIC.getValue() == value ? CommentCategory.COMMENT_TOPIC : CommentCategory.COMMENT_REPLY;
        }
    }

}
