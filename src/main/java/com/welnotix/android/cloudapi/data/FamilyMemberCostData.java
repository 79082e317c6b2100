/*
 * One member's line in a family spending list, parsed by Gson. familyCost is a long and finance is
 * the shared Finance bean, null when absent; no field has a setter.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族成员消费
 */
public class FamilyMemberCostData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The member's id, read from _id as in FamilyMemberData.
     */
    @SerializedName("_id")
    private long id;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("pic")
    private String pic;
    @SerializedName("finance")
    private Finance finance;
    /**
     * 对家族的贡献
     */
    @SerializedName("family_cost")
    private long familyCost;

    public long getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPic() {
        return pic;
    }

    public Finance getFinance() {
        return finance;
    }

    public long getFamilyCost() {
        return familyCost;
    }
}
