/*
 * Shows scrolling gift and broadcast announcements in a mobile live room. It listens on
 * DataChangeNotification for message templates and broadcast notices, filters them against
 * LiveCommonData flags, and hands accepted items to a MarqueeLayout queue. The MarqueeLayout calls
 * back through onChildViewBuild to bindItemView, which fills a reusable row and attaches a click
 * that may open a live-room dialog or a banner page. onFinishInflate sets marqueeLayout and the
 * icon ids that event handling and binding read. Clean-screen events flip the enabled flag that
 * decides whether new items are queued, and the view hides itself whenever scrolling completes.
 */
package com.welnotix.android.widget.live.marquee;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.marquee.spannable_string.BroadCastString;
import com.welnotix.android.widget.live.marquee.spannable_string.MarqueeString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * <p>
 * Description: 手机端礼物跑马灯控件<br>
 */
public class MobileGiftMarqueeView extends LinearLayout implements OnDataChangeObserver,
        MarqueeLayout.OnChildViewBuildListener {
    /**
     * Found in onFinishInflate; it holds the item queue and calls back into this view to build
     * each row.
     */
    private MarqueeLayout marqueeLayout;
    private View gradientView;
    /**
     * Both icon ids are assigned in onFinishInflate and read by the holder constructor and
     * bindItemView.
     */
    private int giftIconResId;
    private int broadcastIconResId;
    /**
     * While false, onDataChanged drops incoming items instead of queueing them, so announcements
     * made during clean-screen mode are lost rather than delayed.
     */
    private boolean enabled = true;//非清屏模式时为 true

    public MobileGiftMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Recycles convertView when MarqueeLayout passes one back, storing the view holder as its tag,
     * then picks text, icon and click action by the runtime type of o; the three handled types are
     * MessageTemplate, WeekStarMarquee and BroadCastModel.
     */
    private View bindItemView(Object o, View convertView) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.layout_mobile_marquee_item, null);
            convertView.setTag(new GiftTextEffectViewHolder(convertView));
        }

        GiftTextEffectViewHolder holder = (GiftTextEffectViewHolder) convertView.getTag();

        // A reused row may carry state from an earlier item, so the sub text is cleared and the
        // gift icon hidden on every bind; nothing in this method shows them again.
        holder.subText.setText("");
        holder.giftIcon.setVisibility(View.GONE);

        // Starts as the gift icon; only a broadcast template or a BroadCastModel switches it, so a
        // week-star item keeps the gift icon.
        int resId = giftIconResId;
        if (o instanceof MessageTemplate) {
            final MessageTemplate template = (MessageTemplate) o;
            final SpannableStringBuilder text = MessageUtils.buildMessageWithSize(
                    getContext(), holder.messageText, template,
                    DisplayUtils.dpToPx(20));
            holder.messageText.setText(text);
            if (template.getSource() == 6) {// 广播
                resId = broadcastIconResId;
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // While the user is in their own live room or the seat is locked, a click is
                    // only tracked and does nothing else.
                    if ((LiveCommonData.isSelfLive() || LiveCommonData.isSeatLocked())) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    String href = template.getHref();
                    if (!StringUtils.isEmpty(href)) {
                        // The href is split into segments: an empty second segment opens the third
                        // segment as a banner URL, a key of "room" treats the third segment as a
                        // room id, and any other key does nothing.
                        String key = MessageUtils.getSecondSegment(href);
                        String value = MessageUtils.getThirdSegment(href);
                        if (StringUtils.isEmpty(key)) {
                            openBannerPage("", value);
                        } else if (StringUtils.isEqual(key, "room")) {
                            try {
                                // A non-numeric id throws NumberFormatException, caught below, so
                                // the click only logs the stack trace and shows no dialog.
                                long roomId = Long.parseLong(value);
                                new GoToLiveDialog(getContext(), text, roomId,
                                        RoomType.MOBILE, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (o instanceof Message.WeekStarMarquee) {

            // The room id is read once at bind time and captured by the listener, which always
            // opens it as a STAR room.
            long roomId = ((Message.WeekStarMarquee) o).getData().getStar().getRoomId();
            final SpannableStringBuilder text = new BroadCastString(getContext(), o);


            EmoticonUtils.loadEmoticon(getContext(), holder.messageText, text, 0, text.length(),
                    getResources().getColor(R.color.white_color_80p), com.zallevan.android.R.array.expression_codes, false);

            holder.messageText.setText(text);

            EmoticonUtils.loadEmoticon(getContext(), holder.messageText, text, 0, text.length(),
                    getResources().getColor(R.color.black_color_80p), com.zallevan.android.R.array.expression_codes, false);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!LiveCommonData.isSelfLive()&&!LiveCommonData.isSeatLocked()){
                        new GoToLiveDialog(getContext(), text, roomId,
                                RoomType.STAR, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (o instanceof Message.BroadCastModel) {// 广播

            resId = broadcastIconResId;
            // Unlike the week-star branch, the room type comes from the message data, so the
            // dialog opens whatever room type the broadcast names.
            final Message.BroadCastModel.Data data = ((Message.BroadCastModel) o).getData();
            final SpannableStringBuilder text = new BroadCastString(getContext(), o);

            EmoticonUtils.loadEmoticon(getContext(), holder.messageText, text, 0, text.length(),
                    getResources().getColor(R.color.white_color_80p), com.zallevan.android.R.array.expression_codes, false);

            holder.messageText.setText(text);

            EmoticonUtils.loadEmoticon(getContext(), holder.messageText, text, 0, text.length(),
                    getResources().getColor(R.color.black_color_80p), com.zallevan.android.R.array.expression_codes, false);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!LiveCommonData.isSelfLive() && !LiveCommonData.isSeatLocked()) {
                        new GoToLiveDialog(getContext(), text, data.getRoomId(),
                                data.getRoomType(), SensorsConfig.VideoChannelType.MARQUEE_ONCLICK).show();
                    }

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }

        // Set after all branches so the chosen resId wins over the default the holder constructor
        // applied.
        holder.itemIcon.setImageResource(resId);

        return convertView;

    }

    /**
     * Starts BannerActivity from this view's context with the share action hidden; the only caller
     * passes an empty title.
     */
    private void openBannerPage(String title, String url) {
        final Intent intent = new Intent(getContext(), BannerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("click_url", url);
        intent.putExtra("hide_share", true);
        getContext().startActivity(intent);
    }

    /**
     * Caches the row's four child views so rebinding a recycled row skips the findViewById
     * lookups.
     */
    private class GiftTextEffectViewHolder {

        private ImageView itemIcon;
        private TextView messageText;
        private ImageView giftIcon;
        private TextView subText;

        public GiftTextEffectViewHolder(View convertView) {
            itemIcon = (ImageView) convertView.findViewById(R.id.id_gift_item_icon);
            messageText = (TextView) convertView.findViewById(R.id.txt_marquee_msg);
            giftIcon = (ImageView) convertView.findViewById(R.id.id_gift_icon);
            subText = (TextView) convertView.findViewById(R.id.txt_sub_msg);
            // 默认显示礼物图标
            itemIcon.setImageResource(giftIconResId);

        }
    }

    /**
     * setBackground exists only from API 16 (JELLY_BEAN), so on older releases the background is
     * left unchanged; a WHITE room style gets the white drawable and any other style the shape
     * drawable.
     */
    private void updateBackground() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                setBackground(getResources().getDrawable(R.drawable.marqueue_bg_white));
            } else {
                setBackground(getResources().getDrawable(R.drawable.marquee_bg_shape));
            }
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each key is added separately, but onDetachedFromWindow removes this observer with a
        // single removeObserver(this) call.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.LIVE_ACTIVITY_RESUME, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.UPDATE_STYLE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must contain R.id.marquee; initMarquee and both listeners are set up before
        // any event can add items.
        this.marqueeLayout = findViewById(R.id.marquee);
        this.marqueeLayout.initMarquee();
        this.marqueeLayout.setBuildChildViewListener(this);
        // When the queue runs out the whole view hides; adding a new item in onDataChanged makes
        // it visible again.
        this.marqueeLayout.setOnScrollCompletedListener(new MarqueeLayout.OnScrollCompletedListener() {
            @Override
            public void onScrollCompleted() {
                setVisibility(View.GONE);
            }
        });
        // Limits MarqueeLayout's pending item queue to 99 entries.
        this.marqueeLayout.setQueueMaxLength(99);
        this.giftIconResId = R.drawable.icon_gift_marquee_mobile;
        this.broadcastIconResId = R.drawable.icon_broadcast_mobile;
        // These are static fields of MarqueeString, so the colours set here apply to MarqueeString
        // text built afterwards, such as the BroadCastString rows; primary, secondary and tertiary
        // are all white.
        MarqueeString.highlightColor = getResources().getColor(R.color.marquee_yellow);
        MarqueeString.primaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
        MarqueeString.secondaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
        MarqueeString.tertiaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);

        gradientView = findViewById(R.id.marquee_gradient);
    }

    @Override
    public View onChildViewBuild(Object o, View view) {
        return bindItemView(o, view);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Runs for every event, including ones dropped by the checks below; UPDATE_STYLE has no
        // branch of its own, so this refresh is its only effect.
        updateBackground();
        if (LiveCommonData.isMarqueeHidden()
                || LiveCommonData.isGiftOnly()) {
            return;
        }
        // A template is queued only in a mobile room, outside clean-screen mode and when type is
        // 1, style 0 and model 0; any other template is ignored, and the cast assumes this key
        // always carries a MessageTemplate.
        if (IssueKey.MESSAGE_TEMPLATE.equals(key) && LiveCommonData.isMobileRoom()) {
            MessageTemplate template = (MessageTemplate) value;
            if (enabled && template.getType() == 1 && template.getStyle() == 0 && template.getModel() == 0) {
                marqueeLayout.addItem(value);
                setVisibility(View.VISIBLE);
            }
        } else if (IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY.equals(key) && LiveCommonData.isBroadcastMarquee()) {
            // Broadcast notices are queued as they arrive, and bindItemView tells them apart by
            // their runtime type.
            if (enabled) {
                marqueeLayout.addItem(value);
                setVisibility(View.VISIBLE);
            }
        } else if (IssueKey.LIVE_ACTIVITY_RESUME.equals(key) && LiveCommonData.isMobileRoom()) {
            // On resume a visible marquee is hidden; its queue is not touched here.
            int visibility = getVisibility();
            if (visibility == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        } else if (IssueKey.ISSUE_CLEAN_SCREEN_MODE == key) {
            //清屏模式
            setVisibility(View.GONE);
            // Hidden first, then disabled, so nothing queued later can show it until clean-screen
            // mode closes.
            enabled = false;
        } else if (IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE == key) {
            // The view is shown again only if MarqueeLayout is still scrolling; otherwise it stays
            // hidden until the next item arrives.
            if (marqueeLayout.scrolling) {
                setVisibility(View.VISIBLE);
            }
            enabled = true;
        }
    }

    public void applyTheme(ThemeEnum currentTheme) {
        if (currentTheme.equals(ThemeEnum.Black) || currentTheme.equals(ThemeEnum.LightWhite)) {

        } else if (currentTheme.equals(ThemeEnum.FullScreen)) {
        }
    }

}
