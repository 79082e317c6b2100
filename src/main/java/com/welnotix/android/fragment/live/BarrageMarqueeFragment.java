/*
 * Shows incoming barrage messages as scrolling rows spread over three marquee lanes. In onCreate
 * the fragment registers for barrage and star-switch notifications. In onCreateView it starts the
 * three lanes and registers itself to build their rows. onDataChanged deals barrages to the lanes
 * in turn, and onChildViewBuild fills each row with avatar, level styling and text. The lanes are
 * emptied on star switch and on resume, and the builder and observer registrations are dropped
 * when the view and the fragment are destroyed.
 */
package com.welnotix.android.fragment.live;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.live.marquee.MarqueeLayout;
import com.welnotix.android.widget.popwindow.BarrageMenu;
import com.zallevan.android.R;

/**
 * One instance both feeds the lanes, as the notification observer, and renders their rows, as the
 * child-view builder, so the lane fields it fills in onCreateView are shared by both roles.
 */
public class BarrageMarqueeFragment extends BaseFragment implements MarqueeLayout.OnChildViewBuildListener, OnDataChangeObserver {
    /**
     * Velocity handed to setVelocityInDip, the same for all three lanes.
     */
    private static final int SCROLL_SPEED = 90;

    private MarqueeLayout mMarqueeLayoutOne;
    private MarqueeLayout mMarqueeLayoutTwo;
    private MarqueeLayout mMarqueeLayoutThree;
    /**
     * Lane that receives the next barrage; it cycles 0, 1, 2 and back to 0.
     */
    private int mMarqueeCount;
    /**
     * Avatar load size in pixels; mWidth and mHeight are both set from 20dp in onCreateView.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Reuses the recycled view when one is passed, otherwise inflates a row. Only a BarrageMessage
     * fills it; any other data returns the view unchanged.
     */
    @Override
    public View onChildViewBuild(Object data, View view) {
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.barrage_marquee, null);
        }
        if (data instanceof Message.BarrageMessage) {
            Message.BarrageMessage barrageMessage = (Message.BarrageMessage) data;
            RoundImageView user_avatar_iv = view.findViewById(R.id.user_avatar_iv);
            TextView user_speech = view.findViewById(R.id.user_speech_tv);
            // Sender's love-group level in the current star's group; it picks the styling tier
            // below and also feeds filterByPrivilege.
            int lv = LiveCommonData.getLoveGroupLevel(LiveCommonData.getStarId(), (int) barrageMessage.getData().getFromUser().getId());
            //跑道不为弹幕时，不显示家族身份
            if (barrageMessage.getData().getType() == BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE.getValue()) {
                ((ImageView) view.findViewById(R.id.heart_logo_lv)).setVisibility(View.VISIBLE);
                // Tiers are tested in order: lv 3 takes the 1-5 assets, lv 8 the 6-10 assets, lv
                // 15 the 11-15 assets and lv 16 or higher the 16-20 assets.
                if (lv < 6) {
                    view.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_1_5);
                    ((ImageView) view.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_1_5);
                } else if (lv >= 6 && lv < 11) {
                    view.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_6_10);
                    ((ImageView) view.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_6_10);
                } else if (lv >= 11 && lv < 16) {
                    view.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_11_15);
                    ((ImageView) view.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_11_15);
                } else if (lv >= 15) {
                    view.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.barrage_marquee_bg_lv_16_20);
                    ((ImageView) view.findViewById(R.id.heart_logo_lv)).setImageResource(R.drawable.heart_logo_lv_16_20);
                }
            } else {
                // Rows are recycled, so a plain barrage must reset the background and hide the
                // heart a love-group row may have left behind.
                view.findViewById(R.id.speech_layout).setBackgroundResource(R.drawable.shape_textmarquee_black_p20_bg);
                ((ImageView) view.findViewById(R.id.heart_logo_lv)).setVisibility(View.GONE);
            }
            // Loads the sender's picture at mWidth by mHeight, with default_user_bg as the
            // placeholder.
            ImageUtils.loadImage(user_avatar_iv, barrageMessage.getData().getFromUser().getPic(), mWidth, mHeight, R.drawable.default_user_bg);
            user_speech.setTextColor(Color.WHITE);
            // The text is first filtered by the sender's privileges: VIP type, MVip, love-group
            // level and whether the sender is the room's star.
            SpannableStringBuilder content = new SpannableStringBuilder(EmoticonUtils.filterByPrivilege(barrageMessage.getData().getContent(), barrageMessage.getData().getFromUser().getVipType(), barrageMessage.getData().getFromUser().getMVip(), lv, barrageMessage.getData().getFromUser().isCurrRoomStar()));
            // Emoticons are applied over the whole filtered text before the mention prefix exists,
            // so the prefix is never scanned for emoticon codes.
            EmoticonUtils.loadEmoticon(user_speech.getContext(), user_speech, content, 0, content.length(), Color.WHITE, com.zallevan.android.R.array.expression_codes, false);
            // With a target nickname, "@name " goes in front in white; for the nickname "Ann" the
            // prefix "@Ann " is 5 characters, so the span covers 0 to 5.
            if (barrageMessage.getData().getToUser() != null && !StringUtils.isEmpty(barrageMessage.getData().getToUser().getNickName())) {
                String toUserName = "@" + barrageMessage.getData().getToUser().getNickName() + " ";
                content.insert(0, toUserName);
                content.setSpan(new ForegroundColorSpan(Color.WHITE), 0, toUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            user_speech.setText(content);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate and removal in onDestroy, so notifications are tied to
        // the fragment's lifetime rather than its view's.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each lane is given the speed, started, and handed this fragment as its row builder.
        View view = inflater.inflate(R.layout.fragment_text_marquee, null);
        mMarqueeLayoutOne = view.findViewById(R.id.layout_text_marquee_one);
        mMarqueeLayoutOne.setVelocityInDip(SCROLL_SPEED);
        mMarqueeLayoutOne.startMarquee();
        mMarqueeLayoutOne.setBuildChildViewListener(this);

        mMarqueeLayoutTwo = view.findViewById(R.id.layout_text_marquee_two);
        mMarqueeLayoutTwo.setVelocityInDip(SCROLL_SPEED);
        mMarqueeLayoutTwo.startMarquee();
        mMarqueeLayoutTwo.setBuildChildViewListener(this);

        mMarqueeLayoutThree = view.findViewById(R.id.layout_text_marquee_three);
        mMarqueeLayoutThree.setVelocityInDip(SCROLL_SPEED);
        mMarqueeLayoutThree.startMarquee();
        mMarqueeLayoutThree.setBuildChildViewListener(this);

        // 20dp converted to pixels for the avatar request.
        mWidth = DisplayUtils.dpToPx(20);
        mHeight = DisplayUtils.dpToPx(20);

        return view;
    }


    @Override
    public void onDataChanged(@NonNull IssueKey key, @Nullable final Object value) {
        // Barrages are added only while LiveCommonData.isTextMarquee() is true. The lane fields
        // come from onCreateView, so this path relies on the view having been created.
        if (IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY.equals(key)) {
            if (LiveCommonData.isTextMarquee()) {
                // Round robin: with mMarqueeCount at 2 the barrage goes to lane three, then 3 % 3
                // brings the count back to 0.
                if (mMarqueeCount == 0) {
                    mMarqueeLayoutOne.addItem(value);
                } else if (mMarqueeCount == 1) {
                    mMarqueeLayoutTwo.addItem(value);
                } else if (mMarqueeCount == 2) {
                    mMarqueeLayoutThree.addItem(value);
                }
                mMarqueeCount++;
                mMarqueeCount %= 3;
            }

        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            // A star switch empties all lanes so no rows from the previous room keep scrolling.
            mMarqueeLayoutOne.clear();
            mMarqueeLayoutTwo.clear();
            mMarqueeLayoutThree.clear();
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this observer, which was registered for both keys in onCreate.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The lanes lose their builder together with the view, so they hold no reference back to
        // the fragment.
        mMarqueeLayoutOne.setBuildChildViewListener(null);
        mMarqueeLayoutTwo.setBuildChildViewListener(null);
        mMarqueeLayoutThree.setBuildChildViewListener(null);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with all three lanes empty while the fragment is attached.
        if (isAdded()) {
            mMarqueeLayoutOne.clear();
            mMarqueeLayoutTwo.clear();
            mMarqueeLayoutThree.clear();
        }
    }

}
