/*
 * Shows family topics from a FamilyTopicListResult as rows with title, sender level, nickname,
 * last reply time and reply count. A tap opens FamilyCommentsActivity with the topic's id and
 * title as extras. The result is kept in this adapter's own field, and getCount and getView read
 * only that field.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.activity.family.FamilyCommentsActivity;
import com.welnotix.android.cloudapi.data.FamilyTopic;
import com.welnotix.android.cloudapi.result.DataListResult;
import com.welnotix.android.cloudapi.result.FamilyTopicListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FamilyTopicListAdapter extends BaseListAdapter {

    private Context context;
    private FamilyTopicListResult topicResult;

    public FamilyTopicListAdapter(Context c) {
        context = c;
    }

    @Override
    public DataListResult getDataListResult() {
        return super.getDataListResult();
    }

    @Override
    public void setDataListResult(DataListResult result) {
        // Stores the result without passing it to the superclass; a result of any other type
        // throws ClassCastException here.
        topicResult = (FamilyTopicListResult) result;
    }

    @Override
    public int getCount() {
        // Until a result is set the count is 0, so getView is not asked for rows before data
        // exists.
        if (topicResult != null) {
            List<FamilyTopic> contents = topicResult.getDataList();
            return contents.size();
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only a fresh row is inflated, with no parent.
        View v = (convertView != null) ? convertView : View.inflate(context,
                R.layout.family_topic_list_item, null);

        FamilyTopic topic = topicResult.getDataList().get(position);
        TextView titleTextView = (TextView) v.findViewById(R.id.family_topic);
        titleTextView.setText(topic.getTitle());

        // The level comes from the poster's total coin spend, and the level type is passed on so
        // the span can vary by type.
        LevelUtils.LevelInfo info = LevelUtils.getLevelInfo(topic.getFinance()
                .getCoinSpendTotal());
        long level = info.getLevel();
        TextView levelTextView = (TextView) v.findViewById(R.id.user_level);

        LevelSpanUtils.setLevelSpan(context, levelTextView, (int) level, DisplayUtils.dpToPx(14), (int) info.getLevelType());

        TextView senderTextView = (TextView) v.findViewById(R.id.nickname);
        senderTextView.setText(topic.getNickName());

        TextView timeTextView = (TextView) v.findViewById(R.id.time);
        timeTextView.setText(formatReplyTime(topic.getReplyTime()));

        TextView replyCountTextView = (TextView) v
                .findViewById(R.id.reply_count);
        // The reply count is inserted into the topic_reply format string.
        replyCountTextView.setText(context
                .getString(R.string.topic_reply, topic.getReplyCount()));

        // A new listener is set on every bind, so a recycled row opens the topic it now shows, not
        // the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        FamilyCommentsActivity.class);
                intent.putExtra("topic_id", topic.getId());
                intent.putExtra("topic_title", topic.getTitle());
                context.startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return v;
    }

    private String formatReplyTime(long milliseconds) {
        Date date = new Date(milliseconds);
        // Month, day, hour and minute in the default time zone, with no year; for example a reply
        // at 14:05 on 3 March shows as "03-03 14:05".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        return format.format(date);
    }
}
