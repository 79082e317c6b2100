/*
 * Holds per-channel feature settings and picks the one that applies to a given channel.
 * findMapItem first rewrites the channel through the alias groups in config_same_channel, then
 * looks it up in config_map, then falls back to the default_channel entry, and last to a new
 * MapItem with its field defaults. The collection getters replace a null field with an empty
 * collection and store it, so lookups on an unconfigured object end in the built-in defaults.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按渠道区分的配置
 **/


public class XglDiffChannelConfig implements Serializable {

    /**
     * Log tag used when an alias group rewrites the channel in findMapItem.
     */
    public static final String TAG = "XglDiffChannelConfig";

    /**
     * Key of the fallback entry in config_map, used when the resolved channel has no entry of its
     * own.
     */
    public static final String default_channel = "default_channel";

    /**
     * Channel id to settings; null until the getter or setter fills it.
     */
    private Map<String ,MapItem> config_map ;
    private List<SameChannelListItem> config_same_channel;


    /**
     * 根据当前渠道获取相应的配置
     */
    public MapItem findItemWithChannel(){
        return findMapItem(EnvironmentUtils.getBusinessChannel());
    }

    /**
     * 根据 channel 查找 渠道配置，同一套渠道共用其映射渠道的配置
     */
    public MapItem findMapItem(String channel) {

        // Every group is checked with no early exit, and each check uses the channel as rewritten
        // so far, so aliases chain in list order: with groups [A for {x}] then [B for {A}],
        // channel x becomes A and then B.
        for (SameChannelListItem item : getConfig_same_channel()) {
           List<String> list = item.getSame_channel_list();
           if (list.contains(channel)) {
               // 包含同一套渠道
               LogUtils.info(TAG,"包含："+channel + "  公用"+item.getChannel_map_item()+"配置");
               channel = item.getChannel_map_item();
           }
        }


        // The getter creates an empty map if none was set, so an object with no config resolves
        // straight to the default MapItem.
        Map<String ,MapItem> map = getConfig_map();
        // 查找渠道对应的配置
        MapItem mapItem =  map.get(channel);
        // 没有则使用默认配置
        if(mapItem == null) mapItem = map.get(default_channel);
        // The fallback is a new instance on every call, so changes made to it are not kept for
        // later lookups.
        return mapItem == null ? getDefaultPayMapItem() :mapItem ;
    }

    /**
     * Returns the live map, so entries added by callers take part in later lookups.
     */
    public Map<String, MapItem> getConfig_map() {
        if(config_map == null){
            config_map = new HashMap<>();
        }
        return config_map;
    }

    public List<SameChannelListItem> getConfig_same_channel() {
        if (config_same_channel == null) {
            config_same_channel = new ArrayList<>();
        }
        return config_same_channel;
    }


    /**
     * 获取默认配置
     */
    public MapItem getDefaultPayMapItem() {

        // A new MapItem carries the field defaults: game and logout closed, login_check 2, young
        // mode shown, and hot config created on first access.
        return new MapItem();
    }


    public void setConfig_map(Map<String, MapItem> config_map) {
        this.config_map = config_map;
    }

    public void setConfig_same_channel(List<SameChannelListItem> config_same_channel) {
        this.config_same_channel = config_same_channel;
    }


    /**
     * One alias group: each channel in same_channel_list is resolved as channel_map_item.
     */
    public static class SameChannelListItem implements Serializable {

        /*** same_channel_list 中的渠道共用其配置的渠道号 **/
        private String channel_map_item;
        /*** 需要公用相同配置的渠道号 **/
        private List<String> same_channel_list;

        public String getChannel_map_item() {
            return channel_map_item;
        }

        /**
         * An absent list becomes an empty stored list, so the contains check in findMapItem always
         * has a list to search.
         */
        public List<String> getSame_channel_list() {
            if (same_channel_list == null) {
                same_channel_list = new ArrayList<>();
            }
            return same_channel_list;
        }

        public void setChannel_map_item(String channel_map_item) {
            this.channel_map_item = channel_map_item;
        }

        public void setSame_channel_list(List<String> same_channel_list) {
            this.same_channel_list = same_channel_list;
        }
    }

    /**
     * Settings for one channel; the field initializers are the values returned when no entry
     * matches.
     */
    public static class MapItem implements Serializable {

        /*** 游戏是否开启 **/
        private boolean game_open = false;
        /*** 注销是否开启 **/
        private boolean logout_open = false;
        /*** 登录检查方式 **/
        private int login_check = 2;
        /*** 渠道控制是否显示 青少年模式 **/
        private boolean young_mode_show=true;
        // 推荐热门相关配置
        private RecomHotConfig recom_hot_config;

        public int getLogin_check() {
            return login_check;
        }

        /**
         * Creates and stores an empty RecomHotConfig on first access, so callers can read its
         * values without a null check.
         */
        public RecomHotConfig getRecom_hot_config() {
            if (recom_hot_config == null) {
                recom_hot_config = new RecomHotConfig();
            }
            return recom_hot_config;
        }

        public boolean isGame_open() {
            return game_open;
        }

        public boolean isLogout_open() {
            return logout_open;
        }

        public boolean isYoung_mode_show() {
            return young_mode_show;
        }

        public void setGame_open(boolean game_open) {
            this.game_open = game_open;
        }

        public void setLogin_check(int login_check) {
            this.login_check = login_check;
        }

        public void setLogout_open(boolean logout_open) {
            this.logout_open = logout_open;
        }

        public void setRecom_hot_config(RecomHotConfig recom_hot_config) {
            this.recom_hot_config = recom_hot_config;
        }

        public void setYoung_mode_show(boolean young_mode_show) {
            this.young_mode_show = young_mode_show;
        }

        /**
         * Push settings under a channel; random_rang starts at 8, the rest at zero or false.
         */
        public static class RecomHotConfig implements Serializable {

            // 是否开启推送
            private boolean open_push;
            // 持续推送时长
            private int push_duration;
            // 最大推送人数
            private int push_max_count;
            // 随机排序区间
            private int random_rang = 8;

            public int getPush_duration() {
                return push_duration;
            }

            public int getPush_max_count() {
                return push_max_count;
            }

            public int getRandom_rang() {
                return random_rang;
            }

            public boolean isOpen_push() {
                return open_push;
            }

            public void setOpen_push(boolean open_push) {
                this.open_push = open_push;
            }

            public void setPush_duration(int push_duration) {
                this.push_duration = push_duration;
            }

            public void setPush_max_count(int push_max_count) {
                this.push_max_count = push_max_count;
            }

            public void setRandom_rang(int random_rang) {
                this.random_rang = random_rang;
            }
        }


    }

}
