/*
 * Builds a configurable confirm dialog with a title, main and secondary text, a replaceable
 * content area, an optional check box and up to three buttons. Click handlers are fixed in the
 * constructor and read the listener fields at click time. A handler drives two one-second
 * countdowns: one keeps the confirm button disabled with a counter in its label, and the other
 * appends the remaining seconds to the main text and dismisses at zero. Pending countdown messages
 * are removed when the dialog leaves its window.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.utils.crash.CrashHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StandardDialog extends BaseDialog {

    /**
     * Message codes for the handler; each countdown re-posts its own code every second until it
     * ends.
     */
    private static final int MSG_CONFIRM_COUNTDOWN = 1;

    private static final int MSG_CONTENT_COUNTDOWN = 2;

    private TextView titleView;

    private TextView mainContentView;

    private TextView viceContentView;

    private ViewGroup contentLayout;

    private TextView cancelButton;

    private TextView confirmButton;

    private TextView secondaryButton;

    private Context context;

    private boolean dismissOnClick = true;

    private View.OnClickListener negativeClickListener;

    private View.OnClickListener positiveClickListener;

    private View.OnClickListener secondaryClickListener;

    private OnCheckBoxClickListener checkBoxClickListener;

    /**
     * The main text as last set through setContentText; it is the base of the content countdown
     * label.
     */
    private String contentTextCache;

    private ImageView checkBox;

    /**
     * Seconds left on each countdown; the handler decrements each value after showing it.
     */
    private int confirmCountdown = 0;

    private int contentCountdown = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so the
     * countdown updates run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: startConfirmCountdown(3) shows 确定(3), 确定(2) and 确定(1) one second apart. At
            // 0 the message falls through to the else branch, which restores the colour,
            // re-enables the button and resets its label.
            if (msg.what == MSG_CONFIRM_COUNTDOWN && confirmCountdown > 0) {
                confirmButton.setText("确定" + "(" + confirmCountdown-- + ")");
                this.sendEmptyMessageDelayed(MSG_CONFIRM_COUNTDOWN, 1000l);
            } else if (msg.what == MSG_CONTENT_COUNTDOWN && contentCountdown >= 0) {
                // Example: startPromptCountdown(2) shows text(2秒) and then text(1秒); the third
                // message, at 0, dismisses the dialog without re-posting.
                if (contentCountdown == 0) {
                    dismiss();
                    return;
                }
                mainContentView.setText(contentTextCache + "(" + contentCountdown-- + "秒)");
                this.sendEmptyMessageDelayed(MSG_CONTENT_COUNTDOWN, 1000l);
            } else {
                try {
                    Resources resources = context.getResources();
                    // The positive colour is read as a state list first and, if none is produced,
                    // as a plain colour; any failure leaves the grey countdown colour in place.
                    XmlResourceParser xml = resources.getXml(R.color.color_dialog_positive_text);
                    try {
                        ColorStateList csl = ColorStateList.createFromXml(context.getResources(), xml);
                        if (csl != null) {
                            confirmButton.setTextColor(csl);
                        } else {
                            confirmButton.setTextColor(context.getResources().getColor(R.color.color_dialog_positive_text));
                        }
                    } finally {
                        // The parser is closed whether or not the state list was built.
                        xml.close();
                    }
                } catch (Exception e) {

                }

                confirmButton.setEnabled(true);
                confirmButton.setText("确定");
            }
        }

    };

    public StandardDialog(Context context) {
        super(context, R.layout.standard_dialog);
        this.context = context;
        this.confirmButton = (TextView) findViewById(R.id.btn_standard_dialog_confirm);
        this.secondaryButton = (TextView) findViewById(R.id.btn_standard_dialog_confirm_sec);
        this.cancelButton = (TextView) findViewById(R.id.btn_standard_dialog_cancel);
        this.titleView = (TextView) findViewById(R.id.tvTitle);
        this.contentLayout = (ViewGroup) findViewById(R.id.layout_standard_dialog_content);
        this.mainContentView = (TextView) findViewById(R.id.txt_dialog_main_content_text);
        this.viceContentView = (TextView) findViewById(R.id.txt_dialog_vice_content_text);

        // The secondary button stays hidden until setSecondaryButtonText is called.
        secondaryButton.setVisibility(View.GONE);

        findViewById(R.id.btn_standard_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // A positive listener takes precedence: the check-box listener runs only when no
                // positive listener is set, and it gets the current selected state.
                // checkBoxClickListener is non-null only after showCheckBox, which also assigns
                // checkBox.
                if (positiveClickListener != null) {
                    positiveClickListener.onClick(v);
                } else if (checkBoxClickListener != null) {
                    checkBoxClickListener.onClick(v, checkBox.isSelected());
                }
                // dismissOnClick governs the confirm and secondary buttons but not cancel.
                if (dismissOnClick) {
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_standard_dialog_confirm_sec).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (secondaryClickListener != null) {
                    secondaryClickListener.onClick(v);
                }
                if (dismissOnClick) {
                    dismiss();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.btn_standard_dialog_cancel).setOnClickListener(new View.OnClickListener() {

            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (negativeClickListener != null) {
                    // A failing cancel listener is printed and reported to the crash helper, and
                    // the dialog is still dismissed.
                    try {
                        negativeClickListener.onClick(v);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHelper.reportException(e);
                    }
                }
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }

        });

    }

    public void setContentLayout(final int layoutResourceId) {
        // Inflating with a null parent skips the layout root's own layout parameters, so addView
        // gives the view the container's default parameters.
        View view = View.inflate(getContext(), layoutResourceId, null);
        setContentLayoutView(view);
    }

    public void setContentLayoutView(View view) {
        // Earlier content is removed, so each call replaces the content rather than stacking it.
        this.contentLayout.removeAllViews();
        this.contentLayout.addView(view);
    }

    public void setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
    }

    public void startConfirmCountdown(int count) {
        this.confirmCountdown = count;
        // The button is greyed and disabled first, and the first handler message then labels it at
        // once with the full count.
        confirmButton.setTextColor(context.getResources().getColor(R.color.default_text));
        confirmButton.setEnabled(false);
        handler.sendEmptyMessage(MSG_CONFIRM_COUNTDOWN);
    }

    public void setCancelButtonText(final int resourceId) {
        this.cancelButton.setText(resourceId);
    }

    public void setCancelButtonText(String text) {
        this.cancelButton.setText(text);
    }

    public void setCancelButtonTextColor(int color) {
        this.cancelButton.setTextColor(color);
    }

    public void setCancelButtonVisible(boolean visible) {
        if (visible) {
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the cancel button's space, so the other buttons do not shift.
            this.cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showCheckBox(OnCheckBoxClickListener l, boolean isChecked) {
        this.findViewById(R.id.check_box_layout).setVisibility(View.VISIBLE);
        // Tapping anywhere in the check-box row toggles the image's selected state, which is the
        // value passed to the check-box listener on confirm.
        this.findViewById(R.id.check_box_layout).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                checkBox.setSelected(!checkBox.isSelected());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        checkBox = (ImageView) this.findViewById(R.id.check_box);
        checkBox.setSelected(isChecked);
        this.checkBoxClickListener = l;
    }

    public void setPositiveButtonText2(final int resourceId) {
        this.confirmButton.setText(resourceId);
    }

    public void setSecondaryButtonClickListener(View.OnClickListener listener) {
        this.secondaryClickListener = listener;
    }

    public void setSecondaryButtonText(String text) {
        this.secondaryButton.setText(text);
        // Setting the text is what reveals the secondary button.
        this.secondaryButton.setVisibility(View.VISIBLE);
    }

    public void setSecondaryButtonTextColor(int color) {
        this.secondaryButton.setTextColor(color);
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    public void setPositiveButtonText(String text) {
        this.confirmButton.setText(text);
    }

    public void setPositiveButtonTextColor(int color) {
        this.confirmButton.setTextColor(color);
    }

    public void setTitle(String text) {
        // The title view is made visible along with its text.
        this.titleView.setVisibility(View.VISIBLE);
        this.titleView.setText(text);
    }

    public void startPromptCountdown(int count) {
        // The label is built from contentTextCache, so setContentText must be called before this;
        // the first message runs at once with the full count.
        this.contentCountdown = count;
        handler.sendEmptyMessage(MSG_CONTENT_COUNTDOWN);
    }

    public void setContentText(CharSequence text) {
        this.mainContentView.setText(text);
        // The text is read back from the view, so the cache holds what the view displays whichever
        // overload set it.
        contentTextCache = mainContentView.getText().toString();
    }

    public void setContentText(String text) {
        this.mainContentView.setText(text);
        contentTextCache = mainContentView.getText().toString();
    }

    public void setContentText(int content) {
        this.mainContentView.setText(content);
        contentTextCache = mainContentView.getText().toString();
    }

    public void setViceContentText(int content) {
        // Each vice-text setter also makes the vice view visible.
        setViceContentVisible(true);
        this.viceContentView.setText(content);
    }

    public void setViceContentText(CharSequence text) {
        setViceContentVisible(true);
        viceContentView.setText(text);
    }

    public void setViceContentText(String text) {
        setViceContentVisible(true);
        viceContentView.setText(text);
    }

    public void setViceContentVisible(boolean visible) {
        if (visible) {
            viceContentView.setVisibility(View.VISIBLE);
        } else {
            viceContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending messages stops both countdowns, so no label update or dismiss runs
        // after the dialog has left its window.
        handler.removeMessages(MSG_CONFIRM_COUNTDOWN);
        handler.removeMessages(MSG_CONTENT_COUNTDOWN);
    }

    public interface OnCheckBoxClickListener {
        /**
         * Receives the confirm button view and whether the check box was selected when confirm was
         * pressed.
         */
        void onClick(View scrollViewLast, boolean isChecked);
    }

    // ---------------------------------------------------------------- 调用方使用的其他名字
}
