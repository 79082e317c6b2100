/*
 * Connects LianMaiInviteDialog's annotated fields to views in its window and routes taps on the
 * refuse and accept buttons to the dialog's onClick. The constructor looks up each view by id and
 * casts it, keeping the two button views so that unbind can detach their listeners. unbind
 * reverses this once: it clears every field and listener, and a second call throws.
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

public class LianMaiInviteDialog_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a repeated unbind is detected.
     */
    private LianMaiInviteDialog target;
    private View viewBtnRefuse;
    private View viewBtnAccept;

    @UiThread
    public LianMaiInviteDialog_ViewBinding(LianMaiInviteDialog target) {
        // Views are searched in the window's decor view, so the dialog's layout must already be
        // set before this runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LianMaiInviteDialog_ViewBinding(final LianMaiInviteDialog target, View source) {
        this.target = target;

        View view;
        // The required lookups throw if a view is missing or has another type, naming the field in
        // the message.
        target.mRoundImageView = Utils.findRequiredViewAsType(source, R.id.remote_head_pic, "field 'mRoundImageView'", RoundImageView.class);
        target.mNickName = Utils.findRequiredViewAsType(source, R.id.remote_nick_name, "field 'mNickName'", TextView.class);
        target.mRemoteUserId = Utils.findRequiredViewAsType(source, R.id.remote_userid, "field 'mRemoteUserId'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_refuse, "field 'mBtnRefuse' and method 'onClick'");
        target.mBtnRefuse = Utils.castView(view, R.id.btn_refuse, "field 'mBtnRefuse'", TextView.class);
        viewBtnRefuse = view;
        // The debouncing listener suppresses rapid repeat taps, so one quick double tap does not
        // send two refuse requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_accept, "field 'mBtnAccept' and method 'onClick'");
        target.mBtnAccept = Utils.castView(view, R.id.btn_accept, "field 'mBtnAccept'", TextView.class);
        viewBtnAccept = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.mPkMode = Utils.findRequiredViewAsType(source, R.id.pk_mode, "field 'mPkMode'", RoundTextView.class);
        target.mNeedPunish = Utils.findRequiredViewAsType(source, R.id.need_punish, "field 'mNeedPunish'", RoundTextView.class);
        target.mTopicMode = Utils.findRequiredViewAsType(source, R.id.topic_mode, "field 'mTopicMode'", RoundTextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LianMaiInviteDialog target = this.target;
        // Clearing target before the fields makes any later unbind fail fast instead of touching a
        // released dialog.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRoundImageView = null;
        target.mNickName = null;
        target.mRemoteUserId = null;
        target.mBtnRefuse = null;
        target.mBtnAccept = null;
        target.mPkMode = null;
        target.mNeedPunish = null;
        target.mTopicMode = null;

        // Removing the listeners drops the anonymous classes that hold the dialog, so the views no
        // longer reference it.
        viewBtnRefuse.setOnClickListener(null);
        viewBtnRefuse = null;
        viewBtnAccept.setOnClickListener(null);
        viewBtnAccept = null;
    }
}
