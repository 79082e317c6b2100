// Stand-in for RongCloud IMKit's io.rong.imkit.widget.adapter.ConversationListAdapter: the conversation
// list's adapter over UIConversations. A row is a content area (ViewHolder.contentView) that the
// conversation provider registered for the conversation's type (RongIM.registerConversationTemplate) makes
// and fills.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;

public class ConversationListAdapter extends BaseAdapter<UIConversation> {

    public ConversationListAdapter(Context context) {
        super(context);
    }

    public static class ViewHolder {
        public View layout;
        public FrameLayout contentView;
    }

    /** Position of the conversation with this type and target, or -1. */
    public int findPosition(Conversation.ConversationType type, String targetId) {
        for (int i = 0; i < mList.size(); i++) {
            UIConversation item = mList.get(i);
            if (item.getConversationType() == type && item.getConversationTargetId() != null
                    && item.getConversationTargetId().equals(targetId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected View newView(Context context, int position, ViewGroup group) {
        FrameLayout root = new FrameLayout(context);
        ViewHolder holder = new ViewHolder();
        holder.layout = root;
        holder.contentView = new FrameLayout(context);
        root.addView(holder.contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.setTag(holder);
        return root;
    }

    @Override
    protected void bindView(View v, int position, UIConversation data) {
        if (v == null || data == null) {
            return;
        }
        v.setSelected(data.isTop());
        IContainerItemProvider.ConversationProvider provider = data.getConversationType() == null ? null
                : RongContext.getInstance().getConversationTemplate(data.getConversationType().getName());
        if (provider == null || !(v.getTag() instanceof ViewHolder)) {
            return;
        }
        FrameLayout content = ((ViewHolder) v.getTag()).contentView;
        if (content.getTag() != provider || content.getChildCount() == 0) {
            content.removeAllViews();
            content.addView(provider.newView(v.getContext(), content));
            content.setTag(provider);
        }
        provider.bindView(content.getChildAt(0), position, data);
    }
}
