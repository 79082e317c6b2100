/*
 * A popup listing chat targets, copied from LiveCommonData's audience list when it is constructed,
 * optionally led by an all row, and placed centered above an anchor. The adapter and the click
 * listener both read the private copy in targets together with showAllOption, so later changes to
 * the audience list do not show up. A click reports a To through OnTargetSelectListener and then
 * dismisses. Every dismissal first calls OnWindowDismissListener with true.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.zallevan.android.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class TargetSelectorPopWindow extends PopupWindow {

    private View contentView;
    private OnTargetSelectListener selectListener;
    /**
     * Created together with the field, so it already exists when the constructor attaches it to
     * the list.
     */
    private TargetListAdapter adapter = new TargetListAdapter();
    private boolean showAllOption;
    /**
     * Private copy of the audience list; it stays empty when LiveCommonData returns null.
     */
    private List<To> targets = new ArrayList<To>();
    private RoomType roomType;
    private OnWindowDismissListener dismissListener;
    private Context context;

    public TargetSelectorPopWindow(Context context, OnTargetSelectListener selectListener,
                            OnWindowDismissListener dismissListener, boolean showAllOption, RoomType roomType) {
        super(context);
        this.context = context;
        this.roomType = roomType;
        contentView = View.inflate(context, R.layout.layout_target_user_selector, null);
        setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Focusable but INPUT_METHOD_NOT_NEEDED, so the popup takes touches and the back key
        // without interacting with the soft keyboard.
        this.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        this.selectListener = selectListener;
        this.dismissListener = dismissListener;
        ListView listView = (ListView) contentView.findViewById(R.id.id_content_listview);
        listView.setAdapter(adapter);

        List<To> list = LiveCommonData.getAudienceList();
        if (list != null) {
            targets.clear();
            targets.addAll(list);
        }
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks resolve against the copy shown, not the current audience list. A
                // selection is reported only in STAR rooms, and every click dismisses the popup.
                if (TargetSelectorPopWindow.this.showAllOption) {
                    // Example: with the all row present, list position 3 maps to targets index 2,
                    // and the size check passes once targets holds at least 3 entries.
                    if (position == 0) {
                        // A new default-constructed To stands for the all row.
                        TargetSelectorPopWindow.this.selectListener.onTargetSelected(new To());
                    } else if (TargetSelectorPopWindow.this.roomType == RoomType.STAR) {
                        List<To> audienceList = targets;
                        if (audienceList.size() >= position) {
                            TargetSelectorPopWindow.this.selectListener.onTargetSelected(audienceList.get(position - 1));
                        }
                    }
                } else {
                    if (TargetSelectorPopWindow.this.roomType == RoomType.STAR) {
                        List<To> audienceList = targets;
                        // Without the all row, positions map one to one; for example, position 2
                        // needs at least 3 targets.
                        if (audienceList.size() > position) {
                            TargetSelectorPopWindow.this.selectListener.onTargetSelected(audienceList.get(position));
                        }
                    }
                }
                dismiss();
                //埋点
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Assigned last. The adapter and the click handler read the field only later, when rows
        // are laid out or clicked.
        this.showAllOption = showAllOption;
    }

    /**
     * The row count adds one for the all row and getView subtracts that one again, so with the row
     * present, position p shows targets[p-1].
     */
    private class TargetListAdapter extends SimpleBaseAdapter {
        @Override
        public int getCount() {
            return targets.size() + (showAllOption ? 1 : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(contentView.getContext(), R.layout.layout_target_select_list_item, null);
            }
            // The all row takes its label from R.string.all_person and gets no tag.
            if (showAllOption && position == 0) {
                ((TextView) convertView.findViewById(R.id.txt)).setText(contentView.getContext().getString(R.string.all_person));
                return convertView;
            }
            To to = targets.get(showAllOption ? position - 1 : position);
            ((TextView) convertView.findViewById(R.id.txt)).setText(to.getNickName());
            // Each target row carries its To as the view tag. The click listener does not read
            // this tag and uses the position instead.
            convertView.setTag(to);
            return convertView;
        }
    }

    @Override
    public void dismiss() {
        // The listener is told before the window closes, always with true, even when the system
        // closes the popup after an outside touch.
        dismissListener.onWindowDismiss(true);
        super.dismiss();
    }

    /**
     * Measures the content up to the screen size, then offsets it so the popup sits centered over
     * the anchor with its bottom at the anchor's top. Example: an anchor of 200x50 and content of
     * 120x300 give xOff 40 and yOff -350, which moves the popup from below the anchor to just
     * above it.
     */
    public void showAboveAnchor(View anchor) {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), View.MeasureSpec.AT_MOST));
        int w = contentView.getMeasuredWidth();
        int h = contentView.getMeasuredHeight();
        // The anchor must already have been measured, or both values read as 0.
        int anchorW = anchor.getMeasuredWidth();
        int anchorH = anchor.getMeasuredHeight();
        int xOff = (anchorW - w) / 2;
        int yOff = -(anchorH + h);
        // A RuntimeException while showing is caught and sent to Umeng with its stack trace
        // instead of crashing, and the popup is then not shown.
        try {
            showAsDropDown(anchor, xOff, yOff);
        } catch (RuntimeException e) {
            StringWriter writer = new StringWriter();
            RuntimeException ex = e;
            ex.printStackTrace(new PrintWriter(writer));
            MobclickAgent.reportError(context, "选择发言对象窗口崩溃再次发生（InputChannel)>>\n" + writer.toString());
        }
    }


    public interface OnTargetSelectListener {
        void onTargetSelected(To to);
    }

    public interface OnWindowDismissListener {
        /**
         * Every dismiss() in this class passes true.
         */
        void onWindowDismiss(boolean byUser);
    }
}
