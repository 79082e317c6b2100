/*
 * Renders one row per comment in a TopicCommentResult held by the adapter, which callers replace
 * with setCommentResult. getCount is zero until a result is set, and getView indexes the result's
 * data list directly; getItem and getItemId give no data, so the position is the only link to a
 * comment. Each row shows the avatar, a spend-level badge, the nickname, a short time and the
 * comment text. When the comment replies to someone, the text either gets a quote block with the
 * target's name coloured or gets a reply prefix, and emoticons are then applied to the whole
 * string.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.result.TopicCommentResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.spap.nama.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FamilyCommentListAdapter extends BaseAdapter {

    private Context context;
    private TopicCommentResult commentResult;

    public FamilyCommentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * A new formatter is built on every call, so it uses the device's current default time zone
     * and locale; stampTime is taken as epoch milliseconds, and the result has month, day, hour
     * and minute but no year.
     */
    private String formatTime(long stampTime) {
        Date date = new Date(stampTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");

        return simpleDateFormat.format(date);
    }

    private void setEmoticonText(TextView tv, String value) {
        // The range 0 to length covers the whole string, so emoticon codes inside a reply prefix
        // are replaced as well as those in the comment body.
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder(value);
        EmoticonUtils.loadEmoticon(context, tv, stringBuilder, 0, stringBuilder.length(), 0xff404040, com.zallevan.android.R.array.expression_codes, false);
        tv.setText(stringBuilder);
    }

    public TopicCommentResult getCommentResult() {
        return commentResult;
    }

    public void setCommentResult(TopicCommentResult commentResult) {
        this.commentResult = commentResult;
    }

    @Override
    public int getCount() {
        // Once a result is set, getDataList() must not be null.
        return this.commentResult != null ? this.commentResult.getDataList().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps whatever its views showed for an earlier comment, so every view
        // below is set or hidden again.
        if (convertView == null) {
            convertView = View.inflate(this.context, com.zallevan.android.R.layout.topic_comment_item, null);
        }

        // This runs only when getCount is above zero, so commentResult is set here.
        TopicCommentResult.Data data = commentResult.getDataList().get(position);

        ImageView userPicView = (ImageView) convertView.findViewById(com.zallevan.android.R.id.pic);
        int headSize = DisplayUtils.dpToPx(40);

        ImageUtils.loadUrlAnimated(userPicView,
                data.getPic(),
                headSize,
                headSize,
                com.zallevan.android.R.drawable.default_user_bg);

        // The level comes from the user's total coin spend, so getFinance() must not be null; the
        // level and its type are narrowed to int for the span helper.
        LevelUtils.LevelInfo spendLevel = LevelUtils.getLevelInfo(data.getFinance().getCoinSpendTotal());
        TextView levelTextView = (TextView) convertView.findViewById(com.zallevan.android.R.id.user_level);
        LevelSpanUtils.setLevelSpan(this.context, levelTextView, (int) spendLevel.getLevel(),
                DisplayUtils.dpToPx(14),
                (int) spendLevel.getLevelType());

        ((TextView) convertView.findViewById(com.zallevan.android.R.id.nickname)).setText(data.getNickName());
        ((TextView) convertView.findViewById(com.lihang.R.id.time)).setText(this.formatTime(data.getTimeStamp()));

        // A reused row may still show an earlier quote, so both quote views are hidden first and
        // only the quote branch turns them back on.
        convertView.findViewById(com.zallevan.android.R.id.quote_content).setVisibility(View.GONE);
        convertView.findViewById(com.zallevan.android.R.id.quote_line).setVisibility(View.GONE);

        String content = "";
        if (!StringUtils.isEmpty(data.getReplyNickName())) {
            String replyPrefix = this.context.getString(com.zallevan.android.R.string.reply) + " " + data.getReplyNickName() + " : ";

            if (!StringUtils.isEmpty(data.getmQuoteContent())) {
                // The target's name is put after three spaces and only its characters are
                // coloured: quote "hi" and name "Bob" give "hi   Bob", length 8, so start is 5 and
                // the span covers 5 to 8.
                String replyContent = data.getmQuoteContent() + "   " + data.getReplyNickName();
                int len = replyContent.length();
                int start = len - data.getReplyNickName().length();
                SpannableStringBuilder replyBuilder = new SpannableStringBuilder(replyContent);
                replyBuilder.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(com.zallevan.android.R.color.quote_person)), start, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((TextView) convertView.findViewById(com.zallevan.android.R.id.quote_content)).setText(replyBuilder);
                convertView.findViewById(com.zallevan.android.R.id.quote_content).setVisibility(View.VISIBLE);
                convertView.findViewById(com.zallevan.android.R.id.quote_line).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(com.zallevan.android.R.id.quote_content).setVisibility(View.GONE);
                convertView.findViewById(com.zallevan.android.R.id.quote_line).setVisibility(View.GONE);
                // without a quote the reply target is shown as a prefix of the content
                content = replyPrefix;
            }
        }
        // With a quote, the row text is just the comment; with a reply target but no quote, the
        // reply string, a space, the name and " : " come before it.
        content += data.getContent();
        this.setEmoticonText((TextView) convertView.findViewById(com.lihang.R.id.content), content);

        return convertView;
    }
}
