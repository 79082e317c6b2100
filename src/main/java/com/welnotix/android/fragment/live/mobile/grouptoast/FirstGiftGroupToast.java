/*
 * First-gift toast: it starts from the shared first-gift map in GroupToastUtil, saves per-room
 * times under a per-user key and supplies the first-gift task tip.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.R;

public class FirstGiftGroupToast extends GroupToast {
    public FirstGiftGroupToast() {
        timestamps = GroupToastUtil.getInstance().getFirstGiftTimestamps();
    }

    @Override
    public String getPreferenceKey() {
        // A user id of 42 gives the key "42-first_gift_time", so records never collide with the
        // other toast kinds.
        return UserUtils.getUserId() + "-first_gift_time";
    }

    @Override
    public String getTipText() {
        return BaseApplication.getApplication().getString(R.string.group_task_tip_first_gift);
    }
}
