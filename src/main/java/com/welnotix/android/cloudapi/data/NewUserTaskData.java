/*
 * Carries one new-user task request: where it is called from, an index that tells tasks of the
 * same type apart, and the task type, matched against DAILY or DRAW. The setters do not check that
 * type is one of those constants.
 */
package com.welnotix.android.cloudapi.data;

/**
 * 新手任务类型 type
 */
public class NewUserTaskData {

    /**
     * 每日领取
     */
    public static final String DAILY = "daily";

    /**
     * 连续签到
     */
    public static final String DRAW = "draw";


    /**
     * call_from String 调用场景
     * index int 定位，为了区分同类型的task
     * type String 任务类型 值：daily | draw
     */
    private String call_from;
    private int index;
    private String type;

    public String getCall_from() {
        return call_from;
    }

    public int getIndex() {
        return index;
    }

    public String getType() {
        return type;
    }

    public void setCall_from(String call_from) {
        this.call_from = call_from;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(String type) {
        this.type = type;
    }

}
