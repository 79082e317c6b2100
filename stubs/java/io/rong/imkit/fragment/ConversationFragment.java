// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment: the chat screen of one
// conversation. It takes its target and type from the hosting activity's rong:// URI
// (.../conversation/<type>?targetId=..), inflates the app's "rc_fr_conversation" layout when the app
// has one (else a bare list), and puts the adapter from onResolveAdapter on the list with id "rc_list".
// On opening it shows the conversation's stored messages (RongIMClient.getHistoryMessages), oldest first.
// The messages of this conversation that the IM client receives while the screen is open are added to it, and so are
// the ones sent in it through RongIM.sendMessage (IMKit shows a sent message as it is attached, then its status);
// the ones RongIM.deleteRemoteMessages deletes leave it.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.Locale;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Conversation;

public class ConversationFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageListAdapter adapter;
    /** The chat screens open now */
    private static final java.util.List<ConversationFragment> OPEN = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The stored messages shown on opening */
    private static final int HISTORY_COUNT = 20;

    public ConversationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity() == null ? null : getActivity().getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            String type = uri.getLastPathSegment();
            if (type != null) {
                for (Conversation.ConversationType t : Conversation.ConversationType.values()) {
                    if (t.getName().equals(type.toLowerCase(Locale.US))) {
                        conversationType = t;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int layout = context.getResources().getIdentifier("rc_fr_conversation", "layout", context.getPackageName());
        View view;
        ListView list = null;
        if (layout != 0) {
            view = inflater.inflate(layout, container, false);
            int listId = context.getResources().getIdentifier("rc_list", "id", context.getPackageName());
            if (listId != 0) {
                View found = view.findViewById(listId);
                if (found instanceof ListView) {
                    list = (ListView) found;
                }
            }
        } else {
            FrameLayout root = new FrameLayout(context);
            list = new ListView(context);
            root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view = root;
        }
        adapter = onResolveAdapter(context);
        if (list != null && adapter != null) {
            list.setAdapter(adapter);
        }
        return view;
    }

    /** Adds the conversation's received messages to the list (a stored one shown already is not added again) */
    private final RongIMClient.OnReceiveMessageWrapperListener receiveListener = new RongIMClient.OnReceiveMessageWrapperListener() {
        @Override
        public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
            if (adapter != null && message.getConversationType() == getConversationType()
                    && message.getTargetId() != null && message.getTargetId().equals(targetId)
                    && position(message.getUId()) < 0) {
                adapter.add(UIMessage.obtain(message));
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RongIMClient.addOnReceiveMessageListener(receiveListener);
        OPEN.add(this);
        if (getConversationType() != null && targetId != null) {
            RongIMClient.getInstance().getHistoryMessages(getConversationType(), targetId, -1, HISTORY_COUNT,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            // newest first: each goes on top of the list, unless it arrived while they were fetched
                            for (Message m : messages) {
                                if (adapter != null && position(m.getUId()) < 0) {
                                    adapter.add(UIMessage.obtain(m), 0);
                                }
                            }
                            redraw();
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                        }
                    });
        }
    }

    /** The list position of the message of that uid, or -1 */
    private int position(String uid) {
        for (int i = 0; adapter != null && uid != null && i < adapter.getCount(); i++) {
            if (uid.equals(adapter.getItem(i).getUId())) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the deleted messages out of the open conversations */
    public static void deleted(Message[] messages) {
        for (ConversationFragment f : OPEN) {
            for (Message m : messages) {
                int i = f.position(m.getUId());
                if (i >= 0) {
                    f.adapter.remove(i);
                }
            }
        }
        redraw();
    }

    /** A send's callback that first shows the message in its open conversation: added when attached, redrawn after */
    public static IRongCallback.ISendMessageCallback showing(final IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                for (ConversationFragment f : OPEN) {
                    if (f.adapter != null && message.getConversationType() == f.getConversationType()
                            && message.getTargetId() != null && message.getTargetId().equals(f.targetId)) {
                        f.adapter.add(UIMessage.obtain(message));
                        f.adapter.notifyDataSetChanged();
                    }
                }
                if (callback != null) {
                    callback.onAttached(message);
                }
            }

            @Override
            public void onSuccess(Message message) {
                redraw();
                if (callback != null) {
                    callback.onSuccess(message);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                redraw();
                if (callback != null) {
                    callback.onError(message, errorCode);
                }
            }
        };
    }

    private static void redraw() {
        for (ConversationFragment f : OPEN) {
            if (f.adapter != null) {
                f.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        OPEN.remove(this);
        RongIMClient.removeOnReceiveMessageListener(receiveListener);
        super.onDestroyView();
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public Handler getHandler() {
        return handler;
    }
}
