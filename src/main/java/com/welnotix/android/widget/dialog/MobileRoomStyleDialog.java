/*
 * Shows a bottom-anchored, full-width dialog that offers three room styles, each drawn from the
 * same item layout under the ids A042b034, A042b033 and A042b035 at positions 0, 1 and 2. The
 * constructor sizes the window, wires the clicks and fills in each item's icon and label. It then
 * highlights the item whose position equals the value of the style stored in LiveCommonData. A
 * click on an item that is not already the stored style moves the highlight, writes the new
 * RoomStyleType back to LiveCommonData and broadcasts IssueKey.UPDATE_STYLE through
 * DataChangeNotification.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

public class MobileRoomStyleDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Count of style items; initUI and setSelect only have branches for positions 0, 1 and 2, so
     * this value must match them.
     */
    private final int MAX_ROOM_STYLE = 3;
    private Context mContext;

    public MobileRoomStyleDialog(Context context) {
        super(context, R.layout.mobile_room_style_dialog);
        // Window setup runs before mContext is assigned, so it works from the parameter; the cast
        // inside requires the context to be an Activity.
        setDialogAttributes(context);
        this.mContext = context;

        findViewById(R.id.A042b034).setOnClickListener(this);
        findViewById(R.id.A042b033).setOnClickListener(this);
        findViewById(R.id.A042b035).setOnClickListener(this);

        initUI();

        // Highlights the current style: if its value is 1, position 1 (A042b033) is marked and the
        // other two are cleared; a value outside 0 to 2 leaves all three cleared.
        setSelect(LiveCommonData.getRoomStyle().getValue());
    }

    /**
     * Every item shares one child layout, so each is found by its container id, and its
     * room_style_img and room_style_name_tv children get that position's icon and string.
     */
    private void initUI() {
        for (int i = 0; i < MAX_ROOM_STYLE; i++) {
            if (i == 0) {
                View roomStyleBlack = findViewById(R.id.A042b034);
                ImageView blackIcon = (ImageView) roomStyleBlack.findViewById(R.id.room_style_img);
                TextView blackTv = (TextView) roomStyleBlack.findViewById(R.id.room_style_name_tv);
                blackIcon.setImageResource(R.drawable.icon_room_style_black);
                blackTv.setText(mContext.getString(R.string.room_style_black));
            } else if (i == 1) {
                View roomStyleWhite = findViewById(R.id.A042b033);
                ImageView whiteIcon = (ImageView) roomStyleWhite.findViewById(R.id.room_style_img);
                TextView whiteTv = (TextView) roomStyleWhite.findViewById(R.id.room_style_name_tv);
                whiteIcon.setImageResource(R.drawable.icon_room_style_white);
                whiteTv.setText(mContext.getString(R.string.room_style_white));
            } else if (i == 2) {
                View roomStylePolish = findViewById(R.id.A042b035);
                ImageView polishIcon = (ImageView) roomStylePolish.findViewById(R.id.room_style_img);
                TextView polishTv = (TextView) roomStylePolish.findViewById(R.id.room_style_name_tv);
                polishIcon.setImageResource(R.drawable.icon_room_style_night);
                polishTv.setText(mContext.getString(R.string.room_style_night));
            }
        }
    }

    /**
     * Stretches the dialog window to the display's width, pins it to the bottom centre and applies
     * the AnimationDialog window animation from the com.xiaoneng.xnchatui resources.
     */
    private void setDialogAttributes(Context context) {
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // getWidth gives the display width in pixels, so the dialog spans the screen edge to edge.
        lp.width = display.getWidth();

        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(com.xiaoneng.xnchatui.R.style.AnimationDialog);
    }

    /**
     * Marks exactly one item: the one at position index gets the select background and a visible
     * room_style_index marker, and the others get a transparent background with the marker set to
     * GONE. Each call fully replaces the previous highlight.
     */
    private void setSelect(int index) {
        for (int i = 0; i < MAX_ROOM_STYLE; i++) {
            View view = null;
            if (i == 0) {
                view = findViewById(R.id.A042b034);
            } else if (i == 1) {
                view = findViewById(R.id.A042b033);
            } else if (i == 2) {
                view = findViewById(R.id.A042b035);
            }
            RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.room_style_img_bg);
            ImageView roomStyleIndex = (ImageView) view.findViewById(R.id.room_style_index);

            if (i == index) {
                bg.setBackgroundResource(R.drawable.icon_room_style_select);
                roomStyleIndex.setVisibility(View.VISIBLE);
            } else {
                bg.setBackgroundColor(Color.TRANSPARENT);
                roomStyleIndex.setVisibility(View.GONE);
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Compares the clicked view's id with each item's container id; position 0 maps to BLACK,
        // 1 to WHITE and 2 to NIGHT.
        int index = v.getId();
        if (index == R.id.A042b034) {
            // Clicking the style that is already stored does nothing, so no redundant UPDATE_STYLE
            // is sent.
            if (LiveCommonData.getRoomStyle() != RoomStyleType.BLACK) {
                setSelect(0);
                LiveCommonData.setRoomStyle(RoomStyleType.BLACK);
                // Sent only after the new style is stored, so listeners that read LiveCommonData
                // get the new value.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        } else if (index == R.id.A042b033) {
            if (LiveCommonData.getRoomStyle() != RoomStyleType.WHITE) {
                setSelect(1);
                LiveCommonData.setRoomStyle(RoomStyleType.WHITE);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        } else if (index == R.id.A042b035) {
            if (LiveCommonData.getRoomStyle() != RoomStyleType.NIGHT) {
                setSelect(2);
                LiveCommonData.setRoomStyle(RoomStyleType.NIGHT);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.UPDATE_STYLE);
            }
        }
        // Runs for every click, whether or not the style changed.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
