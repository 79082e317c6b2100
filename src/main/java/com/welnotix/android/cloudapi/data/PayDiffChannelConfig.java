/*
 * Resolves which payment amounts to offer for an app channel. config_map holds PayMapItem entries
 * keyed by channel name, and config_same_channel lets several channels share one entry by
 * redirecting them to a single key. findPayMapItem rewrites the channel through that redirect
 * list, looks it up in the map, then falls back to the "default_channel" key and finally to a
 * hard-coded item, so it never returns null. The collection getters replace a null field with a
 * stored empty collection, so the lookup needs no null checks when the JSON omits them.
 */
package com.welnotix.android.cloudapi.data;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayDiffChannelConfig implements Serializable {

    public static final String TAG = "PayDiffChannelConfig";
    /**
     * Reserved map key used when the requested channel has no entry of its own.
     */
    public static final String default_channel = "default_channel";
    //渠道下支付金额配置项
    private Map<String, PayMapItem> config_map;
    //相同渠道公用同一个配置
    private List<SameChannelListItem> config_same_channel;

    /**
     * Example: config_same_channel holds an entry with channel_map_item "shared" and
     * same_channel_list ["a","b"], and the call passes "b". The name becomes "shared". If
     * config_map has no "shared" key, the "default_channel" entry is used. If that is missing too,
     * a freshly built default item is returned.
     */
    public PayMapItem findPayMapItem(String channel) {
        //取出相同渠道公用配置的集合
        List<SameChannelListItem> list_config_same_channel = getConfig_same_channel();
        //如果该渠道包含在相同渠道的集合中，则将渠道替换为公用配置的渠道名称
        for (SameChannelListItem sameChannelListItem : list_config_same_channel) {
            if (sameChannelListItem.getSame_channel_list().contains(channel)) {
                LogUtils.info(TAG, "包含：" + channel + "  公用" + sameChannelListItem.getChannel_map_item() + "配置");
                channel = sameChannelListItem.getChannel_map_item();
            }
        }
        //根据渠道取出当前渠道配置的支付金额选项
        Map<String, PayMapItem> configMap = getConfig_map();
        // A key mapped to a null value is treated the same as a missing key.
        PayMapItem item = configMap.get(channel);
        //如果当前渠道未配置，则取出默认渠道的支付金额
        if (item == null) {
            item = configMap.get(default_channel);
        }
        //如果默认渠道未配置，获取默认配置
        if (item == null) {
            item = getDefaultPayMapItem();
        }
        return item;
    }

    /**
     * Takes the channel from EnvironmentUtils.getBusinessChannel and runs it through the same
     * fallback chain as findPayMapItem.
     */
    public PayMapItem findPayMapItemWithChannel() {
        //取当前应用的渠道
        String channel = EnvironmentUtils.getBusinessChannel();
        //根据当前渠道查找当前所应该展示的支付配置
        return findPayMapItem(channel);
    }

    public Map<String, PayMapItem> getConfig_map() {
        // The new empty map is stored in the field, so later calls, and any caller that adds to
        // it, share that one instance.
        if (config_map == null) {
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
     * 获取默认的支付配置信息
     *
     * @return {@link PayMapItem}
     */
    public PayMapItem getDefaultPayMapItem() {
        // Builds a new object on every call, so a caller may change the result without affecting
        // later defaults. minPayNum is 0, the activity list has six amounts and the dialog list
        // seven, and only the 50 activity entry has a non-empty support text.
        PayMapItem defaultPayMapItem = new PayMapItem();
        defaultPayMapItem.setMinPayNum(0);
        //充值活动列表
        List<PayMoneyConfigDetail> pay_activity_list = new ArrayList<>();
        pay_activity_list.add(new PayMoneyConfigDetail(10,""));
        pay_activity_list.add(new PayMoneyConfigDetail(50,"最多人选"));
        pay_activity_list.add(new PayMoneyConfigDetail(100,""));
        pay_activity_list.add(new PayMoneyConfigDetail(500,""));
        pay_activity_list.add(new PayMoneyConfigDetail(1000,""));
        pay_activity_list.add(new PayMoneyConfigDetail(2000,""));
        defaultPayMapItem.setPay_activity_list(pay_activity_list);

        List<PayMoneyConfigDetail> pay_dialog_list = new ArrayList<>();
        pay_dialog_list.add(new PayMoneyConfigDetail(10, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(30, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(50, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(100, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(500, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(1000, ""));
        pay_dialog_list.add(new PayMoneyConfigDetail(2000, ""));
        defaultPayMapItem.setPay_dialog_list(pay_dialog_list);
        return defaultPayMapItem;
    }

    public void setConfig_map(Map<String, PayMapItem> config_map) {
        this.config_map = config_map;
    }

    public void setConfig_same_channel(List<SameChannelListItem> config_same_channel) {
        this.config_same_channel = config_same_channel;
    }


    /**
     * Amount options for one channel: the amounts for the recharge activity, the choices for the
     * recharge dialog, and the minimum amount, which is 0 unless set. The list getters create and
     * store empty lists when the fields are null.
     */
    public static class PayMapItem implements Serializable {

        private List<PayMoneyConfigDetail> pay_activity_list; //充值活动参与金额
        private List<PayMoneyConfigDetail> pay_dialog_list; //充值弹框选项
        private double minPayNum; //可充值的最小金额

        public double getMinPayNum() {
            return minPayNum;
        }

        public List<PayMoneyConfigDetail> getPay_activity_list() {
            if (pay_activity_list == null) {
                pay_activity_list = new ArrayList<>();
            }
            return pay_activity_list;
        }

        public List<PayMoneyConfigDetail> getPay_dialog_list() {
            if (pay_dialog_list == null) {
                pay_dialog_list = new ArrayList<>();
            }
            return pay_dialog_list;
        }

        public void setMinPayNum(double minPayNum) {
            this.minPayNum = minPayNum;
        }

        public void setPay_activity_list(List<PayMoneyConfigDetail> pay_activity_list) {
            this.pay_activity_list = pay_activity_list;
        }

        public void setPay_dialog_list(List<PayMoneyConfigDetail> pay_dialog_list) {
            this.pay_dialog_list = pay_dialog_list;
        }
    }

    /**
     * 多个渠道使用同一个配置的item类配置
     */
    public static class SameChannelListItem implements Serializable {

        //使用统一配置的用户渠道名称
        private String channel_map_item;
        //用户的同渠道名称的集合
        private List<String> same_channel_list;

        public String getChannel_map_item() {
            return channel_map_item;
        }

        /**
         * An entry whose list is null acts as an empty list, so findPayMapItem never matches it.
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
}
