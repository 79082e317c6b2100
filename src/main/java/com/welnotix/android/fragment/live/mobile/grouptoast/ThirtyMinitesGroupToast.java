/*
 * Thirty-minute toast: it starts from the shared thirty map in GroupToastUtil, saves per-room
 * times under a per-user key and supplies the 30-minute task tip.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.R;

public class ThirtyMinitesGroupToast extends GroupToast {
    public ThirtyMinitesGroupToast() {
        timestamps = GroupToastUtil.getInstance().getThirtyTimestamps();
    }

    @Override
    public String getPreferenceKey() {
        // A user id of 42 gives the key "42-thirty_time", so records never collide with the other
        // toast kinds.
        return UserUtils.getUserId() + "-thirty_time";
    }

    @Override
    public String getTipText() {
        return BaseApplication.getApplication().getString(R.string.group_task_tip_30m);
    }
}
