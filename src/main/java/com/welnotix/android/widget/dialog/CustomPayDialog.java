/*
 * A bottom-anchored, full-width dialog whose content is built and held by an AlertController.
 * Builder collects the title, list data, click view and listener, selection, closable flag and
 * type into AlertParams. create() constructs the dialog and applies those params to its
 * controller. Because the controller installs its content in onCreate, which Android runs on the
 * first show, the params applied in create() are in place before the content is built. The
 * constructor is protected, so code outside this package must go through Builder.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.zallevan.android.R;

import java.util.List;

public class CustomPayDialog extends BaseDialog {
    private AlertController mAlert;

    protected CustomPayDialog(Context context) {

        super(context, R.layout.layout_pay_select_view);

        // The controller is created before the window is adjusted, and its content is installed
        // later in onCreate.
        mAlert = new AlertController(context, this, getWindow());
        setDialogAttributes(context);
    }

    private void setDialogAttributes(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width = d.getWidth();    //宽度设置为屏幕
        dialogWindow.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(p);     //设置生效
        dialogWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlert.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title goes to the controller instead of the window's own title, so it appears in the
        // custom layout.
        mAlert.setTitle(title);
    }

    public static class Builder {
        private final AlertController.AlertParams P;

        public Builder(Context context) {
            P = new AlertController.AlertParams(context);
        }

        /**
         * Fills every parameter at once, the same as chaining the setters, and the list data and
         * selection may be any objects the controller accepts.
         */
        public Builder(Context context, CharSequence title, List<?> listData, View itemClickView, OnPayItemClickListener itemClickListener,
                       String selection, boolean isCanClosed, AlertController.DialogPayType type) {
            P = new AlertController.AlertParams(context);
            P.mTitle = title;
            P.mListData = listData;
            P.mItemClick = itemClickListener;
            P.mCanClose = isCanClosed;
            P.mSelect = selection;
            P.mView = itemClickView;
            P.mType = type;
        }

        public Builder setDialogType(AlertController.DialogPayType type) {
            P.mType = type;
            return this;
        }
        public Builder setTitle(CharSequence title) {
            P.mTitle = title;
            return this;
        }

        /**
         * The view and listener are stored together, because the controller uses them as a pair
         * for item clicks.
         */
        public Builder setItemClickListener(View view, final OnPayItemClickListener itemClickListener) {
            P.mView = view;
            P.mItemClick = itemClickListener;
            return this;
        }

        public Builder setListData(final List<?> adapter) {
            P.mListData = adapter;
            return this;
        }

        public Builder setClose(boolean isCanClose) {
            P.mCanClose = isCanClose;
            return this;
        }

        public Builder setSelection(final String mSelect) {
            P.mSelect = mSelect;
            return this;
        }

        public CustomPayDialog create() {
            final CustomPayDialog dialog = new CustomPayDialog(P.mContext);
            // The collected params are applied to the new dialog's controller before it is shown,
            // so the first show builds content with them.
            P.apply(dialog.mAlert);
            return dialog;
        }

        /**
         * A shortcut for create() followed by show(), returning the dialog so the caller can
         * dismiss it later.
         */
        public CustomPayDialog show() {
            final CustomPayDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
