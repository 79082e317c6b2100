package com.welnotix.android.widget.live.chat;

import android.text.SpannableStringBuilder;

/**
 * The mobile room's chat: what its clickable message spans report back.
 */
public class MobileChatView {

    public interface ChatViewCallListener {

        /** A tagged part of a message (a command such as a quick reply) was tapped. */
        void onTagClick(String actionTag);

        /** A message text was tapped twice within 500 ms. */
        void onTextDoubleClick(SpannableStringBuilder text);
    }
}
