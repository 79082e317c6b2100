// Stand-in for RongCloud IMKit's io.rong.imkit.fragment.ConversationListFragment: the list of
// conversations. It inflates the app's "rc_fr_conversationlist" layout when the app has one (else a bare
// list), puts the adapter from onResolveAdapter on the list with id "rc_list" and asks RongIM for the
// conversations; the stand-in IM client has none (it never connects), so the list stays empty.
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class ConversationListFragment extends Fragment {
    private ConversationListAdapter adapter;

    public ConversationListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int layout = context.getResources().getIdentifier("rc_fr_conversationlist", "layout", context.getPackageName());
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = view.getContext();
        // The list is filled once here from getConversationList and is not refreshed when messages
        // arrive or conversations change, unlike IMKit's fragment, which keeps its list current.
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations == null || adapter == null || !isAdded()) {
                    return;
                }
                for (Conversation conversation : conversations) {
                    adapter.add(UIConversation.obtain(context, conversation, false));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    public ConversationListAdapter onResolveAdapter(Context context) {
        return new ConversationListAdapter(context);
    }
}
