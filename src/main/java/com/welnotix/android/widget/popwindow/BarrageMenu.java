/*
 * Defines three speaking modes as enum constants, each fixed to an int code of 0, 1 or 2 that
 * getValue returns.
 */
package com.welnotix.android.widget.popwindow;

/**
 * 发言方式菜单：普通发言、弹幕、爱心团弹幕
 */
public class BarrageMenu {

    /** 发言类型；value 为发给服务端的弹幕类型 */
    public enum BarrageType {
        /** 普通聊天消息 */
        MESSAGE(0),
        /** 普通弹幕 */
        COM_BARRAGE(1),
        /** 爱心团弹幕 */
        LOVE_GROUP_BARRAGE(2);

        private final int value;

        BarrageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
