// Stand-in for RongCloud IMKit's io.rong.imkit.RongIM, the IM kit over a native SDK that talks to
// RongCloud's servers. Opening a conversation screen is done as the kit does it (an ACTION_VIEW intent
// on rong://<package>/conversation/<type>?targetId=..&title=..). Connecting, sending, receiving,
// conversations, unread counts and deleting messages go through the client stand-in (RongIMClient) to the backend
// stand-in's IM server; the other calls that need the SDK's message store answer onError with IPC_DISCONNECT.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;
import java.util.Locale;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /** Clicks inside a conversation screen; return true when handled. */
    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    /** The older form of the conversation-screen click listener. */
    public interface ConversationBehaviorListener {
        boolean onMessageLinkClick(Context context, String link);
    }

    /** The kit has no SDK to start here; the client keeps the context. */
    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public static void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.addOnReceiveMessageListener(listener);
    }

    /** The conversation list draws the rows of the provider's conversation type through it. */
    public static void registerConversationTemplate(IContainerItemProvider.ConversationProvider provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    /** The chat list draws the messages of the provider's content type through it. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        RongContext.getInstance().setConversationClickListener(listener);
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        startConversation(context, conversationType, targetId, title, null);
    }

    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId,
                                  String title, Bundle bundle) {
        if (context == null || conversationType == null || targetId == null || targetId.isEmpty()) {
            return;
        }
        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation")
                .appendPath(conversationType.getName().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId);
        if (title != null) {
            builder.appendQueryParameter("title", title);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        intent.setPackage(context.getPackageName());
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getTotalUnreadCount(callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String id, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        fail(callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   RongIMClient.ResultCallback<Boolean> callback) {
        fail(callback);
    }

    public void clearMessages(Conversation.ConversationType conversationType, String targetId,
                              RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessages(conversationType, targetId, callback);
    }

    /** Deleted from the user's history on the IM server, then from the open conversation's list */
    public void deleteRemoteMessages(Conversation.ConversationType conversationType, String targetId, final Message[] messages,
                                     final RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().deleteRemoteMessages(conversationType, targetId, messages, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                io.rong.imkit.fragment.ConversationFragment.deleted(messages);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        fail(callback);
    }

    /** Sent through the IM server (shown in its open conversation): SENT and onSuccess, or FAILED and onError with the server's code. */
    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        if (message != null) {
            RongIMClient.getInstance().sendMessage(message, pushContent, pushData,
                    io.rong.imkit.fragment.ConversationFragment.showing(callback));
        }
    }

    private static void fail(final RongIMClient.ResultCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(RongIMClient.ErrorCode.IPC_DISCONNECT);
            }
        });
    }
}
