/*
 * Shows incoming gift sends as combo rows in a LinearLayout, or as text tips, with at most three
 * gifts waiting at a time. A Timer ticks every 50 ms and posts a poll message to the Handler. Each
 * poll first displaces the oldest row when four are attached, then takes one gift from the queue;
 * an empty queue stops the ticking until enqueueGift restarts it. Rows are keyed by sender,
 * recipient, gift and count, so a repeat send updates the same row and restarts its three-second
 * removal. Row state lives in viewsByKey, two view-keyed maps and tags on the view, and removing a
 * row posts its stored tip before dropping every entry.
 */
package com.welnotix.android.widget.live.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.sdk.agent.engine.external.MethodInfo;
import com.bonree.sdk.agent.engine.external.XMLParseInstrumentation;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.fragment.live.mobile.LiveAudioManager;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.GiftComRelativeLayout;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

import pl.droidsonroids.gif.AnimationListener;

/**
 * 队列管理器
 */
public class GiftComboQueueManager {

    private static final String TAG = "GiftCombo";
    /**
     * These two share their values 1 and 3 with MSG_NEW_COMBO_ALT and MSG_SHOW_GIFT_TEXT_ALT,
     * which are the constants the handler's switch uses.
     */
    private static final int MSG_NEW_COMBO = 1;
    private static final int MSG_SHOW_GIFT_TEXT = 3;

    private static final int ANIM_DURATION = 400;
    private Context context;
    private LinearLayout container;

    /**
     * 队列里缓存的连招个数
     */
    private Map<String, View> viewsByKey = new HashMap<>();
    /**
     * Maps a row to its combo multiplier; an entry exists only for rows whose count is in the
     * gift_count array, and it starts at 1.
     */
    private Map<View, Integer> comboCounts = new HashMap<>();

    /**
     * 队列容量
     */
    private static final int QUEUE_CAPACITY = 100;

    /**
     * 可替换的时间
     */
    public static final long HOLD_DURATION = 3000;
    /**
     * Minimum time since a row's last send before expireOldestCombo may displace that row when its
     * count is above 1.
     */
    public static final long SHORT_DELAY = 1500;

    /**
     * 待处理的礼物队列
     */
    private LinkedBlockingQueue<Message.SendGiftModel> pendingGifts;

    /**
     * Handler message kinds: poll tick, create or update a row, remove a row and post its tip,
     * post a text tip with no row.
     */
    private final static int MSG_POLL_QUEUE = 0;
    private final static int MSG_NEW_COMBO_ALT = 1;
    private final static int MSG_REMOVE_VIEW = 2;
    private final static int MSG_SHOW_GIFT_TEXT_ALT = 3;


    /**
     * View的状态
     */
    private final int STATE_VALID = 1;
    private final int STATE_INVALID = 2;
    /**
     * Records which background a row has, so applyComboState sets each drawable only when the
     * state changes.
     */
    private Map<View, Integer> viewStates = new HashMap<View, Integer>();
    /**
     * Keeps the application context and starts the 50 ms poll at once; if the queue is empty, the
     * first tick cancels the task again.
     */
    public GiftComboQueueManager(Context context, LinearLayout layout) {
        this.context = context.getApplicationContext();
        container = layout;

        pendingGifts = new LinkedBlockingQueue(QUEUE_CAPACITY);
        // The handler field is already set here because field initializers run before the
        // constructor body, even though it is declared further down.
        timer = new MyTimer(handler);
        timer.schedule(50);
    }

    /**
     * Opens the user panel for a gift's sender on the current top Activity. Returns without doing
     * anything when the model, its data or its sender is null, when the sender is the logged-in
     * user, or when no unfinished top Activity exists.
     */
    private void showUserInfoDialog(Message.SendGiftModel từ) {
        if (từ == null || từ.getData() == null || từ.getData().getFrom() == null) {
            return;
        }
        From from = từ.getData().getFrom();
        if (from.getId() == UserUtils.getUserId()) {
            return;
        }
        ChatUserInfo chatUserInfo = new ChatUserInfo();
        chatUserInfo.setId(from.getId());
        chatUserInfo.setName(from.getNickName());
        chatUserInfo.setType(from.getType());
        chatUserInfo.setLevel(từ.getData().getLevel());
        chatUserInfo.setUserPic(from.getPic());
        chatUserInfo.setVipType(from.getVipType());

        if (ActivityManager.getInstance().getTopActivity() != null && !ActivityManager.getInstance().getTopActivity().isFinishing()) {
            UserInfoDialogNew infoDialog = new UserInfoDialogNew(ActivityManager.getInstance().getTopActivity());
            infoDialog.showOperatePanel(chatUserInfo);
        }
    }


    /**
     * Accepts a gift only while fewer than three are waiting and returns false otherwise, so the
     * queue's capacity of 100 is not reached through here. A successful offer reschedules polling
     * only when the task was cancelled after an empty poll. If polling is still running, the next
     * tick picks the gift up.
     */
    public boolean enqueueGift(Message.SendGiftModel giftModel) {
        if (pendingGifts.size() >= 3) {
            return false;
        }

        boolean offer = pendingGifts.offer(giftModel);
        //有等待礼物 且 没有在循环发 则启动timer循环
        if (offer && timer.isIdle()) {
            timer.schedule(50);
        }
        return offer;
    }

    /**
     * Call last. It cancels the task and the Timer and drops every pending poll, tip and removal
     * message. Scheduling on a cancelled java.util.Timer throws IllegalStateException, so
     * enqueueGift must not follow this.
     */
    public void release() {
        if (timer != null) {
            timer.cancelTask();
            timer.cancelTimer();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private MyTimer timer;

    /**
     * Wraps one java.util.Timer and at most one repeating task, whose only job is to post
     * MSG_POLL_QUEUE. A null task is the idle state that enqueueGift checks.
     */
    class MyTimer {
        private Handler handler;
        private Timer timer;

        public MyTimer(Handler handler) {
            this.handler = handler;
            timer = new Timer();
        }

        private MyTask task;

        public void cancelTask() {
            if (task != null) {
                task.cancel();
                task = null;
            }
        }

        public void cancelTimer() {
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * Becomes true after cancelTask, which runs after an empty poll or on release.
         */
        public boolean isIdle() {
            return task == null;
        }


        /**
         * 1.在定时器中，开启新的task，按间隔t毫秒循环调用
         * 2.在task中利用handler.sendEmptyMessage(0) 来调用  --> msg.what == 0;
         * 3.从pendingGift队列中拿出sendGiftModel：锤子礼物发 what == 1 的message，其他礼物发 what == 3（或 what == 1）的message
         * 4.若队列为空,cancel task
         * @param t
         */
        public void schedule(long t) {
            // Cancelling the previous task first keeps a single repeating task, so the queue is
            // never polled at twice the rate.
            if (task != null) {
                task.cancel();
                task = null;
            }
            task = new MyTask(handler);
            // With a delay of 0 the first poll is posted at once, then every t ms from the Timer's
            // background thread.
            timer.schedule(task, 0, t);
        }

        /**
         * Runs on the Timer thread, so it only posts a message; all queue, map and view work
         * happens in handleMessage.
         */
        class MyTask extends TimerTask {
            private Handler handler;

            public MyTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_POLL_QUEUE);
                }
            }
        }

    }

    /**
     * The no-argument constructor binds this handler to the Looper of the thread that builds the
     * manager. Every map and view change in this class runs here, on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (context != null && context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }

            switch (msg.what) {

                // One tick handles at most one gift, so three queued gifts take three ticks, about
                // 150 ms at the 50 ms period.
                case MSG_POLL_QUEUE:
                    //找出gift送到最早的view，判断是否正在显示,是的话移除
                    expireOldestCombo();
                    //拿出一个礼物
                    Message.SendGiftModel pollModel = pendingGifts.poll();
                    if (pollModel != null) {
                        //是否是爆锤礼物，是则创建view，否则通知
                        if (isHammerGift(pollModel)) {
                            // Gifts whose recipient has audience type 4 always get a combo row.
                            sendDelayed(MSG_NEW_COMBO_ALT, pollModel, 0, 0, 0);


                        } else {
                            // Other gifts get a row only when publishing is locked or the room is
                            // multi-star or audio; otherwise they become a text tip with no row.
                            if (!LiveAudioManager.getPublishLocked() && !LiveCommonData.isMultiStarRoom() && !LiveCommonData.isAudioRoom()) {
                                //发通知显示礼物消息
                                handler.removeMessages(MSG_SHOW_GIFT_TEXT_ALT,pollModel);
                                // Removing pending messages with the same what and this exact
                                // model first keeps one tip per model object if the same object
                                // was queued twice.
                                sendDelayed(MSG_SHOW_GIFT_TEXT_ALT, pollModel, 0, 0, 0);
                            } else {
                                sendDelayed(MSG_NEW_COMBO_ALT, pollModel, 0, 0, 0);
                            }
                        }
                    } else {
                        // Only the task is cancelled; the Timer stays alive, so enqueueGift can
                        // schedule a new task on it.
                        if (timer != null) {
                            timer.cancelTask();
                        }

                    }
                    break;

                //新建或更新连送view
                case MSG_NEW_COMBO_ALT:
                    Message.SendGiftModel model = (Message.SendGiftModel) msg.obj;
                    long count = getGiftCount(model);
                    // Key is fromId, toId, giftId and count, joined by commas: from 12, to
                    // 34, gift 5, count 10 gives "12,34,5,10". A send with a different count opens
                    // its own view.
                    String value = model.getData().getFrom().getId()
                            + TAG_DELIVER + model.getData().getTo().getId()
                            + TAG_DELIVER + model.getData().getGift().getId()
                            + TAG_DELIVER + count;

                    // A hit means the same sender, recipient, gift and count arrived while the
                    // earlier row was still registered, so that row is updated instead of being
                    // built again.
                    View v = viewsByKey.get(value);
                    if (v == null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        final View layout = !(inflater instanceof LayoutInflater) ?
                                inflater.inflate(R.layout.layout_gift_combo_item, null) :
                                XMLParseInstrumentation.inflate(inflater, R.layout.layout_gift_combo_item, null);
                        addNewCombo(layout, value, model);

                    } else {
                        updateExistingCombo(v, model);
                    }
                    break;
                case MSG_SHOW_GIFT_TEXT_ALT:
                    //接受model，arg1,判断消息是否合法
                    model = (Message.SendGiftModel) msg.obj;
                    int value1 = msg.arg1;
                    // arg1 is 0 as posted from the poll step, so a zero-count gift is dropped
                    // here, and so is one with an empty gift name.
                    if (value1 == 0 && getGiftCount(model) == 0) {
                        return;
                    }

                    if (StringUtils.isEmpty(model.getData().getGift().getName())) {
                        return;
                    }
                    // The poll step posts this message only for a non-hammer gift while the three
                    // room checks are false. So unless those flags changed in between, the
                    // to-other format with the recipient's nickname, count and gift name is
                    // chosen.
                    String text;
                    //通过状态选择显示的text
                    if(LiveAudioManager.getPublishLocked() || LiveCommonData.isMultiStarRoom() || LiveCommonData.isAudioRoom()){
                        text = String.format(context.getResources().getString(R.string.mobile_gift_message_text_to_other),
                                model.getData().getTo().getNickName(), "" + getGiftCount(model), model.getData().getGift().getName());
                    } else {
                        if (isHammerGift(model)) {
                            text = context.getString(R.string.mobile_gift_message_text_to, "" + (getGiftCount(model) + value1), model.getData().getGift().getName());
                        } else {
                            text = String.format(context.getResources().getString(R.string.mobile_gift_message_text_to_other),
                                    model.getData().getTo().getNickName(), "" + getGiftCount(model), model.getData().getGift().getName());
                        }

                    }
                    // The picture URL lets postGiftTip insert an icon marker into the text.
                    String giftPicUrl = GiftUtils.getGiftPicUrl(model.getData().getGift().getId());
                    postGiftTip(text, model.getData().getFrom(), giftPicUrl);
                    break;

                //view.getId()存礼物消息，view.getId()+1存from，view.getId()+2存礼物图片地址
                case MSG_REMOVE_VIEW:
                    // The tip is posted when the row disappears, so the chat gets one line
                    // carrying the row's last stored text, such as the running total, rather than
                    // one line per send.
                    View combo = (View) msg.obj;
                    Object tag = combo.getTag(combo.getId());
                    From from = null;
                    if (combo.getTag(combo.getId() + 1) != null) {
                        from = (From) combo.getTag(combo.getId() + 1);
                    }
                    String giftPicUrl2 = "";
                    if (combo.getTag(combo.getId() + 2) != null) {
                        giftPicUrl2 = (String) combo.getTag(combo.getId() + 2);
                    }
                    postGiftTip(tag, from, giftPicUrl2);
                    // combo.getTag() is the composite key set in addNewCombo; clearing it lets the
                    // next send with that key build a fresh row.
                    viewsByKey.remove(combo.getTag());
                    viewStates.remove(combo);
                    comboCounts.remove(combo);
                    container.removeView(combo);

                    break;
            }
        }
    };

    /**
     * 已存在的连送view，更新数字并重新计时移除
     */
    private void updateExistingCombo(View layout, Message.SendGiftModel model) {
        // The caller found this row under the same key, so the row was built with the same count
        // and isComboCount returns what it returned then. That is why comboCounts holds an entry
        // when the combo branch unboxes it.
        RelativeLayout rightView = (GiftComRelativeLayout) layout.findViewById(R.id.id_combo_gift_right_layout);
        long giftCount = getGiftCount(model);
        long text = 0;
        // Listed counts multiply. If 10 is in gift_count, a second send of 10 makes combo 2 and a
        // total of 20; the big digits show 2 and the small digits keep 10.
        if (isComboCount(giftCount)) {
            int combo = comboCounts.get(layout) + 1;
            text = combo * giftCount;
            updateDigits(layout, combo, combo, true);
            RelativeLayout layoutSmallDigits = (RelativeLayout) layout.findViewById(R.id.id_combo_gift_left_layout);
            animateDigitSlide(layoutSmallDigits, false);
            comboCounts.put(layout, combo);
        } else {
            // Unlisted counts add up in the right view's tag: a row showing 1 that gets another
            // single send shows 2.
            text = (Long) rightView.getTag();
            text += giftCount;
            updateDigits(layout, text, text, false);
        }

        LogUtils.debug(TAG, "showGiftAgain,num=" + giftCount);
        TextView name = (TextView) layout.findViewById(R.id.id_combo_gift_name);
        // A new time tag restarts the 1500 ms grace that expireOldestCombo checks before it
        // displaces this row.
        name.setTag(System.currentTimeMillis());
        // In the default room case the stored tip carries the running total; the other branch
        // formats only this send's count.
        if (!LiveAudioManager.getPublishLocked() && !LiveCommonData.isMultiStarRoom() && !LiveCommonData.isAudioRoom()) {
            layout.setTag(layout.getId(),context.getString(R.string.mobile_gift_message_text_to, "" + text , model.getData().getGift().getName()));
        } else {
            layout.setTag(layout.getId(),String.format(context.getResources().getString(R.string.mobile_gift_message_text_to_other),
                    model.getData().getTo().getNickName(), "" + getGiftCount(model), model.getData().getGift().getName()));
        }
        layout.setTag(layout.getId() + 1, model.getData().getFrom());
        String giftPicUrl = GiftUtils.getGiftPicUrl(model.getData().getGift().getId());
        layout.setTag(layout.getId() + 2, giftPicUrl);

        // Cancelling the pending removal and posting a new one makes the row live 3000 ms after
        // its latest send, not after its first.
        handler.removeMessages(MSG_REMOVE_VIEW,layout);
        if (text == 0 || StringUtils.isEmpty(model.getData().getGift().getName())) {
            viewsByKey.remove(layout.getTag());
            comboCounts.remove(layout);
            viewStates.remove(layout);
            container.removeView(layout);
        } else {
            sendDelayed(MSG_REMOVE_VIEW, layout, 0, 0, HOLD_DURATION);
        }
    }


    /**
     * 创建新的连送view,添加进container中
     */
    private void addNewCombo(View layout, String newTag, Message.SendGiftModel model) {
        // The key is registered before anything else, so later sends with it reach this row even
        // when the row is never attached to the container.
        long count = getGiftCount(model);
        boolean isValid = isComboCount(count);
        viewsByKey.put(newTag, layout);
        layout.setTag(newTag);

        // On OutOfMemoryError the image memory cache is cleared and the state is applied once
        // more; a second OutOfMemoryError from the retry is not caught. Other exceptions are
        // printed, and the row is still filled in.
        try {
            applyComboState(isValid, layout, count);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Cache.clearMemoryCache();
            System.gc();
            applyComboState(isValid, layout, count);
        } catch (Exception e) {
            e.printStackTrace();
        }



        loadComboIcons(layout, model);

        fillComboTexts(layout, model, count);

        bindUserIconClick(model, layout);
        if(!LiveAudioManager.getPublishLocked() && !LiveCommonData.isMultiStarRoom() && !LiveCommonData.isAudioRoom()) {
            layout.setTag(layout.getId(),context.getString(R.string.mobile_gift_message_text_to, "" + count, model.getData().getGift().getName()));
        }else{
            layout.setTag(layout.getId(),String.format(context.getResources().getString(R.string.mobile_gift_message_text_to_other),
                    model.getData().getTo().getNickName(), "" + getGiftCount(model), model.getData().getGift().getName()));
        }
        layout.setTag(layout.getId() + 1, model.getData().getFrom());
        String giftPicUrl = GiftUtils.getGiftPicUrl(model.getData().getGift().getId());
        layout.setTag(layout.getId() + 2, giftPicUrl);

        // With four combos already attached, the new view is not added; it stays registered by
        // key, and its timed removal still posts its tip.
        if (container.getChildCount() <= 3) {
            container.addView(layout);
            slideInCombo(layout);
        }

        // A zero count or an empty gift name drops the row right after it is built, with no tip.
        // Otherwise the row lives 3000 ms unless a repeat send or expireOldestCombo changes that.
        if (count == 0 || StringUtils.isEmpty(model.getData().getGift().getName())) {
            viewsByKey.remove(layout.getTag());
            comboCounts.remove(layout);
            viewStates.remove(layout);
            container.removeView(layout);
        } else {
            sendDelayed(MSG_REMOVE_VIEW, layout, 0, 0, HOLD_DURATION);
        }
    }

    /**
     * Both images are requested at 40 dp square; a gift id of zero or less uses the bundled
     * default without calling ImageUtils.
     */
    private void loadComboIcons(View layout, Message.SendGiftModel model) {
        ImageView icon = (ImageView) layout.findViewById(R.id.id_combo_gift_icon);
        int size = DisplayUtils.dpToPx(40);
        long id = model.getData().getGift().getId();
        if (id <= 0) {
            icon.setImageResource(R.drawable.default_gift_icon);
        } else {
            ImageUtils.loadImage(icon, GiftUtils.getGiftPicUrl(id), size, size, R.drawable.default_gift_icon);
        }

        ImageUtils.loadImage((RoundImageView) layout.findViewById(R.id.id_combo_user_icon), model.getData().getFrom().getPic(), size, size, R.drawable.default_user_bg);
    }

    /**
     * Writes the two tags that expireOldestCombo reads: the name view gets the show time and the
     * hint view gets this send's count as a Long.
     */
    private void fillComboTexts(View layout, Message.SendGiftModel model, long count) {
        TextView name = (TextView) layout.findViewById(R.id.id_combo_gift_name);
        name.setTag(System.currentTimeMillis());
        name.setText(model.getData().getFrom().getNickName());

        TextView hint = (TextView) layout.findViewById(R.id.id_combo_gift_hint);
        hint.setTag(getGiftCount(model));
        String giftName = model.getData().getGift().getName();
        String hamer = "";
        // This is the same audience-type test as isHammerGift. It picks the single or multiple
        // hammer hint from the count and colors the gift name; if the name is not found in the
        // formatted text, the hint text is left unset.
        if (AudienceUtils.getAudienceType(model.getData().getTo().getId(), LiveCommonData.getStarId(), null) == 4) {
            if (count > 1) {
                hamer = context.getString(R.string.hammer_mult_count_hint_text, giftName);
            } else {
                hamer = context.getString(R.string.hammer_count_hint_text, giftName);
            }
            SpannableString spannableString = new SpannableString(hamer);
            int indexOf = hamer.indexOf(model.getData().getGift().getName());
            if(indexOf != -1) {
                spannableString.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.sliding_tab_select_bg)),
                        indexOf,
                        indexOf + model.getData().getGift().getName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hint.setText(spannableString);
            }

            ((RoundImageView) layout.findViewById(R.id.id_combo_user_icon)).setBorderColor(ColorStateList.valueOf(context.getResources().getColor(R.color.sliding_tab_select_bg)));
        } else {
            // Other recipients get a hint naming the recipient, the hammer background drawable and
            // a fixed avatar border color.
            hint.setText(String.format(context.getResources().getString(R.string.hammer_count_hint_text_to), model.getData().getTo().getNickName()));
            layout.findViewById(R.id.layout_gift_whole).setBackgroundResource(R.drawable.shape_gift_hammer_bg);
            ((RoundImageView) layout.findViewById(R.id.id_combo_user_icon)).setBorderColor(ColorStateList.valueOf(0xffe5e6eb));
        }
    }

    /**
     * Valid means the count is listed in gift_count: the row starts at multiplier 1 with the count
     * in the small digits, e.g. 10 shows a big 1 and a small 10. For an unlisted count such as 7,
     * the big digits show 7 and no multiplier entry is made.
     */
    private void applyComboState(boolean isValid, View layout, long count) {
        if (isValid) {
            if (viewStates.get(layout) == null || (viewStates.get(layout) != null && viewStates.get(layout) != STATE_VALID)) {
                RelativeLayout r = (RelativeLayout) layout.findViewById(R.id.layout_gift);
                r.setBackgroundResource(R.drawable.gift_combo_queue_valid_bg);
                viewStates.put(layout, STATE_VALID);
            }

            updateDigits(layout, 1, 1, true);
            showSmallDigits(layout, count);
            comboCounts.put(layout, 1);
        } else {
            if (viewStates.get(layout) == null || (viewStates.get(layout) != null && viewStates.get(layout) != STATE_INVALID)) {
                RelativeLayout r = (RelativeLayout) layout.findViewById(R.id.layout_gift);
                r.setBackgroundResource(R.drawable.gift_combo_queue_invalid_bg);

                viewStates.put(layout, STATE_INVALID);
            }

            updateDigits(layout, count, count, false);
        }
    }

    private void showSmallDigits(View layout, long count) {
        RelativeLayout smallDigitLayout = (RelativeLayout) layout.findViewById(R.id.id_combo_gift_left_layout);
        smallDigitLayout.setVisibility(View.VISIBLE);
        GiftComRelativeLayout smallDigits = (GiftComRelativeLayout) layout.findViewById(R.id.id_combo_gift_small_digits);
        smallDigits.showNumber(count, false);
        animateDigitSlide(smallDigitLayout, true);
    }

    private void playLightAnimation(View layout) {
        final ImageView lightO = (ImageView) layout.findViewById(R.id.id_combo_gift_light);
        lightO.setVisibility(View.VISIBLE);
        Animation animationLightO = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.gift_digit_light_o_to_right);
        animationLightO.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                lightO.setVisibility(View.INVISIBLE);
            }
        });
        lightO.startAnimation(animationLightO);
    }

    /**
     * tagValue goes into the right view's tag, which updateExistingCombo reads as the running
     * total for unlisted counts. Only valid rows get the light sweep after the digit animation
     * completes.
     */
    private void updateDigits(final View layout, long count, long tagValue, boolean isValid) {
        GiftComRelativeLayout rightView = (GiftComRelativeLayout) layout.findViewById(R.id.id_combo_gift_right_layout);
        rightView.setTag(tagValue);
        AnimationListener listener = isValid ? new AnimationListener() {

            @Override
            public void onAnimationCompleted(int loopNumber) {
                playLightAnimation(layout);
            }
        } : null;

        rightView.showNumber(count, true);
        rightView.playAnimation(listener);
    }

    /**
     * Slides the row in from 300 dp to the left of its place over 350 ms, slowing as it lands.
     */
    private void slideInCombo(View layout) {
        TranslateAnimation translate = new TranslateAnimation(DisplayUtils.dpToPx(-300), 0, 0, 0);
        translate.setInterpolator(new DecelerateInterpolator());
        translate.setDuration(350);
        layout.startAnimation(translate);
    }

    /**
     * With isHide true, the small digits get one entry animation from the project AnimationUtils
     * helper. With false, an out-to-left animation plays and its end starts a left-to-in
     * animation, so the digits bounce on each combo step.
     */
    private void animateDigitSlide(final RelativeLayout layout, boolean isHide) {
        if (isHide) {
            Animation animation = com.welnotix.android.framework.utils.AnimationUtils.createTranslateAnimation(-80.0F, 0.0F, 0.0F, 0.0F, 400L, true);
            layout.setAnimation(animation);
            animation.start();
        } else {
            final Animation animation = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.gift_digit_translate_o_to_left);
            layout.setAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation a = android.view.animation.AnimationUtils.loadAnimation(context, R.anim.gift_digit_translate_left_to_o);
                    layout.setAnimation(a);
                    a.start();
                }
            });
            animation.start();
        }
    }

    /**
     * Acts only when four rows are attached, the most addNewCombo allows. The first child is
     * removed at once if its send count is 1 or it was refreshed at least 1500 ms ago. For
     * example, a count-10 row refreshed 1200 ms ago stays, and a row built meanwhile is not
     * attached.
     */
    private void expireOldestCombo() {
        //超过3个连送时，判断最早的是否可被替换(在显示时间内)
        if (container.getChildCount() > 3) {
            View v = container.getChildAt(0);
            View hint = v.findViewById(R.id.id_combo_gift_hint);
            // The casts rely on fillComboTexts having stored a Long count and a Long time on every
            // attached row.
            long giftCount = (Long) hint.getTag();
            TextView name = (TextView) v.findViewById(R.id.id_combo_gift_name);
            long showTime = (Long) name.getTag();
            long timeDiff = System.currentTimeMillis() - showTime;

            if ((giftCount == 1 ||  timeDiff >= SHORT_DELAY * 1)) {
                handler.removeMessages(MSG_REMOVE_VIEW,v);
                // The removal is posted with no delay but still goes through MSG_REMOVE_VIEW, so
                // the displaced row's tip is posted like any other.
                sendDelayed(MSG_REMOVE_VIEW, v, timeDiff < HOLD_DURATION && giftCount == 1 ? 1 : 0, 1, 0);
            }
        }
    }

    private long getGiftCount(Message.SendGiftModel model) {
        return model.getData().getGift().getCount();
    }

    /**
     * True only for counts above 1 that appear in the gift_count resource array; 0, 1 and unlisted
     * counts give false.
     */
    private boolean isComboCount(long giftCount) {
        if (giftCount > 1) {
            int[] giftCountArray = context.getResources().getIntArray(R.array.gift_count);
            for (int aGiftCountArray : giftCountArray) {
                if (aGiftCountArray == giftCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null model gives false; otherwise the recipient's audience type against the current star
     * id decides.
     */
    private boolean isHammerGift(Message.SendGiftModel model) {
        return model != null && AudienceUtils.getAudienceType(model.getData().getTo().getId(), LiveCommonData.getStarId(), null) == 4;
    }

    /**
     * Only String tags become tips. With a picture URL, "icon " is inserted before the last "x",
     * so "sent x5" becomes "sent icon x5"; with no "x", or an "x" only at index 0, the text stays
     * as is, but the URL is still attached.
     */
    private void postGiftTip(Object tag, From from, String giftPicUrl) {
        if (tag != null && tag instanceof String) {
            Message.GiftTipString giftTipString = new Message.GiftTipString((String) tag);
            if (!TextUtils.isEmpty(giftPicUrl)) {
                giftTipString.setGiftPicUrl(giftPicUrl);
                String tip = (String) tag;
                int index = tip.lastIndexOf("x");
                if (index > 0 && index < tip.length()) {
                    String formateIconTip = tip.substring(0, index) + "icon " + tip.substring(index, tip.length());
                    giftTipString.setGiftTipString(formateIconTip);
                }

            }

            giftTipString.setFrom(from);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GIFT_MESSAGE, giftTipString);
        }
    }

    private static final String TAG_DELIVER = ",";

    /**
     * sendDelayed 发message
     */
    private void sendDelayed(int what, Object obj, int arg1, int arg2, long delayMillis) {
        // A zero delay still goes through the message queue, so the work runs after the current
        // handleMessage returns, never inside it.
        android.os.Message msg = new android.os.Message();
        msg.obj = obj;
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * The listener captures the model that built the row; repeat sends that update the row do not
     * change whose panel opens.
     */
    private void bindUserIconClick(final Message.SendGiftModel model, View layout) {
        layout.findViewById(R.id.id_combo_user_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MethodInfo.onClickEventEnter(v, GiftComboQueueManager.class);
                showUserInfoDialog(model);
                MethodInfo.onClickEventEnd();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
