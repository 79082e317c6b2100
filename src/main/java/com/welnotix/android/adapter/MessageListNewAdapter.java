/*
 * Binds conversation rows into a RecyclerView whose holder builds its views in code instead of
 * inflating a layout. onExtendCreateView makes the same ConversationHolder for every view type,
 * and onExtendBindView maps the adapter position to a data index, fills the holder from the
 * Conversation at that index in mResult, and sets a click that calls open. open chooses the
 * destination from the conversation's tag. The operation and activity branches clear the stored
 * unread count through AppDataManager before starting their activity, while the friend chat and
 * application branches leave it as is. One timeFormat instance serves every bind.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.friend.FriendApplyActivity;
import com.welnotix.android.cloudapi.data.Conversation;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.zallevan.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the message list: one per conversation (friend chat, friend applications, system and
 * activity notices) with the avatar, name, last message, time and unread count. Tapping a friend
 * chat opens the chat, the applications row opens the application list, the operation row the
 * operation messages and the activity row the 活动福利 page, clearing the row's unread count.
 */
public class MessageListNewAdapter extends BaseRecyclerViewAdapter {

    /**
     * Month and day as two digits each, then the 24-hour hour and minute, with no year. The stamp
     * is read as milliseconds since the epoch because it goes through new Date(long).
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    /**
     * viewType is ignored, so every row gets the same holder layout.
     */
    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        return new ConversationHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        // getDataPosition turns the adapter position into an index in the data list.
        int index = getDataPosition(position);
        // With no result or an index outside the list, the bind returns early and the recycled
        // holder keeps whatever it showed before.
        if (mResult == null || index < 0 || index >= mResult.getDataList().size()) {
            return;
        }
        // The cast expects the data list to hold only Conversation objects.
        final Conversation conversation = (Conversation) mResult.getDataList().get(index);
        ConversationHolder h = (ConversationHolder) holder;
        // TextUtils.isEmpty treats null and "" alike, so the title is shown whenever fromName is
        // missing or blank.
        String name = !TextUtils.isEmpty(conversation.getFromName()) ? conversation.getFromName() : conversation.getTitle();
        h.name.setText(name);
        h.message.setText(conversation.getMessage());
        // A stamp of 0 or below shows an empty time instead of a formatted epoch start.
        h.time.setText(conversation.getTimeStamp() > 0 ? timeFormat.format(new Date(conversation.getTimeStamp())) : "");
        int unread = conversation.getUnReadCount();
        // The badge is hidden for zero or negative counts.
        h.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The text is set even when the badge is hidden, and it is capped: 5 shows "5", 150 shows
        // "99+".
        h.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        // The system default app icon is the fallback drawable handed to ImageUtils for this row.
        ImageUtils.loadUrlWithMaxSize(h.avatar, conversation.getPic(), android.R.drawable.sym_def_app_icon);
        // The listener is replaced on each bind, so a recycled row always opens the conversation
        // bound to it now.
        h.itemView.setOnClickListener(v -> open(v.getContext(), conversation));
    }

    @Override
    protected boolean isFullItem(int type) {
        return true;
    }

    /**
     * Tags are compared with ==, and a tag matching none of the four branches makes the tap do
     * nothing.
     */
    private void open(Context context, Conversation conversation) {
        if (conversation.getTag() == Conversation.TAG_FRIEND_CHAT) {
            Intent intent = new Intent(context, ConversationActivity.class);
            // The chat is opened with the friend's id, name, picture and spent coins as extras.
            intent.putExtra("from_user_id", conversation.getFid());
            intent.putExtra("from_user_name", conversation.getFromName());
            intent.putExtra("from_user_pic_url", conversation.getPic());
            intent.putExtra("from_user_coin_spend_total", conversation.getSpendCoin());
            context.startActivity(intent);
        } else if (conversation.getTag() == Conversation.TAG_FRIEND_APPLY) {
            // The application row only starts the list and does not touch the unread count.
            context.startActivity(new Intent(context, FriendApplyActivity.class));
        } else if (conversation.getTag() == Conversation.TAG_SYS_OPERATION) {
            // the operation messages (the local ones of fid 101), as the system_operation push opens them
            AppDataManager.getInstance(context).clearConversationUnreadCount(UserUtils.getUserId(), conversation.getCid());
            // The count is cleared in storage, keyed by the current user id and the conversation
            // cid, before navigating. This adapter does not change the badge already on screen; it
            // only changes once the row is rebound with fresh data.
            Intent intent = new Intent(context, ConversationActivity.class);
            intent.putExtra("from_user_name", context.getString(R.string.operation_message));
            // The id goes in as a long literal, so the extra is stored as a long.
            intent.putExtra("from_user_id", 101L);
            context.startActivity(intent);
        } else if (conversation.getTag() == Conversation.TAG_SYS_ACTIVITY) {
            // the activity messages: the 活动福利 page of the message banners
            AppDataManager.getInstance(context).clearConversationUnreadCount(UserUtils.getUserId(), conversation.getCid());
            // INTENT_ID tells HomePublicActivity which page to show; here it is the banner message
            // page.
            context.startActivity(new Intent(context, HomePublicActivity.class)
                    .putExtra(HomePublicActivity.INTENT_ID, HomePublicActivity.SINTENT_BANNER_MSG));
        }
    }

    /**
     * Built once per row: a horizontal row holding the avatar and a weighted text column, whose
     * top line is name and time and whose bottom line is message and unread badge.
     */
    private static class ConversationHolder extends UltimateRecyclerviewViewHolder<Conversation> {
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        ConversationHolder(Context context) {
            super(new LinearLayout(context));
            // Sizes are dp values multiplied by density. At density 3, padding is 42 px on the
            // sides and 21 px at top and bottom.
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (14 * density);
            LinearLayout row = (LinearLayout) itemView;
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            // RecyclerView.LayoutParams are used because the row is attached directly to the
            // RecyclerView.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatar = new ImageView(context);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // 48 dp square, for example 144 px at density 3.
            int size = (int) (48 * density);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            // Zero width with weight 1 gives the text column all the width left after the avatar
            // and padding.
            LinearLayout.LayoutParams textsParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textsParams.leftMargin = padding;
            row.addView(texts, textsParams);

            LinearLayout top = new LinearLayout(context);
            top.setOrientation(LinearLayout.HORIZONTAL);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            name.setTextColor(Color.parseColor("#333333"));
            name.setSingleLine(true);
            // The name takes the spare width on its line, which keeps the time at the right end.
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            time.setTextColor(Color.parseColor("#999999"));
            top.addView(time);
            texts.addView(top);

            LinearLayout bottom = new LinearLayout(context);
            bottom.setOrientation(LinearLayout.HORIZONTAL);
            bottom.setGravity(Gravity.CENTER_VERTICAL);
            message = new TextView(context);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            message.setTextColor(Color.parseColor("#999999"));
            message.setSingleLine(true);
            message.setEllipsize(TextUtils.TruncateAt.END);
            // The weighted message pushes the badge to the right edge, and END ellipsizing cuts
            // long text to one line.
            bottom.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            unread = new TextView(context);
            unread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            unread.setTextColor(Color.WHITE);
            unread.setGravity(Gravity.CENTER);
            // A red rounded rectangle with an 8 dp radius, padded 5 dp on each side, so one-digit
            // and "99+" counts both sit inside a pill.
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.parseColor("#FE0034"));
            badge.setCornerRadius(8 * density);
            unread.setBackground(badge);
            unread.setPadding((int) (5 * density), 0, (int) (5 * density), 0);
            bottom.addView(unread);
            texts.addView(bottom);
        }
    }
}
