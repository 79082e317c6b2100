/*
 * Shows a full-width, content-height dialog of game rules whose close icon dismisses it. Views are
 * bound in the constructor and again on every show(), and dismiss() unbinds, so the close icon
 * field is only set while the dialog is showing or before the first dismiss.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.xiaoneng.xnchatui.R;

public class GameTvRuleDialog extends BaseDialog {
    @BindView(R.id.ivClose)
    ImageView ivClose;

    Unbinder unbinder;

    public GameTvRuleDialog(Context context) {
        super(context, com.zallevan.android.R.layout.game_tv_rule, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unbinder = ButterKnife.bind(this);
    }

    @OnClick(R.id.ivClose)
    public void onClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The null check makes a repeated dismiss skip unbind(), which throws on a second call.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void show() {
        super.show();
        // Rebinds because dismiss() cleared the field and the binding.
        unbinder = ButterKnife.bind(this);
    }
}
