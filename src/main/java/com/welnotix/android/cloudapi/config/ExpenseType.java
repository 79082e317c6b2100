/*
 * Names each ranking or consumption scope: current show, week, month, total, last week or month,
 * guild periods, hourly, site-wide, online audience, fan club, managers and guards. Each scope is
 * tied to the lowercase string the server expects. Callers pass the enum around and read
 * getTypeValue when building a request.
 */
package com.welnotix.android.cloudapi.config;

/**
 * 房间消费/排行榜类型。typeValue 是排行接口里的类型段，例如 rank/room_user_{typeValue}/{房间id}
 */
public enum ExpenseType {

    LIVE("live"),                                       // 本场
    WEEK("week"),                                       // 本周
    MONTH("month"),                                     // 本月
    TOTAL("total"),                                     // 总榜
    HISTORY_LASTWEEK("last_week"),                      // 上周
    HISTORY_LASTMONTH("last_month"),                    // 上月
    SOCIETY_CURRENT("current"),                         // 公会本期
    SOCIETY_LAST("last"),                               // 公会上期
    HOUR_RANK("hour"),                                  // 小时榜
    HOUR_RANK_NEWSTAR("hour_new"),                      // 新星小时榜
    ALLROOM_RANK("all_room"),                           // 全站榜
    LIVEAUDIENCE_RANK("live_audience"),                 // 在线观众
    LIVEAUDIENCE_NEWUSER_RANK("live_audience_new_user"),// 在线新用户
    LOVE_RANK("love"),                                  // 真爱团
    MANAGE_RANK("manage"),                              // 管理员
    GUARDIAN_FOUR("guard"),                             // 守护
    GUARDIAN_JYW("guard_jyw");                          // 金羽卫守护

    /**
     * The string is fixed at construction and only read through getTypeValue. Renaming a constant
     * leaves requests unchanged, but changing a string changes what is sent to the server.
     */
    private final String mTypeValue;

    private ExpenseType(String typeValue) {
        this.mTypeValue = typeValue;
    }

    public String getTypeValue() {
        return mTypeValue;
    }
}
