/*
 * Shows a list of Banner items as rounded images, each with a ripple overlay and a click handler.
 * createItemView builds the view for one position from the base class's dataAdapter list. A click
 * runs handleBannerClick, which requires a logged-in user and then, by the banner's goto type,
 * opens a web page, a room or a game list. It then records the click as element properties built
 * from buttonId and as analytics events. setButtonId must be called before clicks for element
 * tracking to apply, since an empty buttonId skips it.
 */
package com.welnotix.android.widget.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.support.sensors.SensorsAutoTrackUtils;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.utils.CheckUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.ripple.RippleView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * 类似于广告加页码的样式
 *
 */
public class SimpleImageBanner extends BaseIndicatorBanner<Banner, SimpleImageBanner> {

    /**
     * Flat grey drawable, created once and shared by every item whose banner has no picture URL.
     */
    private ColorDrawable placeholder;
    /**
     * Context from the constructor, used to build the item views.
     */
    private Context context;
    //圆角矩形的半径
    private int cornerRadius = DisplayUtils.dpToPx(8);

    /**
     * Prefix of the tracking element id; while null or empty, no element properties are set.
     */
    private String buttonId;


    public SimpleImageBanner(Context context) {
        this(context, null);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        placeholder = new ColorDrawable(Color.parseColor("#555555"));
    }

    @Override
    public View createItemView(final int position) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        final RoundImageView imageView = new RoundImageView(context);
        imageView.setRadius(cornerRadius, cornerRadius);

        // With no data a bare image view is returned, with no banner, picture or click handler.
        if (CheckUtils.isEmpty(dataAdapter.getDataList())) {
            return imageView;
        }

        final Banner banner = getBannerAt(position);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        relativeLayout.addView(imageView);

        String imageUrl = banner.getPicUrl();
        // An empty URL gives the grey placeholder; otherwise the URL is loaded with a drawable
        // resource as fallback.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageUtils.loadUrlWithMaxSize(imageView, imageUrl, com.zallevan.android.R.drawable.img_room_def);
        } else {
            imageView.setImageDrawable(placeholder);
        }

        //添加点击动画
        RippleView rippleView = new RippleView(context);
        rippleView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rippleView.setBackgroundResource(com.zallevan.android.R.drawable.shape_room_item_ripple_bg);
        // The ripple is added after the image so it draws on top of it, and both fill the layout.
        relativeLayout.addView(rippleView);

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Click handling runs first, so the element properties it sets are already on the
                // view when trackViewOnClick is called.
                handleBannerClick(view, banner, position);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        return relativeLayout;

    }

    /**
     * Left empty, so no text is bound for any page.
     */
    @Override
    public void bindTextView(TextView tv, int pos) {

    }

    /**
     * Clamps out-of-range positions: with 3 banners, -1 gives index 0 and 5 gives index 2; an
     * empty list yields a new empty Banner.
     */
    private Banner getBannerAt(int position) {
        List<Banner> bannerList = dataAdapter.getDataList();
        if (CheckUtils.isEmpty(bannerList)) {
            return new Banner();
        }
        if (position < 0) {
            position = 0;
        }
        if (position >= bannerList.size()) {
            position = bannerList.size() - 1;
        }

        return bannerList.get(position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the base class scrolling once the view leaves the window.
        stopScroll();
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }


    private void trackBannerElement(View view, int position, String data) {
        if (StringUtils.isEmpty(buttonId)) {
            return;
        }
        // The page number is one-based, so position 0 becomes 1. StringUtils.formatNumber then
        // formats it against the pattern "000", and the result is appended to buttonId to form the
        // element id.
        String tempPosition = "000";
        //因为badge中页码是从0开始计算的，因此增加了此判断
        int positionCode = position + 1;
        tempPosition = StringUtils.formatNumber(tempPosition, positionCode);
        StringBuilder contentIdBuilder = new StringBuilder();
        contentIdBuilder.append(buttonId);
        contentIdBuilder.append(tempPosition);
        String contentId = contentIdBuilder.toString();

        // A JSON or tracking failure is only printed; the click itself is unaffected.
        try {
            JSONObject elementArgs = new JSONObject();
            elementArgs.put("$element_id", contentId);
            elementArgs.put("display_contents_concretely", data);
            SensorsAutoTrackUtils.getInstance().setViewProperties(view, elementArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleBannerClick(View view, Banner banner, int position) {
        // Without a logged-in user nothing happens, and no tracking is recorded either.
        boolean isExecuteClick = UserUtils.ensureLoggedIn();
        if (!isExecuteClick) {
            return;
        }
        String contentData = "";
        // gotoType 0 opens the click URL in BannerActivity, and only when that URL is non-empty.
        if (banner.getGotoType() == 0) {
            if (!StringUtils.isEmpty(banner.getClickUrl())) {
                contentData = banner.getClickUrl();
                if (!StringUtils.isEmpty(contentData) || banner.getType() != BannerType.IFLYTEK_AD.getValue()) {
                    // A banner of the IFLYTEK_AD type is marked clicked the first time, if it
                    // carries a separate ad click URL.
                    if (banner.getType() == BannerType.IFLYTEK_AD.getValue() && !banner.isClicked()) {
                        if (banner.getIftClickUrl() != null) {
                            banner.setClicked(true);
                        }
                    }
                    Intent intent = new Intent(getContext(), BannerActivity.class);
                    intent.putExtra("click_url", contentData);
                    intent.putExtra("title", banner.getTitle());
                    getContext().startActivity(intent);
                }
            }
        } else if (banner.getGotoType() == 1) {
            try {
                // gotoVale must parse as a long room id. Otherwise the exception is logged, no
                // room opens, and tracking below still runs with empty data.
                long roomId = Long.parseLong(banner.getGotoVale());
                contentData = banner.getGotoVale();
                StarRoomInfo roomInfo = new StarRoomInfo(true, roomId, banner.getStarId(),
                        banner.getRoomPicUrl(), banner.getRoomPicUrl(), banner.getRoomNickName(), 0, 0, "", 0, 0, 0, 0, banner.getType(), null);
                ShowUtils.enterRoom(getContext(), roomInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (banner.getGotoType() == 3) {
            //此处的gotoVale 如果以gameid=开头 则打开原生列表  否则打开下面webview布局
            String contentUrl = banner.getGotoVale();
            if (null != contentUrl) {
                // For "gameid=42" the text after the prefix is "42". It is numeric, so the game
                // list opens with that id; non-numeric text opens nothing. Any other non-null
                // value opens as a URL in BannerActivity.
                if (contentUrl.startsWith("gameid=")) {
                    int index = contentUrl.indexOf("gameid=");
                    if (index != -1) {
                        int prefixLength = "gameid=".length();
                        String gameid = contentUrl.substring(index + prefixLength);
                        if (null != gameid && StringUtils.isNumeric(gameid)) {
                            Intent intent = new Intent(getContext(), GameGridListActivity.class);
                            intent.putExtra("gameid", gameid);
                            intent.putExtra("title", banner.getTitle());
                            getContext().startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(getContext(), BannerActivity.class);
                    intent.putExtra("click_url", contentUrl);
                    intent.putExtra("title", banner.getTitle());
                    getContext().startActivity(intent);
                }
            }
            // Tracking gets the raw goto value here even when nothing opened; for goto types other
            // than 0, 1 and 3 it gets an empty string.
            contentData = banner.getGotoVale();
        }

        trackBannerElement(view, position, contentData);

        // The analytics event fires for every logged-in click, whatever the goto type. The user id
        // is added only when positive, and IFLYTEK_AD banners are sent under a separate event
        // name.
        MobclickAgent.onEvent(getContext(), "Banner广告点击");
        try {
            JSONObject jsonObject = new JSONObject();
            if (UserUtils.getUserId() > 0) {
                jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            jsonObject.put("positionId", banner.getId());
            jsonObject.put("bannerName", banner.getTitle());
            if (banner.getType() == BannerType.IFLYTEK_AD.getValue()) {
                SensorsUtils.track2("click_iflytek_banner", jsonObject);
            } else {
                SensorsUtils.track2("click_banner", jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gesture listener bound to one banner, view and position; a single tap runs the same click
     * handling as the item's click listener.
     */
    private class BannerOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        private int downX;
        private int downY;
        private Banner banner;
        private View view;
        private int position;


        BannerOnGestureListener(Banner banner, View view, int position) {
            this.banner = banner;
            this.view = view;
            this.position = position;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Stores where the touch began; returning true accepts the down event.
            downX = (int) e.getX();
            downY = (int) e.getY();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            handleBannerClick(view, banner, position);
            // Returns false after handling the tap.
            return false;
        }
    }

}
