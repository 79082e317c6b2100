/*
 * Displays one topic. loadTopicInfo checks its arguments, shows the caller's title at once, then
 * fetches the full topic and hands it to setData. setData fills in the title, avatar, level badge,
 * nickname, time and emoticon-rendered content. Failures show a toast, and a response that lacks a
 * title is treated as a deleted topic and closes the hosting activity.
 */
package com.welnotix.android.widget.family;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.result.TopicInfoResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.zallevan.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 话题信息View
 */
public class TopicInfoView extends LinearLayout {
	public TopicInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * timeStamp is read as milliseconds since the epoch. The pattern gives a two-digit month and
	 * day and a 24-hour hour and minute, with no year, in the device's default time zone.
	 */
	private String formatTime(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
		return formatter.format(date);
	}

	private void setEmoticonText(TextView textView, String content) {
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
				content);
		// Emoticon codes are matched over the whole text, from index 0 to its length, against the
		// expression_codes array.
		EmoticonUtils.loadEmoticon(getContext(), textView, stringBuilder, 0,
				stringBuilder.length(), 0xff404040, com.zallevan.android.R.array.expression_codes, false);
		textView.setText(stringBuilder);
	}

	private void setData(TopicInfoResult.Data data) {

		// The server title replaces the provisional one set in loadTopicInfo.
		TextView titleTextView = (TextView) findViewById(com.lihang.R.id.title);
		titleTextView.setText(data.getTitle());

		// 头像
		ImageView picIV = (ImageView) findViewById(R.id.pic);
		// The same 40dp pixel value is passed for both size arguments.
		int radius = DisplayUtils.dpToPx(40);
		ImageUtils.loadUrlAnimated(picIV, data.getPic(), radius, radius,
				R.drawable.default_user_bg);

		// 等级图标
		LevelUtils.LevelInfo levelInfo = LevelUtils.getLevelInfo(data.getFinance().getCoinSpendTotal());
		// Level and sub-level come from the user's total coin spend and are narrowed from long to
		// int for LevelSpanUtils.
		long level = levelInfo.getLevel();
		TextView levelTV = (TextView) findViewById(R.id.user_level);
		LevelSpanUtils.setLevelSpan(this.getContext(), levelTV, (int) level,
				DisplayUtils.dpToPx(14), (int) levelInfo.getSubLevel());

		// 昵称
		TextView nicknameTV = (TextView) findViewById(R.id.nickname);
		nicknameTV.setText(data.getNickName());

		// 时间
		TextView timeTextView = (TextView) findViewById(com.lihang.R.id.time);
		timeTextView.setText(formatTime(data.getTimeStamp()));

		// 内容
		TextView contentTextView = (TextView) findViewById(com.lihang.R.id.content);
		setEmoticonText(contentTextView, data.getContent());
	}

	/**
	 * 加载话题信息
	 * 
	 * @param topicId
	 *            话题ID
	 * @param topicTitle
	 *            话题标题
	 */
	public void loadTopicInfo(String topicId, final String topicTitle) {
		// If either value is empty, this stops before any request and shows the same toast as a
		// failed request.
		if (StringUtils.isEmpty(topicId) || StringUtils.isEmpty(topicTitle)) {
			PromptUtils.showToast(R.string.get_topic_info_fail);
			return;
		}

		TextView titleTextView = (TextView) findViewById(com.lihang.R.id.title);
		// Showing the caller's title first keeps the header filled while the request runs.
		titleTextView.setText(topicTitle);

		FamilyAPI.getTopicInfo(topicId).execute(new RequestCallback<TopicInfoResult>() {
					@Override
					public void onRequestFailure(TopicInfoResult result) {
						PromptUtils.showToast(R.string.get_topic_info_fail);
					}

					@Override
					public void onRequestSuccess(TopicInfoResult result) {
						// A response arriving while the view is detached from its window is dropped
						// entirely, including the deleted-topic handling below.
						if (getWindowToken() == null) { // 本页面不存在
							return;
						}
						// A null result, null data or an empty title all count as a deleted topic;
						// the activity is finished only when the view's context is an Activity.
						if (result == null || result.getData() == null || StringUtils.isEmpty(result.getData().getTitle())) {
							PromptUtils.showToast("话题已删除！");
							if (getContext() instanceof Activity) {
								((Activity) getContext()).finish();
							}
							return;
						}
						setData(result.getData());
					}
				});
	}
}
