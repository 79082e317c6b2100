/*
 * First-chat toast: it starts from the shared first-talk map in GroupToastUtil, saves per-room
 * times under a per-user key and supplies the first-chat task tip.
 */
package com.welnotix.android.fragment.live.mobile.grouptoast;

import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.zallevan.android.R;

public class FirstTalkGroupToast extends GroupToast {
    public FirstTalkGroupToast() {
        timestamps = GroupToastUtil.getInstance().getFirstTalkTimestamps();
    }

    @Override
    public String getPreferenceKey() {
        // A user id of 42 gives the key "42-first_talk_time", so records never collide with the
        // other toast kinds.
        return UserUtils.getUserId() + "-first_talk_time";
    }

    @Override
    public String getTipText() {
        return BaseApplication.getApplication().getString(R.string.group_task_tip_first_chat);
    }
}
