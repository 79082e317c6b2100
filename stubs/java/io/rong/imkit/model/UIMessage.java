// Stand-in for RongCloud IMKit's io.rong.imkit.model.UIMessage: a Message as the chat list shows it,
// with the list's own state (upload progress, cached text, burn countdown text).
package io.rong.imkit.model;

import android.text.SpannableStringBuilder;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {
    private Message message;
    private int progress;
    private SpannableStringBuilder contentSpannable;
    private String unDestructTime;

    public UIMessage() {
    }

    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public SpannableStringBuilder getContentSpannable() {
        return contentSpannable;
    }

    public void setContentSpannable(SpannableStringBuilder contentSpannable) {
        this.contentSpannable = contentSpannable;
    }

    /** The last countdown text shown for a burn-after-reading message, or null. */
    public String getUnDestructTime() {
        return unDestructTime;
    }

    public void setUnDestructTime(String unDestructTime) {
        this.unDestructTime = unDestructTime;
    }

    public String getUId() {
        return message == null ? null : message.getUId();
    }

    public int getMessageId() {
        return message == null ? 0 : message.getMessageId();
    }

    public Conversation.ConversationType getConversationType() {
        return message == null ? null : message.getConversationType();
    }

    public String getTargetId() {
        return message == null ? null : message.getTargetId();
    }

    public Message.MessageDirection getMessageDirection() {
        return message == null ? null : message.getMessageDirection();
    }

    public String getSenderUserId() {
        return message == null ? null : message.getSenderUserId();
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message == null ? null : message.getReceivedStatus();
    }

    public Message.SentStatus getSentStatus() {
        return message == null ? null : message.getSentStatus();
    }

    public long getSentTime() {
        return message == null ? 0L : message.getSentTime();
    }

    public String getObjectName() {
        return message == null ? null : message.getObjectName();
    }

    public MessageContent getContent() {
        return message == null ? null : message.getContent();
    }

    public String getExtra() {
        return message == null ? null : message.getExtra();
    }
}
