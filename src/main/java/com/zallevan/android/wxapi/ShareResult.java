/*
 * Holds the outcome of one share attempt as a code and a message. A new instance starts as
 * cancelled with an empty message.
 */
package com.zallevan.android.wxapi;

public class ShareResult {
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = 2;

    private int code = RESULT_CANCEL;
    private String message = "";

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Only RESULT_SUCCESS counts; both cancel and fail return false.
     */
    public boolean isSuccess(){
        return code==RESULT_SUCCESS;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ShareResult(){

    }

    public ShareResult(int code, String result) {
        this.code = code;
        this.message = result;
    }

}
