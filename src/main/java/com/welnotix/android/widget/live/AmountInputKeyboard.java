/*
 * Pops up a numeric keypad that edits a whole-number amount shown in its own text view and reports
 * that amount when OK is pressed. The constructor inflates the popup and binds a twelve-cell grid
 * whose adapter builds the keys. Every key click lands in onClick, which reads the digit from the
 * view tag and appends it, deletes one character, or on OK parses the text and passes it to the
 * registered listener before dismissing. The displayed text is the only state the keys share, so
 * setInputValue can seed it before showAt displays the popup.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class AmountInputKeyboard extends PopupWindow implements View.OnClickListener {

    /**
     * Four rows of three cells: digits 1 to 9, a blank cell, 0, and delete; the position branches
     * in getView depend on exactly this count.
     */
    private static final int KEY_COUNT = 12;

    private GridView keyboardGrid;
    private TextView valueView;
    private View okButton;
    private OnKeyboardDoneListener listener;
    private Context context;
    private KeyboardAdapter adapter;

    /**
     * Receives the parsed amount when OK is pressed, or 0 if the text is empty or does not fit an
     * int.
     */
    public interface OnKeyboardDoneListener {
        void onDone(int value);
    }

    private class KeyboardAdapter extends SimpleBaseAdapter {

        @Override
        public int getCount() {
            return KEY_COUNT;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused cell keeps its holder in the tag, so click listeners are attached once per
            // inflated view.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_amount_keyboard_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // Visibility and background are reset on every bind because a recycled cell may
            // previously have been the blank cell or the delete cell.
            viewHolder.keyText.setVisibility(View.VISIBLE);
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.root.setVisibility(View.VISIBLE);
            viewHolder.root.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.color_676566));
            // Positions 0 to 8 show a digit one higher; for example position 4 shows and tags 5,
            // and onClick appends the tag, not the text.
            if (position >= 0 && position <= 8) {
                viewHolder.keyText.setText("" + (position + 1));
                viewHolder.keyText.setTag(position + 1);
            } else if (position == 9) {
                // INVISIBLE rather than GONE keeps the empty slot, so 0 stays in the middle
                // column.
                viewHolder.root.setVisibility(View.INVISIBLE);
            } else if (position == 10) {
                viewHolder.keyText.setText("0");
                viewHolder.keyText.setTag(0);
            } else {
                // The delete cell hides its text and shows the icon, which onClick recognises by
                // its id.
                viewHolder.root.getDelegate().setBackgroundColor(context.getResources().getColor(com.faceunity.R.color.transparent));
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                viewHolder.keyText.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    private class ViewHolder {
        private RoundRelativeLayout root;
        private TextView keyText;
        private android.widget.ImageView deleteIcon;

        public ViewHolder(View itemView) {
            root = (RoundRelativeLayout) itemView;
            keyText = (TextView) itemView.findViewById(R.id.key_button);
            keyText.setOnClickListener(AmountInputKeyboard.this);
            deleteIcon = (android.widget.ImageView) itemView.findViewById(R.id.del_button);
            deleteIcon.setOnClickListener(AmountInputKeyboard.this);
        }
    }

    public AmountInputKeyboard(Context context) {
        super(context);
        this.context = context;
        View view = View.inflate(context, R.layout.layout_amount_keyboard, null);
        setContentView(view);
        // Focusable plus a non-null background lets the popup take input and close when the user
        // touches outside it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        valueView = (TextView) view.findViewById(R.id.input_value_view);
        okButton = view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        keyboardGrid = (GridView) view.findViewById(R.id.keyboard_grid_view);
        keyboardGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new KeyboardAdapter();
        keyboardGrid.setAdapter(adapter);
    }

    public void setInputValue(int value) {
        valueView.setText(value + "");
    }

    public void setOnKeyboardDoneListener(OnKeyboardDoneListener listener) {
        this.listener = listener;
    }

    public void showAt(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int screenHeight = DisplayUtils.getScreenHeight();
        int screenWidth = DisplayUtils.getScreenWidth();
        // Distance in pixels from the top of the anchor to the bottom of the screen; for example a
        // 2000px screen with the anchor top at 1500 gives 500.
        int locationY = screenHeight - location[1];
        // The height cap is the screen height minus 100dp; measuring with AT_MOST lets the content
        // be smaller than both bounds, and the popup is then sized to exactly what it measured.
        int keyHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(100);
        getContentView().measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(keyHeight, View.MeasureSpec.AT_MOST));
        int height = getContentView().getMeasuredHeight();
        setWidth(getContentView().getMeasuredWidth());
        setHeight(height);
        // The vertical offset is that distance negated below Android N and used as is from N on.
        showAsDropDown(parent, 0, Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? -locationY : locationY);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.key_button) {
            String text = valueView.getText().toString();
            Object tag = view.getTag();
            if (tag != null && tag instanceof Integer) {
                int key = ((Integer) tag).intValue();
                // A leading zero is replaced rather than extended, so "0" then 7 gives "7", while
                // "0" then 0 stays "0".
                if (text.startsWith("0")) {
                    text = "";
                }
                text += key;
                valueView.setText(text);
            }
        } else if (id == R.id.del_button) {
            String text = valueView.getText().toString();
            // Delete on empty text does nothing; otherwise one trailing character is dropped.
            if (!TextUtils.isEmpty(text)) {
                if (text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                    valueView.setText(text);
                }
            }
        } else if (id == R.id.ok_button) {
            if (listener != null) {
                // A parse failure falls back to 0, and the popup dismisses after OK even when no
                // listener is set.
                int value = 0;
                try {
                    value = Integer.parseInt(valueView.getText().toString());
                } catch (Exception e) {
                }
                listener.onDone(value);
            }
            dismiss();
        }
        // This runs after every branch, so each click is reported to analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
