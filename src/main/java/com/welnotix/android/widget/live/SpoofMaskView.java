/*
 * Shows an overlay with a name, a rotating image and a countdown, and hides it when the countdown
 * ends, a stop notification arrives or the room changes. On attach it registers for three
 * notification keys and requests spoof info for the current star id. A successful result with a
 * positive time is rebroadcast on ISSUE_SPOOF_VIEW, so onDataChanged handles both that result and
 * pushed Message.Spoof objects. For server info, the end time is measured against a server
 * timestamp before the CountDownTimer starts; pushed messages start a 300-second countdown
 * directly. stopSpoof cancels the timer, every pending request and the animation, and hides the
 * view.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.Instrumented;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.SpoofInfoResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.zallevan.android.R;

import java.util.ArrayList;
import java.util.List;

@Instrumented
public class SpoofMaskView extends RelativeLayout implements OnDataChangeObserver {

	/**
	 * Kept so request callbacks can check, through CheckUtils, whether results may still be
	 * applied.
	 */
	private Context context;
	private ImageView spoofImage;
	private TextView nameView;
	private TextView countdownView;
	/**
	 * Requests in flight. Success callbacks remove themselves from the list, and stopSpoof cancels
	 * and clears whatever remains.
	 */
	private List<Request> pendingRequests;
	/**
	 * At most one timer runs, because startCountdown cancels any earlier timer before creating a
	 * new one.
	 */
	private CountDownTimer countDownTimer;
	/**
	 * Read from the PublicValue_autoLayout attribute. When true, the view resizes itself each time
	 * it is shown.
	 */
	private boolean autoLayout;
	private RelativeLayout bgLayout;
	private LinearLayout contentLayout;
	private static final int HEX_RADIX = 16;

	/**
	 * Needs an AttributeSet, so the view is created from XML. The child layout is inflated into
	 * this view before the attributes are read, and autoLayout stays false when the attribute is
	 * absent.
	 */
	public SpoofMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		autoLayout = false;
		this.context = context;
		this.pendingRequests = new ArrayList<Request>();
		XMLParseInstrumentation.inflate(context, R.layout.layout_video_spoof_mask, this);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PublicValue);
		autoLayout = typedArray.getBoolean(R.styleable.PublicValue_autoLayout, false);
		typedArray.recycle();
	}

	/**
	 * Zero or negative seconds returns before anything starts, so no timer or rotation runs for an
	 * end time already reached.
	 */
	private void startCountdown(long seconds) {
		if (seconds <= 0L) {
			return;
		}
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		startRotation();
		// Ticks once per second. For example, seconds = 90 gives a 90,000 ms timer, and each tick
		// shows the fixed label followed by the remaining time formatted by TimeUtils. onFinish
		// then stops and hides everything.
		this.countDownTimer = new CountDownTimer(seconds * 1000L, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				String str = "剩余时间" + TimeUtils.formatDurationFull(millisUntilFinished);
				countdownView.setText(str);
			}

			@Override
			public void onFinish() {
				stopSpoof();
			}
		}.start();
	}

	/**
	 * time is an absolute end time in milliseconds on the server's clock. The remaining seconds
	 * are computed only after the server timestamp arrives.
	 */
	private void syncCountdown(final long time) {
		final Request request = PublicAPI.getTimeStamp();
		pendingRequests.add(request);
		request.execute(new RequestCallback<TimeStampResult>() {
			@Override
			public void onRequestSuccess(TimeStampResult timeStampResult) {
				pendingRequests.remove(request);
				// If CheckUtils rejects the context, the result is dropped without touching any
				// views.
				if (!CheckUtils.isActivityValid(context)) {
					return;
				}
				// server time comes as hex seconds
				long currentTimeMillis = Long.parseLong(timeStampResult.getHexTimeStamp(), HEX_RADIX) * 1000L + 1000L;
				startCountdown((time - currentTimeMillis) / 1000L);
			}

			@Override
			public void onRequestFailure(TimeStampResult timeStampResult) {
				// If the timestamp cannot be fetched, a fixed 300-second countdown is used
				// instead.
				startCountdown(300L);
			}
		});
	}

	/**
	 * Turns the image one full turn about its centre every 3000 ms, repeating indefinitely. It
	 * runs only after startCountdown, and stopSpoof clears it.
	 */
	private void startRotation() {
		Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(3000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		spoofImage.startAnimation(rotateAnimation);
		spoofImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Can be called when nothing is running, because a null timer and an empty list are both
	 * skipped. It hides the whole overlay as well as the image.
	 */
	private void stopSpoof() {
		if (this.countDownTimer != null) {
			this.countDownTimer.cancel();
		}
		if (this.pendingRequests != null && !this.pendingRequests.isEmpty()) {
			for (Request request : this.pendingRequests) {
				request.cancel();
			}
			this.pendingRequests.clear();
		}
		setVisibility(View.GONE);
		spoofImage.clearAnimation();
		spoofImage.setVisibility(View.GONE);
	}

	/**
	 * In a mobile room the view fills the screen and the content sits 97 dp from the top.
	 * Otherwise the view's height is three quarters of the screen width (1080 px wide gives 810),
	 * with an 82 dp top margin and the content 15 dp down. The casts require contentLayout's
	 * parent to be a RelativeLayout.
	 */
	private void updateLayoutParams() {
		if (LiveCommonData.getRoomType() == RoomType.MOBILE) {
			setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()));
			bgLayout.setBackgroundResource(R.drawable.img_live_spoof_mobile_bg);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			lp.setMargins(0, DisplayUtils.dpToPx(97), 0, 0);
			contentLayout.setLayoutParams(lp);
		} else {
			int l = (int) (DisplayUtils.getScreenWidth() * 0.75f);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), l);
			layoutParams.setMargins(0, DisplayUtils.dpToPx(82), 0, 0);
			setLayoutParams(layoutParams);
			bgLayout.setBackgroundResource(R.drawable.img_live_spoof_bg);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
			lp2.setMargins(0, DisplayUtils.dpToPx(15), 0, 0);
			contentLayout.setLayoutParams(lp2);
		}
	}

	/**
	 * The result is not applied here. Only a result with a positive time is broadcast on
	 * ISSUE_SPOOF_VIEW, which reaches this view's onDataChanged and any other observers of that
	 * key.
	 */
	public void requestSpoofInfo(long roomId) {
		Request request = PublicAPI.getSpoofInfo(roomId);
		this.pendingRequests.add(request);
		request.execute(new RequestCallback<SpoofInfoResult>() {
			@Override
			public void onRequestSuccess(SpoofInfoResult result) {
				pendingRequests.remove(request);
				if (!CheckUtils.isActivityValid(context)) {
					return;
				}
				if (result.getData().getTime() > 0L) {
					DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SPOOF_VIEW, result);
				}
			}

			@Override
			public void onRequestFailure(SpoofInfoResult result) {
				pendingRequests.remove(request);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration happens on attach and is removed on detach, so notifications reach the view
		// only while it is in a window.
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SPOOF_VIEW, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_SPOOF_VIEW, this);
		DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM, this);
		requestSpoofInfo(LiveCommonData.getStarId());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregistered before stopping, so no later notification can show the view again after it
		// is detached.
		DataChangeNotification.getInstance().removeObserver(this);
		stopSpoof();
	}

	@Override
	public void onDataChanged(IssueKey issueKey, Object obj) {
		// Layout and visibility are applied after either branch, whatever type obj has.
		if (IssueKey.ISSUE_SPOOF_VIEW.equals(issueKey)) {
			if (obj instanceof SpoofInfoResult) {
				SpoofInfoResult spoofInfoResult = (SpoofInfoResult) obj;
				syncCountdown(spoofInfoResult.getData().getTime());
				nameView.setText(spoofInfoResult.getData().getName());
			}else if(obj instanceof Message.Spoof){
				Message.Spoof spoof = (Message.Spoof) obj;
				// A pushed message gives no end time here, so the fixed 300-second countdown is
				// used.
				startCountdown(300L);
				nameView.setText(spoof.getData().getName());
			}
			if (autoLayout) {
				updateLayoutParams();
			}
			setVisibility(View.VISIBLE);
		} else if (IssueKey.ISSUE_STOP_SPOOF_VIEW.equals(issueKey)) {
			stopSpoof();
		} else if (IssueKey.ISSUE_NOTIFY_SCROLL_CHANGE_ROOM.equals(issueKey)) {
			// The current overlay is stopped first, then info is requested for the star id of the
			// new room.
			stopSpoof();
			requestSpoofInfo(LiveCommonData.getStarId());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only after inflation, so every method that uses these fields depends on
		// this lookup having run first.
		bgLayout = findViewById(R.id.id_spoof_mask_bg_layout);
		spoofImage = findViewById(R.id.id_spoof_mask_image);
		countdownView = findViewById(R.id.id_spoof_mask_countdown);
		nameView = findViewById(R.id.id_spoof_mask_tv_name);
		contentLayout = findViewById(R.id.id_spoof_mask_content_layout);
	}
}
