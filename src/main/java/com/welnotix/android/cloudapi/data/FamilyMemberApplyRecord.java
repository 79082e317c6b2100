/*
 * The current user's own request to join a family, parsed by Gson. The status is kept as the raw
 * integer and only mapped to an enum when read, so a code the client does not know still parses.
 */
package com.welnotix.android.cloudapi.data;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.config.Enums;
import java.io.Serializable;

/**
 * 当前用户的入会申请记录
 */
public class FamilyMemberApplyRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("apply_id")
    private String applyId;
    @SerializedName("family_id")
    private long familyId;
    @SerializedName("family_name")
    private String familyName;
    /**
     * Raw status code, see Enums.MemerApplyStatus.
     */
    @SerializedName("apply_status")
    private int applyStatus;

    public String getApplyId() {
        return applyId;
    }

    public long getFamilyId() {
        return familyId;
    }

    public String getFamilyName() {
        return familyName;
    }

    /**
     * An unknown code reads as NONE.
     */
    public Enums.MemerApplyStatus getApplyStatus() {
        // Scans every MemerApplyStatus constant and returns the first whose getValue equals the
        // stored code. When none match, the loop ends and NONE is returned.
        for (Enums.MemerApplyStatus status : Enums.MemerApplyStatus.values()) {
            if (status.getValue() == applyStatus) {
                return status;
            }
        }
        return Enums.MemerApplyStatus.NONE;
    }
}
