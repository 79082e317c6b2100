/*
 * Assigns the dialog's view fields from a source view, by default the dialog window's decor view,
 * and sends taps on the action button to the dialog's onClick. Each lookup fails with an error
 * naming the field if the id is missing or of the wrong type. unbind clears all fields and the
 * click listener, and a second call throws.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.zallevan.android.R;

public class LianMaiFriendStateDialog_ViewBinding implements Unbinder {
    private LianMaiFriendStateDialog target;

    /**
     * Kept so unbind can remove the click listener from the same view.
     */
    private View action_btn;

    @UiThread
    public LianMaiFriendStateDialog_ViewBinding(LianMaiFriendStateDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LianMaiFriendStateDialog_ViewBinding(final LianMaiFriendStateDialog target, View source) {
        this.target = target;

        View view;
        // The description string only names the field and method in the error thrown when the view
        // is missing.
        view = Utils.findRequiredView(source, R.id.action_btn, "field 'mActionBtn' and method 'onClick'");
        target.mActionBtn = Utils.castView(view, R.id.action_btn, "field 'mActionBtn'", TextView.class);
        action_btn = view;
        // The debouncing listener drops a repeated click that arrives before it re-enables, so a
        // double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mStateTips = Utils.findRequiredViewAsType(source, R.id.state_tips, "field 'mStateTips'", TextView.class);
        target.mLianmaiState = Utils.findRequiredViewAsType(source, R.id.lianmai_state, "field 'mLianmaiState'", TextView.class);
        target.mRemoteHeadPic = Utils.findRequiredViewAsType(source, R.id.remote_head_pic, "field 'mRemoteHeadPic'", RoundImageView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.nick_name, "field 'mNickName'", TextView.class);
        target.mUserID = Utils.findRequiredViewAsType(source, R.id.userid, "field 'mUserID'", TextView.class);
        target.mLianmaiMode = Utils.findRequiredViewAsType(source, R.id.lianmai_mode, "field 'mLianmaiMode'", RoundTextView.class);
        target.mPunishHelperTxt = Utils.findRequiredViewAsType(source, R.id.punish_helper_txt, "field 'mPunishHelperTxt'", RoundTextView.class);
        target.mTalkHelperTxt = Utils.findRequiredViewAsType(source, R.id.talk_helper_txt, "field 'mTalkHelperTxt'", RoundTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LianMaiFriendStateDialog target = this.target;
        // A second unbind throws because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mActionBtn = null;
        target.mStateTips = null;
        target.mLianmaiState = null;
        target.mRemoteHeadPic = null;
        target.mNickName = null;
        target.mUserID = null;
        target.mLianmaiMode = null;
        target.mPunishHelperTxt = null;
        target.mTalkHelperTxt = null;

        // Removing the listener drops the anonymous listener's reference to the dialog.
        action_btn.setOnClickListener(null);
        action_btn = null;
    }
}
