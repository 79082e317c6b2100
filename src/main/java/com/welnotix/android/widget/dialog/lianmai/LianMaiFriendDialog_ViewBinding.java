/*
 * Connects the dialog's annotated fields and click handler to views found by id, and undoes that
 * in unbind. The three clickable views are also kept in fields here, so unbind can detach their
 * listeners after the dialog's own fields are cleared. unbind may run once only.
 */
package com.welnotix.android.widget.dialog.lianmai;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallevan.android.R;

public class LianMaiFriendDialog_ViewBinding implements Unbinder {
    private LianMaiFriendDialog target;

    private View lianmaiBtnView;
    private View talkHelperCheckView;
    private View punishHelperCheckView;

    @UiThread
    public LianMaiFriendDialog_ViewBinding(LianMaiFriendDialog target) {
        // Searches the window's decor view, so the dialog's window and content layout must already
        // exist when this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LianMaiFriendDialog_ViewBinding(final LianMaiFriendDialog target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an exception whose message includes this description if the
        // id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.lianmai_btn, "field 'mLianmaiBtn' and method 'onClick'");
        target.mLianmaiBtn = Utils.castView(view, R.id.lianmai_btn, "field 'mLianmaiBtn'", TextView.class);
        lianmaiBtnView = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier one is still
        // pending. It then forwards to the dialog's shared onClick, which tells the three views
        // apart by identity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        // Views without click handlers are looked up and cast in one step.
        target.mRemoteStarID = Utils.findRequiredViewAsType(source, R.id.remote_star_id, "field 'mRemoteStarID'", EditText.class);
        target.mLianmaiModeTypeGroup = Utils.findRequiredViewAsType(source, R.id.lianmai_mode_type_group, "field 'mLianmaiModeTypeGroup'", RadioGroup.class);
        target.mPkModeRadioBtn = Utils.findRequiredViewAsType(source, R.id.pk_mode_radio_btn, "field 'mPkModeRadioBtn'", RadioButton.class);
        view = Utils.findRequiredView(source, R.id.talk_helper_check, "field 'mTalkHelperCheck' and method 'onClick'");
        target.mTalkHelperCheck = Utils.castView(view, R.id.talk_helper_check, "field 'mTalkHelperCheck'", CheckedTextView.class);
        talkHelperCheckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.punish_helper_check, "field 'mPunishHelperCheck' and method 'onClick'");
        target.mPunishHelperCheck = Utils.castView(view, R.id.punish_helper_check, "field 'mPunishHelperCheck'", CheckedTextView.class);
        punishHelperCheckView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.id_pk_huati = Utils.findRequiredViewAsType(source, R.id.id_pk_huati, "field 'id_pk_huati'", TextView.class);
        target.id_pk_chenfa = Utils.findRequiredViewAsType(source, R.id.id_pk_chenfa, "field 'id_pk_chenfa'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LianMaiFriendDialog target = this.target;
        if (target == null) {
            // A second unbind fails here instead of touching fields that were already cleared.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mLianmaiBtn = null;
        target.mRemoteStarID = null;
        target.mLianmaiModeTypeGroup = null;
        target.mPkModeRadioBtn = null;
        target.mTalkHelperCheck = null;
        target.mPunishHelperCheck = null;
        target.id_pk_huati = null;
        target.id_pk_chenfa = null;

        // Listeners are removed through the kept view references, since the dialog's fields are
        // already null at this point.
        lianmaiBtnView.setOnClickListener(null);
        lianmaiBtnView = null;
        talkHelperCheckView.setOnClickListener(null);
        talkHelperCheckView = null;
        punishHelperCheckView.setOnClickListener(null);
        punishHelperCheckView = null;
    }
}
