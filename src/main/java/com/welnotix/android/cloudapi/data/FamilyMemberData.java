package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * 家族成员
 */
public class FamilyMemberData implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("_id")
    private long id;
    @SerializedName("nick_name")
    private String nickName;
    @SerializedName("pic")
    private String pic;
    @SerializedName("finance")
    private Finance finance;
    /**
     * 身份标记：1 族长，2 副族长，本地设置
     */
    @SerializedName("leader_tag")
    private int leaderTag;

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

    public int getLeaderTag() {
        return leaderTag;
    }

    public void setLeaderTag(int leaderTag) {
        this.leaderTag = leaderTag;
    }

    /**
     * Two members are the same member when their _id matches (the leaders of the family info and
     * the rows of the member list are moved by it).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof FamilyMemberData))
            return false;
        return id == ((FamilyMemberData) o).id;
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
