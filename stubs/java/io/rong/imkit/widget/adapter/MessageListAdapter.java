// Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.MessageListAdapter: the chat screen's list
// of UIMessages. A row has portraits on both sides, the content area, send progress, a failure mark and
// a time label (ViewHolder), and hidden the views of an app's row layout (history line, system and live marks). The content area is made and filled by the provider registered for the
// message's content class (RongIM.registerMessageTemplate); a tap on it goes to the conversation click
// listener and then to the provider's onItemClick, a tap on the other's portrait to onUserPortraitClick.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;

public class MessageListAdapter extends BaseAdapter<UIMessage> {

    public MessageListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public ImageView leftIconView;
        public ImageView rightIconView;
        public TextView nameView;
        public FrameLayout contentView;
        public ProgressBar progressBar;
        public ImageView warning;
        public TextView time;
        public ViewGroup layout;
    }

    @Override
    public long getItemId(int position) {
        UIMessage item = getItem(position);
        return item == null ? -1 : item.getMessageId();
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ViewHolder holder = new ViewHolder();
        holder.time = new TextView(context);
        holder.time.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(holder.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.nameView = new TextView(context);
        root.addView(holder.nameView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        holder.layout = row;
        holder.leftIconView = new ImageView(context);
        row.addView(holder.leftIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.progressBar = new ProgressBar(context);
        row.addView(holder.progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.warning = new ImageView(context);
        row.addView(holder.warning, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.contentView = new FrameLayout(context);
        row.addView(holder.contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        holder.rightIconView = new ImageView(context);
        row.addView(holder.rightIconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the row's views an app's own row layout adds and its adapter looks up (history line, system and live marks)
        for (String name : new String[]{"rc_history_line", "ivSystem", "imgLive"}) {
            int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
            if (id != 0) {
                View mark = new ImageView(context);
                mark.setId(id);
                mark.setVisibility(View.GONE);
                row.addView(mark, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        root.setTag(holder);
        return root;
    }

    /** Sets the side of the portrait, the send state and the time of a row. */
    @Override
    protected void bindView(View v, int position, UIMessage data) {
        if (v == null || data == null || !(v.getTag() instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        holder.leftIconView.setVisibility(send ? View.GONE : View.VISIBLE);
        holder.rightIconView.setVisibility(send ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(data.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        holder.warning.setVisibility(data.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        long sentTime = data.getSentTime();
        holder.time.setText(sentTime > 0 ? new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(sentTime)) : "");
        final IContainerItemProvider.MessageProvider provider = data.getContent() == null ? null
                : RongContext.getInstance().getMessageTemplate(data.getContent().getClass());
        if (provider == null) {
            return;
        }
        FrameLayout content = holder.contentView;
        if (content.getTag() != provider || content.getChildCount() == 0) {
            content.removeAllViews();
            content.addView(provider.newView(v.getContext(), content));
            content.setTag(provider);
        }
        final View item = content.getChildAt(0);
        final int itemPosition = position;
        final UIMessage message = data;
        provider.bindView(item, position, data);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener == null || !listener.onMessageClick(view.getContext(), view, message.getMessage())) {
                    provider.onItemClick(item, itemPosition, message.getContent(), message);
                }
            }
        });
        holder.leftIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RongIM.ConversationClickListener listener = RongContext.getInstance().getConversationClickListener();
                if (listener != null) {
                    listener.onUserPortraitClick(view.getContext(), message.getConversationType(),
                            message.getContent().getUserInfo(), message.getSenderUserId());
                }
            }
        });
    }
}
