/*
 * Fills a grid with one cell per enter-room style, built in code as a FrameLayout holding an icon
 * and a lock label. getView reuses a recycled FrameLayout by reading its two children back by
 * index. For the style at that position, it then sets the icon, a rounded background in the
 * style's colour, the dimming and the lock label. currentBgId reads the logged-in user's chosen
 * style id, so the matching unlocked style gets an outline.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welnotix.android.cloudapi.data.EnterRoomInfo;
import com.welnotix.android.framework.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the enter-room name styles: each cell shows the style's icon on its background colour.
 * Styles the user has not unlocked are dimmed with a lock mark; the style the user currently
 * has (the enter-room background id of the user info) is outlined.
 */
public class EnterRoomNameBgGridAdapter extends SimpleBaseAdapter {

    private final Context mContext;
    /**
     * Never null, because setData replaces null with an empty list.
     */
    private List<EnterRoomInfo> mData = new ArrayList<>();

    public EnterRoomNameBgGridAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<EnterRoomInfo> data) {
        mData = data == null ? new ArrayList<EnterRoomInfo>() : data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell;
        ImageView icon;
        TextView lock;
        // Children are read back by their add order: the icon is added first (index 0) and the
        // lock label second (index 1). Changing that order in the else branch breaks these casts.
        if (convertView instanceof FrameLayout) {
            cell = (FrameLayout) convertView;
            icon = (ImageView) cell.getChildAt(0);
            lock = (TextView) cell.getChildAt(1);
        } else {
            cell = new FrameLayout(mContext);
            // Each cell fills the column width and is 56 dp tall; the icon sits in a centred 36 dp
            // square.
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
            icon = new ImageView(mContext);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            cell.addView(icon, new FrameLayout.LayoutParams(dp(36), dp(36), Gravity.CENTER));
            lock = new TextView(mContext);
            lock.setText("未解锁");
            lock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            lock.setTextColor(Color.WHITE);
            lock.setPadding(dp(3), 0, dp(3), 0);
            lock.setBackgroundColor(Color.parseColor("#99000000"));
            cell.addView(lock, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        EnterRoomInfo info = mData.get(position);
        icon.setImageResource(info.getIconId());

        // A new drawable is made on each bind instead of altering the recycled one, so a stroke
        // from a previously outlined cell never carries over.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(6));
        // getBgColor gives a colour resource id, which ContextCompat resolves to the actual colour
        // value.
        bg.setColor(ContextCompat.getColor(mContext, info.getBgColor()));
        // Only an unlocked style can be outlined, even when its id equals the current id.
        if (info.isEnable() && info.getId() == currentBgId()) {
            bg.setStroke(dp(2), Color.parseColor("#FFFF5A7D"));
        }
        cell.setBackground(bg);
        cell.setAlpha(info.isEnable() ? 1f : 0.6f);
        lock.setVisibility(info.isEnable() ? View.GONE : View.VISIBLE);
        return cell;
    }

    /**
     * Returns 0 when the user is not logged in or when the user info or its data is missing.
     */
    private static int currentBgId() {
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfoResult() != null
                && UserUtils.getUserInfoResult().getData() != null) {
            return UserUtils.getUserInfoResult().getData().getEnterRoomNameBg();
        }
        return 0;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, mContext.getResources().getDisplayMetrics());
    }
}
