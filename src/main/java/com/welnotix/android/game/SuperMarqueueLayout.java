/*
 * A horizontal scrolling marquee view that inflates its own layout, gives the inner
 * LargeMarqueeLayout a builder for each queued item, and hides itself when a scroll completes.
 * Items that are MessageTemplate objects become styled text rows. A click on such a row opens
 * either a BannerActivity page or a dialog that offers to go to a live room, depending on the
 * segments of the template's link. The view subscribes to message-template notifications while it
 * is attached to a window and unsubscribes on detach. The constructor overwrites the static
 * MarqueeString colours, so every MarqueeString reader sees the values set here.
 */
package com.welnotix.android.game;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.theme_manager.ThemeEnum;
import com.welnotix.android.utils.MessageUtils;
import com.welnotix.android.widget.dialog.GoToLiveDialog;
import com.welnotix.android.widget.live.marquee.LargeMarqueeLayout;
import com.welnotix.android.widget.live.marquee.spannable_string.MarqueeString;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zallevan.android.R;

/**
 * Implements the observer interface and the child-view build callback, so the inner marquee asks
 * this view to build each row.
 */
@Deprecated
public class SuperMarqueueLayout extends LinearLayout implements OnDataChangeObserver, LargeMarqueeLayout.OnChildViewBuildListener {

    /**
     * Found in the inflated layout and configured once in the constructor; it is never replaced
     * afterwards.
     */
    private LargeMarqueeLayout marqueeLayout;

    public enum MarqueueStatus {
        GameMarqueeu,
        NormalMarqueue,
    }

    /**
     * Stays NormalMarqueue until a caller passes another mode to setMarqueueStatus.
     */
    private MarqueueStatus marqueeStatus = MarqueueStatus.NormalMarqueue;

    public void setMarqueueStatus(MarqueueStatus status){
        marqueeStatus = status;
    }

    public SuperMarqueueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, so the marquee can be found from the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.super_marqueue, this);
        marqueeLayout = (LargeMarqueeLayout) view.findViewById(R.id.marquee);
        marqueeLayout.enableHorizontal();
        // The builder is registered before any item can be queued, so every row the marquee shows
        // passes through buildChildView.
        marqueeLayout.setBuildChildViewListener(this);
        // The finish flag is ignored and the whole view goes GONE. Nothing in this class sets it
        // visible again.
        marqueeLayout.setOnScrollCompletedListener(new LargeMarqueeLayout.OnScrollCompletedListener() {
            @Override
            public void onScrollCompleted(Boolean finish) {
                setVisibility(View.GONE);
            }
        });
        // Caps the pending queue of the marquee at 99 items.
        marqueeLayout.setQueueMaxLength(99);
        // These are static fields, so the colours set here affect every MarqueeString that reads
        // them afterwards, not only the strings in this view.
        MarqueeString.highlightColor = getResources().getColor(R.color.marquee_yellow);
        MarqueeString.primaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
        MarqueeString.secondaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
        MarqueeString.tertiaryColor = getResources().getColor(com.xiaoneng.xnchatui.R.color.white);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only MESSAGE_TEMPLATE updates are subscribed. The removal in onDetachedFromWindow makes
        // the subscription last exactly as long as the view is attached.
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_TEMPLATE, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Caches the three child views of one row, so a reused row skips repeated findViewById
     * lookups. The holder is stored as the tag of the row view.
     */
    private class GiftTextEffectViewHolder {
        private TextView marqueeMsgView;
        private ImageView giftIconView;
        private TextView subMsgView;

        public GiftTextEffectViewHolder(View itemView) {
            this.marqueeMsgView = (TextView) itemView.findViewById(R.id.txt_marquee_msg);
            this.giftIconView = (ImageView) itemView.findViewById(R.id.id_gift_icon);
            this.subMsgView = (TextView) itemView.findViewById(R.id.txt_sub_msg);
        }
    }

    public void applyTheme(ThemeEnum theme){
        if(theme.equals(ThemeEnum.Black) || theme.equals(ThemeEnum.LightWhite)){
        }else{
            if (theme.equals(ThemeEnum.FullScreen)){
            }
        }
    }

    /**
     * Reuses the given view when it is non-null, and otherwise inflates a new row and tags it with
     * a holder. The sub-message and the gift icon are cleared on every call, so a recycled row
     * does not keep them. For objects that are not MessageTemplate, the main text and the click
     * listener are left as they were.
     */
    private View buildChildView(Object object, View reusingView) {
        if (reusingView == null) {
            reusingView = View.inflate(getContext(), R.layout.super_marquee_item, null);
            reusingView.setTag(new GiftTextEffectViewHolder(reusingView));
        }
        GiftTextEffectViewHolder holder = (GiftTextEffectViewHolder) reusingView.getTag();
        holder.subMsgView.setText("");
        holder.giftIconView.setVisibility(View.GONE);

        if (object instanceof MessageTemplate) {
            final MessageTemplate template = (MessageTemplate) object;
            // Builds the row text from the template with a 20dp size argument and white as the
            // colour argument. The same builder is captured below as the dialog text.
            SpannableStringBuilder ssb = MessageUtils.buildTemplateText(getContext(), holder.marqueeMsgView, template, DisplayUtils.dpToPx(20), getResources().getColor(R.color.colorWhite));

            holder.marqueeMsgView.setText(ssb);
            final SpannableStringBuilder text = ssb;
            // Each bind replaces the click listener, so a reused row acts on the link of the
            // template it now shows.
            reusingView.setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    String clickUrl = template.getHref();
                    // While the user is broadcasting their own live show or isLianMai holds, or
                    // when the link is empty, the click is only tracked.
                    if (LiveCommonData.isSelfLive() || LiveCommonData.isLianMai() || StringUtils.isEmpty(clickUrl)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    // The second segment of the link picks the target and the third is the address
                    // or room id. An empty second segment opens the third segment as a page. A
                    // value of "room" treats it as a room id. Any other value only tracks the
                    // click.
                    String preUrl = MessageUtils.getSecondSegment(clickUrl);
                    String url = MessageUtils.getThirdSegment(clickUrl);
                    if (StringUtils.isEmpty(preUrl)) {
                        startBannerActivity("", url);
                    } else if (StringUtils.isEqual(preUrl, "room")) {
                        // A third segment that is not a number makes parseLong throw, so the error
                        // is logged and no dialog appears. For example, "12345" opens a dialog for
                        // room 12345, while "abc" only logs.
                        try {
                            final long roomId = Long.parseLong(url);
                            GoToLiveDialog dlg = new GoToLiveDialog(getContext(), text, roomId, RoomType.MOBILE, SensorsConfig.VideoChannelType.MARQUEE_ONCLICK);
                            dlg.setClickListener(new OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View view) {
                                    SensorsAutoTrackUtils.getInstance().trackEvent(view, "A087b028", roomId);
                                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                                }
                            });
                            dlg.show();
                        } catch (Exception e) {
                            LogUtils.logException("exceptionStackTrace",e,true);
                        }
                    }
                    // Every path that reaches this line tracks the click once; the early return
                    // above does its own tracking.
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        return reusingView;
    }

    @Override
    public View onChildViewBuild(Object object, View reusingView) {
        return buildChildView(object, reusingView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Opens the in-app page with the share option hidden. Template links always pass an empty
     * title.
     */
    private void startBannerActivity(String title, String url) {
        Intent intent = new Intent(getContext(), BannerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("click_url", url);
        intent.putExtra("hide_share", true);
        getContext().startActivity(intent);
    }

    /**
     * Uses the white background drawable for the WHITE room style and the default shape otherwise.
     * Below API 16 the background is left unchanged, because setBackground is not available there.
     */
    private void updateBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (LiveCommonData.getRoomStyle() == RoomStyleType.WHITE) {
                this.setBackground(getResources().getDrawable(R.drawable.marqueue_bg_white));
            } else {
                this.setBackground(getResources().getDrawable(R.drawable.marquee_bg_shape));
            }
        }
    }

}
