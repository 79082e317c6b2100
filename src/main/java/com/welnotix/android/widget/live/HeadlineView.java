/*
 * Shows a headline ranking panel: the top three stars with avatars, names and gift counts, the
 * user's own gift count, how many gifts separate the user from first place, and a countdown.
 * refresh requests the ranking for the current room owner; on success updateRanking renders it and
 * starts a countdown over what remains of a 900-second period, and the countdown's finish calls
 * refresh again. setPaused cancels the timer, and responses arriving while paused are dropped.
 * Child views are bound in onFinishInflate, so the view must be inflated from layout before
 * refresh is called.
 */
package com.welnotix.android.widget.live;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.HeadlineStarsResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

public class HeadlineView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Length of the period in seconds; the server's elapsed duration is subtracted to get the
	 * seconds left.
	 */
	private final int durationSeconds = 900;
	private TextView refreshButton;
	private TextView giftTextView;
	private TextView myGiftNumView;
	private TextView timeView;
	private View star1View;
	private View star2View;
	private View star3View;
	private ProgressBar progressBar;
	private CountDownTimer countDownTimer;

	private List<HeadlineStarsResult.Data> stars = new ArrayList<HeadlineStarsResult.Data>();
	/**
	 * Host dialog; the close button dismisses it only when one has been set.
	 */
	private Dialog dialog;

	public HeadlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	private void bindViews() {
		refreshButton = (TextView) this.findViewById(R.id.Atc024b007);
		refreshButton.setOnClickListener(this);
		View close_btn = this.findViewById(R.id.Atc024b008);
		close_btn.setOnClickListener(this);
		giftTextView = (TextView) this.findViewById(R.id.headline_gift_text);
		myGiftNumView = (TextView) this.findViewById(R.id.headline_my_gift_num);
		timeView = (TextView) this.findViewById(R.id.headline_time);

		star1View = this.findViewById(R.id.headline_stars_1);
		star2View = this.findViewById(R.id.headline_stars_2);
		star3View = this.findViewById(R.id.headline_stars_3);
		progressBar = (ProgressBar) this.findViewById(R.id.headline_progressbar);
	}

	/**
	 * Rank 0 to 2 picks a medal background and the number text is cleared so only the icon shows.
	 * A null item, used when fewer than three stars come back, renders the default avatar, default
	 * nickname and a zero count.
	 */
	private void bindStarRow(int rank, View starRow, HeadlineStarsResult.Data item) {
		if (starRow == null) {
			return;
		}

		TextView rankNumView = (TextView) starRow.findViewById(R.id.id_rank_num);
		ImageView starImgView = (ImageView) starRow.findViewById(R.id.id_star_img);
		TextView starNameView = (TextView) starRow.findViewById(R.id.id_star_name);
		TextView giftNumView = (TextView) starRow.findViewById(R.id.id_gift_num);

		if(rank == 0)
			rankNumView.setBackgroundResource(R.drawable.icon_headline_star_rank_1);
		else if(rank == 1)
			rankNumView.setBackgroundResource(R.drawable.icon_headline_star_rank_2);
		else if(rank == 2)
			rankNumView.setBackgroundResource(R.drawable.icon_headline_star_rank_3);

		rankNumView.setText("");

		if (item == null) {
			starImgView.setImageResource(R.drawable.default_user_img_small);
			starNameView.setText(this.getContext().getResources()
					.getString(R.string.grab_headline_default_nickname));
			giftNumView.setText(StringUtils.formatCount(0L));
		}
		else {
			int d = DisplayUtils.dpToPx(23);
			// Avatar is loaded at a 23dp square with the default image as placeholder.
			ImageUtils.loadUrlAnimated(starImgView, item.getAvatar(), d, d, R.drawable.default_user_img_small);
			starNameView.setText(item.getNickname());
			giftNumView.setText(StringUtils.formatCount(item.getGiftNum()));
		}
	}

	/**
	 * Pads 0 to 9 with a leading zero, e.g. 7 gives "07"; 10 and above, and negatives, print as
	 * they are.
	 */
	private String padTwoDigits(int number) {
		return (0 <= number && number < 10) ? ("0" + Integer.toString(number)) : ("" + number);
	}

	/**
	 * Converts seconds to mm:ss without capping minutes, e.g. 754 gives 12 minutes and 34 seconds,
	 * "12:34"; zero or negative gives "00:00".
	 */
	private String formatTime(long interval) {
		String result;

		if (interval > 0) {
			int minute = (int)(interval / 60);
			int second = (int)(interval % 60);

			result = padTwoDigits(minute) + ":";
			result += padTwoDigits(second);
		}
		else {
			result = "00:00";
		}

		return result;
	}

	private void updateRanking(HeadlineStarsResult headlineStarsResult) {
		stars = headlineStarsResult.getDataList();

		// e.g. server duration 300 leaves 900 - 300 = 600 seconds, shown as "10:00"; a duration
		// over 900 gives a negative interval, shown as "00:00".
		long interval = durationSeconds - headlineStarsResult.getDuration();
		timeView.setText(formatTime(interval));

		// The old timer is cancelled first so two timers never both write timeView and both
		// trigger refresh.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}

		// Ticks once a second; onTick shows whole seconds left, and onFinish starts a new refresh,
		// so the cycle repeats until paused.
		countDownTimer = new CountDownTimer(interval * 1000, 1000) {
			public void onTick(long millis) {
				timeView.setText(formatTime(millis / 1000));
			}

			public void onFinish() {
				timeView.setText(formatTime(0));
				refresh();
			}
		}.start();


		// The user's own gift count; top1 is the leader's count minus it, e.g. 1200 - 500 formats
		// 700, and "0" when no stars are returned.
		long num = headlineStarsResult.getStarRank().getGiftNum();

		String top1 = stars.size() > 0 ? StringUtils.formatCount(stars.get(0).getGiftNum() - num) : "0";

		String firstString = this.getContext().getResources()
				.getString(R.string.grab_headline_need_gift1) + top1 + "）";

		SpannableStringBuilder style = new SpannableStringBuilder(firstString);
		// The span runs from the end of the prefix string up to, but not including, the closing
		// bracket, so only the gap count is colored.
		int leftBracketIndex = this.getContext().getResources()
				.getString(R.string.grab_headline_need_gift1).length();
		int rightBracketIndex = style.length() - 1;
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_F74E4C)),
				leftBracketIndex, rightBracketIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		giftTextView.setText(style);

		myGiftNumView.setText(StringUtils.formatCount(num));

		// Always binds all three rows; rows past the returned list get a null item and show the
		// placeholder.
		for (int i = 0; i < 3; ++i) {
			HeadlineStarsResult.Data item = null; 
			View row = null;
			if (i < stars.size()) {
				item = stars.get(i);
			}

			if (i == 0) {
				row = star1View;
			}
			else if (i == 1) {
				row = star2View;
			}
			else {
				row = star3View;
			}

			bindStarRow(i, row, item);
		}
	}

	/**
	 * Returns the paused flag and, when paused, also cancels and clears the timer; callers then
	 * return early, leaving the progress bar and button label as refresh set them.
	 */
	private boolean cancelTimerIfPaused() {
		boolean result = paused;

		if (paused && countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		return result;
	}

	boolean paused = false;

	/**
	 * Pausing cancels the timer at once; unpausing does not restart it, so a later refresh is
	 * needed.
	 */
	public void setPaused(boolean paused) {
		this.paused = paused;

		if (paused && countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Shows the progress bar and a loading label, then requests the ranking for the room owner;
	 * either callback restores both unless the view is paused.
	 */
	public void refresh() {
		progressBar.setVisibility(VISIBLE);
		refreshButton.setText("刷新ing...");

		PublicAPI.getHeadlineStars(LiveCommonData.getOwnerId(), true).execute(new RequestCallback<HeadlineStarsResult>() {
			@Override
			public void onRequestSuccess(HeadlineStarsResult headlineStarsResult) {
				if (cancelTimerIfPaused()) {
					return;
				}

				updateRanking(headlineStarsResult);
				progressBar.setVisibility(INVISIBLE);
				refreshButton.setText("刷新排名");
			}

			@Override
			public void onRequestFailure(HeadlineStarsResult headlineStarsResult) {
				if (cancelTimerIfPaused()) {
					return;
				}

				progressBar.setVisibility(INVISIBLE);
				refreshButton.setText("刷新排名");
			}
		});
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		int i = v.getId();
		// The refresh button reloads the ranking; the close button dismisses the dialog and sends
		// SELECT_SEND_GIFT with 407, only when a dialog is set.
		if (i == R.id.Atc024b007) {
			refresh();

		} else if (i == R.id.Atc024b008) {
			if (dialog != null) {
				dialog.dismiss();
				DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SELECT_SEND_GIFT, 407);
			}
		}
		// The click is tracked for analytics after it is handled, for every clicked view.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);

	}

	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}
}
