/*
 * Shows a private chat as chat rows and card rows, reading the message list the page passes in on
 * every bind. getItemViewType sorts each message into a chat row or a card row with isCard.
 * onExtendCreateView builds the holders in code, and onExtendBindView first decides whether to
 * show the time line by comparing with the previous message, then hands off to bindCard or
 * bindChat. Tapping a voice bubble goes through playAudio, which uses a local file, a cached file
 * or a background download, and then posts DOWNLOAD_COMPLETED. setFriendInfo supplies the name,
 * avatar and room id that the rows fall back on, and they stay 0 or null until it is called.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.result.LocalMessageResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerviewViewHolder;
import com.zallevan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The messages of a private chat with one friend, over the list the chat page owns.
 * <ul>
 * <li>Chat messages: the friend's on the left, the user's own (send status 1 sent, -1 failed) on
 * the right with the user's avatar; a failed one has a "!" that sends it again through the
 * {@link ResendMsgListener}. The emoji codes of a text show as their pictures. A voice message
 * (an .aac file) shows its length; tapping it gets the file (downloading a remote one into the
 * cache) and posts DOWNLOAD_COMPLETED with [url, local path, no tag] (Application reads the tag
 * for an apk) so the page plays it; the clip the page is playing is marked.</li>
 * <li>System notices and operation messages (tags 8 and 9) and the page's own "enter the room"
 * card: a card with picture, title and text that opens its link.</li>
 * <li>A star's "went live" notice (tag 2): a card that enters the friend's room.</li>
 * </ul>
 * A time line is shown above a message that comes more than five minutes after the one before.
 */
public class ConversationListAdapter extends BaseRecyclerViewAdapter {

    /** Lets the page send a message again whose sending failed. */
    public interface ResendMsgListener {
        /**
         * Receives the same message object whose failure mark was tapped.
         */
        void sendMsg(LocalMessageResult localMessageResult);
    }

    private static final int TYPE_CHAT = 1;
    private static final int TYPE_CARD = 2;
    /**
     * Send status of a failed message. bindChat treats any nonzero status as the user's own
     * message.
     */
    private static final int SEND_FAILED = -1;
    /**
     * otherTag value that makes a message a card row in isCard.
     */
    private static final int SYS_LOCAL_ENTER_ROOM = 258;
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long TIME_GAP_MILLIS = 5 * 60 * 1000L;

    private final Context mContext;
    /**
     * Kept by reference and never changed here, so the page's own edits show up after it notifies
     * the adapter.
     */
    private final List<LocalMessageResult> mMessageList;
    private final ResendMsgListener mResendMsgListener;
    /**
     * Used to enter the friend's room from a went-live card, which happens in bindCard.
     */
    private long mFriendId;
    private String mFriendName;
    private String mFriendPicUrl;
    /**
     * A change shows only once the rows are bound again.
     */
    private String mPlayingAudioUrl;

    public ConversationListAdapter(Context context, List<LocalMessageResult> messageList, ResendMsgListener listener) {
        mContext = context;
        mMessageList = messageList;
        mResendMsgListener = listener;
    }

    public void setFriendInfo(long friendId, String friendName, String friendPicUrl) {
        mFriendId = friendId;
        mFriendName = friendName;
        mFriendPicUrl = friendPicUrl;
    }

    /** The voice message being played (null when none). */
    public void setPlayingAudioUrl(String url) {
        mPlayingAudioUrl = url;
    }

    @Override
    public int getAdapterItemCount() {
        // With a null list only the header row, if set, is counted by getItemCount.
        return mMessageList == null ? 0 : mMessageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The base returns TYPE_HEADER only for position 0 while a header is set.
        int type = super.getItemViewType(position);
        if (type == TYPE_HEADER) {
            return type;
        }
        // With a header set, position 3 reads message 2.
        LocalMessageResult msg = mMessageList.get(getDataPosition(position));
        return isCard(msg) ? TYPE_CARD : TYPE_CHAT;
    }

    private static boolean isCard(LocalMessageResult msg) {
        return msg.getTag() == LocalMessageResult.TAG_SYS_MSG || msg.getTag() == LocalMessageResult.TAG_SYS_OPERATION
                || msg.getTag() == LocalMessageResult.TAG_STAR_LIVE || msg.getOtherTag() == SYS_LOCAL_ENTER_ROOM;
    }

    @Override
    protected boolean isFullItem(int type) {
        // Every chat and card row spans all columns of a staggered grid.
        return true;
    }

    @Override
    protected RecyclerView.ViewHolder onExtendCreateView(ViewGroup parent, int viewType) {
        // Header holders are created by the base, so only the two message types arrive here.
        return viewType == TYPE_CARD ? new CardHolder(parent.getContext()) : new ChatHolder(parent.getContext());
    }

    @Override
    protected void onExtendBindView(RecyclerView.ViewHolder holder, int position) {
        int p = getDataPosition(position);
        final LocalMessageResult msg = mMessageList.get(p);
        TextView timeView = holder instanceof CardHolder ? ((CardHolder) holder).timeView : ((ChatHolder) holder).timeView;
        // The time line needs a positive timestamp, and either the first message or a gap above
        // five minutes. Example: with the previous message at 10:00:00, a message at 10:05:00 has
        // a gap of 300000 and hides its time, while one at 10:05:01 shows it.
        boolean showTime = msg.getTimeStamp() > 0
                && (p == 0 || msg.getTimeStamp() - mMessageList.get(p - 1).getTimeStamp() > TIME_GAP_MILLIS);
        timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            timeView.setText(DateUtils.formatTimeWithSeparator(msg.getTimeStamp(), DateUtils.FORMAT_MONTH_MINUTE, "-"));
        }
        // The holder class always matches the view type from getItemViewType, so the casts above
        // succeed.
        if (holder instanceof CardHolder) {
            bindCard((CardHolder) holder, msg);
        } else {
            bindChat((ChatHolder) holder, msg);
        }
    }

    private void bindCard(CardHolder h, final LocalMessageResult msg) {
        final boolean starLive = msg.getTag() == LocalMessageResult.TAG_STAR_LIVE;
        String title = msg.getTitle();
        // For a went-live notice, the title is the sender's name, falling back to the friend's
        // name, and the message title moves into the content line.
        if (starLive) {
            String name = !TextUtils.isEmpty(msg.getFromName()) ? msg.getFromName() : mFriendName;
            h.titleView.setText((name == null ? "" : name) + " 开播了");
            h.contentView.setText(title);
        } else {
            h.titleView.setText(title);
            h.contentView.setText(msg.getMessage());
        }
        // Checks the text that was actually set, so an empty content line is hidden for both card
        // kinds.
        h.contentView.setVisibility(TextUtils.isEmpty(h.contentView.getText()) ? View.GONE : View.VISIBLE);
        if (TextUtils.isEmpty(msg.getCover())) {
            h.coverView.setVisibility(View.GONE);
        } else {
            h.coverView.setVisibility(View.VISIBLE);
            ImageUtils.loadUrlWithMaxSize(h.coverView, msg.getCover(), R.drawable.default_img);
        }
        // Operation messages keep their link in url, the others in link_url.
        final String link = msg.getTag() == LocalMessageResult.TAG_SYS_OPERATION ? msg.getUrl() : msg.getLinkUrl();
        // The listener is replaced on every bind so a recycled card acts for the message it now
        // shows. A card that is neither went-live nor linked does nothing when tapped.
        h.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (starLive) {
                    ShowUtils.enterRoomById(mFriendId, mContext);
                } else if (!TextUtils.isEmpty(link)) {
                    // The link is passed under "click_url" and the title under "title".
                    Intent intent = new Intent(mContext, BannerActivity.class);
                    intent.putExtra("click_url", link);
                    intent.putExtra("title", msg.getTitle());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    private void bindChat(ChatHolder h, final LocalMessageResult msg) {
        // A send status of 0 marks the friend's message, and any other value puts the message on
        // the user's side.
        boolean mine = msg.getSendStatus() != 0;
        h.row.setGravity(mine ? Gravity.END | Gravity.TOP : Gravity.START | Gravity.TOP);
        // The views are removed and re-added on every bind because a recycled holder may have been
        // laid out for the other side. The failure mark is added only on the user's side.
        h.row.removeAllViews();
        if (mine) {
            h.row.addView(h.failView);
            h.row.addView(h.bubbleView);
            h.row.addView(h.avatarView);
        } else {
            h.row.addView(h.avatarView);
            h.row.addView(h.bubbleView);
        }
        // The friend's avatar prefers the one carried by the message and falls back to the one
        // from setFriendInfo.
        String avatar = mine ? myAvatar() : (!TextUtils.isEmpty(msg.getAvatar()) ? msg.getAvatar() : mFriendPicUrl);
        int size = DisplayUtils.dpToPx(36);
        ImageUtils.loadUrlAnimated(h.avatarView, avatar, size, size, R.drawable.default_user_bg);

        // A new drawable is made per bind, so a recycled bubble takes the colour of its side.
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(DisplayUtils.dpToPx(8));
        bubble.setColor(mine ? Color.parseColor("#FFFF5A7D") : Color.WHITE);
        h.bubbleView.setBackground(bubble);
        h.bubbleView.setTextColor(mine ? Color.WHITE : Color.parseColor("#FF333333"));

        // Uses getMessage and falls back to getMsg only when that is null.
        final String content = msg.getMessage() != null ? msg.getMessage() : msg.getMsg();
        // A voice message is recognised only by content ending in ".aac". That content is the path
        // or URL handed to playAudio.
        final boolean audio = content != null && content.endsWith(".aac");
        if (audio) {
            // Matched by exact string equality with the clip set through setPlayingAudioUrl.
            boolean playing = content.equals(mPlayingAudioUrl);
            // The length never shows below one second: a value of 0 shows as 1".
            h.bubbleView.setText((playing ? "♪ 播放中 " : "♪ ") + Math.max(msg.getSeconds(), 1) + "\"");
            h.bubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(content);
                }
            });
        } else {
            // the emoji panel's codes drawn as their pictures, as the room's chat draws them
            SpannableStringBuilder text = new SpannableStringBuilder(content == null ? "" : content);
            // Replaces the emoji codes across the whole text with their pictures before the text
            // is set.
            EmoticonUtils.loadEmoticon(mContext, h.bubbleView, text, 0, text.length(), 0, R.array.expression_codes, false);
            h.bubbleView.setText(text);
            // Drops the voice listener a recycled holder may still carry. setClickable(false) is
            // needed because setting a listener had made the view clickable.
            h.bubbleView.setOnClickListener(null);
            h.bubbleView.setClickable(false);
        }

        // The listener below is set on every bind, but the mark can be tapped only while it is
        // visible.
        h.failView.setVisibility(mine && msg.getSendStatus() == SEND_FAILED ? View.VISIBLE : View.GONE);
        h.failView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResendMsgListener != null) {
                    mResendMsgListener.sendMsg(msg);
                }
            }
        });
    }

    private static String myAvatar() {
        if (UserUtils.getUserInfoResult() != null && UserUtils.getUserInfoResult().getData() != null) {
            return UserUtils.getUserInfoResult().getData().getPicUrl();
        }
        return null;
    }

    /**
     * Hands a voice message to the page for playing: a local file at once, a remote one once it
     * is downloaded into the cache (kept there by its name for the next time).
     */
    private void playAudio(final String url) {
        // The value is first tried as a local path. If a file exists there, the same value is
        // posted as both the URL and the path.
        File local = new File(url);
        if (local.exists()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED, new Object[]{url, url, null});
            return;
        }
        // The same URL always maps to the same cache file name, so a second tap finds the earlier
        // download.
        final File target = new File(new File(mContext.getCacheDir(), "im_audio"),
                Integer.toHexString(url.hashCode()) + ".aac");
        if (target.exists()) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED,
                    new Object[]{url, target.getAbsolutePath(), null});
            return;
        }
        // The download runs off the main thread, and the notification is posted from that thread.
        // If the download fails, nothing is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(url, target)) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED,
                            new Object[]{url, target.getAbsolutePath(), null});
                }
            }
        }, "im-audio-download").start();
    }

    private static boolean download(String url, File target) {
        File dir = target.getParentFile();
        // The cache folder is created on the first download, and the download fails if it cannot
        // be made.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Each thread writes its own temporary file, and only a complete file is renamed to the
        // target. This means target.exists() in playAudio sees finished downloads only.
        File tmp = new File(target.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout of 10 s and read timeout of 20 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // Any status other than 200 returns false before the temporary file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The streams close even when reading fails, and the exception then reaches the
                // catch below.
                out.close();
                in.close();
            }
            // The download counts as successful only if the rename to the cache name succeeds.
            return tmp.renameTo(target);
        } catch (Exception e) {
            // A failed download removes its partial temporary file.
            tmp.delete();
            return false;
        } finally {
            // Runs on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static int dp(Context context, float value) {
        // Converts dp to pixels and truncates toward zero: 36 dp at a density of 2.75 gives 99 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * The time label that sits above the content in both holder kinds.
     */
    private static TextView timeText(Context context) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setTextColor(Color.parseColor("#FF999999"));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, dp(context, 8), 0, dp(context, 4));
        return tv;
    }

    /**
     * A vertical root holds the time label above a horizontal row. The avatar, bubble and failure
     * views are created here but added to the row only in bindChat, in the order for that side.
     */
    private static class ChatHolder extends UltimateRecyclerviewViewHolder<Object> {
        final TextView timeView;
        final LinearLayout row;
        final ImageView avatarView;
        final TextView bubbleView;
        final TextView failView;

        ChatHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            timeView = timeText(context);
            root.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(dp(context, 12), dp(context, 6), dp(context, 12), dp(context, 6));
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            avatarView = new ImageView(context);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatarView.setLayoutParams(new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
            bubbleView = new TextView(context);
            bubbleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            bubbleView.setPadding(dp(context, 10), dp(context, 8), dp(context, 10), dp(context, 8));
            // A bubble is at most two thirds of the screen width: 720 px on a 1080 px screen.
            bubbleView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
            LinearLayout.LayoutParams bubbleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bubbleParams.setMargins(dp(context, 8), 0, dp(context, 8), 0);
            bubbleView.setLayoutParams(bubbleParams);
            failView = new TextView(context);
            failView.setText("!");
            failView.setTextColor(Color.WHITE);
            failView.setGravity(Gravity.CENTER);
            GradientDrawable failBg = new GradientDrawable();
            failBg.setShape(GradientDrawable.OVAL);
            failBg.setColor(Color.parseColor("#FFFF3B30"));
            failView.setBackground(failBg);
            LinearLayout.LayoutParams failParams = new LinearLayout.LayoutParams(dp(context, 18), dp(context, 18));
            failParams.gravity = Gravity.CENTER_VERTICAL;
            failView.setLayoutParams(failParams);
        }
    }

    /**
     * A time label sits above a rounded card that holds the title, a cover 140 dp high and the
     * content, in that order.
     */
    private static class CardHolder extends UltimateRecyclerviewViewHolder<Object> {
        final TextView timeView;
        final LinearLayout cardView;
        final ImageView coverView;
        final TextView titleView;
        final TextView contentView;

        CardHolder(Context context) {
            super(new LinearLayout(context));
            LinearLayout root = (LinearLayout) itemView;
            root.setOrientation(LinearLayout.VERTICAL);
            root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            timeView = timeText(context);
            root.addView(timeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            cardView = new LinearLayout(context);
            cardView.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(context, 8));
            cardView.setBackground(bg);
            cardView.setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10));
            LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Insets the card 24 dp from both sides and 6 dp above and below.
            cardParams.setMargins(dp(context, 24), dp(context, 6), dp(context, 24), dp(context, 6));
            root.addView(cardView, cardParams);
            titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setTextColor(Color.parseColor("#FF333333"));
            cardView.addView(titleView);
            coverView = new ImageView(context);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(context, 140));
            coverParams.topMargin = dp(context, 6);
            cardView.addView(coverView, coverParams);
            contentView = new TextView(context);
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            contentView.setTextColor(Color.parseColor("#FF666666"));
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.topMargin = dp(context, 6);
            cardView.addView(contentView, contentParams);
        }
    }
}
