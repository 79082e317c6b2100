/*
 * Describes one popup request: an int level taken from the constants below, an activity name, an
 * arbitrary payload object, the View it depends on, and how it is to be shown. Every setter
 * returns this, so a config is built in one chained expression. Nothing here shows the popup; the
 * class only holds values for whatever reads them.
 */
package com.welnotix.android.cloudapi.result;

import android.view.Gravity;
import android.view.View;

public class DialogLevelConfig {

    /**
     * The level constants are distinct ints from 1 to 12. level is stored as a plain int, so any
     * value can be set.
     */
    public final static int AgreementLevel = 1;

    public final static int UpdateApkLevel = 2;

    /**
     * 青少年 权限
     */
    public final static int YoungModeLevel = 3;

    /**
     * 新年背包充值保证金 升级提示
     */
    public final static  int BankGuideLevel= 4;

    /**
     * 新年活动资格证
     */
    public final static  int FestivalLevel = 5;

    /**
     * 新年活动红包
     */
    public final static  int RedPacketLevel = 6;

    public final static  int CouponLevel = 7;
    /**
     * 签到
     */
    public final static  int SignLevel = 8;
    /***
     * 游戏引导
     **/
    public final static  int GameGuideLevel = 9;
    /**
     * 男神榜 引导弹窗
     */
    public final static int MenToreLevel = 10;
    /**
     * 新人登陆一次 弹出宝箱
     */
    public final static int NewUserTreasureLevel=11;


    public final static int LocationDialog=12;    //定位

    /**
     * 显示方式的方法签名
     */
    public final static String showAsDropDown = "showAsDropDown(View anchor, int xoff, int yoff, int gravity)";
    /**
     * These strings are signature text only. Nothing in this class parses or invokes them.
     */
    public final static String showAtLocation = "showAtLocation(View parent, int gravity, int x, int y)";

    private int level;
    private String activityName;

    /**
     * An untyped payload; readers must cast getObj to whatever type the caller stored.
     */
    private Object obj;
    private View view; //	弹窗显示依赖的View
    /**
     * Defaults to the showAtLocation text, so a config that never calls setInvokeShowMethod
     * describes a location-based show.
     */
    private String invokeShowMethod = showAtLocation;

    /***以下 四个值 根据 invokeShowMethod 进行取值 **/
    private long duration;
    /**
     * Defaults to top-start placement, while x, y and duration start at 0 until set.
     */
    private int gravity = Gravity.TOP | Gravity.START;
    private int x;
    private int y;

    /**
     * 父view
     *
     * @return
     */
    public View getView() {
        return view;
    }

    /**
     * Returns this, as every setter here does, so calls chain as new
     * DialogLevelConfig().setLevel(SignLevel).setView(v).
     */
    public DialogLevelConfig setView(View view) {
        this.view = view;
        return this;
    }

    public int getLevel() {
        return level;
    }

    public DialogLevelConfig setLevel(int level) {
        this.level = level;
        return this;
    }

    public String getInvokeShowMethod() {
        return invokeShowMethod;
    }

    public DialogLevelConfig setInvokeShowMethod(String invokeShowMethod) {
        this.invokeShowMethod = invokeShowMethod;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public DialogLevelConfig setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * 设置显示的位置
     *
     * @return
     */
    public int getGravity() {
        return gravity;
    }

    public DialogLevelConfig setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public Object getObj() {
        return obj;
    }

    public DialogLevelConfig setObj(Object obj) {
        this.obj = obj;
        return this;
    }

    public String getActivityName() {
        return activityName;
    }

    public DialogLevelConfig setActivityName(String activityName) {
        this.activityName = activityName;
        return this;
    }

    public int getX() {
        return x;
    }

    public DialogLevelConfig setX(int x) {
        this.x = x;
        return this;
    }

    public int getY() {
        return y;
    }

    public DialogLevelConfig setY(int y) {
        this.y = y;
        return this;
    }
}
