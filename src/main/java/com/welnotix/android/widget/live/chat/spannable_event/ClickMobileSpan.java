/*
 * A clickable chat span whose click does one of four things, chosen by which constructor filled
 * it: open the live room of a user, hand a tag to a listener, detect a double tap on a piece of
 * text, or open a user info panel. Before any of these, onClick stops early when the span is
 * disabled or the user is not logged in. fetchUserInfo builds user info from the audience list
 * when only an id was given and stores it, so later clicks reuse it. The click counter and
 * first-click time persist across onClick calls on the same span. Every return from onClick
 * reports the click through SensorsDataAutoTrackHelper.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.mobile.room.BroadCastRoomActivity;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.TypefaceUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.UserInfoDialogNew;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.RoomMessageListView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

public class ClickMobileSpan extends ClickableSpan {
    private int color;
    private boolean openRoom = false;
    private boolean enabled = true;
    private long userId;
    /**
     * Stays -1 unless a constructor or setPosition supplies a value.
     */
    private int position = -1;
    /**
     * Double-tap state: clickCount counts taps in the current pair, and firstClickTime holds the
     * time of the first tap in milliseconds.
     */
    private int clickCount;
    private long firstClickTime;
    private SpannableStringBuilder text;
    private MobileChatView.ChatViewCallListener listener;
    /**
     * Either passed to a constructor or filled in lazily by fetchUserInfo from userId.
     */
    private ChatUserInfo userInfo;
    /**
     * Only the four-argument constructor sets this; at click time it is ORed with the chat page
     * mode check.
     */
    private boolean hidePrivate;
    /**
     * When non-empty, clicks go to listener.onTagClick ahead of the text and user-panel branches.
     */
    private String actionTag;

    public ClickMobileSpan(int color) {
        this.color = color;
    }

    public ClickMobileSpan(int color, ChatUserInfo userInfo, boolean openRoom, boolean hidePrivate) {
        this(color);
        this.userInfo = userInfo;
        this.hidePrivate = hidePrivate;
        this.openRoom = openRoom;
    }

    public ClickMobileSpan(int color, ChatUserInfo userInfo, boolean openRoom) {
        this(color);
        this.userInfo = userInfo;
        this.openRoom = openRoom;
    }

    public ClickMobileSpan(int color, SpannableStringBuilder text, MobileChatView.ChatViewCallListener listener) {
        this(color);
        this.text = text;
        this.listener = listener;
    }

    public ClickMobileSpan(int color, SpannableStringBuilder text, MobileChatView.ChatViewCallListener listener, int position) {
        this(color);
        this.text = text;
        this.listener = listener;
        this.position = position;
    }

    public ClickMobileSpan(int color, String actionTag, MobileChatView.ChatViewCallListener listener) {
        this(color);
        this.actionTag = actionTag;
        this.listener = listener;
    }

    public ClickMobileSpan(int color, String actionTag, MobileChatView.ChatViewCallListener listener, int position) {
        this(color);
        this.actionTag = actionTag;
        this.listener = listener;
        this.position = position;
    }

    public ClickMobileSpan(int color, long userId) {
        this(color);
        this.userId = userId;
    }

    /**
     * Builds the user info from the audience list when only a user id is known.
     * Returns true when no user info is available.
     */
    private boolean fetchUserInfo() {
        // Info that is already present is never replaced, so a constructor-supplied userInfo wins
        // over any audience lookup.
        if (this.userInfo != null) {
            return false;
        }

        // Zero is the value left by every constructor except ClickMobileSpan(int, long), so there
        // is no id to look up.
        if (this.userId == 0) {
            return true;
        }

        final Audience.User audience = AudienceUtils.findUser(this.userId, LiveCommonData.getAudienceResult());
        if (audience == null) {
            return true;
        }

        // The level comes from the user's total coin spend through LevelUtils rather than from a
        // stored level field.
        final long nextRankTotal = audience.getFinance().getCoinSpendTotal();
        final long rank = LevelUtils.getLevelInfo(nextRankTotal).getLevel();

        // Caching the result here makes the first check return false on later calls without
        // another lookup.
        this.userInfo = new ChatUserInfo(audience.getId(), audience.getCuteNum(), audience.getNickName(), audience.getPicUrl(), audience.getVipType(), audience.getType(), rank, false, audience.getFamily());

        return false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Ignores clicks on the current user's own name and publishes PUBLIC_MESSAGE_REMIND only while
     * RoomMessageListView.isSelfTab is set.
     */
    public void onPublicMessageClick(View widget) {
        if (fetchUserInfo()) return;
        if (userInfo.getId() == UserUtils.getUserId()) return;

        if (RoomMessageListView.isSelfTab) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PUBLIC_MESSAGE_REMIND, userInfo);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View widget) {
        // A disabled span still reports the click to the tracker but performs no action.
        if (!enabled) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }


        if (!UserUtils.ensureLoggedIn()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }

        // A failure to add the element id is swallowed, and the view click is still tracked,
        // possibly with empty properties.
        JSONObject properties = new JSONObject();
        try {
            properties.put("$element_id", "A087b009");
        } catch (Exception e) {
        }
        SensorsAutoTrackUtils.getInstance().trackViewClick(widget, properties);

        if (openRoom) {
            // Uses the user's id for both id arguments and their picture for both picture
            // arguments; the remaining fields are zero, empty or null, with the mode left unset.
            StarRoomInfo starRoomInfo = new StarRoomInfo(true, userInfo.getId(), userInfo.getId(), userInfo.getUserPic(), userInfo.getUserPic(), userInfo.getName(), 0, 0, "", 0, 0, 0L, 0, 0, null, LiveCommonData.modeUnset);
            ShowUtils.startLiveActivity(widget.getContext(), starRoomInfo, BroadCastRoomActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            return;
        }

        // The order of precedence is actionTag first, then text, then the user panel.
        if (!StringUtils.isEmpty(actionTag)) {
            if (listener != null) {
                listener.onTagClick(actionTag);
            }
        } else if (text != null) {
            // two clicks within 500 ms count as a double click
            clickCount++;
            // Example: a tap at 1000 ms stores 1000. A second tap at 1300 ms gives 300 < 500, so
            // onTextDoubleClick fires. A second tap at 1700 ms gives 700, so nothing fires, but
            // the counter still resets and the next tap starts a new pair.
            if (clickCount == 1) {
                firstClickTime = System.currentTimeMillis();
            } else if (clickCount == 2) {
                if (System.currentTimeMillis() - firstClickTime < 500) {
                    if (listener != null) {
                        listener.onTextDoubleClick(this.text);
                    }
                }

                clickCount = 0;
                firstClickTime = 0;
            }
        } else {
            // Without a context no dialog can be built, so only the click is tracked.
            if (widget.getContext() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }

            // The panel needs user info; a missing id or an id absent from the audience list ends
            // the click here.
            if (fetchUserInfo()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                return;
            }

            // The hide flag is recomputed from the caller's request and the chat page mode each time the panel opens.
            userInfo.setHidePrivate(hidePrivate || RoomMessageListView.chatPageMode == 1);

            UserInfoDialogNew userInfoDialogNew = new UserInfoDialogNew(widget.getContext());
            userInfoDialogNew.showOperatePanel(userInfo);

            SensorsAutoTrackUtils.getInstance().trackEvent("A087b039");
            widget.setTag(System.currentTimeMillis());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Because super is not called, ClickableSpan's default link color and underline are not
        // applied, so the text shows only this color and typeface.
        tp.setColor(color);
        tp.setTypeface(TypefaceUtils.DEFAULT_TYPEFACE);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
