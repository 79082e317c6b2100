/*
 * One request to join a family, parsed by Gson from snake_case keys. status is the only field with
 * a setter, so it alone can change after parsing.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 入会申请
 */
public class FamilyApply implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 申请记录 id
     */
    @SerializedName("apply_id")
    private String applyId;
    /**
     * The applicant's user id; 0 when xy_user_id is absent.
     */
    @SerializedName("xy_user_id")
    private long xyUserId;
    @SerializedName("nick_name")
    private String nickName;
    /**
     * 申请人头像
     */
    @SerializedName("applyer_pic")
    private String applyerPic;
    /**
     * The shared Finance bean from this package, left null when the key is missing.
     */
    @SerializedName("finance")
    private Finance finance;
    /**
     * 处理状态，见 MemerApplyStatus 的取值
     */
    @SerializedName("status")
    private int status;

    public String getApplyId() {
        return applyId;
    }

    public long getXyUserId() {
        return xyUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getApplyerPic() {
        return applyerPic;
    }

    public Finance getFinance() {
        return finance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
