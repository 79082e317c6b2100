/*
 * Builds a bottom-anchored, full-width dialog with one tappable text row per string, 1px
 * separators between rows, and an optional cancel row. setTextList rebuilds all the rows and the
 * window attributes, but only for a non-empty list, and show refuses to display a null or empty
 * list. A tap on any row is handed to the context, if it implements OnDialogItemSelectedListener,
 * or else to the listener set through setOnItemClickListener. After that the dialog always
 * dismisses.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.List;

public class BottomPopupListDialog extends BaseDialog implements View.OnClickListener {
    private Context mContext = null;
    private List<String> mTextList = null;
    /**
     * Defaults to true, and the constructor builds the rows at once, so a cancel row is created
     * unless setDispCancel(false) is called later.
     */
    private boolean isDispCancel = true;
    private TextView btn;
    private OnItemSelectedListener onItemSelectedListener = null;
    /**
     * Converted once when the class loads and used for every row height, including the cancel row.
     */
    private final static int LIST_ITEM_HEIGHT = DisplayUtils.dpToPx(43);

    public BottomPopupListDialog(Context context, List<String> textList) {
        super(context, R.layout.layout_bottom_popup_list_dialog);
        mContext = context;
        setTextList(textList);
    }

    private void initDialog() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // Clearing first lets setTextList rebuild from scratch without piling up duplicate rows.
        rootLayout.removeAllViews();

        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LIST_ITEM_HEIGHT);

        int count = mTextList.size();
        for (int i = 0; i < count; i++) {
            // Separators go only between rows. For example, 3 items give 2 separators.
            if (i > 0) {
                TextView separatorTextView = new TextView(mContext);
                separatorTextView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1));
                separatorTextView.setBackgroundColor(Color.parseColor("#16262626"));
                rootLayout.addView(separatorTextView);
            }
            TextView textView = new TextView(mContext);
            textView.setText(mTextList.get(i));
            textView.setLayoutParams(textparams);
            // Chooses the rounded corners by position. With 3 items, the first row gets a
            // top-rounded background, the middle row a square one and the last row a
            // bottom-rounded one.
            int textBG = getItemBackground(i, count);
            textView.setBackgroundResource(textBG);
            textView.setTextSize(14);
            textView.setTextColor(Color.parseColor("#cc262626"));
            textView.setGravity(Gravity.CENTER);
            textView.setOnClickListener(this);
            rootLayout.addView(textView);
        }

        // The cancel row is also a TextView with this dialog as its click listener, so a tap on it
        // reaches the item listeners like any other row.
        if (isDispCancel) {
            LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LIST_ITEM_HEIGHT);
            paramsCancel.setMargins(0, DisplayUtils.dpToPx(4), 0, DisplayUtils.dpToPx(10));
            btn = new TextView(mContext);
            btn.setLayoutParams(paramsCancel);
            btn.setBackgroundResource(R.drawable.selector_round_gray_bg);
            btn.setText("取消");
            btn.setTextSize(14);
            btn.setTextColor(Color.parseColor("#34bf49"));
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(this);
            rootLayout.addView(btn);
        }
    }

    private int getItemBackground(int count, int maxCount) {
        // A single item is rounded on all corners because it is both the first and the last row.
        if (maxCount == 1) {
            return R.drawable.selector_round_gray_bg;
        } else {
            if (count == 0) {
                return R.drawable.selector_round_top_gray_bg;
            } else if (count == maxCount - 1) {
                return R.drawable.selector_round_bottom_gray_bg;
            } else {
                return R.drawable.selector_gray_bg;
            }
        }
    }

    private void setDialogAttributes() {
        // Assumes mContext is an Activity; the cast throws otherwise.
        WindowManager m = ((Activity) mContext).getWindowManager();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = m.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(params);
        dialogWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    public List<String> getTextList() {
        return mTextList;
    }

    /**
     * Compares by equals against each entry; a null list gives false.
     */
    public boolean hasItem(String text) {
        if (mTextList != null) {
            for (String s : mTextList) {
                if (s.equals(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // An activity that implements OnDialogItemSelectedListener takes priority, and the set
        // listener is then never called.
        if (mContext instanceof OnDialogItemSelectedListener && v instanceof TextView) {
            ((OnDialogItemSelectedListener) mContext).onItemSelected(v);
        } else if (onItemSelectedListener != null && v instanceof TextView) {
            onItemSelectedListener.onItemSelected(v);
        }
        // Runs for every click, including cancel, whether or not a listener received it.
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setDispCancel(boolean b) {
        // The flag only applies at the next rebuild, while the existing cancel button, if any, is
        // shown or hidden at once.
        isDispCancel = b;
        if (btn != null) {
            btn.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnItemClickListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setTextList(List<String> textList) {
        mTextList = textList;
        // A null or empty list is stored, but the previous rows and attributes stay in place.
        if (mTextList != null && mTextList.size() > 0) {
            initDialog();
            setDialogAttributes();
        }
    }

    @Override
    public void show() {
        if (mTextList != null && mTextList.size() > 0) {
            super.show();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(View view);
    }

    public interface OnDialogItemSelectedListener {
        void onItemSelected(View view);
    }
}
