package com.welnotix.android.utils;

import static org.junit.Assert.assertEquals;

import com.welnotix.android.cloudapi.config.VipType;
import org.junit.Test;

public class EmoticonUtilsTest {

    @Test
    public void othersMessagesLoseTheMarkersTheirSenderMayNotUse() {
        String msg = "a/v01b/m02c/l03d/s04";
        // no VIP, level below 2: every marker but /s goes (the /s check runs only from level 5)
        assertEquals("a  01b  02c  03d/s04", EmoticonUtils.filterByPrivilege(msg, VipType.NONE, 0, 1, false));
        // level 5 and a VIP: only /s needs mVip 3
        assertEquals("a/v01b/m02c/l03d  04", EmoticonUtils.filterByPrivilege(msg, VipType.COMMON_VIP, 2, 5, false));
        assertEquals(msg, EmoticonUtils.filterByPrivilege(msg, VipType.COMMON_VIP, 3, 5, false));
        // own messages are never filtered
        assertEquals(msg, EmoticonUtils.filterByPrivilege(msg, VipType.NONE, 0, 0, true));
    }
}
