// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIConversation: a Conversation as the
// conversation list shows it (title, portrait, preview text, time, unread count, pin state).
package io.rong.imkit.model;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spannable;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

public class UIConversation {
    private Conversation.ConversationType conversationType;
    private String conversationTargetId;
    private String uiConversationTitle;
    private Uri iconUrl;
    private Spannable conversationContent;
    private MessageContent messageContent;
    private long uiConversationTime;
    private int unReadMessageCount;
    private boolean isTop;
    private String conversationSenderId;

    public UIConversation() {
    }

    /**
     * Builds the list entry of a conversation. The title and portrait are those of the user info the last
     * message carries when it is the target's. The preview is the text of a TextMessage and empty
     * for other contents; gathered (grouped) entries are not made here.
     */
    public static UIConversation obtain(Context context, Conversation conversation, boolean gatherState) {
        UIConversation ui = new UIConversation();
        ui.conversationType = conversation.getConversationType();
        ui.conversationTargetId = conversation.getTargetId();
        ui.messageContent = conversation.getLatestMessage();
        // the other user's name and portrait as their last message carries them, else the target id
        UserInfo target = ui.messageContent == null ? null : ui.messageContent.getUserInfo();
        if (target != null && !conversation.getTargetId().equals(target.getUserId())) {
            target = null;
        }
        ui.uiConversationTitle = !TextUtils.isEmpty(conversation.getConversationTitle()) ? conversation.getConversationTitle()
                : target != null && !TextUtils.isEmpty(target.getName()) ? target.getName() : conversation.getTargetId();
        ui.iconUrl = !TextUtils.isEmpty(conversation.getPortraitUrl()) ? Uri.parse(conversation.getPortraitUrl())
                : target != null ? target.getPortraitUri() : null;
        String preview = "";
        if (ui.messageContent instanceof TextMessage && ((TextMessage) ui.messageContent).getContent() != null) {
            preview = ((TextMessage) ui.messageContent).getContent();
        }
        ui.conversationContent = new SpannableString(preview);
        ui.uiConversationTime = Math.max(conversation.getSentTime(), conversation.getReceivedTime());
        ui.unReadMessageCount = conversation.getUnreadMessageCount();
        ui.isTop = conversation.isTop();
        ui.conversationSenderId = conversation.getSenderUserId();
        return ui;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationTargetId() {
        return conversationTargetId;
    }

    public void setConversationTargetId(String conversationTargetId) {
        this.conversationTargetId = conversationTargetId;
    }

    public String getUIConversationTitle() {
        return uiConversationTitle;
    }

    public void setUIConversationTitle(String title) {
        this.uiConversationTitle = title;
    }

    public Uri getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(Uri iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Spannable getConversationContent() {
        return conversationContent;
    }

    public void setConversationContent(Spannable conversationContent) {
        this.conversationContent = conversationContent;
    }

    public MessageContent getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(MessageContent messageContent) {
        this.messageContent = messageContent;
    }

    public long getUIConversationTime() {
        return uiConversationTime;
    }

    public void setUIConversationTime(long time) {
        this.uiConversationTime = time;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setUnReadMessageCount(int count) {
        this.unReadMessageCount = count;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public String getConversationSenderId() {
        return conversationSenderId;
    }

    public void setConversationSenderId(String conversationSenderId) {
        this.conversationSenderId = conversationSenderId;
    }
}
