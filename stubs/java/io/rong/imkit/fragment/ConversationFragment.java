// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationFragment: the chat screen of one
// conversation. It takes its target and type from the hosting activity's rong:// URI
// (.../conversation/<type>?targetId=..), inflates the app's "rc_fr_conversation" layout when the app
// has one (else a bare list), and puts the adapter from onResolveAdapter on the list with id "rc_list".
// Messages would come from the IM client, which never connects here, so the list stays empty.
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

import java.util.Locale;

import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;

public class ConversationFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageListAdapter adapter;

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
