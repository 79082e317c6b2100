/*
 * Room-entry toast: it starts from the shared entry map in GroupToastUtil, saves per-room times
 * under a per-user key and supplies the day-in task tip.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.R;

public class EntryGroupToast extends GroupToast {
    public EntryGroupToast() {
        timestamps = GroupToastUtil.getInstance().getEntryTimestamps();
    }

    @Override
    public String getPreferenceKey() {
        // A user id of 42 gives the key "42-enter_time", so each user keeps a separate record.
        return UserUtils.getUserId() + "-enter_time";
    }

    @Override
    public String getTipText() {
        return BaseApplication.getApplication().getString(R.string.group_task_tip_day_in);
    }
}
