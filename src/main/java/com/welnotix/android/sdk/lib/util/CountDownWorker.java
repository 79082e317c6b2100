/*
 * Runs an abstract countdown that calls onTick with the remaining milliseconds at each interval
 * and onFinish once the deadline passes, driven by Handler messages that each schedule the next.
 * The Handler runs either on the constructing thread's Looper or on a background thread with its
 * own Looper. start fixes a deadline on the elapsedRealtime clock and posts the first message.
 * cancel sets a flag and drops pending messages. Each handler body, start and cancel lock on the
 * instance, so state changes and ticks never interleave.
 */
package com.welnotix.android.sdk.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.concurrent.CountDownLatch;

public abstract class CountDownWorker {
	/**
	 * The single message code; cancel removes pending ticks by this value.
	 */
	private static final int MSG = 1;

	/** 总时间 */
	private long mMillisInFuture;
	/** 倒计时间隔 */
	private long mCountdownInterval;
	/** 终了时间 */
	private long mStopTimeInFuture;
	/** 是否已取消 */
	private boolean mCancelled = false;
	/**
	 * Bound to the constructing thread's Looper or to the current background thread's Looper;
	 * createChildHandler replaces it each time it builds a new thread.
	 */
	private Handler mHandler;
	/** 是否已开始 */
	private boolean start = false;
	/** 是否在自建的子线程上计时 */
	private boolean mChildThread = false;
	/** 子线程的Looper是否已退出（结束或取消时退出，再次开始时重建） */
	private boolean mLooperQuit = false;

	public CountDownWorker(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		// The no-argument Handler binds to the calling thread's Looper, so this constructor must
		// run on a thread that already has one.
		createHandlerDefault();
	}
	private void createHandlerDefault() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Takes the same lock as cancel, so a message already dequeued when cancel runs
				// sees the flag and fires nothing.
				synchronized (CountDownWorker.this) {
					if (mCancelled) {
						return;
					}

					// The deadline is on the elapsedRealtime clock, so changing the wall clock
					// neither shortens nor extends the countdown.
					final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

					if (millisLeft <= 0) {
						onFinish();
					} else {
						final long lastTickStart = SystemClock.elapsedRealtime();
						onTick(millisLeft);

						// 计算下一次消息发送时间
						final long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
						long delay;

						// Final partial step: with 400 ms left and a 1000 ms interval, the next
						// message is due at the deadline, less the time onTick took, never below
						// zero.
						if (millisLeft < mCountdownInterval) {
							// 到了最接近终了的一个倒计时，仅单次，无间隔
							delay = millisLeft - lastTickDuration;
							// 不能出现负数
							if (delay < 0) {
								delay = 0;
							}
						} else {
							// Subtracting onTick's own run time keeps ticks on the interval grid;
							// if onTick took 2300 ms of a 1000 ms interval, -1300 becomes -300 and
							// then 700, so missed ticks are skipped.
							delay = mCountdownInterval - lastTickDuration;
							while (delay < 0)
								delay += mCountdownInterval;
						}
						sendMessageDelayed(mHandler.obtainMessage(MSG), delay);
					}
				}
			}
		};
	}

	public void createChildHandler() {
		// Lets the caller wait until the new thread has assigned mHandler, so start can post to it
		// at once.
		final CountDownLatch handlerReady = new CountDownLatch(1);
		mChildThread = true;
		mLooperQuit = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The new thread needs its own Looper before a Handler can be bound to it.
				Looper.prepare();
				mHandler = new Handler(Looper.myLooper()) {

					@Override
					public void handleMessage(Message msg) {

						synchronized (CountDownWorker.this) {
							if (mCancelled) {
								return;
							}

							final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

							if (millisLeft <= 0) {
								// 计时结束，子线程随之结束；onFinish里再次start()时重建
								getLooper().quit();
								mLooperQuit = true;
								onFinish();
							} else {
								final long lastTickStart = SystemClock.elapsedRealtime();
								onTick(millisLeft);

								// 计算下一次消息发送时间
								final long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
								long delay;

								if (millisLeft < mCountdownInterval) {
									// 到了最接近终了的一个倒计时，仅单次，无间隔
									delay = millisLeft - lastTickDuration;
									// 不能出现负数
									if (delay < 0) {
										delay = 0;
									}
								} else {
									delay = mCountdownInterval - lastTickDuration;
									while (delay < 0)
										delay += mCountdownInterval;
								}
								sendMessageDelayed(obtainMessage(MSG), delay);
							}
						}
					}
				};
				// Signals only after mHandler points at this thread's Handler.
				handlerReady.countDown();
				// Blocks this thread to dispatch ticks, until the countdown finishes or is cancelled.
				Looper.loop();
			}
		}).start();
		// Keeps waiting through interrupts, because returning before mHandler is set would leave
		// start posting to the wrong Handler, then restores the interrupt flag.
		boolean interrupted = false;
		while (true) {
			try {
				handlerReady.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public CountDownWorker(long millisInFuture, long countDownInterval, boolean createHandlerChild) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		if (createHandlerChild) {
			createChildHandler();
		} else {
			createHandlerDefault();
		}
	}

	/**
	 * 取消倒计时
	 */
	public final synchronized void cancel() {
		mCancelled = true;
		// Drops the already scheduled next tick; the flag covers one already being handled.
		mHandler.removeMessages(MSG);
		// 子线程随取消结束，再次start()时重建
		if (mChildThread) {
			// Only the background-thread mode ends its thread here; the default mode keeps the
			// caller's Looper running.
			mHandler.getLooper().quit();
			mLooperQuit = true;
		}
	}

	/**
	 * 倒计时是否已取消
	 */
	public boolean isCancelled() {
		return this.mCancelled;
	}

	/**
	 * 是否已开始计数
	 */
	public boolean isStart() {
		return this.start;
	}

	/**
	 * 开始倒计时
	 */
	public final synchronized CountDownWorker start() {
		// Clears a previous cancel so the same instance can be restarted; the start flag is never
		// reset, so isStart stays true after cancel or finish.
		mCancelled = false;
		this.start = true;
		// A zero or negative length calls onFinish at once on the calling thread, without any tick
		// or message.
		if (mMillisInFuture <= 0) {
			onFinish();
			return this;
		}

		mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
		// Only the background-thread mode ever sets this flag, so the default mode always reuses
		// its Handler.
		if (mLooperQuit) {
			createChildHandler();
		}
		// The first message is sent with no delay, so the first onTick comes almost at once with
		// nearly the full length.
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
		return this;
	}

	/**
	 * 再次开始倒计时
	 */
	public final synchronized CountDownWorker start(long futureInMillis) {
		this.mMillisInFuture = futureInMillis;
		return start();
	}

	/**
	 * 计数
	 * 
	 * @param millisUntilFinished 剩余时间
	 */
	public abstract void onTick(long millisUntilFinished);

	/**
	 * 倒计时终了后
	 */
	public abstract void onFinish();
}
